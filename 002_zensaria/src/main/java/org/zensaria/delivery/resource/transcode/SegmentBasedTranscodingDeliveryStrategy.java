package org.zensaria.delivery.resource.transcode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.zensaria.delivery.Client;
import org.zensaria.delivery.DefaultResourceURLGenerator;
import org.zensaria.delivery.DeliveryListener;
import org.zensaria.delivery.ResourceURLGenerator;
import org.zensaria.external.FFMPEGWrapper;
import org.zensaria.util.FileUtils;

/**
 * <p>
 * Transcoding delivery strategy uses segment files produced by transcoders. Segments are produced to a temporary file system location and that location serves as the source of read data.
 * </p>
 * Segment files are marked for deletion together with their temporary folder.
 * <p>
 * A {@link ManifestTranscodeInputStream} class is used. It adds special processing to produced playlist files (@see {@link ManifestTranscodeInputStreamModifier}).
 * </p>
 */
public class SegmentBasedTranscodingDeliveryStrategy extends FileBasedTranscodingDeliveryStrategy {

	/**
	 * Protected so the live subclass can pass the same generator to its own streams.
	 */
	protected ResourceURLGenerator urlGenerator = new DefaultResourceURLGenerator();

	@Override
	protected boolean isSegmentedOutput() {
		return true;
	}

	@Override
	protected TranscodeInputStream createStreamForTranscodedFile(File transcodedFile, TranscodingJobListener jobListener, Long resourceId, Client client, DeliveryListener deliveryListener,
			boolean forceClosing) throws FileNotFoundException {
		// jobListener, deliveryListener and forceClosing are not needed here. The playlist is read
		// as a plain rewritten file.
		return new ManifestTranscodeInputStream(transcodedFile, client, urlGenerator, resourceId);
	}

	@Override
	protected InputStream createStreamForFinishedFile(File transcodedFile, TranscodingJobListener jobListener, Long resourceId, Client client, DeliveryListener deliveryListener, boolean forceClosing)
			throws FileNotFoundException {
		return new ManifestTranscodeInputStream(transcodedFile, client, urlGenerator, resourceId);
	}

	@Override
	protected void markTranscodedFileForDeletion(File transcodedFile) {
		// remove the whole folder where transcoded segments are stored
		FileUtils.deleteDirOnExit(transcodedFile.getParentFile());
	}

	@Override
	protected File prepareTranscodedOutput(String transcodingIdentifier) throws IOException {
		// The returned file is the playlist inside a new subfolder. Both the deletion above and
		// the segment URL path depend on that layout.
		File transcodingFolder = super.prepareTranscodedOutput(transcodingIdentifier);
		// create a sub-folder, all segments will be stored there
		return new File(createFolder(transcodingFolder), FFMPEGWrapper.SEGMENT_PLAYLIST_FILE_NAME);
	}

	@Override
	protected Long getFileSizeForFinishedFile(File transcodedFile) {
		// we don't have a single file, we have too many segment files thus size that can be reported here would be false
		return null;
	}
}
