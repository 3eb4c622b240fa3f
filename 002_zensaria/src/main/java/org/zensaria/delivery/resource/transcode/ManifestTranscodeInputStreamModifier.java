/*
 * Builds the reader chain that rewrites playlist text as it is read. Each segment reference,
 * together with the path before it up to the last slash or backslash, becomes the SEGMENT resource
 * URL for the playlist's folder, then "/segmentNNNNN.ts", then that URL's query string. For live
 * streams a second modifier watches the rewritten text for the first segment number and asks the
 * SegmentRemover to delete older segments, once per reader.
 */
package org.zensaria.delivery.resource.transcode;

import com.googlecode.streamflyer.core.AfterModification;
import com.googlecode.streamflyer.core.Modifier;
import com.googlecode.streamflyer.core.ModifyingReader;
import com.googlecode.streamflyer.regex.RegexModifier;
import com.googlecode.streamflyer.util.ModificationFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.util.regex.Matcher;

import org.zensaria.delivery.HostInfo;
import org.zensaria.delivery.ResourceURLGenerator;
import org.zensaria.upnp.service.contentdirectory.classes.InvalidResourceException;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;

public class ManifestTranscodeInputStreamModifier {

	public static Reader modifyReader(Reader originalReader, ResourceURLGenerator urlGenerator, HostInfo hostInfo, File manifestFile, Long resourceId, boolean live,
			LiveSegmentBasedTranscodingDeliveryStrategy.SegmentRemover segmentRemover) throws FileNotFoundException {
		try {
			// Only the name of the playlist's parent folder is used, e.g. a playlist inside folder
			// "abc" gives "abc".
			String segmentsFolder = buildSegmentResourcePath(manifestFile);
			String serverUrl = urlGenerator.getGeneratedURL(hostInfo, Resource.ResourceType.SEGMENT, resourceId, segmentsFolder);
			// Split so the segment path can go before the query. Example: "base/abc?x=1" gives
			// ["base/abc", "?x=1"], and the replacement becomes "base/abc/$2?x=1".
			String[] serverUrlTemplate = buildTargetUrlTemplate(serverUrl);

			// With no regex flags, the lazy prefix runs from the start of the match to the
			// separator, so any path in front of the segment name is dropped and only the file
			// name in group 2 is kept.
			Modifier segmentUrlModifier = new RegexModifier(".*?(\\\\|/)(segment\\d{5}.ts)", 0,
					serverUrlTemplate[0] + "/$2" + serverUrlTemplate[1]);
			Reader modifyingReader = new ModifyingReader(originalReader, segmentUrlModifier);

			if (!live) {
				return modifyingReader;
			}

			// This listener sees text after URL rewriting; the segment name is still present
			// inside each rewritten URL.
			return new ModifyingReader(modifyingReader, new LiveStreamSegmentListener(segmentRemover));

		} catch (InvalidResourceException e) {
			// Converted so callers only have to handle FileNotFoundException.
			throw new FileNotFoundException(e.getMessage());
		}
	}

	private static String buildSegmentResourcePath(File manifestFile) {
		return manifestFile.getParentFile().getName();
	}

	private static String[] buildTargetUrlTemplate(String serverUrl) {
		// Only the first '?' counts; later ones stay part of the query string.
		int queryStringIndex = serverUrl.indexOf('?');
		String[] result = new String[2];
		if (queryStringIndex > -1) {
			result[0] = serverUrl.substring(0, queryStringIndex);
			result[1] = serverUrl.substring(queryStringIndex);
		} else {
			result[0] = serverUrl;
			result[1] = "";
		}

		return result;
	}

	private static class LiveStreamSegmentListener implements Modifier {

		private static enum ModifierState {
			INITIAL, SEGMENT_SEARCH, SEGMENT_FOUND
		};

		public LiveStreamSegmentListener(LiveSegmentBasedTranscodingDeliveryStrategy.SegmentRemover segmentRemover) {
			this.segmentRemover = segmentRemover;
		}

		/**
		 * State is per reader; once SEGMENT_FOUND is reached, the remover is never called again
		 * for this reader.
		 */
		private ModifierState state = ModifierState.INITIAL;
		private ModificationFactory factory = new ModificationFactory(0, 4096);
		private final LiveSegmentBasedTranscodingDeliveryStrategy.SegmentRemover segmentRemover;

		@Override
		public AfterModification modify(StringBuilder characterBuffer, int firstModifiableCharacterInBuffer, boolean endOfStreamHit) {
			switch (state) {
			case SEGMENT_FOUND: {
				return factory.skipEntireBuffer(characterBuffer, firstModifiableCharacterInBuffer, endOfStreamHit);
			}
			case INITIAL: {
				state = ModifierState.SEGMENT_SEARCH;
				// Consumes nothing and asks to be called again at once with up to 4096 characters
				// buffered, so the search sees a larger part of the playlist.
				return factory.modifyAgainImmediately(4096, firstModifiableCharacterInBuffer);
			}
			case SEGMENT_SEARCH: {
				// Searches the whole buffer. The first match wins, e.g. a playlist that first
				// lists segment00042.ts triggers removal below 42.
				Matcher matcher = LiveSegmentBasedTranscodingDeliveryStrategy.segmentPattern.matcher(characterBuffer.toString());
				if (matcher.find() && matcher.groupCount() == 1) {
					if (segmentRemover != null)
						segmentRemover.removeSegments(new Integer(matcher.group(1)));
					state = ModifierState.SEGMENT_FOUND;
				}
				// Text always passes through unchanged; without a match the state stays
				// SEGMENT_SEARCH and the next buffer is searched.
				return factory.skipEntireBuffer(characterBuffer, firstModifiableCharacterInBuffer, endOfStreamHit);
			}
			}

			// The switch has no default branch, so this closes the method for the compiler.
			throw new IllegalStateException("state " + state + " not supported");
		}

	};
}
