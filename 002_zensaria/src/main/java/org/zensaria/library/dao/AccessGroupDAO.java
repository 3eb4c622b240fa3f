/*
 * Declares access-group lookups beyond the generic ones: all groups, and the groups linked to a
 * repository or an online repository.
 */
package org.zensaria.library.dao;

import java.util.List;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.AccessGroup;

public interface AccessGroupDAO extends GenericDAO<AccessGroup> {

	List<AccessGroup> getAccessGroupsForRepository(Long repositoryId);

	List<AccessGroup> findAll();
	
	List<AccessGroup> getAccessGroupsForOnlineRepository(Long onlineRepositoryId);

}
