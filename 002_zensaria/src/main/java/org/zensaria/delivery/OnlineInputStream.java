/*
 * Reads a remote HTTP resource as an InputStream by fetching it in fixed-size chunks with
 * byte-range GET requests through a Restlet client. It keeps the absolute offset and the index
 * inside the current chunk, so skip can jump by requesting the next chunk at a new offset.
 * Credentials taken from the URL are sent as HTTP Basic authentication, and redirects are followed
 * by replacing the URL. If the server returns the full body instead of partial content, the
 * response stream is kept and every later read, skip and available call is served from it.
 */
package org.zensaria.delivery;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.data.Range;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.zensaria.util.FileUtils;
import org.zensaria.util.HttpClient;
import org.zensaria.util.HttpUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper on HTTP protocol input stream that allows positioning within the stream. This is achieved by using chunks of data buffered in memory while
 * tracking the current position. Buffer size is either given to the constructor or a default value otherwise.
 */
public class OnlineInputStream extends InputStream {
	private static final Logger log = LoggerFactory.getLogger(OnlineInputStream.class);

	/**
	 * Default number of bytes requested per range request; a constructor argument can replace it.
	 */
	private static final int DEFAULT_CHUNK_SIZE = 1512000;
	private URL contentURL;
	private String[] credentials;
	private Long contentSize;
	/**
	 * Absolute offset of the next byte in the resource, used as the start of the next range
	 * request.
	 */
	private long pos;
	private int bufferPos;
	private volatile byte[] onlineBuffer;
	/**
	 * Set once a chunk comes back shorter than chunkSize, which means the end of content was
	 * reached and no further request is made.
	 */
	boolean allConsumed = false;
	/**
	 * Cleared permanently when the server ignores the range request; from then on wholeStream
	 * holds the full response body.
	 */
	boolean supportsRange = true;
	private InputStream wholeStream;

	private org.restlet.Client restletClient = new org.restlet.Client(Protocol.HTTP);

	private int chunkSize = DEFAULT_CHUNK_SIZE;

	public OnlineInputStream(URL contentUrl, Long contentSize, boolean supportsByterange) {
		contentURL = contentUrl;
		this.contentSize = contentSize;
		credentials = HttpUtils.getCredentialsFormUrl(contentUrl.toString());
		supportsRange = supportsByterange;
	}

	public OnlineInputStream(URL contentUrl, Long contentSize, boolean supportsByterange, int chunkSize) {
		this(contentUrl, contentSize, supportsByterange);
		this.chunkSize = chunkSize;
	}

	public int read() throws IOException {
		// Reduces to: range mode is off and a whole-body stream exists, in which case bytes come
		// straight from that stream.
		if (!supportsRange && (supportsRange || this.wholeStream != null)) {
			return this.wholeStream.read();
		}
		try {
			// A new chunk is fetched only when none is held or the index reaches chunkSize. For
			// example, with the default size and 2,000,000 bytes of content, the first chunk holds
			// 1,512,000 bytes and the second 488,000, which sets allConsumed.
			if (!allConsumed && (onlineBuffer == null || bufferPos >= chunkSize)) {
				fill();
			}
			if ((onlineBuffer != null) && (bufferPos < onlineBuffer.length)) {
				++pos;
				return onlineBuffer[(bufferPos++)] & 0xFF;
			}

			// The last chunk is used up, so the HTTP client is stopped and end of stream is
			// reported.
			cleanup();
			return -1;
		} catch (RangeNotSupportedException e) {
			supportsRange = false;
			return this.wholeStream.read();
		}
	}

	/**
	 * In range mode the offset moves forward by n and a chunk is fetched at the new position; n is
	 * returned as given, whatever remains in the content.
	 */
	public long skip(long n) throws IOException {
		if (supportsRange) {
			pos += n;
			try {
				fill();
				return n;
			} catch (RangeNotSupportedException e) {
				supportsRange = false;
				// InputStream.skip reads and discards through read(), which now reads from the
				// whole-body stream.
				return super.skip(n);
			}
		}
		return this.wholeStream != null ? this.wholeStream.skip(n) : 0;
	}

	/**
	 * Counts only the bytes left in the current chunk, not the rest of the resource.
	 */
	public int available() throws IOException {
		if (supportsRange) {
			if (onlineBuffer != null) {
				return onlineBuffer.length - bufferPos;
			}
			return 0;
		}
		return this.wholeStream != null ? this.wholeStream.available() : 0;
	}

