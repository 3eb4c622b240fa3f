package org.zensaria.upnp.service.contentdirectory;

import org.zensaria.library.metadata.MediaFileType;

/**
 * Interface for building vendor or customer specific part of protocolInfo that is on different location than mandatory
 * part of protocolInfo.
 */
public interface ProtocolAdditionalInfo {

	/**
	 * Builds the specific additional protocolInfo part for primary media items (not thumbnails or subtitles)
	 * 
	 * @param streamingAllowed
	 *            determines if streaming to the renderer is allowed
	 * @param seekAllowed
	 *            determines if seek operation on the item is allowed
	 * @param mediaFileType
	 *            the type of media
	 * @param transcoded
	 *            if true, the content being processed is transcoded
	 * 
	 * @return String representing additional protocolInfo part for primary media items
	 */
	String buildMediaProtocolInfo(boolean streamingAllowed, boolean seekAllowed, MediaFileType mediaFileType, boolean transcoded);

	/**
	 * Builds the specific additional protocolInfo part for secondary media elements (thumbnails, subtitles)
	 * 
	 * @param mediaFileType
	 *            the type of media
	 * 
	 * @return String representing additional protocolInfo part for secondary media elements
	 */
	String buildProfileProtocolInfo(MediaFileType mediaFileType);
}
