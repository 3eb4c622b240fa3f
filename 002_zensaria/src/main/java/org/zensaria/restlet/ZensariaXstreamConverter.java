package org.zensaria.restlet;

import org.restlet.data.MediaType;
import org.restlet.ext.xstream.XstreamConverter;
import org.restlet.ext.xstream.XstreamRepresentation;
import org.restlet.representation.Representation;

/**
 * ZensariaXstreamConverter allows Zensaria to customise representations
 * 
 */
public class ZensariaXstreamConverter extends XstreamConverter {

	/**
	 * Both writing and parsing go through ZensariaXstreamRepresentation, so its aliases, type
	 * permissions and UTF-8 setting apply to all XStream traffic.
	 */
	@Override
	protected <T> XstreamRepresentation<T> create(MediaType mediaType, T source) {
		return new ZensariaXstreamRepresentation<T>(mediaType, source);
	}

	@Override
	protected <T> XstreamRepresentation<T> create(Representation source) {
		return new ZensariaXstreamRepresentation<T>(source);
	}

}
