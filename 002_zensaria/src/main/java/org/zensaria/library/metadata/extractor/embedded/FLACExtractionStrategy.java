/*
 * Handles FLAC audio with only the shared tag, cover art and header extraction of the base
 * strategy: the extractMetadata override just delegates to super, and getContainer labels the
 * result as FLAC.
 */
package org.zensaria.library.metadata.extractor.embedded;

import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.Tag;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.library.metadata.AudioMetadata;
import org.zensaria.library.metadata.extractor.InvalidMediaFormatException;

public class FLACExtractionStrategy extends AudioExtractionStrategy {

	@Override
    public void extractMetadata(AudioMetadata metadata, AudioFile f, AudioHeader header, Tag tag) throws IOException, InvalidMediaFormatException {
		super.extractMetadata(metadata, f, header, tag);
    }

	@Override
    protected AudioContainer getContainer() {
		return AudioContainer.FLAC;
    }
}
