/*
 * Resolves which access group applies to a renderer, and lists the access groups linked to a local
 * or online repository, using the access-group DAO.
 */
package org.zensaria.library.service;

import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.licensing.LicensingManager;
import org.zensaria.renderer.entities.Renderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessGroupService {
	private static final Logger log = LoggerFactory.getLogger(AccessGroupService.class);

	/**
	 * Returns AccessGroup.ANY unless all three hold: the renderer has an access group id, the
	 * licence is the pro version, and the DAO finds that group.
	 */
	public static AccessGroup getAccessGroupForRenderer(Renderer renderer) {
		if ((renderer != null) && (renderer.getAccessGroupId() != null)) {
			// The licence is checked before the DAO read, so without the pro version the database
			// is never queried and every renderer gets ANY.
			if (!LicensingManager.getInstance().isProVersion()) {
				return AccessGroup.ANY;
			}
			AccessGroup profile = DAOFactory.getAccessGroupDAO().read(renderer.getAccessGroupId());

			if (profile == null) {
				log.debug(String.format("Could not find a access group with id '%s' for renderer. Using ANY.",
						new Object[] { renderer.getAccessGroupId() }));
				return AccessGroup.ANY;
			}
			return profile;
		}

		log.debug("Could not find a access group for renderer. Using ANY.");
		return AccessGroup.ANY;
	}

	/**
	 * Thin pass-through to the DAO; null handling and the empty-list case are the DAO's.
	 */
	public static List<AccessGroup> getAccessGroupsForRepository(Long repositoryId) {
		return DAOFactory.getAccessGroupDAO().getAccessGroupsForRepository(repositoryId);
	}

	public static List<AccessGroup> getAccessGroupsForOnlineRepository(Long repositoryId) {
		return DAOFactory.getAccessGroupDAO().getAccessGroupsForOnlineRepository(repositoryId);
	}
}
