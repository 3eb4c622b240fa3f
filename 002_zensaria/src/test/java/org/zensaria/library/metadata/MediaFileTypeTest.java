package org.zensaria.library.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The file type decides whether the checker threads take a file and which service stores it. */
public class MediaFileTypeTest {

	@BeforeClass
	public static void setHome() throws Exception {
		System.setProperty("zensaria.home", Files.createTempDirectory("filetype-test").toString());
	}

	@Test
	public void typeIsFoundByExtensionOrMimeType() {
		assertEquals(MediaFileType.IMAGE, MediaFileType.findMediaFileTypeByExtension("JPG"));
		assertEquals(MediaFileType.IMAGE, MediaFileType.findMediaFileTypeByExtension("nef"));
		assertEquals(MediaFileType.VIDEO, MediaFileType.findMediaFileTypeByExtension("mkv"));
		assertEquals(MediaFileType.AUDIO, MediaFileType.findMediaFileTypeByExtension("flac"));
		// descriptions and playlists are not media
		assertNull(MediaFileType.findMediaFileTypeByExtension("nfo"));
		assertNull(MediaFileType.findMediaFileTypeByExtension("m3u"));

		assertEquals(MediaFileType.VIDEO, MediaFileType.findMediaFileTypeByMimeType("Video/MP4"));
		assertEquals(MediaFileType.AUDIO, MediaFileType.findMediaFileTypeByMimeType("audio/mpeg"));
		assertNull(MediaFileType.findMediaFileTypeByMimeType("text/xml"));
		assertNull(MediaFileType.findMediaFileTypeByMimeType(null));
	}
}
