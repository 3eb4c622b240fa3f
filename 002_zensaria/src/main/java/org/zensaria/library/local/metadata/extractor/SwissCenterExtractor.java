/*
 * Finds and reads SwissCenter XML metadata for video files and copies it into the video metadata
 * objects it is given. getMetadataFile looks for an XML file with the same base name beside the
 * video and accepts it only if it has a namespaced movie or tv element under the root.
 * retrieveMetadata parses that file again and sends the matching element to the movie or episode
 * reader. Both readers fill the title, synopsis, cast, directors and genre through
 * retrieveSharedData, then add their own fields. All XPath lookups resolve the "sc" prefix through
 * one shared namespace context.
 */
package org.zensaria.library.local.metadata.extractor;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathExpressionException;

import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.ContentType;
import org.zensaria.library.local.metadata.LocalItemMetadata;
import org.zensaria.library.local.metadata.MPAARating;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.FileUtils;
import org.zensaria.util.NumberUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.zensaria.util.XPathUtil;
import org.zensaria.util.XmlUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SwissCenterExtractor extends AbstractLocalFileExtractor {

	/**
	 * Every XPath expression in this class uses the "sc" prefix, so namespaced elements match only
	 * through this context.
	 */
	private static final NamespaceContext namespaceContext = new SwissCenterNamespaceContext();

	/**
	 * Used only on dates built as "01/01/" plus a year, so each parsed date falls on the first of
	 * January.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	public ExtractorType getExtractorType() {
		return ExtractorType.SWISSCENTER;
	}

	@Override
	protected MetadataFile getMetadataFile(File mediaFile, MediaFileType fileType, Repository repository) throws IOException {
		// Only video files can have a SwissCenter file; any other type returns null, meaning no
		// metadata file for this extractor.
		if (fileType == MediaFileType.VIDEO) {
			File folder = mediaFile.getParentFile();
			if ((folder == null) || (!folder.exists()) || (!folder.isDirectory())) {
				return null;
			}
			// Example: for "Film.avi" the method looks for "Film.xml" in the same folder as the
			// video.
			String fileName = FileUtils.getFileNameWithoutExtension(mediaFile) + ".xml";
			File xmlFile = findFileInFolder(folder, fileName, false);
			if (xmlFile == null) {
				return null;
			}
			// Validation reads and parses the whole file; retrieveMetadata reads it again later,
			// so both steps see the file as it is at that time.
			boolean validFile = validateSwisscenterFile(xmlFile);
			if (!validFile) {
				return null;
			}
			MetadataFile metadataFile = new MetadataFile(getExtractorType(), FileUtils.getLastModifiedDate(xmlFile), xmlFile.getName(), mediaFile);
			return metadataFile;
		}
		return null;
	}

	/**
	 * The metadata passed in must be a VideoMetadata, because both readers cast it. If the root
	 * has neither element, metadata is left unchanged.
	 */
	@Override
	protected void retrieveMetadata(LocalItemMetadata metadata, File xmlFile, File mediaFile) throws IOException, InvalidMediaFormatException {
		try {
			Node rootNode = XPathUtil.getRootNode(readXML(xmlFile));
			// root element is either movie or tv
			if (rootNode != null) {
				Node movieNode = XPathUtil.getNode(rootNode, "sc:movie", namespaceContext);
				Node tvNode = XPathUtil.getNode(rootNode, "sc:tv", namespaceContext);
				// The movie element is checked first, so a root holding both movie and tv elements
				// is read as a movie.
				if (movieNode != null) {
					retrieveMovieMetadata((VideoMetadata) metadata, movieNode);
				} else if (tvNode != null) {
					retrieveEpisodeMetadata((VideoMetadata) metadata, tvNode);
				}
			}
		} catch (XPathExpressionException e) {
			// Here XPath failures become InvalidMediaFormatException, whereas validation only logs
			// them and returns false.
			throw new InvalidMediaFormatException(String.format("File '%s' couldn't be parsed: %s", xmlFile.getPath(), XPathUtil.getParseExceptionMessage(e)));
		}
	}

	private String readXML(File xmlFile) throws IOException {
		// The file is read as UTF-8 and normalized before it is handed to the XPath helpers.
		return XmlUtils.normalizeXML(StringUtils.readFileAsString(xmlFile, "UTF-8"));
	}

	/**
	 * Returns true only when the root has an sc:movie or sc:tv child; a parse failure is logged
	 * and counted as not valid rather than thrown.
	 */
	private boolean validateSwisscenterFile(File xmlFile) throws IOException {
		log.debug(String.format("Checking if file '%s' is a Swisscenter file", xmlFile.getName()));
		try {
			Node rootNode = XPathUtil.getRootNode(readXML(xmlFile));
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
			log.error(String.format("File '%s' couldn't be parsed:%s", xmlFile.getPath(), XPathUtil.getParseExceptionMessage(e)));
			return false;
		}
	}

	/**
	 * Shared fields are filled first, then the MPAA rating, the MOVIE content type and a date
	 * derived from the year.
	 */
	private void retrieveMovieMetadata(VideoMetadata metadata, Node movieNode) throws IOException, InvalidMediaFormatException {
		log.debug("Parsing XML file for movie metadata");
		try {
			// retrieve shared metadata first
			retrieveSharedData(metadata, movieNode);

			metadata.setMPAARating(getMPAARating(movieNode));
			metadata.setContentType(ContentType.MOVIE);
			// Example: a year of "1999" becomes "01/01/1999" and parses to 1 January 1999; with an
			// empty year the date is not set at all.
			String year = StringUtils.trim(XPathUtil.getNodeValue(movieNode, "sc:year", namespaceContext));
			if (ObjectValidator.isNotEmpty(year)) {
				metadata.setDate(parseDate("01/01/" + year));
			}
		} catch (XPathExpressionException e) {
			throw new InvalidMediaFormatException(String.format("Error during parsing SwissCenter movie XML file: %s",
					XPathUtil.getParseExceptionMessage(e)));
		}
	}

	private void retrieveEpisodeMetadata(VideoMetadata metadata, Node tvNode) throws IOException, InvalidMediaFormatException {
		log.debug("Parsing XML file for TV metadata");
		try {
			// retrieve shared metadata first
			retrieveSharedData(metadata, tvNode);

			// The programme element gives the series name, series gives the season number and
			// episode gives the episode number. No date is set for episodes.
			metadata.setSeriesName(StringUtils.trim(XPathUtil.getNodeValue(tvNode, "sc:programme", namespaceContext)));
			String seasonNumber = StringUtils.trim(XPathUtil.getNodeValue(tvNode, "sc:series", namespaceContext));
			String episodeNumber = StringUtils.trim(XPathUtil.getNodeValue(tvNode, "sc:episode", namespaceContext));
			metadata.setSeasonNumber(NumberUtils.stringToInt(seasonNumber));
			metadata.setEpisodeNumber(NumberUtils.stringToInt(episodeNumber));
			metadata.setContentType(ContentType.EPISODE);
		} catch (XPathExpressionException e) {
			throw new InvalidMediaFormatException(String.format("Error during parsing SwissCenter TV XML file: %s",
					XPathUtil.getParseExceptionMessage(e)));
		}
	}

	private void retrieveSharedData(VideoMetadata metadata, Node rootNode) throws XPathExpressionException {
		// Each text value is trimmed before it is stored.
		metadata.setTitle(StringUtils.trim(XPathUtil.getNodeValue(rootNode, "sc:title", namespaceContext)));
		metadata.setDescription(StringUtils.trim(XPathUtil.getNodeValue(rootNode, "sc:synopsis", namespaceContext)));
		// Actors come from each actor element's name child.
		metadata.setActors(getActors(XPathUtil.getNodeSet(rootNode, "sc:actors/sc:actor", namespaceContext)));
		// Directors come from the text of each director element itself.
		metadata.setDirectors(getDirectors(XPathUtil.getNodeSet(rootNode, "sc:directors/sc:director", namespaceContext)));
		// Only the first genre element is kept, even when several are listed.
		metadata.setGenre(StringUtils.trim(XPathUtil.getNodeValue(rootNode, "sc:genres/sc:genre[1]", namespaceContext)));
	}

	/**
	 * Returns null for empty or unparseable input; a parse failure is only logged at debug level.
	 */
	private Date parseDate(String date) {
		if (ObjectValidator.isNotEmpty(date)) {
			try {
				return DATE_FORMAT.parse(date);
			} catch (ParseException e) {
				log.debug("Cannot parse release date: " + date);
			}
		}
		return null;
	}

	private MPAARating getMPAARating(Node movieNode) throws XPathExpressionException {
		// Only a certificate whose scheme attribute is MPAA is read, and its text is lowercased
		// before it is compared.
		String rating = StringUtils.trim(XPathUtil.getNodeValue(movieNode, "sc:certificates/sc:certificate[@scheme='MPAA']", namespaceContext));
		if (ObjectValidator.isNotEmpty(rating)) {
			String normalizedRating = StringUtils.localeSafeToLowercase(rating);
			// Matching is exact: "PG-13" lowercases to "pg-13" and maps to PG13, but a value such
			// as "Rated PG" matches nothing and gives null.
			if (normalizedRating.equals("pg-13")) {
				return MPAARating.PG13;
			} else if (normalizedRating.equals("pg")) {
				return MPAARating.PG;
			} else if (normalizedRating.equals("g")) {
				return MPAARating.G;
			} else if (normalizedRating.equals("r")) {
				return MPAARating.R;
			} else if (normalizedRating.equals("nc-17")) {
				return MPAARating.NC17;
			}
		}
		return null;
	}

	private List<String> getActors(NodeList actorsNodeList) throws XPathExpressionException {
		// Always returns a list, which is empty when there are no actor nodes.
		List<String> result = new ArrayList<>();
		if ((actorsNodeList != null) && (actorsNodeList.getLength() > 0)) {
			for (int i = 0; i < actorsNodeList.getLength(); i++) {
				Node castNode = actorsNodeList.item(i);
				result.add(StringUtils.trim(XPathUtil.getNodeValue(castNode, "sc:name", namespaceContext)));
			}
		}
		return result;
	}

	private List<String> getDirectors(NodeList directorsNodeList) throws XPathExpressionException {
		List<String> result = new ArrayList<>();
		if ((directorsNodeList != null) && (directorsNodeList.getLength() > 0)) {
			for (int i = 0; i < directorsNodeList.getLength(); i++) {
				Node castNode = directorsNodeList.item(i);
				// The "." path reads the director element's own text instead of a child element.
				result.add(StringUtils.trim(XPathUtil.getNodeValue(castNode, ".", namespaceContext)));
			}
		}
		return result;
	}

	/**
	 * Resolves prefixes for the XPath lookups only; it maps one prefix and offers no reverse
	 * lookup.
	 */
	private static class SwissCenterNamespaceContext implements NamespaceContext {

		@Override
		public String getNamespaceURI(String prefix) {
			// Any prefix other than "sc" maps to the empty string, that is, no namespace.
			if (prefix.equals("sc"))
				return "http://www.swisscenter.co.uk";
			else
				return "";
		}

		// Not supported
		@Override
		public String getPrefix(String uri) {
			// Reverse lookups from URI to prefix throw, as does getPrefixes below.
			throw new UnsupportedOperationException();
		}

		// Not supported
		@Override
		public Iterator<String> getPrefixes(String uri) {
			throw new UnsupportedOperationException();
		}
	}
}
