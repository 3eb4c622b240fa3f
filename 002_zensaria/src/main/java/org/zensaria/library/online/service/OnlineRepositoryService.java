/*
 * Static operations over stored online repositories, delegating reads, deletes and filtered
 * lookups to the online repository DAO. saveRepositories treats the given list as the complete new
 * set: stored repositories absent from it are deleted and their cached content dropped, entries
 * without an id are created, and the rest go through updateRepository, which purges the cache when
 * a key property changed. Any change then increments the UPnP ContentDirectory update ID to signal
 * it.
 */
package org.zensaria.library.online.service;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.online.OnlineItemService;
import org.zensaria.library.service.Service;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.service.contentdirectory.ContentDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineRepositoryService
        implements Service
{
    private static final Logger log = LoggerFactory.getLogger(OnlineRepositoryService.class);

    public static List<OnlineRepository> getAllRepositories()
    {
        return DAOFactory.getOnlineRepositoryDAO().findAll();
    }

    public static OnlineRepository getRepository(Long repositoryId)
    {
        return DAOFactory.getOnlineRepositoryDAO().read(repositoryId);
    }

    public static void deleteRepository(Long repositoryId)
    {
        DAOFactory.getOnlineRepositoryDAO().delete(repositoryId);
    }

    public static void saveRepositories(List<OnlineRepository> repositories)
    {
        List<OnlineRepository> existingRepositories = getAllRepositories();

        List<OnlineRepository> repsToRemove = new ArrayList<OnlineRepository>();
        boolean repositoryUpdated = false;
        for (OnlineRepository existingRepository : existingRepositories) {
            // Membership is decided by OnlineRepository.equals, so its matching rules decide which
            // stored repositories survive.
            if (!repositories.contains(existingRepository)) {
                log.debug(String.format("Will remove OnlineRepository: %s", new Object[] {existingRepository.toString()}));
                repsToRemove.add(existingRepository);
            }
        }

        // Deletion runs in a second loop after the scan; each removed repository's cached content
        // is cleared with its own URL and id.
        for (OnlineRepository repoToDelete : repsToRemove) {
            deleteRepository(repoToDelete.getId());
            OnlineItemService.removeOnlineContentFromCache(repoToDelete.getRepositoryUrl(), repoToDelete.getId());
            repositoryUpdated = true;
        }

        // A null id marks a repository not yet stored; every listed repository counts as a change,
        // so any non-empty list triggers the notification even when nothing differs.
        for (OnlineRepository repository : repositories) {
            if (repository.getId() == null) {
                DAOFactory.getOnlineRepositoryDAO().create(repository);
            }
            else {
                updateRepository(repository);
            }
            repositoryUpdated = true;
        }

        if (repositoryUpdated) {
            log.debug("Online repositories updated, notifying CDS");
            ContentDirectory cds = (ContentDirectory) Device.getInstance().getServiceById("urn:upnp-org:serviceId:ContentDirectory");
            cds.incrementUpdateID();
        }
    }

    public static List<OnlineRepository> getListOfRepositories(List<OnlineRepository.OnlineRepositoryType> repoTypes, MediaFileType mediaType, AccessGroup accessGroup, boolean onlyEnabled)
    {
        return DAOFactory.getOnlineRepositoryDAO().getRepositories(repoTypes, mediaType, accessGroup, onlyEnabled);
    }

    private static void updateRepository(OnlineRepository repository)
    {
        OnlineRepository existingRepository = getRepository(repository.getId());
        // The stored copy must exist and the new URL must be non-null for these comparisons; a
        // changed file type, repository type, URL or thumbnail invalidates cached content.
        if ((repository.getFileType() != existingRepository.getFileType()) || (repository.getRepoType() != existingRepository.getRepoType())
                || (!repository.getRepositoryUrl().equals(existingRepository.getRepositoryUrl()))
                || (repository.thumbnailChanged(existingRepository.getThumbnailUrl())))

        {
            // Purges by the old URL from the stored copy, before the update overwrites it, so
            // content cached under the previous address is what gets removed.
            OnlineItemService.removeOnlineContentFromCache(existingRepository.getRepositoryUrl(), repository.getId());
        }

        DAOFactory.getOnlineRepositoryDAO().update(repository);
    }

}
