/*
 * Extracts audio metadata from MP4 files, rejecting any file whose reported encoding type is not
 * AAC before handing off to the shared AudioExtractionStrategy logic. getContainer tells that
 * shared logic the container is MP4.
 */
package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.Tag;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;

public class MP4ExtractionStrategy extends AudioExtractionStrategy {

	@Override
	public void extractMetadata(AudioMetadata metadata, AudioFile f, AudioHeader header, Tag tag)
			throws IOException, InvalidMediaFormatException {
		// The codec check only runs when an audio header is present, so a file without one still
		// goes through the shared extraction.
		if ((f.getAudioHeader() != null)
				&& (!f.getAudioHeader().getEncodingType().equalsIgnoreCase("AAC"))) {
			throw new InvalidMediaFormatException(String.format("MP4 file '%s' has unsupported codec (%s)", f.getFile(), f.getAudioHeader().getEncodingType()));
		}
		super.extractMetadata(metadata, f, header, tag);
	}

	@Override
	protected AudioContainer getContainer() {
		return AudioContainer.MP4;
	}

}
