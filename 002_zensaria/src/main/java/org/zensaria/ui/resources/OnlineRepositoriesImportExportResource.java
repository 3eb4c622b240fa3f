/*
 * Restlet contract that exports online repositories as an XML backup on GET and imports one on
 * PUT. Import is XML only and returns no result representation.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.zensaria.ui.representation.OnlineRepositoriesBackupRepresentation;

public interface OnlineRepositoriesImportExportResource {

	@Get("xml")
	public OnlineRepositoriesBackupRepresentation exportOnlineRepos();

	@Put("xml")
	public void importOnlineRepos(OnlineRepositoriesBackupRepresentation onlineRepositories);
}
