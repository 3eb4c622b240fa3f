/*
 * Reports a snapshot of the library scanner state taken from the LibraryManager singleton: whether
 * the updates and additions checkers are running, the name of the last added file, and how many
 * files were recently added. Values are read afresh on each load.
 */
package org.zensaria.ui.resources.server;

import org.zensaria.library.local.LibraryManager;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.ui.representation.LibraryStatusRepresentation;
import org.zensaria.ui.resources.LibraryStatusResource;

public class LibraryStatusServerResource extends AbstractServerResource implements LibraryStatusResource {

	@Override
	public LibraryStatusRepresentation load() {
		LibraryStatusRepresentation rep = new LibraryStatusRepresentation();
		LibraryManager manager = LibraryManager.getInstance();
		rep.setLibraryUpdatesCheckerRunning(manager.isUpdatesInProcess());
		rep.setLibraryAdditionsCheckerRunning(manager.isAdditionsInProcess());
		rep.setLastAddedFileName(manager.getLastAddedFileName());
		rep.setNumberOfAddedFiles(manager.getNumberOfRecentlyAddedFiles());
		return rep;
	}
}
