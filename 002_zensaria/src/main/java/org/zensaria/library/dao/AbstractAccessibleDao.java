/*
 * Builds SQL fragments that limit queries to repositories in one access group. The table methods
 * give the link table to add to a FROM list, and the condition methods give the matching AND
 * clauses for the WHERE part. The two must be used together, since each condition refers to its
 * link table. For AccessGroup.ANY both return a single space, leaving the query unfiltered.
 */
package org.zensaria.library.dao;

import org.zensaria.library.entities.AccessGroup;

public abstract class AbstractAccessibleDao extends AbstractDao {

	/**
	 * The leading comma means this has to come right after another table in the FROM list.
	 */
	protected String accessGroupTable(AccessGroup accessGroup) {
		if (accessGroup == AccessGroup.ANY) {
			return " ";
		} else {
			return ", repository_access_group ";
		}
	}

	protected String onlineAccessGroupTable(AccessGroup accessGroup) {
		if (accessGroup == AccessGroup.ANY) {
			return " ";
		} else {
			return ", online_repository_access_group ";
		}
	}

	protected String accessGroupConditionForMediaItem(AccessGroup accessGroup) {
		return generateAccessGroupCondition(accessGroup, "media_item.repository_id");
	}

	protected String accessGroupConditionForOnlineRepository(AccessGroup accessGroup) {
		return generateOnlineAccessGroupCondition(accessGroup, "online_repository.id");
	}

	protected String accessGroupConditionForRepository(AccessGroup accessGroup) {
		return generateAccessGroupCondition(accessGroup, "repository.id");
	}

	protected String accessGroupConditionForFolder(AccessGroup accessGroup) {
		return generateAccessGroupCondition(accessGroup, "folder.repository_id");
	}

	protected String accessGroupConditionForPlaylist(AccessGroup accessGroup) {
		return generateAccessGroupCondition(accessGroup, "playlist.repository_id");
	}

	private String generateAccessGroupCondition(AccessGroup accessGroup, String tableAndRepoIdName) {
		if (accessGroup == AccessGroup.ANY) {
			return " ";
		} else {
			// For a group with id 3 and media_item.repository_id this gives " AND
			// repository_access_group.repository_id = media_item.repository_id AND
			// repository_access_group.access_group_id = 3 "; the id is put into the SQL text, not
			// bound as a parameter.
			return " AND repository_access_group.repository_id = " + tableAndRepoIdName + " AND repository_access_group.access_group_id = "
					+ accessGroup.getId() + " ";
		}
	}

	private String generateOnlineAccessGroupCondition(AccessGroup accessGroup, String tableAndRepoIdName) {
		if (accessGroup == AccessGroup.ANY) {
			return " ";
		} else {
			return " AND online_repository_access_group.online_repository_id = " + tableAndRepoIdName + " AND online_repository_access_group.access_group_id = "
					+ accessGroup.getId() + " ";
		}
	}
}
