package org.zensaria.library.playlist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.zensaria.util.FileUtils;
import org.zensaria.util.StringUtils;
import org.zensaria.util.UnicodeReader;

/**
 * M3U and M3U8 playlists: one entry per line, lines starting with # are comments or directives.
 */
public class M3UPlaylistParser extends PlaylistParser {

	private static final String PLAYLIST_TITLE_DIRECTIVE = "#PLAYLIST:";

	@Override
	public ParsedPlaylist parse(File playlistFile) throws IOException {
		// .m3u8 is UTF-8 by definition, plain .m3u is Latin-1 unless it starts with a BOM
		String encoding = StringUtils.localeSafeToLowercase(FileUtils.getFileExtension(playlistFile)).equals("m3u8") ? StringUtils.UTF_8_ENCODING
				: "ISO-8859-1";
		String title = null;
		List<String> items = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new UnicodeReader(new FileInputStream(playlistFile), encoding));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith(PLAYLIST_TITLE_DIRECTIVE)) {
					title = line.substring(PLAYLIST_TITLE_DIRECTIVE.length());
				} else if (!line.startsWith("#")) {
					addItem(items, playlistFile, line);
				}
			}
		} finally {
			FileUtils.closeQuietly(reader);
		}
		return createPlaylist(playlistFile, title, items);
	}
}
