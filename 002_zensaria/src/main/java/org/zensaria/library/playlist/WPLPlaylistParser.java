/*
 * Parses a WPL file as XML and hands every src attribute of a media element to addItem in document
 * order. The head/title value becomes the title, and createPlaylist falls back to the file name
 * when that value is empty.
 */
package org.zensaria.library.playlist;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.zensaria.util.FileUtils;
import org.zensaria.util.XPathUtil;

/**
 * Windows Media Player playlists (SMIL): the title element and the src attributes of the media
 * elements.
 */
public class WPLPlaylistParser extends PlaylistParser {

	@Override
	public ParsedPlaylist parse(File playlistFile) throws IOException {
		InputStream is = new FileInputStream(playlistFile);
		try {
			Node root = XPathUtil.getRootNode(is);
			List<String> items = new ArrayList<String>();
			// //media/@src matches media elements at any depth.
			for (Node src : XPathUtil.getListOfNodes(XPathUtil.getNodeSet(root, "//media/@src"))) {
				addItem(items, playlistFile, src.getNodeValue());
			}
			return createPlaylist(playlistFile, XPathUtil.getNodeValue(root, "//head/title"), items);
		} catch (XPathExpressionException e) {
			// XPath failures become an IOException, the only checked exception callers handle,
			// with the file name in the message.
			throw new IOException(String.format("Cannot parse playlist %s: %s", playlistFile.getName(), XPathUtil.getParseExceptionMessage(e)), e);
		} finally {
			// Runs whether parsing returns or throws, so the stream is always closed.
			FileUtils.closeQuietly(is);
		}
	}
}
