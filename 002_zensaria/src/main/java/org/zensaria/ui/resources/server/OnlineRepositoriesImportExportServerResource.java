/*
 * Restlet resource that exports all online repositories as a backup and imports such a backup.
 * Export turns each repository into an OnlineRepositoryBackup holding its link, enabled state,
 * order and access group IDs. Import parses each backed-up link, appends repositories not yet
 * present, syncs the enabled state of those that are, and saves the whole list only if anything
 * changed. doConditionalHandle shapes the errors that either path raises.
 */
package org.zensaria.ui.resources.server;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.online.service.OnlineRepositoryService;
import org.zensaria.library.service.AccessGroupService;
import org.zensaria.restlet.AbstractRestfulException;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.restlet.ValidationException;
import org.zensaria.ui.representation.OnlineRepositoriesBackupRepresentation;
import org.zensaria.ui.representation.OnlineRepositoryBackup;
import org.zensaria.ui.resources.OnlineRepositoriesImportExportResource;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.ZensariaUri;

public class OnlineRepositoriesImportExportServerResource extends AbstractServerResource implements
		OnlineRepositoriesImportExportResource {

	/**
	 * Lets this application's restful exceptions reach the caller unwrapped, including ones
	 * wrapped as the cause of a ResourceException; any other runtime failure during a PUT becomes
	 * ValidationException 505, while for other methods it is rethrown unchanged.
	 */
	@Override
	protected Representation doConditionalHandle() {
		try {
			return super.doConditionalHandle();
		} catch (AbstractRestfulException e) {
			throw e;
		} catch (ResourceException e) {
			if (e.getCause() instanceof AbstractRestfulException) {
				throw (AbstractRestfulException) e.getCause();
			}
			throw e;
		} catch (RuntimeException e) {
			if (getMethod() == Method.PUT) {
				throw new ValidationException(e.getMessage(), e, 505);
			}
			throw e;
		}
	}

	@Override
	public OnlineRepositoriesBackupRepresentation exportOnlineRepos() {
		log.info("Exporting online repositories");
		OnlineRepositoriesBackupRepresentation rep = new OnlineRepositoriesBackupRepresentation();

		List<OnlineRepository> allRepositories = OnlineRepositoryService.getAllRepositories();
		for (OnlineRepository repository : allRepositories) {
			List<AccessGroup> accessGroups = AccessGroupService.getAccessGroupsForOnlineRepository(repository
					.getId());
			// The LinkedHashSet keeps the extracted ID order and drops any repeated ID.
			OnlineRepositoryBackup backup = new OnlineRepositoryBackup(repository.toZensariaUri(),
					repository.isEnabled(), repository.getOrder(), new LinkedHashSet<Long>(
							CollectionUtils.extractEntityIDs(accessGroups)));
			rep.getItems().add(backup);
		}

		return rep;
	}

	@Override
	public void importOnlineRepos(OnlineRepositoriesBackupRepresentation backup) {
		log.info("Importing online repositories");
		List<OnlineRepository> currentRepositories = OnlineRepositoryService.getAllRepositories();

		List<OnlineRepositoryBackup> backedUpRepos = backup.getItems();
		// Sorts the backup's own list in place, so new repositories are appended in the items'
		// natural order.
		Collections.sort(backedUpRepos);

		boolean importedSomething = false;

		for (int i = 0; i < backedUpRepos.size(); i++) {
			OnlineRepositoryBackup backedUpRepo = backedUpRepos.get(i);
			try {
				ZensariaUri zensariaUri = ZensariaUri.get(backedUpRepo.getZensariaLink());
				// A link that yields no ZensariaUri is skipped without error.
				if (zensariaUri != null) {
					OnlineRepository existingRepo = findRepositoryByUri(currentRepositories, zensariaUri);
					if (existingRepo == null) {
						// The new order is one past the current list size, and the list grows
						// after each add: with 3 existing repositories, two new ones get orders 4
						// and 5.
						OnlineRepository importedRepo = new OnlineRepository(zensariaUri.getRepoType(),
								zensariaUri.getRepositoryUrl(), zensariaUri.getFileType(),
								zensariaUri.getRepositoryName(), currentRepositories.size() + 1);
						importedRepo.setEnabled(backedUpRepo.isEnabled());
						importedRepo.setThumbnailUrl(validateUrl(zensariaUri.getThumbnailUrl()));
						importedRepo.setAccessGroupIds(RepositoryServerResource.fixAccessGroups(backedUpRepo.getAccessGroupIds()));
						currentRepositories.add(importedRepo);
						importedSomething = true;
					} else {
						// states differ, update
						if (existingRepo.isEnabled() != backedUpRepo.isEnabled()) {
							existingRepo.setEnabled(backedUpRepo.isEnabled());
							importedSomething = true;
						}
					}
				}
			} catch (IllegalArgumentException e) {
				// An unparsable link aborts the whole import before the save below, so
				// repositories accepted earlier in the loop are not stored either; the offending
				// link is returned with code 503.
				log.warn("Failed to parse ZensariaLink, interrupting import", e);
				throw new ValidationException(e.getMessage(), e, 503,
						Collections.singletonList(backedUpRepo.getZensariaLink()));
			}
		}

		if (importedSomething) {
			OnlineRepositoryService.saveRepositories(currentRepositories);
		}

		responseOk();

	}

	/**
	 * Matches on equal file type and a repository URL compared without regard to case; the first
	 * match wins, and null means the repository is new.
	 */
	private OnlineRepository findRepositoryByUri(List<OnlineRepository> currentRepositories, ZensariaUri zensariaUri) {
		for (OnlineRepository ol : currentRepositories) {
			if (ol.getFileType().equals(zensariaUri.getFileType())
					&& ol.getRepositoryUrl().equalsIgnoreCase(zensariaUri.getRepositoryUrl())) {
				return ol;
			}
		}

		return null;
	}

}
