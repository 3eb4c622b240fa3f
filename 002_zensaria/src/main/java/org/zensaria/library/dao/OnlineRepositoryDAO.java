/*
 * Declares the data access contract for online repositories, adding a full listing and a filtered
 * lookup by repository types, media file type, access group and an enabled-only flag to the
 * generic DAO operations.
 */
package org.zensaria.library.dao;

import java.util.List;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.metadata.MediaFileType;

/**
 * Online repositories (feeds, web resources, ...) and their access-group links.
 */
public abstract interface OnlineRepositoryDAO extends GenericDAO<OnlineRepository>
{
  public abstract List<OnlineRepository> findAll();

  public abstract List<OnlineRepository> getRepositories(List<OnlineRepository.OnlineRepositoryType> repoTypes, MediaFileType fileType, AccessGroup accessGroup, boolean onlyEnabled);
}
