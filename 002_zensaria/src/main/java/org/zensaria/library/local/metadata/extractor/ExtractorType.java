/*
 * Enumerates the metadata extractor kinds; each constant creates a fresh extractor of its kind on
 * every getExtractorInstance call and reports a default priority number and whether it yields
 * descriptive rather than technical metadata.
 */
package org.zensaria.library.local.metadata.extractor;

import org.zensaria.library.local.metadata.extractor.embedded.EmbeddedMetadataExtractor;
import org.zensaria.library.local.metadata.extractor.video.OnlineVideoSourcesMetadataExtractor;

public enum ExtractorType {
	EMBEDDED {
		@Override
		public MetadataExtractor getExtractorInstance() {
			return new EmbeddedMetadataExtractor();
		}

		@Override
		public int getDefaultPriority() {
			// EMBEDDED has the smallest priority number; MetadataExtractorFactory adds it to every
			// media type's list before the configured extractors.
			return 0;
		}

		@Override
		public boolean isDescriptiveMetadataExtractor() {
			return false;
		}
	},
	/**
	 * Cover images count as technical metadata here, and this type has the largest priority
	 * number, 10.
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
	 * Descriptive source whose priority number, 1, is smaller than that of the three file-based
	 * descriptive sources.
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
	 * SWISSCENTER, XBMC and MYMOVIES all share priority 2, so the priority number alone does not
	 * order them.
	 */
	SWISSCENTER {
		@Override
		public MetadataExtractor getExtractorInstance() {
			return new SwissCenterExtractor();
		}

		@Override
		public int getDefaultPriority() {
			return 2;
		}

		@Override
		public boolean isDescriptiveMetadataExtractor() {
			return true;
		}
	},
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
	},
	MYMOVIES {
		@Override
		public MetadataExtractor getExtractorInstance() {
			return new MyMoviesExtractor();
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
	 * Create an instance of metadata extractor
	 * 
	 * @return The extractor instance
	 */
	public abstract MetadataExtractor getExtractorInstance();

	/**
	 * Get the default priority for the extractor type
	 * 
	 * @return Priority number
	 */
	public abstract int getDefaultPriority();

	/**
	 * Whether the extractor provides descriptive metadata or just technical metadata
	 * 
	 */
	public abstract boolean isDescriptiveMetadataExtractor();
}
