/*
 * Wraps an input stream as a Restlet stream representation. The stream is handed out only once,
 * and release aborts the owning request and closes the stream. The constructors chain to the
 * five-argument one, which marks the entity transient and records an expected size, where -1 means
 * unknown. It also records an optional delivered-size limit that write uses.
 */
package org.zensaria.upnp.service.contentdirectory.rest.representation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.data.MediaType;
import org.restlet.engine.Edition;
import org.restlet.engine.io.BioUtils;
import org.restlet.representation.StreamRepresentation;
import org.zensaria.util.FileUtils;

/**
 * Handles streams and closes them properly
 *
 */
public class ClosingInputRepresentation extends StreamRepresentation {
	private volatile InputStream stream;
	private Long deliveredSize;
	private Request request;

	public ClosingInputRepresentation(InputStream stream, Request request) {
		this(stream, null, request);
	}

	public ClosingInputRepresentation(InputStream stream, MediaType mediaType, Request request) {
		this(stream, mediaType, -1, null, request);
	}

	public ClosingInputRepresentation(InputStream stream, MediaType mediaType, long expectedSize, Long deliveredSize, Request request) {
		super(mediaType);
		setSize(expectedSize);
		setTransient(true);
		setStream(stream);
		this.request = request;
		this.deliveredSize = deliveredSize;
	}

	/**
	 * Outside the GWT edition the stream is handed over once: the field is cleared and
	 * availability is set to false, so a second call returns null.
	 */
	public InputStream getStream() throws IOException {
		if (Edition.CURRENT != Edition.GWT) {
			InputStream result = stream;
			setStream(null);
			return result;
		} else {
			return stream;
		}
	}

	public String getText() throws IOException {
		return BioUtils.toString(getStream(), getCharacterSet());
	}

	public void release() {
		request.abort();
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Context.getCurrentLogger().log(Level.WARNING, "Error while releasing the representation.", e);
			}
			stream = null;
		}
		super.release();
	}

	public void setStream(InputStream stream) {
		this.stream = stream;
		setAvailable(stream != null);
	}

	/**
	 * The whole stream is copied when the size is unknown (-1) or no delivered size was given.
	 * Otherwise the copy goes through FileUtils with deliveredSize as its limit.
	 */
	public void write(OutputStream output) throws IOException {
		if (getSize() == -1) {
			BioUtils.copy(getStream(), output);
		} else if (deliveredSize == null) {
			BioUtils.copy(getStream(), output);
		} else {
			FileUtils.copyStream(getStream(), output, deliveredSize);
		}
	}
}
