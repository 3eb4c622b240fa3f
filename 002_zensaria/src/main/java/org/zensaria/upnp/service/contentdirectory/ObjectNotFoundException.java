package org.zensaria.upnp.service.contentdirectory;

/**
 * Unchecked, so it can propagate from browse handling without throws declarations. Thrown when an
 * object id resolves to no object.
 */
public class ObjectNotFoundException extends RuntimeException {

	private static final long serialVersionUID = -3785476125309764178L;

	public ObjectNotFoundException() {
		super();
	}

}
