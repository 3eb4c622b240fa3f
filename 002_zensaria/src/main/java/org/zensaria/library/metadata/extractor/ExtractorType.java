package org.zensaria.library.metadata.extractor;

import org.zensaria.library.metadata.extractor.embedded.EmbeddedMetadataExtractor;
import org.zensaria.library.metadata.extractor.video.OnlineVideoSourcesMetadataExtractor;

/**
 * Types of metadata extractors
 * 
 */
public enum ExtractorType {

	/**
	 * Extractor that tries to get any embedded metadata from the file
	 */
	EMBEDDED {
		// MetadataExtractorFactory always adds EMBEDDED first for every media type, regardless of
		// the database configuration.
		@Override
		public MetadataExtractor getExtractorInstance() {
			// A new instance on each call, so per-instance caches such as
			// CoverImageInFolderExtractor's patterns are not shared.
			return new EmbeddedMetadataExtractor();
		}

		@Override
		public int getDefaultPriority() {
			return 0;
		}

		@Override
		public boolean isDescriptiveMetadataExtractor() {
			// The update checker's automatic extractor list is kept separately and does not read
			// this flag.
			return false;
		}
	},
	/**
	 * Extractor that tries to get a local cover image based on specific file names
	 */
	COVER_IMAGE_IN_FOLDER {
		@Override
		public MetadataExtractor getExtractorInstance() {
			return new CoverImageInFolderExtractor();
		}

		@Override
		public int getDefaultPriority() {
			return 10;
		}

		@Override
		public boolean isDescriptiveMetadataExtractor() {
			return false;
		}
	},
	/**
	 * Extractor that is able to find descriptive metadata for online video sources
	 */
	ONLINE_VIDEO_SOURCES {
		@Override
		public MetadataExtractor getExtractorInstance() {
			return new OnlineVideoSourcesMetadataExtractor();
		}

		@Override
		public int getDefaultPriority() {
			return 1;
		}

		@Override
		public boolean isDescriptiveMetadataExtractor() {
			return true;
		}
	},
	/**
	 * Extractor that is able to find descriptive metadata from SwissCenter software
	 */
	SWISSCENTER {
		@Override
		public MetadataExtractor getExtractorInstance() {
			return new SwissCenterExtractor();
		}

		@Override
		public int getDefaultPriority() {
			// SWISSCENTER and XBMC share the same default priority of 2.
			return 2;
		}

		@Override
		public boolean isDescriptiveMetadataExtractor() {
			return true;
		}
	},
	/**
	 * Extractor that is able to find descriptive metadata from XBMC software
	 */
	XBMC {
		@Override
		public MetadataExtractor getExtractorInstance() {
			return new XBMCExtractor();
		}

		@Override
		public int getDefaultPriority() {
			return 2;
		}

		@Override
		public boolean isDescriptiveMetadataExtractor() {
			return true;
		}
	};

	/**
	 * Get an new instance of the extractor to be used
	 * 
	 * @return
	 */
	public abstract MetadataExtractor getExtractorInstance();

	/**
	 * Get default priority of the extractor
	 * 
	 * @return
	 */
	public abstract int getDefaultPriority();

	/**
	 * Is this extractor aimed for use to find descriptive metadata for an item? Non-descriptive extractors only provide asset metadata (e.g. cover images)
	 * 
	 * @return
	 */
	public abstract boolean isDescriptiveMetadataExtractor();
}
