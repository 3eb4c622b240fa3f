package org.zensaria.delivery.resource.transcode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.io.input.ReaderInputStream;
import org.zensaria.delivery.Client;
import org.zensaria.delivery.ResourceURLGenerator;

/**
 * <p>
 * A {@link TranscodeInputStream} used with transcoding based on segments. The stream reads playlist file produced by transcoder and modifies it in order to generate proper URLs for
 * segments.
 * </p>
 * All references contained in playlist are in format "segmentXXXXX.ts", where XXXXX is a number. After modification, all those strings are replaced with:
 * <ul>
 * <li>url generated for the segment resource of the subfolder (used to group all segment files in single folder)</li>
 * <li>the original segment file reference (segmentXXXXX.ts)</li>
 * <li>query string of the generated url, if there is any</li>
 * </ul>
 */
public class ManifestTranscodeInputStream extends ReaderInputStream implements TranscodeInputStream {

	public final static String SEGMENT_FILE_NAME = "segment";
	private final Client client;

	/**
	 * client must not be null; its host info is used to build the segment URLs. segmentRemover is
	 * used only when live is true.
	 */
	public ManifestTranscodeInputStream(File file, Client client, ResourceURLGenerator urlGenerator, Long resourceId, boolean live, LiveSegmentBasedTranscodingDeliveryStrategy.SegmentRemover segmentRemover) throws FileNotFoundException {
		super(getModifiedReader(file, client, urlGenerator, resourceId, live, segmentRemover));
		this.client = client;
	}

	public ManifestTranscodeInputStream(File file, Client client, ResourceURLGenerator urlGenerator, Long resourceId) throws FileNotFoundException {
		// Non-live playlists never prune segments, so no remover is passed.
		this(file, client, urlGenerator, resourceId, false, null);
	}

	@Override
	public void setTranscodeFinished(boolean transcodeFinished) {
	}

	@Override
	public Client getClient() {
		return client;
	}

	private static Reader getModifiedReader(File file, Client client, ResourceURLGenerator urlGenerator, Long resourceId, boolean live, LiveSegmentBasedTranscodingDeliveryStrategy.SegmentRemover segmentRemover) throws FileNotFoundException {
		Reader reader = getOriginalReader(file);
		try {
			return ManifestTranscodeInputStreamModifier.modifyReader(reader, urlGenerator, client.getHostInfo(), file, resourceId, live, segmentRemover);
		} catch (Throwable t) {
			try {
				reader.close();
			} catch (IOException closeException) {
				t.addSuppressed(closeException);
			}
			throw t;
		}
	}

	private static Reader getOriginalReader(File file) throws FileNotFoundException {
		// Both the FileReader and the ReaderInputStream wrapping it use the platform default
		// charset.
		return new FileReader(file);
	}
}