	public void close() throws IOException {
		log.debug("Closing stream");

		try {
			if (wholeStream != null) {
				wholeStream.close();
			}
		} finally {
			// Runs in finally so the HTTP client is stopped even if closing the body stream
			// throws.
			cleanup();
		}
	}

	private void cleanup() {
		try {
			restletClient.stop();
			onlineBuffer = null;
		} catch (Exception e) {
			log.warn("Exception during HTTP client closing: " + e.getMessage());
		}
	}

	private void fill() throws IOException, RangeNotSupportedException {
		onlineBuffer = readFileChunk(pos, chunkSize);
		bufferPos = 0;

		// A short or empty chunk, such as the one returned for status 416, marks the end of
		// content.
		if (onlineBuffer.length < chunkSize) {
			allConsumed = true;
		}
	}

	private byte[] readFileChunk(long startByte, long byteCount) throws IOException, RangeNotSupportedException {
		log.debug(String.format("Reading %s bytes starting at %s", new Object[] { Long.valueOf(byteCount), Long.valueOf(startByte) }));

		Request request = new Request(Method.GET, this.contentURL.toString());
		if (credentials != null) {
			ChallengeScheme scheme = ChallengeScheme.HTTP_BASIC;
			ChallengeResponse authentication = new ChallengeResponse(scheme, credentials[0], credentials[1]);
			request.setChallengeResponse(authentication);
		}
		if (supportsRange) {
			Range byteRange = new Range(startByte, byteCount);
			// Clips the range to the known size. For example, with a size of 1000, a start of 900
			// and a count of 1,512,000, the request becomes 100 bytes from offset 900.
			if (this.contentSize != null && startByte + byteCount > this.contentSize) {
				byteRange = new Range(startByte, this.contentSize - startByte);
			}
			List<Range> ranges = Collections.singletonList(byteRange);
			request.setRanges(ranges);
		}
		Response response = this.restletClient.handle(request);
		// A 200 means the range header was ignored; the body is kept and the caller switches to
		// whole-stream mode through the exception.
		if (Status.SUCCESS_OK.equals(response.getStatus()) || new Status(-1).equals(response.getStatus())) {
			// byte range not supported, return the whole stream
			log.debug(String.format("Byte range not supported for %s, returning the whole stream", new Object[] { this.contentURL.toString() }));
			this.wholeStream = getResponseStream(response);
			throw new RangeNotSupportedException();
		} else if (Status.SUCCESS_PARTIAL_CONTENT.equals(response.getStatus())) {
			InputStream content = getResponseStream(response);
			byte[] bytes = FileUtils.readFileBytes(content);
			log.debug(String.format("Returning %s bytes from partial content response", new Object[] { Integer.valueOf(bytes.length) }));
			return bytes;
		} else if (response.getStatus().isRedirection()) {
			// The new location is stored, so this retry and every later chunk go to the redirected
			// URL.
			this.contentURL = response.getLocationRef().toUrl();
			log.debug(String.format("302 returned, redirecting to %s", new Object[] { this.contentURL }));
			return readFileChunk(startByte, byteCount);
		} else if (response.getStatus().equals(Status.CLIENT_ERROR_REQUESTED_RANGE_NOT_SATISFIABLE)) {
			log.debug(String.format("Byte range not satisfiable for %s, end of content reached", new Object[] { this.contentURL.toString() }));
			// Requesting past the end yields an empty chunk, which fill treats as end of content.
			return new byte[0];
		} else {
			throw new IOException(String.format("Status '%s' received from '%s', cancelling transfer", new Object[] { response.getStatus(),
					this.contentURL.toString() }));
		}
	}

	private InputStream getResponseStream(Response response) throws IOException {
		// If the response carries no body, HTTP URLs are reopened with the plain stream helper,
		// with the ShoutCast helper as a fallback; otherwise, or if both fail, an IOException is
		// raised.
		if ((response.getEntity() == null) || ((response.getEntity() instanceof EmptyRepresentation))) {
			if (HttpUtils.isHttpUrl(contentURL.toString())) {
				log.debug("Trying basic stream handler");
				try {
					return HttpClient.getStreamFromURL(contentURL.toString());
				} catch (IOException e) {
					log.debug("Trying ShoutCast stream handler");
					InputStream stream = HttpClient.getShoutCastStream(contentURL.toString());
					if (stream != null) {
						return stream;
					}
				}
			}
			throw new IOException(String.format("Cannot open stream from '%s', possibly incorrect URL or invalid HTTP response", new Object[] { contentURL }));
		}
		return response.getEntity().getStream();
	}
}
