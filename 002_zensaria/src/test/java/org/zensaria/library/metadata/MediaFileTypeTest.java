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

	/** The H.264 level the reference frames of a picture size need: 396 macroblocks fit 1.1 (900), 1188 fit 1.2 (2376). */
	@Test
	public void h264LevelFoundForReferenceFrames() {
		assertEquals("1.1", FFmpegMetadataRetriever.getAndValidateH264LevelBasedOnRefFrames(4, 176, 144));
		assertEquals("1.2", FFmpegMetadataRetriever.getAndValidateH264LevelBasedOnRefFrames(3, 352, 288));
	}
}
