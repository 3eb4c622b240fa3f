/*
 * Handles POSTed actions by matching the action name against a fixed set of strings and sending
 * each match to one private handler. The handler calls library, server, discovery or network
 * helpers and returns an OK result. A missing or unknown name sets status 400 and returns null.
 * Handlers that need arguments call validateParameters first, which throws ValidationException
 * with code 700 when the list is null or the wrong size. Some outcomes come back as OK results
 * carrying a code, such as 603, 604 or 605, rather than as thrown errors.
 */
package org.zensaria.ui.resources.server;

import java.io.IOException;

import org.restlet.data.Status;
import org.zensaria.MediaServer;
import org.zensaria.config.Configuration;
import org.zensaria.delivery.DeliveryContext;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.local.LibraryManager;
import org.zensaria.library.local.metadata.MetadataFactory;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.library.metadata.FFmpegMetadataRetriever;
import org.zensaria.library.metadata.ItemMetadata;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.online.OnlineLibraryManager;
import org.zensaria.library.online.service.OnlineRepositoryService;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.restlet.OperationException;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.restlet.ValidationException;
import org.zensaria.ui.representation.ActionRepresentation;
import org.zensaria.ui.resources.ActionsResource;
import org.zensaria.upnp.discovery.DiscoveryManager;
import org.zensaria.upnp.service.contentdirectory.rest.access.PortMappingChecker;
import org.zensaria.util.StringUtils;

public class ActionsServerResource extends AbstractServerResource implements ActionsResource {

	@Override
	public ResultRepresentation execute(ActionRepresentation action) {
		// A null action or a null name is a bad request, and the method falls through to return
		// null with status 400.
		if (action == null || action.getName() == null) {
			log.error("No action name specified, returning 400");
			setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		} else {
			log.debug(String.format("Action with name '%s' was requested", new Object[] { action.getName() }));
			// Names are compared case-sensitively with equals, and the first match returns at
			// once. For example, "forceLibraryRefresh" never reaches the later tests.
			if (action.getName().equals("forceVideoFilesMetadataUpdate")) {
				return forceOnlineVideoFilesUpdate(action);
			}
			if (action.getName().equals("forceLibraryRefresh")) {
				return forceLibraryRefresh(action);
			}
			if (action.getName().equals("forceOnlineResourceRefresh")) {
				return forceOnlineResourceRefresh(action);
			}
			if (action.getName().equals("startServer")) {
				return startServer(action);
			}
			if (action.getName().equals("stopServer")) {
				return stopServer(action);
			}
			if (action.getName().equals("exitZensaria")) {
				return exitZensaria(action);
			}
			if (action.getName().equals("advertiseService")) {
				return advertiseService(action);
			}
			if (action.getName().equals("checkStreamUrl")) {
				return checkStreamUrl(action);
			}
			if (action.getName().equals("checkPortMapping")) {
				return checkPortMapping(action);
			}

			log.error(String.format("Action with name '%s' is not implemented, returning 400",
					new Object[] { action.getName() }));
			setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		}
		// Reached only in the two 400 cases, because every matched name has already returned.
		return null;
	}

	private ResultRepresentation forceOnlineVideoFilesUpdate(ActionRepresentation action) {
		LibraryManager.getInstance().forceMetadataUpdate(MediaFileType.VIDEO);
		return responseOk();
	}

	/**
	 * Synchronized on this resource instance. Both checker threads are stopped before either is
	 * restarted, so each restart begins from a stopped state.
	 */
	private synchronized ResultRepresentation forceLibraryRefresh(ActionRepresentation action) {
		LibraryManager.getInstance().stopLibraryAdditionsCheckerThread();
		LibraryManager.getInstance().stopLibraryUpdatesCheckerThread();
		LibraryManager.getInstance().startLibraryAdditionsCheckerThread();
		LibraryManager.getInstance().startLibraryUpdatesCheckerThread();
		return responseOk();
	}

	private synchronized ResultRepresentation forceOnlineResourceRefresh(ActionRepresentation action) {
		validateParameters(action, 1);
		// Expects exactly one parameter, read as a long repository id. A non-numeric value makes
		// parseLong throw NumberFormatException, which nothing in this method catches.
		OnlineRepository rep = OnlineRepositoryService.getRepository(Long.parseLong(action.getParameters().get(
				0)));
		// Removes that repository's content from the online cache, keyed by its URL and its id.
		OnlineLibraryManager.getInstance().removeOnlineContentFromCache(rep.getRepositoryUrl(), rep.getId(), true);
		return responseOk();
	}

	private ResultRepresentation startServer(ActionRepresentation action) {
		MediaServer.startServer();
		return responseOk();
	}

	private ResultRepresentation stopServer(ActionRepresentation action) {
		MediaServer.stopServer();
		return responseOk();
	}

	private ResultRepresentation exitZensaria(ActionRepresentation action) {
		// The OK result is built first, and then the finally block calls MediaServer.exit before
		// the method hands that result back.
		try {
			return responseOk();
		} finally {
			MediaServer.exit();
		}
	}

	private ResultRepresentation advertiseService(ActionRepresentation action) {
		try {
			DiscoveryManager.instance().sendSSDPAlive();
			return responseOk();
		} catch (IOException e) {
			// An IO failure while sending the SSDP alive message becomes an OperationException
			// with code 602.
			throw new OperationException(e, Integer.valueOf(602));
		}
	}

	private ResultRepresentation checkStreamUrl(ActionRepresentation action) {
		validateParameters(action, 2);
		try {
			// Parameter 0 must match a MediaFileType constant name exactly, or valueOf throws
			// IllegalArgumentException, which the last catch turns into code 700. Parameter 1 is
			// the URL, trimmed before use.
			MediaFileType fileType = MediaFileType.valueOf(action.getParameters().get(0));
			String url = StringUtils.trim(action.getParameters().get(1));
			ItemMetadata md = MetadataFactory.getMetadataInstance(fileType);
			FFmpegMetadataRetriever.retrieveOnlineMetadata(md, url, new DeliveryContext(false,
					null));
			return responseOk();
		} catch (InvalidMediaFormatException e) {
			return responseOk(Integer.valueOf(603));
		} catch (IOException e) {
			return responseOk(Integer.valueOf(603));
		} catch (Exception e) {
			throw new ValidationException(e.getMessage(), Integer.valueOf(700));
		}
	}

	private ResultRepresentation checkPortMapping(ActionRepresentation action) {
		try {
			// Probes port 23424 at the configured remote external address. An open port gives a
			// plain OK and a closed one gives code 604. An IOException from the probe is
			// swallowed, so code 605 is returned instead.
			boolean open = PortMappingChecker.isPortOpen(Configuration.getRemoteExternalAddress(), 23424);
			if (open) {
				return responseOk();
			}
			return responseOk(Integer.valueOf(604));
		} catch (IOException e) {
		}
		return responseOk(Integer.valueOf(605));
	}

	private void validateParameters(ActionRepresentation action, int paramNumber) throws ValidationException {
		// The size must match exactly. For checkStreamUrl, which needs 2, a list of 1 or 3
		// parameters fails the same way as no list at all.
		if ((action.getParameters() == null) || (action.getParameters().size() != paramNumber))
			throw new ValidationException(Integer.valueOf(700));
	}
}
