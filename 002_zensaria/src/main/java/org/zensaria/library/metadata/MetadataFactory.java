package org.zensaria.library.metadata;

/**
 * Factory for {@link ItemMetadata} subclasses that depend on the media file type
 * 
 */
public class MetadataFactory {

	/**
	 * Get metadata instance for a specific media file type
	 * 
	 * @param fileType
	 * @return
	 */
	public static ItemMetadata getMetadataInstance(MediaFileType fileType) {
		// Any type other than AUDIO or VIDEO, including null, yields ImageMetadata.
		if (fileType == MediaFileType.AUDIO) {
			return new AudioMetadata();
		} else if (fileType == MediaFileType.VIDEO) {
			return new VideoMetadata();
		} else {
			return new ImageMetadata();
		}
	}

}
