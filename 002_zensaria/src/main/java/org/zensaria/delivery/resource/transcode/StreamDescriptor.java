package org.zensaria.delivery.resource.transcode;

import java.io.InputStream;

/**
 * Wrapper for {@link InputStream} and its corresponding file size
 */
class StreamDescriptor {
	private InputStream stream;
	/**
	 * Null when the length is not known, as for pipes and segmented playlists.
	 */
	private Long fileSize;

	public StreamDescriptor(InputStream stream, Long fileSize) {
		this.stream = stream;
		this.fileSize = fileSize;
	}

	public InputStream getStream() {
		return stream;
	}

	public Long getFileSize() {
		return fileSize;
	}

}
