/*
 * Answers a REST browse of the content directory and turns the engine's results into
 * representation objects. doInit fills the object id, browse flag, paging, object type, profile id
 * and presentation flag from the request, and browse() reads those fields. browse() rejects an
 * unknown profile, asks ContentDirectoryEngine for the matching objects, and hands them to
 * buildResult. For each item, buildResult keeps one suitable resource per quality and flags one
 * content URL as preferred, based on the configured remote delivery quality. handle() gives the
 * response a weak tag built from the library update id of the media type taken from the object
 * id's first letter.
 */
package org.zensaria.upnp.service.contentdirectory.rest.resources.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.restlet.data.Tag;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;
import org.zensaria.config.Configuration;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.local.LibraryManager;
import org.zensaria.library.local.OnlineDBIdentifier;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.zensaria.profile.Profile;
import org.zensaria.profile.ProfileManager;
import org.zensaria.restlet.HttpCodeException;
import org.zensaria.restlet.ValidationException;
import org.zensaria.upnp.service.contentdirectory.BrowseItemsHolder;
import org.zensaria.upnp.service.contentdirectory.ContentDirectoryEngine;
import org.zensaria.upnp.service.contentdirectory.InvalidBrowseFlagException;
import org.zensaria.upnp.service.contentdirectory.ObjectNotFoundException;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.classes.AudioItem;
import org.zensaria.upnp.service.contentdirectory.classes.Container;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.classes.ImageItem;
import org.zensaria.upnp.service.contentdirectory.classes.Item;
import org.zensaria.upnp.service.contentdirectory.classes.MusicTrack;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;
import org.zensaria.upnp.service.contentdirectory.classes.VideoItem;
import org.zensaria.upnp.service.contentdirectory.rest.representation.AbstractCDSObjectRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.BrowseContentDirectoryRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.ContentURLRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.DirectoryObjectRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.representation.OnlineIdentifierRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.resources.CDSBrowseResource;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.StringUtils;

public class CDSBrowseServerResource extends AbstractRestrictedCDSServerResource implements CDSBrowseResource {

    private String profileId;
    private String objectId;
    private int startIndex;
    private int count;
    private String browseFlag;
    /**
     * Starts as ALL, but doInit always overwrites it with the value parsed from the "objectType"
     * request attribute.
     */
    private ObjectType objectType = ObjectType.ALL;
    /**
     * Boolean.valueOf returns false when the query parameter is absent or is anything other than
     * "true" in any letter case.
     */
    private boolean ignorePresentationSettings;

