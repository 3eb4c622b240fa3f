package org.zensaria.library.metadata.extractor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathExpressionException;

import org.zensaria.library.ContentType;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.ItemMetadata;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.metadata.VideoMetadata;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.zensaria.util.XPathUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This metadata extractor reads metadata from the SwissCenter .xml file stored next to the video file.
 * 
 */
public class SwissCenterExtractor extends AbstractLocalFileExtractor {

	private static final Logger log = LoggerFactory.getLogger(SwissCenterExtractor.class);
	/**
	 * The context holds no state, so one shared instance serves every XPath query in this class;
	 * all expressions here use its "sc" prefix.
	 */
	private static final NamespaceContext namespaceContext = new SwissCenterNamespaceContext();

	@Override
	public ExtractorType getExtractorType() {
		return ExtractorType.SWISSCENTER;
	}

	@Override
	protected MetadataFile getMetadataFile(File mediaFile, MediaFileType fileType, Repository repository)
			throws IOException {
		if (fileType == MediaFileType.VIDEO) {
			File folder = mediaFile.getParentFile();
			if ((folder == null) || (!folder.exists()) || (!folder.isDirectory())) {
				return null;
			}
			//look for an XML file named like the media file (case-insensitive)
			String literalizedFileName = Pattern.quote(FileUtils.getFileNameWithoutExtension(mediaFile) + ".xml");
			// Quoting makes regex characters in the name match literally. For "Movie (2001).avi"
			// the pattern matches "Movie (2001).xml" or "MOVIE (2001).XML", but not "Movie
			// 2001.xml".
			final Pattern fileNamePattern = Pattern.compile(literalizedFileName, Pattern.CASE_INSENSITIVE);
			File[] foundFiles = folder.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					// Hidden files are never taken as descriptors, even when the name matches.
					if (!file.isHidden()) {
						return fileNamePattern.matcher(file.getName()).matches();
					} else {
						return false;
					}
				}
			});
			if (foundFiles.length > 0) {
				// On a case-sensitive file system several case variants of the same name can
				// coexist. In that case no metadata is extracted at all, instead of picking one of
				// them.
				if (foundFiles.length > 1) {
					log.warn("Non-unique XML descriptor, skipping metadata extraction");
					return null;
				}
				File xmlFile = foundFiles[0];
				// The file is opened and parsed here, so a matching name alone is not enough. Only
				// files with an sc:movie or sc:tv element produce a descriptor.
				boolean validFile = validateSwisscenterFile(xmlFile);
				if (validFile) {
					// Only the XML file's name is stored as identifier. retrieveMetadata resolves
					// it against the media file's folder again, so the XML must stay next to the
					// video.
					MetadataFile metadataFile = new MetadataFile(getExtractorType(), FileUtils.getLastModifiedDate(xmlFile), xmlFile.getName(), mediaFile);
					return metadataFile;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	protected void retrieveMetadata(MetadataFile metadataDescriptor, ItemMetadata metadata, MediaFileType fileType)
			throws IOException, InvalidMediaFormatException {
		// Descriptors created by other extractors are ignored.
		if (metadataDescriptor.getExtractorType() == getExtractorType()) {
			File mediaFile = (File) metadataDescriptor.getExtractable();
			File xmlFile = new File(mediaFile.getParentFile(), metadataDescriptor.getIdentifier());
			// The XML file may have been removed since the descriptor was made. Then nothing is
			// read and no error is raised.
			if (xmlFile.exists()) {
				// The cast holds because getMetadataFile only creates descriptors for video files.
				retrieveMetadata((VideoMetadata) metadata, xmlFile);
			}
		}
	}

	/**
	 * Check if a given XML file is a Swisscenter XML file
	 * 
	 * @param xmlFile
	 *          the file to be checked
	 * @return true if the XML file is a Swisscenter file
	 * @throws IOException
	 */
	private boolean validateSwisscenterFile(File xmlFile) throws IOException {
		log.debug(String.format("Checking if file '%s' is a Swisscenter file", xmlFile.getName()));
		InputStream xmlStream = null;
		// A parse failure arrives as XPathExpressionException and means the file is not a
		// SwissCenter file. An IOException from opening the file propagates. The stream is closed
		// on every path.
		try {
			xmlStream = new FileInputStream(xmlFile);
			Node rootNode = XPathUtil.getRootNode(xmlStream);
			if (rootNode != null) {
				Node movieNode = XPathUtil.getNode(rootNode, "sc:movie", namespaceContext);
				Node tvNode = XPathUtil.getNode(rootNode, "sc:tv", namespaceContext);
				if ((movieNode != null) || (tvNode != null)) {
					log.debug(String.format("File '%s' is a valid Swisscenter file", xmlFile.getName()));
					return true;
				}
			}
			log.debug(String.format("File '%s' is not a Swisscenter file", xmlFile.getName()));
			return false;
		} catch (XPathExpressionException e) {
			log.error(String.format("File '%s' couldn't be parsed:%s", xmlFile.getPath(), e.getMessage()));
			return false;
		} finally {
			FileUtils.closeQuietly(xmlStream);
		}
	}

	private void retrieveMetadata(VideoMetadata metadata, File xmlFile) throws IOException, InvalidMediaFormatException {
		InputStream xmlStream = null;
		try {
			xmlStream = new FileInputStream(xmlFile);
			Node rootNode = XPathUtil.getRootNode(xmlStream);
			if (rootNode != null) {
				Node movieNode = XPathUtil.getNode(rootNode, "sc:movie", namespaceContext);
				Node tvNode = XPathUtil.getNode(rootNode, "sc:tv", namespaceContext);
				// A file holding both elements is read as a movie, and the tv element is ignored.
				if (movieNode != null) {
					retrieveMovieMetadata(metadata, movieNode);
				} else if (tvNode != null) {
					retrieveEpisodeMetadata(metadata, tvNode);
				}
			}
		} catch (XPathExpressionException e) {
			// Unlike validation, a parse failure here is reported to the caller as an invalid
			// format.
			throw new InvalidMediaFormatException(String.format("File '%s' couldn't be parsed:%s", xmlFile.getPath(), e.getMessage()));
		} finally {
			FileUtils.closeQuietly(xmlStream);
		}
	}

	/**
	 * Retrieve metadata from the movie node of the Swisscenter's XML file
	 * 
	 * @param metadata
	 *          the object to populate with the retrieved metadata
	 * @param movieNode
	 *          the movie node from Swisscenter XML document
	 * @throws IOException
	 * @throws InvalidMediaFormatException
	 */
	private void retrieveMovieMetadata(VideoMetadata metadata, Node movieNode) throws IOException, InvalidMediaFormatException {
		log.debug("Parsing XML file for movie metadata");
		try {
			retrieveSharedData(metadata, movieNode);
			//set content type
			metadata.setContentType(ContentType.MOVIE);
		} catch (XPathExpressionException e) {
			throw new InvalidMediaFormatException(String.format("Error during parsing SwissCenter movie XML file: %s", e.getMessage()));
		}
	}

	/**
	 * Retrieve metadata from the TV node of the Swisscenter's XML file
	 * 
	 * @param metadata
	 *          the object to populate with the retrieved metadata
	 * @param tvNode
	 *          the TV node from Swisscenter XML document
	 * @throws IOException
	 * @throws InvalidMediaFormatException
	 */
	private void retrieveEpisodeMetadata(VideoMetadata metadata, Node tvNode) throws IOException, InvalidMediaFormatException {
		log.debug("Parsing XML file for TV metadata");
		try {
			retrieveSharedData(metadata, tvNode);
			metadata.setSeriesName(StringUtils.trim(XPathUtil.getNodeValue(tvNode, "sc:programme", namespaceContext)));
			String seasonNumber = StringUtils.trim(XPathUtil.getNodeValue(tvNode, "sc:series", namespaceContext));
			String episodeNumber = StringUtils.trim(XPathUtil.getNodeValue(tvNode, "sc:episode", namespaceContext));
			// Empty or missing numbers become null. Text such as "1a" makes Integer.valueOf throw
			// NumberFormatException, which is converted below to an invalid format, like
			// XPathExpressionException.
			metadata.setSeasonNumber(ObjectValidator.isNotEmpty(seasonNumber) ? Integer.valueOf(seasonNumber) : null);
			metadata.setEpisodeNumber(ObjectValidator.isNotEmpty(episodeNumber) ? Integer.valueOf(episodeNumber) : null);
			//set content type
			metadata.setContentType(ContentType.EPISODE);
		} catch (NumberFormatException e) {
			throw new InvalidMediaFormatException(String.format("Error during parsing SwissCenter TV XML file: %s", e.getMessage()));
		} catch (XPathExpressionException e) {
			throw new InvalidMediaFormatException(String.format("Error during parsing SwissCenter TV XML file: %s", e.getMessage()));
		}
	}

	/**
	 * Retrieve metadata that is common to both Movie and TV nodes
	 * 
	 * @param metadata
	 *          object to be populated
	 * @param rootNode
	 *          root node for XML document
	 * @throws XPathExpressionException
	 */
	private void retrieveSharedData(VideoMetadata metadata, Node rootNode) throws XPathExpressionException {
		metadata.setTitle(StringUtils.trim(XPathUtil.getNodeValue(rootNode, "sc:title", namespaceContext)));
		metadata.setDescription(StringUtils.trim(XPathUtil.getNodeValue(rootNode, "sc:synopsis", namespaceContext)));
		metadata.setActors(getActors(XPathUtil.getNodeSet(rootNode, "sc:actors/sc:actor", namespaceContext)));
		metadata.setDirectors(getDirectors(XPathUtil.getNodeSet(rootNode, "sc:directors/sc:director", namespaceContext)));
		// Only the first genre is kept. For example, genres Drama then Crime give "Drama".
		metadata.setGenre(StringUtils.trim(XPathUtil.getNodeValue(rootNode, "sc:genres/sc:genre[1]", namespaceContext)));
	}

	/**
	 * Retrieve actor names from the XML descriptor
	 * 
	 * @param actorsNodeList
	 *          node list of all actor nodes
	 * @return list of actors
	 * @throws XPathExpressionException
	 */
	private List<String> getActors(NodeList actorsNodeList) throws XPathExpressionException {
		List<String> result = new ArrayList<String>();
		if ((actorsNodeList != null) && (actorsNodeList.getLength() > 0)) {
			for (int i = 0; i < actorsNodeList.getLength(); i++) {
				Node castNode = actorsNodeList.item(i);
				// Each actor element wraps an sc:name child. An actor without one still adds an
				// entry to the list.
				result.add(StringUtils.trim(XPathUtil.getNodeValue(castNode, "sc:name", namespaceContext)));
			}
		}
		return result;
	}

	/**
	 * Retrieve director names from the XML descriptor
	 * 
	 * @param directorsNodeList
	 *          node list of all director nodes
	 * @return list of directors
	 * @throws XPathExpressionException
	 */
	private List<String> getDirectors(NodeList directorsNodeList) throws XPathExpressionException {
		List<String> result = new ArrayList<String>();
		if ((directorsNodeList != null) && (directorsNodeList.getLength() > 0)) {
			for (int i = 0; i < directorsNodeList.getLength(); i++) {
				Node castNode = directorsNodeList.item(i);
				// Directors, unlike actors, carry the name as the element's own text, hence the
				// "." path.
				result.add(StringUtils.trim(XPathUtil.getNodeValue(castNode, ".", namespaceContext)));
			}
		}
		return result;
	}

	private static class SwissCenterNamespaceContext implements NamespaceContext {

		/**
		 * Maps the "sc" prefix to the SwissCenter namespace; any other prefix maps to the empty namespace.
		 * 
		 * @param prefix
		 *          prefix to look up
		 * 
		 * @return Namespace URI bound to the prefix
		 */
		@Override
		public String getNamespaceURI(String prefix) {
			// Only the exact, case-sensitive prefix "sc" is bound.
			if (prefix.equals("sc"))
				return "http://www.swisscenter.co.uk";
			else
				return "";
		}

		/*
		 * This method isn't necessary for XPath processing.
		 */
		@Override
		public String getPrefix(String uri) {
			throw new UnsupportedOperationException();
		}

		/*
		 * This method isn't necessary for XPath processing either.
		 */
		@Override
		public Iterator<?> getPrefixes(String uri) {
			throw new UnsupportedOperationException();
		}
	}

}
