/*
 * Sends named actions, each with string parameters, to the server's actions resource through
 * RestletClient. Each public method builds an anonymous RestActionExecutor whose
 * createRepresentation sets the action name and parameters. execute makes the call synchronously,
 * treats a null or zero error code as success and any other code or a ResourceException as
 * failure, and releases the client in a finally block. checkStreamUrl records the outcome in an
 * AtomicBoolean, a final holder the anonymous class can write to, and returns it once execute
 * finishes.
 */
package org.zensaria.ui.view;

import java.util.concurrent.atomic.AtomicBoolean;

import org.restlet.resource.ClientProxy;
import org.restlet.resource.ResourceException;
import org.zensaria.console.RestletClient;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.representation.ActionRepresentation;
import org.zensaria.ui.resources.ActionsResource;

public class RestActionInvoker {
	public static void forceLibraryRefresh(final Class<?> invoker, final java.awt.Component component) {
		new RestActionExecutor() {
			@Override
			protected ActionRepresentation createRepresentation() {
				ActionRepresentation rep = new ActionRepresentation();
				rep.setName("forceLibraryRefresh");
				return rep;
			}
		}.execute(invoker, component, true);
	}

	public static void forceOnlineResourceRefresh(final Class<?> invoker, final java.awt.Component component,
			final Long onlineRepositoryId) {
		new RestActionExecutor() {
			@Override
			protected ActionRepresentation createRepresentation() {
				ActionRepresentation rep = new ActionRepresentation();
				rep.setName("forceOnlineResourceRefresh");
				// onlineRepositoryId must be non-null, since toString is called on it.
				rep.getParameters().add(onlineRepositoryId.toString());
				return rep;
			}
		}.execute(invoker, component, true);
	}

	public static boolean checkStreamUrl(final Class<?> invoker, final java.awt.Component component, final String fileType,
			final String contentUrl) {
		final AtomicBoolean result = new AtomicBoolean();
		new RestActionExecutor() {
			@Override
			protected ActionRepresentation createRepresentation() {
				ActionRepresentation rep = new ActionRepresentation();
				rep.setName("checkStreamUrl");
				rep.getParameters().add(fileType.toString());
				rep.getParameters().add(contentUrl);
				return rep;
			}

			@Override
			protected void onSuccess() {
				result.set(true);
			}

			@Override
			protected void onFailure() {
				result.set(false);
			}
		}.execute(invoker, component, false);
		return result.get();
	}

	private static abstract class RestActionExecutor {
		public void execute(Class<?> invoker, java.awt.Component component, boolean displayErrorMessages) {
			ActionsResource res = RestletClient.getActionsResource();
			try {
				ResultRepresentation result = res.execute(createRepresentation());
				if ((result.getErrorCode() == null) || (result.getErrorCode().intValue() == 0))
					onSuccess();
				else
					onFailure();
			} catch (ResourceException e) {
				// displayErrorMessages is passed through to manageResourceException; both refresh
				// actions pass true, while checkStreamUrl passes false and reports the failure
				// only through its result.
				RestletClient.manageResourceException(e, invoker, component, ((ClientProxy) res).getClientResource(), false,
						displayErrorMessages);
				onFailure();
			} finally {
				RestletClient.releaseClient(res);
			}
		}

		protected abstract ActionRepresentation createRepresentation();

		protected void onSuccess() {
		}

		protected void onFailure() {
		}
	}
}
