package org.zensaria.library.local.metadata.extractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.library.entities.MetadataExtractorConfig;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.metadata.MediaFileType;

/**
 * This singleton holds the ordered extractor lists per media type.
 */
public class MetadataExtractorFactory {
	private static MetadataExtractorFactory instance;
	private Map<MediaFileType, List<MetadataExtractor>> extractors = new HashMap<MediaFileType, List<MetadataExtractor>>();

	private MetadataExtractorFactory() {
		configure();
	}

	public static MetadataExtractorFactory getInstance() {
		if (instance == null) {
			instance = new MetadataExtractorFactory();
		}

		return instance;
	}

	/**
	 * Configure the factory based on configurations from the database
	 */
	public void configure() {
		// Rebuilding replaces every extractor with a new instance. Any per-instance caches are
		// dropped, and lists returned earlier are not updated.
		this.extractors.clear();
		this.extractors.put(MediaFileType.AUDIO, buildExtractorsForMediaType(MediaFileType.AUDIO));
		this.extractors.put(MediaFileType.VIDEO, buildExtractorsForMediaType(MediaFileType.VIDEO));
		this.extractors.put(MediaFileType.IMAGE, buildExtractorsForMediaType(MediaFileType.IMAGE));
	}

	/**
	 * Get extractors in the correct order that should be used for the given media type. The order of the extractors represents their priority
	 * 
	 * @param fileType
	 *            Type of the media
	 * @return List of extractors
	 */
	public List<MetadataExtractor> getExtractors(MediaFileType fileType) {
		// Returns null for any type other than AUDIO, VIDEO or IMAGE.
		return this.extractors.get(fileType);
	}

	private List<MetadataExtractor> buildExtractorsForMediaType(MediaFileType type) {
		List<MetadataExtractor> extractors = new ArrayList<MetadataExtractor>();
		// add the embedded metadata extractor, always
		extractors.add(ExtractorType.EMBEDDED.getExtractorInstance());

		// Configured extractors follow the embedded one in the order returned by the service. List
		// position is the priority used by callers.
		List<MetadataExtractorConfig> configs = MediaService.getMetadataExtractorConfigs(type);
		for (MetadataExtractorConfig config : configs) {
			extractors.add(config.getExtractorType().getExtractorInstance());
		}

		return extractors;
	}

}
