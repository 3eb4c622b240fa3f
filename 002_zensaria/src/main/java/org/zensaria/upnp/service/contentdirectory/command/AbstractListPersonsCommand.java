/*
 * Fills the entity-container template with the persons of one role. Pages, totals and single
 * lookups all go through PersonService, and each container is titled by the person's name and
 * carries the person's cover art. The role is fixed at construction and applied to the listing and
 * the count; the file type and access group are not passed to the person queries.
 */
package org.zensaria.upnp.service.contentdirectory.command;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Person;
import org.zensaria.library.local.service.CoverImageService;
import org.zensaria.library.local.service.PersonService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

/**
 * Lists by name the persons that have the command's role, e.g. the artists.
 */
public abstract class AbstractListPersonsCommand extends AbstractEntityContainerCommand<Person> {

    /**
     * Set once by the constructor and used to filter both the page and the total.
     */
    private Person.RoleType role;

    public AbstractListPersonsCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup,
            MediaFileType fileType, String idPrefix, int startIndex, int count, Person.RoleType role, boolean disablePresentationSettings) {
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, fileType, idPrefix,
                startIndex, count, disablePresentationSettings);
        this.role = role;
    }

    @Override
    protected Set<ObjectClassType> getSupportedClasses() {
        // Person containers may also be announced as persons or music artists, besides plain
        // containers and storage folders.
        return new HashSet<ObjectClassType>(Arrays.asList(ObjectClassType.CONTAINER, ObjectClassType.PERSON, ObjectClassType.MUSIC_ARTIST,
                ObjectClassType.STORAGE_FOLDER));
    }

    @Override
    protected List<Person> retrieveEntityList() {
        // Filters by role only; the service pages the result by startIndex and count.
        return PersonService.getListOfPersons(role, startIndex, count);
    }

    @Override
    protected Person retrieveSingleEntity(Long entityId) {
        // The person is looked up by id alone, regardless of the role.
        return PersonService.getPerson(entityId);
    }

    @Override
    public int retrieveItemCount() {
        // Counts with the same role as the listing, so totals and pages agree.
        return PersonService.getNumberOfPersons(role);
    }

    @Override
    protected String getContainerTitle(Person person) {
        return person.getName();
    }

    @Override
    protected Long getContainerThumbnailId(Person person) {
        // The cover art depends only on the person id, not on the file type.
        return CoverImageService.getPersonCoverArt(person.getId());
    }
}
