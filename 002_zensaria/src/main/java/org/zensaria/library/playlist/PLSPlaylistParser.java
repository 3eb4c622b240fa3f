/*
 * Reads a PLS file as ISO-8859-1 text and collects every FileN=path line by N. It then passes the
 * paths to addItem in ascending N order. No title is read, so createPlaylist uses the file name.
 */
package org.zensaria.library.playlist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zensaria.util.FileUtils;
import org.zensaria.util.UnicodeReader;

/**
 * PLS playlists: entries are FileN=path, ordered by N.
 */
public class PLSPlaylistParser extends PlaylistParser {

	/**
	 * Case-insensitive, so file3=a.mp3 also matches. The path is everything after the '=' that
	 * follows the digits.
	 */
	private static final Pattern FILE_ENTRY = Pattern.compile("^File(\\d+)=(.*)$", Pattern.CASE_INSENSITIVE);

	@Override
	public ParsedPlaylist parse(File playlistFile) throws IOException {
		// Sorted by number, so File2 comes before File10 whatever their order in the file.
		Map<Integer, String> entries = new TreeMap<Integer, String>();
		BufferedReader reader = new BufferedReader(new UnicodeReader(new FileInputStream(playlistFile), "ISO-8859-1"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = FILE_ENTRY.matcher(line.trim());
				if (m.matches()) {
					// A repeated N keeps the later line's path. A number too large for an int
					// makes Integer.valueOf throw NumberFormatException.
					entries.put(Integer.valueOf(m.group(1)), m.group(2));
				}
			}
		} finally {
			FileUtils.closeQuietly(reader);
		}
		List<String> items = new ArrayList<String>();
		for (String entry : entries.values()) {
			addItem(items, playlistFile, entry);
		}
		return createPlaylist(playlistFile, null, items);
	}
}
