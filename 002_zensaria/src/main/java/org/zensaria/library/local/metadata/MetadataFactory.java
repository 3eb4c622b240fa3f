/*
 * Picks the concrete metadata class for a media file type.
 */
package org.zensaria.library.local.metadata;

import org.zensaria.library.metadata.MediaFileType;

public class MetadataFactory {
	
	public static LocalItemMetadata getMetadataInstance(MediaFileType fileType) {
		if (fileType == MediaFileType.AUDIO) {
			return new AudioMetadata();
        }
        if (fileType == MediaFileType.VIDEO) {
			return new VideoMetadata();
        }
		// Any type other than AUDIO or VIDEO, null included, yields ImageMetadata.
		return new ImageMetadata();
	}

}
