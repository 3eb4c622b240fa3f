/*
 * Turns exceptions raised while handling a REST call into an HTTP status and an error body.
 * Restlet calls getStatus to map the throwable to a status, then getRepresentation to log it and
 * build the body. The body is a ResultRepresentation holding the error code and parameters of an
 * AbstractRestfulException, or nulls for anything else. It is written as JSON when the client's
 * first accepted media type is JSON, otherwise as XML.
 */
package org.zensaria.restlet;

import java.io.FileNotFoundException;
import java.util.List;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Preference;
import org.restlet.data.Status;
import org.restlet.ext.gson.GsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.service.StatusService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZensariaStatusService extends StatusService {

	private static final Logger log = LoggerFactory.getLogger(ZensariaStatusService.class);

	/**
	 * Generates a representation of the status in all cases.
	 * 
	 * @param status
	 *            The status to represent.
	 * @param request
	 *            The current request.
	 * @param response
	 *            The current response.
	 * @return The status representation.
	 */
	@Override
	public Representation getRepresentation(Status status, Request request, Response response) {
		// With a throwable, only its class name, the code and its message are logged at warn; the
		// full stack trace goes to debug, so it appears only when debug logging is on.
		if (status.getThrowable() != null) {
			log.warn(String.format("%s occured. Returning error code %s to the REST layer. Message: %s", status.getThrowable().getClass()
					.getSimpleName(), status.getCode(), status.getThrowable().getMessage()));
			log.debug("Detailed exception: ", status.getThrowable());
		} else {
			log.warn(String.format("Returning error code to the REST layer: %s", status.toString()));
		}
		// The response takes the status passed in, so the HTTP code the client receives matches
		// the one just logged.
		response.setStatus(status);

		// Only AbstractRestfulException subclasses, such as ValidationException, carry an
		// application error code and parameters to copy into the body; any other throwable gets a
		// body with both left null.
		if (status.getThrowable() != null && status.getThrowable() instanceof AbstractRestfulException) {
			int errorCode = ((AbstractRestfulException) status.getThrowable()).getErrorCode();
			List<String> parameters = ((AbstractRestfulException) status.getThrowable()).getParameters();
			ResultRepresentation r = responseError(errorCode, parameters);
			return buildResultRepresentation(request, r);
		} else {
			ResultRepresentation r = responseError(null, null);
			return buildResultRepresentation(request, r);
		}
	}

	/**
	 * Maps the error or exception raised during call processing to the status
	 * returned to the client.
	 * 
	 * @param throwable
	 *            The error or exception.
	 * @param request
	 *            The current request.
	 * @param response
	 *            The current response.
	 * @return The result status.
	 */
	@Override
	public Status getStatus(Throwable throwable, Request request, Response response) {
		// Branches are tested in order and the first match wins. A ResourceException keeps the
		// status it already carries, and a throwable matching none of the tests, including null,
		// becomes 500 Internal Server Error.
		if (throwable instanceof ResourceException) {
			ResourceException re = (ResourceException) throwable;
			return re.getStatus();
		} else if (throwable instanceof ValidationException) {
			return new Status(Status.CLIENT_ERROR_BAD_REQUEST, throwable);
		} else if (throwable instanceof HttpCodeException) {
			// Here the HTTP code comes from the exception itself rather than from a fixed status.
			return new Status(((HttpCodeException) throwable).getHttpCode(), throwable);
		} else if (throwable instanceof AuthenticationException) {
			return new Status(Status.CLIENT_ERROR_UNAUTHORIZED, throwable);
		} else if (throwable instanceof FileNotFoundException) {
			return new Status(Status.CLIENT_ERROR_NOT_FOUND, throwable);
		} else if (throwable instanceof ServerUnavailableException) {
			return new Status(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, throwable);
		} else {
			return new Status(Status.SERVER_ERROR_INTERNAL, throwable);
		}
	}

	/**
	 * Helper method to create respective error representation.
	 */
	private ResultRepresentation responseError(Integer errorCode, List<String> parameters) {
		return new ResultRepresentation(errorCode, parameters);
	}

	private Representation buildResultRepresentation(Request request, ResultRepresentation r) {
		MediaType mt = null;
		// Only the first entry of the client's accepted media types is consulted; a missing or
		// empty list leaves mt null.
		List<Preference<MediaType>> acceptedMediaTypes = request.getClientInfo().getAcceptedMediaTypes();
		if (acceptedMediaTypes != null && acceptedMediaTypes.size() > 0)
			mt = acceptedMediaTypes.get(0).getMetadata();

		// This is a prefix match on the type name. For example, a first entry of application/json
		// yields Gson output, while text/html or a null mt falls through to XML, and that
		// representation always reports application/xml whatever mt is passed.
		if (mt != null && mt.getName().startsWith(MediaType.APPLICATION_JSON.getName())) {
			return new GsonRepresentation<ResultRepresentation>(r);
		} else {
			return new ZensariaXstreamRepresentation<ResultRepresentation>(mt, r);
		}
	}
}
