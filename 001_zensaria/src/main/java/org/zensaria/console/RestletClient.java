package org.zensaria.console;

import java.awt.Component;
import java.io.IOException;

import org.restlet.data.Status;
import org.restlet.engine.Engine;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientProxy;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.restlet.ZensariaXstreamConverter;
import org.zensaria.ui.resources.ActionsResource;
import org.zensaria.ui.resources.ApplicationResource;
import org.zensaria.ui.resources.ConsoleSettingsResource;
import org.zensaria.ui.resources.DeliveryResource;
import org.zensaria.ui.resources.LibraryStatusResource;
import org.zensaria.ui.resources.LicenseUploadResource;
import org.zensaria.ui.resources.MetadataResource;
import org.zensaria.ui.resources.PresentationResource;
import org.zensaria.ui.resources.ReferenceDataResource;
import org.zensaria.ui.resources.RemoteAccessResource;
import org.zensaria.ui.resources.RepositoryResource;
import org.zensaria.ui.resources.ServiceStatusResource;
import org.zensaria.ui.resources.StatusResource;
import org.zensaria.ui.view.swing.SwingHelper;
import org.slf4j.LoggerFactory;

public class RestletClient {

	/**
	 * One converter instance serves two purposes: it is registered with the Restlet engine, and it
	 * is called directly to parse error bodies into ResultRepresentation.
	 */
	private static ZensariaXstreamConverter xstreamConverter = new ZensariaXstreamConverter();
	
	static {
		// this converter needs to be added to the list of registered converters before the default ones
		Engine.getInstance().getRegisteredConverters().add(0, xstreamConverter);
	}
	

	/**
	 * Same as the full overload, with error dialogs always enabled.
	 */
	public static void manageResourceException(ResourceException e, Class<?> clazz,
		Component swingComponent, ClientResource res, boolean exit) {
		manageResourceException(e, clazz, swingComponent, res, exit, true);
	}

	public static void manageResourceException(ResourceException e, Class<?> clazz,
		Component swingComponent, ClientResource res, boolean exit, boolean displayErrorMessage) {
		// A connector error means no HTTP answer came back at all. It is logged as a warning, and
		// when exit is true ZensariaConsole.serverNotConnected shows a dialog and ends the
		// process.
		if (Status.isConnectorError(e.getStatus().getCode())) {
			LoggerFactory.getLogger(clazz).warn("Cannot connect to server: " + e.getStatus());
			if (exit) {
				ZensariaConsole.serverNotConnected();
			}
		} else {
			try {
				Representation re = res.getResponseEntity();
				ResultRepresentation rep = null;
				if (re != null) {
					// The error body, if the server sent one, is read as a ResultRepresentation
					// that may carry an error code and parameters.
					rep = xstreamConverter.toObject(re, ResultRepresentation.class, null);
				}
				// The status code comes from the ClientResource's response, not from the
				// exception.
				manageResult(swingComponent, rep, res.getStatus().getCode(), displayErrorMessage);
				LoggerFactory.getLogger(clazz).debug("REST error: " + e.getStatus());
			} catch (IOException ex) {
				LoggerFactory.getLogger(clazz).debug("Error retrieving REST messsage: " + ex.getMessage());
				manageResult(swingComponent, null, res.getStatus().getCode(), displayErrorMessage);
			}
		}
	}

	/**
	 * Chooses the message key. An error code of 7 gives "error_7" with the server's parameters. No
	 * body, or a body without a code, gives "error_unexpected" with the status, for example 500.
	 * Nothing is shown when displayErrorMessages is false.
	 */
	private static void manageResult(Component swingComponent, ResultRepresentation rep,
		int httpStatusCode, boolean displayErrorMessages) {
		if (rep != null && rep.getErrorCode() != null) {
			// Params stay null when the server sent no parameter list.
			Object[] params = rep.getParameters() != null ? rep.getParameters().toArray() : null;
			if (displayErrorMessages) {
				SwingHelper.displayErrorDialog(swingComponent, false, "error_" + rep.getErrorCode(), params);
			}
		} else {
			if (displayErrorMessages) {
				SwingHelper.displayErrorDialog(swingComponent, false, "error_unexpected", httpStatusCode);
			}
		}
	}
	
	/**
	 * The argument must be a proxy made by ClientResource.create, since it is cast to ClientProxy
	 * to reach and release its underlying ClientResource.
	 */
	public static void releaseClient(Object resource) {
		((ClientProxy)resource).getClientResource().release();
	}


	/**
	 * Each getter builds a new proxy on every call, so each call's result must be passed to
	 * releaseClient.
	 */
	public static ServiceStatusResource getServiceStatusResource() {
		return ClientResource.create(getResourceURL("service-status"), ServiceStatusResource.class);
	}

	public static LibraryStatusResource getLibraryStatusResource() {
		return ClientResource.create(getResourceURL("library-status"), LibraryStatusResource.class);
	}

	public static MetadataResource getMetadataResource() {
		return ClientResource.create(getResourceURL("metadata"), MetadataResource.class);
	}

	public static PresentationResource getPresentationResource() {
		return ClientResource.create(getResourceURL("presentation"), PresentationResource.class);
	}

	public static StatusResource getStatusResource() {
		return ClientResource.create(getResourceURL("status"), StatusResource.class);
	}

	public static ReferenceDataResource getRefDataResource(String dataType) {
		// The data type becomes an extra path segment, so "x" maps to .../rest/refdata/x.
		return ClientResource.create(getResourceURL("refdata" + "/" + dataType), ReferenceDataResource.class);
	}

	public static RepositoryResource getRepositoryResource() {
		return ClientResource.create(getResourceURL("repository"), RepositoryResource.class);
	}
	
	public static ActionsResource getActionsResource() {
		return ClientResource.create(getResourceURL("action"), ActionsResource.class);
	}

	public static ApplicationResource getApplicationResource() {
		return ClientResource.create(getResourceURL("application"), ApplicationResource.class);
	}

	public static DeliveryResource getDeliveryResource() {
		return ClientResource.create(getResourceURL("delivery"), DeliveryResource.class);
	}

	public static ConsoleSettingsResource getConsoleSettingsResource() {
		return ClientResource.create(getResourceURL("console-settings"), ConsoleSettingsResource.class);
	}

	public static LicenseUploadResource getLicenseUploadResource() {
		return ClientResource.create(getResourceURL("license-upload"), LicenseUploadResource.class);
	}

	public static RemoteAccessResource getRemoteAccessResource() {
		return ClientResource.create(getResourceURL("remote-access"), RemoteAccessResource.class);
	}

	private static String getResourceURL(String resource) {
		return String.format("http://%s:%s/rest/%s", ZensariaConsole.getRemoteHost(), 23423, resource);
	}

}
