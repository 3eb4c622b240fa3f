/*
 * Passes paths under a repository rooted at /media to FileNameParser.parse and checks the video
 * type, season, episode, year and search names it derives from the file name and the folders above
 * it.
 */
package org.zensaria.library.local.metadata.extractor.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.metadata.extractor.video.VideoDescription.VideoType;
import org.zensaria.library.metadata.MediaFileType;

/** The names, years and episode numbers that the online video sources are searched with. */
public class FileNameParserTest {

	private static Repository repository;

	@BeforeClass
	public static void setUp() throws Exception {
		// The home property is set before parse runs.
		System.setProperty("zensaria.home", Files.createTempDirectory("filename-test").toString());
		repository = new Repository(new File("/media"), EnumSet.of(MediaFileType.VIDEO), true, true);
	}

	@Test
	public void episodesMoviesAndSpecials() {
		// The S02E05 pattern in the file name sets season 2 and episode 5, even though the folder
		// says Season 1.
		VideoDescription episode = FileNameParser.parse(new File("/media/Show Name/Season 1/Show.Name.S02E05.Pilot.HDTV.mkv"), repository);
		assertEquals(VideoType.EPISODE, episode.getType());
		assertEquals(Integer.valueOf(2), episode.getSeason());
		assertEquals(Integer.valueOf(5), episode.getEpisode());
		// from the file name, then from the folder above the season folder
		assertArrayEquals(new String[] { "show name", "show name" }, episode.getNames());

		// Dots and underscores become spaces, the name is lowercased, 2008 is taken from the
		// parentheses and the trailing tag is dropped. The second name is null because there is no
		// season folder above.
		VideoDescription movie = FileNameParser.parse(new File("/media/The.Dark_Knight (2008) DVDRip.avi"), repository);
		assertEquals(VideoType.FILM, movie.getType());
		assertEquals(Integer.valueOf(2008), movie.getYear());
		assertArrayEquals(new String[] { "the dark knight", null }, movie.getNames());

		// The trailer suffix makes this a special, which is not searched online.
		VideoDescription trailer = FileNameParser.parse(new File("/media/Movie-Trailer.mp4"), repository);
		assertEquals(VideoType.SPECIAL, trailer.getType());
		assertFalse(trailer.isSearchRecommended());
	}
}
