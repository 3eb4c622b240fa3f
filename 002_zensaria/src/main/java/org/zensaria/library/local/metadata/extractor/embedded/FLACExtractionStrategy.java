/*
 * Supplies the FLAC container for AudioExtractionStrategy. Its extractMetadata override only
 * delegates to the base class, so FLAC files get the common tag and header handling unchanged.
 */
package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.Tag;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;

public class FLACExtractionStrategy extends AudioExtractionStrategy {

	@Override
	public void extractMetadata(AudioMetadata metadata, AudioFile audioFile, AudioHeader header, Tag tag) throws IOException,
			InvalidMediaFormatException {
		super.extractMetadata(metadata, audioFile, header, tag);
	}

	@Override
	protected AudioContainer getContainer() {
		return AudioContainer.FLAC;
	}

}
