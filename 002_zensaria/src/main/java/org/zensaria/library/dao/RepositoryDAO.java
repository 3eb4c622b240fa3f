/*
 * Defines repository persistence: on top of GenericDAO's operations it adds a full listing, a
 * paged listing filtered by media type and access group with a matching count, and marking a
 * repository as scanned.
 */
package org.zensaria.library.dao;

import java.util.List;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.MediaFileType;

public abstract interface RepositoryDAO extends GenericDAO<Repository> {
    public abstract List<Repository> findAll();

    /**
     * Paged by startingIndex and requestedCount. getRepositoriesCount takes the same filter
     * arguments without the paging pair.
     */
    public abstract List<Repository> getRepositories(MediaFileType mediaType, AccessGroup accessGroup, int startingIndex, int requestedCount);

    public abstract int getRepositoriesCount(MediaFileType mediaType, AccessGroup accessGroup);

    public abstract void markRepositoryAsScanned(Long repositoryId) throws InvalidArgumentException, PersistenceException;
}
