package org.zensaria.library.playlist;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.zensaria.library.entities.Playlist;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;

/**
 * Parses a playlist file. The parser is chosen by the file extension.
 */
public abstract class PlaylistParser {

	public abstract ParsedPlaylist parse(File playlistFile) throws IOException;

	/**
	 * Returns null for files that are not playlists.
	 */
	public static PlaylistParser getParser(File playlistFile) {
		String extension = StringUtils.localeSafeToLowercase(FileUtils.getFileExtension(playlistFile));
		if (extension.equals("m3u") || extension.equals("m3u8")) {
			return new M3UPlaylistParser();
		} else if (extension.equals("pls")) {
			return new PLSPlaylistParser();
		} else if (extension.equals("wpl")) {
			return new WPLPlaylistParser();
		}
		return null;
	}

	/**
	 * The title defaults to the file name without extension and is cut to the length the library
	 * stores.
	 */
	protected ParsedPlaylist createPlaylist(File playlistFile, String title, List<String> items) {
		String playlistTitle = ObjectValidator.isNotEmpty(title) ? title.trim() : FileUtils.getFileNameWithoutExtension(playlistFile);
		return new ParsedPlaylist(StringUtils.trimWithEllipsis(playlistTitle, Playlist.TITLE_MAX_LENGTH), items);
	}

	/**
	 * Adds the entry as an absolute path, resolved against the playlist's folder; a backslash separates
	 * folders as '/' does. Blank entries and URLs are skipped.
	 */
	protected void addItem(List<String> items, File playlistFile, String entry) {
		if (ObjectValidator.isEmpty(entry) || entry.contains("://")) {
			return;
		}
		String path = entry.trim().replace('\\', '/');
		File itemFile = new File(path);
		if (!itemFile.isAbsolute()) {
			itemFile = new File(playlistFile.getAbsoluteFile().getParentFile(), path);
		}
		items.add(FileUtils.getProperFilePath(itemFile.toPath().normalize().toFile()));
	}
}
