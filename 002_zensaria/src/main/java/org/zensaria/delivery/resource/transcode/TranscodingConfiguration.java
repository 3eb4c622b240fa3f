package org.zensaria.delivery.resource.transcode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.library.metadata.MediaFileType;

/**
 * Transcoding configuration that holds transcoding definitions for each media file type
 */
public class TranscodingConfiguration {
	/**
	 * Defaults to true. The stream-based strategy forces closing of the pipe only when this is
	 * false.
	 */
	private boolean keepStreamOpen = true;

	private Map<MediaFileType, List<TranscodingDefinition>> config = new HashMap<MediaFileType, List<TranscodingDefinition>>();

	/**
	 * Get transcoding definitions for the given media file type
	 * 
	 * @param fileType
	 */
	public List<TranscodingDefinition> getDefinitions(MediaFileType fileType) {
		List<TranscodingDefinition> result = config.get(fileType);
		if (result != null) {
			// Returns a read-only view, so definitions added later for this type appear in it. An
			// unknown type gives an empty list.
			return Collections.unmodifiableList(config.get(fileType));
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Get all transcoding definitions no matter what media type they are for
	 */
	public List<TranscodingDefinition> getDefinitions() {
		// Returns a snapshot. The order across file types follows the HashMap and is not defined.
		List<TranscodingDefinition> result = new ArrayList<TranscodingDefinition>();
		for (List<TranscodingDefinition> configs : config.values()) {
			result.addAll(configs);
		}
		return Collections.unmodifiableList(result);
	}

	/**
	 * Add a transcoding definition for the given media type
	 * 
	 * @param fileType
	 * @param definition
	 */
	public void addDefinition(MediaFileType fileType, TranscodingDefinition definition) {
		// Creates the list for a file type on first use. Definitions keep their insertion order
		// within a type.
		if (!config.containsKey(fileType)) {
			config.put(fileType, new ArrayList<TranscodingDefinition>());
		}
		List<TranscodingDefinition> defs = config.get(fileType);
		defs.add(definition);
	}

	public boolean isKeepStreamOpen() {
		return keepStreamOpen;
	}

	public void setKeepStreamOpen(boolean keepStreamOpen) {
		this.keepStreamOpen = keepStreamOpen;
	}

}