    @Override
    public BrowseContentDirectoryRepresentation browse() {
        // validation first
        Profile rendererProfile = ProfileManager.getProfileById(profileId);
        // An unknown profile ends the request with 400 before the engine is called.
        if (rendererProfile == null) {
            log.warn(String.format("Profile with id %s doesn't exist", profileId));
            throw new HttpCodeException(400);
        }

        try {
            ContentDirectoryEngine engine = ContentDirectoryEngine.getInstance();
            // Paging values and object type go to the engine exactly as parsed, and the engine's
            // holder is converted without further filtering.
            BrowseItemsHolder<DirectoryObject> itemsHolder = engine.browse(this.objectId, this.objectType, this.browseFlag, "*", this.startIndex,
                    this.count, "", ProfileManager.getProfileById(profileId), AccessGroup.ANY, ignorePresentationSettings);

            return buildResult(itemsHolder);
        } catch (ObjectNotFoundException e) {
            log.warn(String.format("Object with id %s doesn't exist", this.objectId));
            throw new HttpCodeException(404);
        } catch (InvalidBrowseFlagException e) {
            log.warn(e.getMessage());
            throw new ValidationException(700);
        } catch (Exception e) {
            log.warn(String.format("Browse for object id %s failed with exception: %s", this.objectId, e.getMessage()), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doInit() throws ResourceException {
        super.doInit();
        this.objectId = HttpUtils.urlDecode((String) getRequestAttributes().get("objectId"));
        this.browseFlag = (String) getRequestAttributes().get("browseFlag");
        // Integer.parseInt throws NumberFormatException when "start" or "count" is missing or not
        // numeric.
        this.startIndex = Integer.parseInt((String) getRequestAttributes().get("start"));
        this.count = Integer.parseInt((String) getRequestAttributes().get("count"));
        // The attribute is upper-cased so that, for example, "all" matches the constant ALL;
        // ObjectType.valueOf throws IllegalArgumentException for a name with no constant.
        this.objectType = ObjectType.valueOf(StringUtils.localeSafeToUppercase((String) getRequestAttributes().get("objectType")));
        profileId = (String) getRequestAttributes().get("profile");
        this.ignorePresentationSettings = Boolean.valueOf(getRequestQueryParam("ignorePresentationSettings")).booleanValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Representation handle() {
        // The tag is only set when there is a representation; it is weak, and its value changes
        // whenever the library update id for the chosen media type changes.
        Representation rep = super.handle();
        if (rep != null) {
            rep.setTag(new Tag(LibraryManager.getInstance().getUpdateId(getFileType()).toString(), true));
        }
        return rep;
    }

    /**
     * Only the first character decides: for example "A12" gives AUDIO and "I3" gives IMAGE, while
     * any other prefix falls through to VIDEO.
     */
    private MediaFileType getFileType() {
        if (objectId.startsWith("A")) {
            return MediaFileType.AUDIO;
        }
        if (objectId.startsWith("I")) {
            return MediaFileType.IMAGE;
        }

        return MediaFileType.VIDEO;
    }

    private BrowseContentDirectoryRepresentation buildResult(BrowseItemsHolder<DirectoryObject> itemsHolder) {
        BrowseContentDirectoryRepresentation result = new BrowseContentDirectoryRepresentation();
        List<DirectoryObjectRepresentation> objects = new ArrayList<DirectoryObjectRepresentation>();

        for (DirectoryObject dirObject : itemsHolder.getItems()) {
            // Anything that is not a Container is treated as an Item, so the cast in the else
            // branch below relies on that split.
            AbstractCDSObjectRepresentation.DirectoryObjectType type = (dirObject instanceof Container) ? AbstractCDSObjectRepresentation.DirectoryObjectType.CONTAINER
                    : AbstractCDSObjectRepresentation.DirectoryObjectType.ITEM;
            DirectoryObjectRepresentation objRep = new DirectoryObjectRepresentation(type, dirObject.getTitle(), dirObject.getId());
            objRep.setParentId(dirObject.getParentID());

            // Containers get their child count and icon thumbnail but no content URLs or media
            // metadata.
            if (objRep.getType() == AbstractCDSObjectRepresentation.DirectoryObjectType.CONTAINER) {
                Container container = (Container) dirObject;
                objRep.setChildCount(container.getChildCount());
                objRep.setThumbnailUrl(getResourceUrl(container.getIcon(), profileId));
            } else {
                Item item = (Item) dirObject;
                List<Resource> resources = getSuitableResources(item);
                // An item with no suitable resource keeps only its title, id and parent id, with
                // no thumbnail, URLs or metadata.
                if (resources.size() > 0) {
                    // get default quality resource to read some values from
                    Resource defaultQualityResource = resources.get(0);
                    objRep.setThumbnailUrl(getResourceUrl(item.getIcon(), profileId));
                    storeContentUrls(objRep, resources); // store resources

                    if (item instanceof AudioItem) {
                        AudioItem audioItem = (AudioItem) item;
                        objRep.setFileType(MediaFileType.AUDIO);
                        objRep.setDescription(audioItem.getDescription());
                        objRep.setGenre(audioItem.getGenre());
                        objRep.setLive(audioItem.getLive());
                        if (audioItem instanceof MusicTrack) {
                            MusicTrack musicTrack = (MusicTrack) audioItem;
                            objRep.setDate(musicTrack.getDate());
                            objRep.setOriginalTrackNumber(musicTrack.getOriginalTrackNumber());
                            // Only the first artist is kept; a null or empty artist array leaves
                            // the artist null.
                            objRep.setArtist(getFirstItemFromArray(musicTrack.getArtist()));
                            objRep.setAlbum(musicTrack.getAlbum());
                            // pick duration of the first resource
                            objRep.setDuration(defaultQualityResource.getDuration());
                        }
                    } else if (item instanceof VideoItem) {
                        VideoItem videoItem = (VideoItem) item;
                        objRep.setFileType(MediaFileType.VIDEO);
                        objRep.setDescription(videoItem.getDescription());
                        objRep.setGenre(videoItem.getGenre());
                        objRep.setDate(videoItem.getDate());
                        objRep.setDuration(defaultQualityResource.getDuration());
                        objRep.setSubtitlesUrl(getResourceUrl(videoItem.getSubtitlesUrlResource(), profileId));
                        objRep.setLive(videoItem.getLive());
                        objRep.setContentType(videoItem.getContentType());
                        objRep.setRating(videoItem.getRating());
                        storeOnlineIdentifiers(objRep, videoItem);
                    } else if (item instanceof ImageItem) {
                        ImageItem imageItem = (ImageItem) item;
                        objRep.setFileType(MediaFileType.IMAGE);
                        objRep.setDescription(imageItem.getDescription());
                        objRep.setDate(imageItem.getDate());
                    }
                }
            }
            objects.add(objRep);
        }
        result.setObjects(objects);
        // Both counts are copied from the engine's holder and are not recomputed from the objects
        // list.
        result.setReturnedSize(itemsHolder.getReturnedSize());
        result.setTotalMatched(itemsHolder.getTotalMatched());
        return result;
    }

    /**
     * Adds one URL per resource, in the sorted order from getSuitableResources. At most one URL is
     * flagged preferred: the first whose quality equals the value from findPreferredQualityType.
     * If that value matches no resource, no URL is flagged.
     */
    private void storeContentUrls(DirectoryObjectRepresentation objRep, List<Resource> resources) {
        List<ContentURLRepresentation> urls = new ArrayList<ContentURLRepresentation>();

        QualityType preferredQualityType = findPreferredQualityType(resources); // determine preferred quality type
        boolean defaultQualityApplied = false;
        for (Resource resource : resources) {
            ContentURLRepresentation urlRepresentation = new ContentURLRepresentation(resource.getQuality(), getResourceUrl(resource, profileId));
            urlRepresentation.setResolution(resource.getResolution());
            urlRepresentation.setTranscoded(resource.isTranscoded());
            urlRepresentation.setFileSize(resource.getSize());
            if (!defaultQualityApplied && resource.getQuality() == preferredQualityType) {
                urlRepresentation.setPreferred(true);
                defaultQualityApplied = true;
            }
            urls.add(urlRepresentation);
        }
        objRep.setContentUrls(urls);
    }

    /**
     * The identifiers field is left unset when the map is null or empty; otherwise each key is
     * stored as its toString value next to its id string.
     */
    private void storeOnlineIdentifiers(DirectoryObjectRepresentation objRep, VideoItem videoItem) {
        if ((videoItem.getOnlineIdentifiers() != null) && (videoItem.getOnlineIdentifiers().size() > 0)) {
            List<OnlineIdentifierRepresentation> reps = new ArrayList<OnlineIdentifierRepresentation>();
            for (Map.Entry<OnlineDBIdentifier, String> entry : videoItem.getOnlineIdentifiers().entrySet()) {
                reps.add(new OnlineIdentifierRepresentation(entry.getKey().toString(), entry.getValue()));
            }
            objRep.setOnlineIdentifiers(reps);
        }
    }

    /**
     * Uses the configured quality if any resource has it. Otherwise LOW falls back to MEDIUM then
     * ORIGINAL, MEDIUM to LOW then ORIGINAL, and any other value to MEDIUM then LOW. The last
     * choice is returned without checking it. For example, with MEDIUM configured and only LOW and
     * ORIGINAL present, LOW is returned; with only ORIGINAL present, ORIGINAL is returned.
     */
    private QualityType findPreferredQualityType(List<Resource> resources) {
        QualityType preferredQuality = Configuration.getRemotePreferredDeliveryQuality();
        Set<QualityType> availableQualities = getResourceQualities(resources);
        if (availableQualities.contains(preferredQuality)) {
            return preferredQuality;
        }
        if (preferredQuality == QualityType.LOW) {
            return findAlternativeQuality(availableQualities, QualityType.MEDIUM, QualityType.ORIGINAL);
        } else if (preferredQuality == QualityType.MEDIUM) {
            return findAlternativeQuality(availableQualities, QualityType.LOW, QualityType.ORIGINAL);
        } else {
            return findAlternativeQuality(availableQualities, QualityType.MEDIUM, QualityType.LOW);
        }
    }

    /**
     * Returns fallbackChoice even when it is not among the available qualities.
     */
    private QualityType findAlternativeQuality(Set<QualityType> availableQualities, QualityType firstChoice, QualityType fallbackChoice) {
        if (availableQualities.contains(firstChoice)) {
            return firstChoice;
        } else {
            return fallbackChoice;
        }
    }

    /**
     * The set only answers membership questions, so the order and duplicate count of the resources
     * are lost.
     */
    private Set<QualityType> getResourceQualities(List<Resource> resources) {
        Set<QualityType> qualities = new HashSet<QualityType>();
        for (Resource res : resources) {
            qualities.add(res.getQuality());
        }
        return qualities;
    }

    /**
     * Returns null for a null or empty array rather than throwing.
     */
    private String getFirstItemFromArray(String[] array) {
        if ((array != null) && (array.length > 0)) {
            return array[0];
        } else {
            return null;
        }
    }

    /**
     * Keeps media item and manifest resources whose protocol info index is 0, sorts them with
     * ResourceComparator, then drops every later resource of a quality already seen. The result
     * has at most one resource per quality, lowest quality ordinal first. For example, two
     * ORIGINAL resources, one with CI=1 and one without, reduce to the one without.
     */
    private List<Resource> getSuitableResources(Item item) {
        List<Resource> resources = new ArrayList<Resource>();
        for (Resource res : item.getResources()) {
            // include only original or transcoded media or manifest resources that have the default protocol info
            if (((res.getResourceType() == Resource.ResourceType.MEDIA_ITEM) || (res.getResourceType() == Resource.ResourceType.MANIFEST))
                    && (res.getProtocolInfoIndex().intValue() == 0)) {
                resources.add(res);
            }
        }
        // Sorting must happen before de-duplication, so the resource kept for each quality is the
        // one the comparator puts first.
        Collections.sort(resources, new ResourceComparator());

        Set<QualityType> foundQualities = new HashSet<QualityType>();
        Iterator<Resource> it = resources.iterator();
        while (it.hasNext()) {
            Resource r = it.next();
            if (foundQualities.contains(r.getQuality())) { // keep only the first resource of each quality
                it.remove();
            } else {
                foundQualities.add(r.getQuality());
            }
        }
        return resources;
    }

    /**
     * Orders resources by the ordinal of their quality type, lowest first; ties within a quality
     * are broken by the CI=1 check. Collections.sort is stable, so resources that compare equal
     * keep their original order.
     */
    private class ResourceComparator implements Comparator<Resource> {

        @Override
        public int compare(Resource o1, Resource o2) {
            if (o1.getQuality() == o2.getQuality()) { // for the same quality, a resource without CI=1 in its protocolInfo comes first
                boolean ci1 = o1.getProtocolInfo().indexOf("CI=1") != -1;
                boolean ci2 = o2.getProtocolInfo().indexOf("CI=1") != -1;
                if (ci1 == ci2) {
                    return 0;
                } else if (!ci1) {
                    return -1;
                } else {
                    return 1;
                }
            } else { // for different quality compare quality types
                return new Integer(o1.getQuality().ordinal()).compareTo(new Integer(o2.getQuality().ordinal()));
            }
        }


    }

}
