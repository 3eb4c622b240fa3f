/*
 * Writes a PLS and a WPL playlist into a temporary folder, which is also the home, parses each
 * through the parser chosen for the file, and checks the title and the entries, resolved against
 * the playlist's folder and ordered as the playlist orders them. A file of another kind gets no
 * parser.
 */
package org.zensaria.library.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** PLS and WPL playlists (M3U is read in LibraryManagerTest): entries in order, as absolute paths. */
public class PlaylistParserTest {

	private static File folder;

	@BeforeClass
	public static void setUp() throws Exception {
		folder = Files.createTempDirectory("playlist-test").toFile();
		System.setProperty("zensaria.home", folder.getPath());
	}

	@Test
	public void entriesAreResolvedInPlaylistOrder() throws Exception {
		// File2 comes before File1 in the text, yet items follow the numbers; the http entry is
		// not in the items, and the title comes from the file name, not Title1.
		File pls = write("party.pls", "[playlist]\nFile2=b.mp3\nFile1=sub/a.mp3\nTitle1=A\nFile3=http://radio.example/live\nNumberOfEntries=3\n");
		ParsedPlaylist parsed = PlaylistParser.getParser(pls).parse(pls);
		assertEquals("party", parsed.getTitle());
		assertEquals(Arrays.asList(path("sub/a.mp3"), path("b.mp3")), parsed.getItems());

		File wpl = write("list.wpl", "<?wpl version=\"1.0\"?><smil><head><title>Evening</title></head><body><seq>"
				+ "<media src=\"../other/c.mp3\"/><media src=\"sub/a.mp3\"/><media src=\".\\sub\\b.mp3\"/></seq></body></smil>");
		parsed = PlaylistParser.getParser(wpl).parse(wpl);
		assertEquals("Evening", parsed.getTitle());
		// as Windows Media Player writes them, with backslashes
		assertEquals(Arrays.asList(new File(folder.getParentFile(), "other/c.mp3").getPath(), path("sub/a.mp3"), path("sub/b.mp3")),
				parsed.getItems());

		// The file is never written: the name alone selects no parser.
		assertNull(PlaylistParser.getParser(new File(folder, "notes.txt")));
	}

	private static String path(String relative) {
		return new File(folder, relative).getPath();
	}

	private static File write(String name, String text) throws Exception {
		File file = new File(folder, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
