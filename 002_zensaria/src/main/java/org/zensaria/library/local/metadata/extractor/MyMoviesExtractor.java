/*
 * Reads movie metadata from a mymovies.xml file beside a video file. getMetadataFile locates it
 * case-insensitively, hidden files included, and accepts it only if it parses and has a Title
 * element; retrieveMetadata then parses it again and copies title, director, actors, description,
 * genre and IMDB id into the video metadata.
 */
package org.zensaria.library.local.metadata.extractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.zensaria.config.Configuration;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.ContentType;
import org.zensaria.library.local.OnlineDBIdentifier;
import org.zensaria.library.local.metadata.LocalItemMetadata;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.zensaria.util.XPathUtil;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyMoviesExtractor extends AbstractLocalFileExtractor {
	@Override
	public ExtractorType getExtractorType() {
		return ExtractorType.MYMOVIES;
	}

	@Override
	protected MetadataFile getMetadataFile(File mediaFile, MediaFileType fileType, Repository repository) throws IOException {
		if (fileType == MediaFileType.VIDEO) {
			File folder = mediaFile.getParentFile();
			if (folder != null && folder.exists() && folder.isDirectory()) {
				// The name is matched literally but without regard to case, so MyMovies.xml is
				// found as well; the first match listed wins.
				File xmlFile = findFileInFolder(folder, "mymovies.xml", true);
				if (xmlFile != null) {
					// The XML file is read here to validate it and read again in retrieveMetadata.
					boolean validFile = validateMyMoviesFile(xmlFile);
					if (validFile) {
						log.debug("Found MyMovies file. Will try to extract metadata from it.");
						MetadataFile metadataFile = new MetadataFile(getExtractorType(), FileUtils.getLastModifiedDate(xmlFile), xmlFile.getName(),
								mediaFile);
						return metadataFile;
					} else {
						return null;
					}
				}
			}

		}
		return null;
	}

	@Override
	protected void retrieveMetadata(LocalItemMetadata metadata, File xmlFile, File mediaFile) throws IOException, InvalidMediaFormatException {
		InputStream xmlStream = null;
		try {
			xmlStream = new FileInputStream(xmlFile);
			Node rootNode = XPathUtil.getRootNode(xmlStream);
			if (rootNode != null) {
				// The cast relies on getMetadataFile producing a descriptor only for VIDEO files.
				VideoMetadata vd = (VideoMetadata) metadata;
				Node titleNode = XPathUtil.getNode(rootNode, "Title");
				// Configuration chooses between the original and the localized title; the other
				// one is ignored.
				if (Configuration.isMetadataUseOriginalTitle()) {
					vd.setTitle(StringUtils.trim(XPathUtil.getNodeValue(titleNode, "OriginalTitle")));
				} else {
					vd.setTitle(StringUtils.trim(XPathUtil.getNodeValue(titleNode, "LocalTitle")));
				}
				// Only the first person with Type 2 becomes the director; an empty result gives a
				// null directors list rather than an empty one.
				String director = StringUtils.trim(XPathUtil.getNodeValue(titleNode, "Persons/Person[@Type='2'][1]/Name"));
				vd.setDirectors(ObjectValidator.isNotEmpty(director) ? Collections.singletonList(director) : null);
				vd.setActors(getActors(titleNode));
				vd.setDescription(StringUtils.trim(XPathUtil.getNodeValue(titleNode, "Description")));
				// Only the first genre listed is kept.
				vd.setGenre(StringUtils.trim(XPathUtil.getNodeValue(titleNode, "Genres/Genre[1]")));
				vd.setContentType(ContentType.MOVIE);
				String imdbId = XPathUtil.getNodeValue(titleNode, "IMDB");
				if (ObjectValidator.isNotEmpty(imdbId)) {
					// The IMDB id is trimmed and stored only when non-empty, so an absent id
					// leaves the identifier map untouched.
					vd.getOnlineIdentifiers().put(OnlineDBIdentifier.IMDB, imdbId.trim());
				}
			}
		} catch (XPathExpressionException e) {
			// XPath failures become InvalidMediaFormatException, while an IOException from opening
			// the file propagates unchanged; the stream is closed either way.
			throw new InvalidMediaFormatException(String.format("File '%s' couldn't be parsed: %s", xmlFile.getPath(), e.getMessage()));
		} finally {
			FileUtils.closeQuietly(xmlStream);
		}
	}

	private boolean validateMyMoviesFile(File xmlFile) throws IOException {
		log.debug(String.format("Checking if file '%s' is a MyMovies XML file", xmlFile.getName()));
		InputStream xmlStream = null;
		try {
			xmlStream = new FileInputStream(xmlFile);
			Node rootNode = XPathUtil.getRootNode(xmlStream);
			if (rootNode != null) {
				Node titleNode = XPathUtil.getNode(rootNode, "Title");
				if (titleNode != null) {
					log.debug(String.format("File '%s' is a valid MyMovies XML file", xmlFile.getName()));
					return true;
				}
			}

			// A file that parses but lacks a Title element is rejected, so getMetadataFile returns
			// null for it.
			log.debug(String.format("File '%s' is not a MyMovies XML file", xmlFile.getName()));
			return false;
		} catch (XPathExpressionException e) {
			// A parse failure is logged and reported as not a MyMovies file instead of being
			// thrown.
			log.error(String.format("File '%s' couldn't be parsed: %s", xmlFile.getPath(), e.getMessage()));
			return false;
		} finally {
			FileUtils.closeQuietly(xmlStream);
		}
	}

	private List<String> getActors(Node titleNode) throws XPathExpressionException {
		List<String> result = new ArrayList<String>();
		// Every Person with Type 1 is an actor, taken in document order; with none, an empty list
		// is returned, not null.
		NodeList actorsNodeList = XPathUtil.getNodeSet(titleNode, "Persons/Person[@Type='1']");
		if (actorsNodeList != null && actorsNodeList.getLength() > 0) {
			for (int i = 0; i < actorsNodeList.getLength(); i++) {
				Node personNode = actorsNodeList.item(i);
				result.add(StringUtils.trim(XPathUtil.getNodeValue(personNode, "Name")));
			}
		}
		return result;
	}
}
