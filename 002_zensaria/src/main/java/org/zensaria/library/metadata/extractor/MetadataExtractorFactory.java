/*
 * Builds, for each media type, the ordered list of extractor instances: EMBEDDED first, then one
 * instance per config returned by MediaService for that type, in the order returned. The lists are
 * built when the singleton is first created and are rebuilt whenever configure is called.
 */
package org.zensaria.library.metadata.extractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.library.entities.MetadataExtractorConfig;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.service.MediaService;

/**
 * Factory class for building metadata extractors configured for a particular media type
 * 
 */
public class MetadataExtractorFactory {

	private static MetadataExtractorFactory instance;

	private Map<MediaFileType, List<MetadataExtractor>> extractors = new HashMap<MediaFileType, List<MetadataExtractor>>();

	private MetadataExtractorFactory() {
		this.configure();
	}

	public static MetadataExtractorFactory getInstance() {
		if (instance == null) {
			instance = new MetadataExtractorFactory();
		}
		return instance;
	}

	/**
	 * Configure the extractors Factory - load available configurations from the Database
	 */
	public void configure() {
		// Cleared and refilled, so later getExtractors calls see the rebuilt lists; lists returned
		// earlier are separate objects and keep the old extractors.
		extractors.clear();

		extractors.put(MediaFileType.AUDIO, buildExtractorsForMediaType(MediaFileType.AUDIO));
		extractors.put(MediaFileType.VIDEO, buildExtractorsForMediaType(MediaFileType.VIDEO));
		extractors.put(MediaFileType.IMAGE, buildExtractorsForMediaType(MediaFileType.IMAGE));
	}

	/**
	 * Get metadata extractors for specific file type
	 * 
	 * @param fileType
	 * @return
	 */
	public List<MetadataExtractor> getExtractors(MediaFileType fileType) {
		// Returns null for a type not among the three keys.
		return extractors.get(fileType);
	}

	private List<MetadataExtractor> buildExtractorsForMediaType(MediaFileType type) {
		List<MetadataExtractor> extractors = new ArrayList<MetadataExtractor>();

		// Added whatever the stored configs say, so a config naming EMBEDDED adds a second
		// instance.
		extractors.add(ExtractorType.EMBEDDED.getExtractorInstance());

		List<MetadataExtractorConfig> configs = MediaService.getMetadataExtractorConfigs(type);
		for (MetadataExtractorConfig config : configs) {
			extractors.add(config.getExtractorType().getExtractorInstance());
		}
		return extractors;
	}

}
