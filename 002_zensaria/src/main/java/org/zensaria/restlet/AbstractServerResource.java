package org.zensaria.restlet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;

import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.service.contentdirectory.ContentDirectory;
import org.zensaria.util.ObjectValidator;

/**
 * Base of Zensaria's server resources, with the helpers they share.
 */
public abstract class AbstractServerResource extends ServerResource {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * A result with no error code, which the client treats as success.
	 */
	protected ResultRepresentation responseOk() {
		return new ResultRepresentation(null, null);
	}

	/**
	 * A result carrying the given error code, sent with HTTP 200.
	 */
	protected ResultRepresentation responseOk(Integer errorCode) {
		return new ResultRepresentation(errorCode, null);
	}

	protected ContentDirectory getCDS() {
		return (ContentDirectory) Device.getInstance().getServiceById("urn:upnp-org:serviceId:ContentDirectory");
	}

	/**
	 * Returns null for an empty URL. A malformed one fails with validation error 503, which carries
	 * the URL.
	 */
	protected URL validateUrl(String url) {
		if (ObjectValidator.isEmpty(url)) {
			return null;
		}
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			throw new ValidationException(503, Collections.singletonList(url));
		}
	}
}
