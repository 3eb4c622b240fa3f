/*
 * Finds XBMC NFO files for video files and copies their movie or episode details into video
 * metadata. getMetadataFile prefers a folder-wide movie.nfo over an NFO named after the video and
 * accepts it only if it has a movie or episodedetails element anywhere. retrieveMetadata sends the
 * matching element to the movie or episode reader, and both use retrieveSharedData for the title,
 * plot, cast, director, date and IMDB identifier. Episodes also need a tvshow.nfo, searched for
 * from the video's folder upwards, which supplies the genre and series name. Dates are tried in
 * two formats in turn.
 */
package org.zensaria.library.local.metadata.extractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.ContentType;
import org.zensaria.library.local.OnlineDBIdentifier;
import org.zensaria.library.local.metadata.LocalItemMetadata;
import org.zensaria.library.local.metadata.MPAARating;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.FileUtils;
import org.zensaria.util.NumberUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.zensaria.util.XPathUtil;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XBMCExtractor extends AbstractLocalFileExtractor {

	/**
	 * Tried first; it fits "dd/MM/yyyy" release dates and the "01/01/" plus year fallback.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Tried only when the first format fails, for ISO-style dates such as "2010-05-20".
	 */
	private static final DateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public ExtractorType getExtractorType() {
		return ExtractorType.XBMC;
	}

	@Override
	protected MetadataFile getMetadataFile(File mediaFile, MediaFileType fileType, Repository repository) throws IOException {
		// Non-video files get null, meaning no NFO metadata for this extractor.
		if (fileType == MediaFileType.VIDEO) {
			// look for movie.nfo first, then for an nfo file named after the media file
			File folder = mediaFile.getParentFile();
			if ((folder == null) || (!folder.exists()) || (!folder.isDirectory())) {
				return null;
			}
			// A movie.nfo in the folder wins over "<video name>.nfo", so every video in that
			// folder resolves to the same movie.nfo.
			File nfoFile = findFileInFolder(folder, "movie.nfo", false);
			if (nfoFile == null) {
				nfoFile = findFileInFolder(folder, FileUtils.getFileNameWithoutExtension(mediaFile) + ".nfo", false);
			}
			if (nfoFile == null) {
				return null;
			} else {
				// A found NFO that has neither a movie nor an episodedetails element is ignored,
				// and the method returns null.
				boolean validFile = validateXBMCNfoFile(nfoFile);
				if (!validFile) {
					return null;
				}
				log.debug(String.format("Found XBMC NFO file %s. Will try to extract metadata from it.", nfoFile.getName()));
				MetadataFile metadataFile = new MetadataFile(getExtractorType(), FileUtils.getLastModifiedDate(nfoFile), nfoFile.getName(), mediaFile);
				return metadataFile;
			}
		} else {
			return null;
		}
	}

	/**
	 * The metadata passed in must be a VideoMetadata, because both readers cast it. If neither
	 * element is present, metadata is left unchanged.
	 */
	@Override
	protected void retrieveMetadata(LocalItemMetadata metadata, File xmlFile, File mediaFile) throws IOException, InvalidMediaFormatException {
		InputStream xmlStream = null;
		try {
			// The stream is closed in the finally block whether parsing succeeds or fails.
			xmlStream = new FileInputStream(xmlFile);
			Node rootNode = XPathUtil.getRootNode(xmlStream);
			// root element is either movie or tv
			if (rootNode != null) {
				// "//movie" and "//episodedetails" search the whole document, not only the root's
				// direct children.
				Node movieNode = XPathUtil.getNode(rootNode, "//movie");
				Node tvNode = XPathUtil.getNode(rootNode, "//episodedetails");
				if (movieNode != null) {
					retrieveMovieMetadata((VideoMetadata) metadata, movieNode);
				} else if (tvNode != null) {
					retrieveEpisodeMetadata((VideoMetadata) metadata, tvNode, mediaFile);
				}
			}
		} catch (XPathExpressionException e) {
			// XPath failures here become InvalidMediaFormatException, whereas validation logs them
			// and returns false.
			throw new InvalidMediaFormatException(String.format("File '%s' couldn't be parsed: %s", xmlFile.getPath(), e.getMessage()));
		} finally {
			FileUtils.closeQuietly(xmlStream);
		}
	}

	/**
	 * Opens its own stream, which is closed in finally; only XPath errors are caught, so I/O
	 * errors still propagate.
	 */
	protected boolean validateXBMCNfoFile(File xmlFile) throws IOException {
		log.debug(String.format("Checking if file '%s' is a XBMC NFO file", xmlFile.getName()));
		InputStream xmlStream = null;
		try {
			xmlStream = new FileInputStream(xmlFile);
			Node rootNode = XPathUtil.getRootNode(xmlStream);
			if (rootNode != null) {
				Node movieNode = XPathUtil.getNode(rootNode, "//movie");
				Node tvNode = XPathUtil.getNode(rootNode, "//episodedetails");
				if ((movieNode != null) || (tvNode != null)) {
					log.debug(String.format("File '%s' is a valid XBMC file", xmlFile.getName()));
					return true;
				}
			}
			log.debug(String.format("File '%s' is not a XBMC file", xmlFile.getName()));
			return false;
		} catch (XPathExpressionException e) {
			log.error(String.format("File '%s' couldn't be parsed:%s", xmlFile.getPath(), e.getMessage()));
			return false;
		} finally {
			FileUtils.closeQuietly(xmlStream);
		}
	}

	private void retrieveMovieMetadata(VideoMetadata metadata, Node movieNode) throws IOException, InvalidMediaFormatException {
		log.debug("Parsing NFO file for movie metadata");
		try {
			// retrieve shared metadata first
			retrieveSharedData(metadata, movieNode);

			// Only the first genre element is kept.
			metadata.setGenre(StringUtils.trim(XPathUtil.getNodeValue(movieNode, "genre[1]")));
			metadata.setContentType(ContentType.MOVIE);
			// The mpaa text is trimmed before matching; unknown values give a null rating.
			metadata.setMPAARating(getMPAARating(StringUtils.trim(XPathUtil.getNodeValue(movieNode, "mpaa"))));
		} catch (XPathExpressionException e) {
			throw new InvalidMediaFormatException(String.format("Error during parsing XBMC movie NFO file: %s", e.getMessage()));
		}
	}

	private void retrieveEpisodeMetadata(VideoMetadata metadata, Node tvNode, File mediaFile) throws IOException, InvalidMediaFormatException {
		log.debug("Parsing NFO file for TV metadata");
		try {
			// The show file is loaded before any field is written, so a missing or invalid
			// tvshow.nfo throws IOException and leaves the metadata untouched.
			Node showNode = getSeriesFileRootNode(mediaFile);

			// retrieve shared metadata first
			retrieveSharedData(metadata, tvNode);

			// Genre and series name come from the show file, while season and episode numbers come
			// from the episode NFO.
			metadata.setGenre(StringUtils.trim(XPathUtil.getNodeValue(showNode, "genre[1]")));
			metadata.setSeriesName(StringUtils.trim(XPathUtil.getNodeValue(showNode, "title")));
			String seasonNumber = StringUtils.trim(XPathUtil.getNodeValue(tvNode, "season"));
			String episodeNumber = StringUtils.trim(XPathUtil.getNodeValue(tvNode, "episode"));
			metadata.setSeasonNumber(NumberUtils.stringToInt(seasonNumber));
			metadata.setEpisodeNumber(NumberUtils.stringToInt(episodeNumber));
			// A parseable aired date replaces the date set by retrieveSharedData; otherwise that
			// earlier date stays.
			String airedDate = StringUtils.trim(XPathUtil.getNodeValue(tvNode, "aired"));
			Date aired = parseDate(airedDate);
			if (aired != null) {
				metadata.setDate(aired);
			}
			metadata.setContentType(ContentType.EPISODE);
		} catch (XPathExpressionException e) {
			throw new InvalidMediaFormatException(String.format("Error during parsing XBMC TV NFO file: %s", e.getMessage()));
		}
	}

	/**
	 * Title and plot are trimmed; the director note below explains why the director is handled
	 * differently.
	 */
	private void retrieveSharedData(VideoMetadata metadata, Node rootNode) throws XPathExpressionException {
		metadata.setTitle(StringUtils.trim(XPathUtil.getNodeValue(rootNode, "title")));
		metadata.setDescription(StringUtils.trim(XPathUtil.getNodeValue(rootNode, "plot")));
		// Each actor's name child is trimmed and added.
		metadata.setActors(getActors(XPathUtil.getNodeSet(rootNode, "actor")));
		// A single-element list is stored when there is a director, and unlike the other fields this
		// value is not trimmed.
		String director = XPathUtil.getNodeValue(rootNode, "director");
		metadata.setDirectors(ObjectValidator.isNotEmpty(director) ? Collections.singletonList(director) : null);

		// When releasedate is empty, a year such as "2004" becomes "01/01/2004", which the first
		// date format reads as 1 January 2004.
		String releaseDate = StringUtils.trim(XPathUtil.getNodeValue(rootNode, "releasedate"));
		if (ObjectValidator.isEmpty(releaseDate)) {
			String year = StringUtils.trim(XPathUtil.getNodeValue(rootNode, "year"));
			if (ObjectValidator.isNotEmpty(year)) {
				releaseDate = "01/01/" + year;
			}
		}
		// setDate is always called, so with no usable date the value set here is null.
		metadata.setDate(parseDate(releaseDate));

		// The "tt" prefix is checked on the untrimmed text, and only matching values are stored,
		// trimmed, as the IMDB identifier.
		String imdbId = XPathUtil.getNodeValue(rootNode, "id");
		if (ObjectValidator.isNotEmpty(imdbId) && imdbId.startsWith("tt")) {
			// add IMDB identifier
			metadata.getOnlineIdentifiers().put(OnlineDBIdentifier.IMDB, imdbId.trim());
		}
	}

	/**
	 * Always returns a list, which is empty when there are no actor nodes.
	 */
	private List<String> getActors(NodeList actorsNodeList) throws XPathExpressionException {
		List<String> result = new ArrayList<>();
		if ((actorsNodeList != null) && (actorsNodeList.getLength() > 0)) {
			for (int i = 0; i < actorsNodeList.getLength(); i++) {
				Node castNode = actorsNodeList.item(i);
				result.add(StringUtils.trim(XPathUtil.getNodeValue(castNode, "name")));
			}
		}
		return result;
	}

	/**
	 * Returns the tvshow node of the nearest tvshow.nfo. Every failure, including XPath errors, is
	 * raised as IOException rather than InvalidMediaFormatException.
	 */
	private Node getSeriesFileRootNode(File mediaFile) throws IOException {
		File seriesNfo = findShowNfoFile(mediaFile);
		// load TV series metadata
		InputStream xmlStream = null;
		try {
			xmlStream = new FileInputStream(seriesNfo);
			Node rootNode = XPathUtil.getRootNode(xmlStream);
			if (rootNode != null) {
				Node showNode = XPathUtil.getNode(rootNode, "tvshow");
				if (showNode != null) {
					return showNode;
				}
			}
			// A parseable file with no tvshow node counts as an error, not as missing data.
			throw new IOException(String.format("File '%s' is not a XBMC show file", seriesNfo.getPath()));
		} catch (XPathExpressionException e) {
			throw new IOException(String.format("File '%s' couldn't be parsed: %s", seriesNfo.getPath(), e.getMessage()));
		} finally {
			FileUtils.closeQuietly(xmlStream);
		}
	}

	/**
	 * Searches the video's own folder first and then each parent folder up to the file-system
	 * root, so the nearest tvshow.nfo wins.
	 */
	private File findShowNfoFile(File mediaFile) throws IOException {
		File seriesNfo = null;
		File folder = mediaFile.getParentFile();
		while ((seriesNfo == null) && (folder != null)) {
			seriesNfo = findFileInFolder(folder, "tvshow.nfo", false);
			folder = folder.getParentFile();
		}
		// Throws when no folder up the tree has a tvshow.nfo, which stops episode extraction.
		if (seriesNfo == null) {
			throw new IOException(String.format("Cannot find tvshow.nfo file for %s, skipping XBMC metadata extraction", mediaFile.getPath()));
		}
		return seriesNfo;
	}

	/**
	 * Example: "2010-05-20" fails "dd/MM/yyyy" because '-' is found where '/' is expected, then
	 * parses with "yyyy-MM-dd". Empty input or a failure in both formats gives null.
	 */
	private Date parseDate(String date) {
		if (ObjectValidator.isNotEmpty(date)) {
			try {
				return DATE_FORMAT.parse(date);
			} catch (ParseException e) {
				// try second format
				try {
					return DATE_FORMAT2.parse(date);
				} catch (ParseException e1) {
					log.debug("Cannot parse release date: " + date);
				}
			}
		}
		return null;
	}

	/**
	 * A rating matches either by exact lowercased value or by a "rated ..." phrase anywhere in the
	 * text, so "Rated PG-13 for violence" maps to PG13.
	 */
	private MPAARating getMPAARating(String mpaaRating) {
		if (ObjectValidator.isNotEmpty(mpaaRating)) {
			String normalizedRating = StringUtils.localeSafeToLowercase(mpaaRating);
			// "rated pg-13" must be tested before "rated pg", which is a substring of it;
			// otherwise every PG-13 text would map to PG.
			if ((normalizedRating.indexOf("rated pg-13") > -1) || (normalizedRating.equals("pg-13"))) {
				return MPAARating.PG13;
			} else if ((normalizedRating.indexOf("rated pg") > -1) || (normalizedRating.equals("pg"))) {
				return MPAARating.PG;
			} else if ((normalizedRating.indexOf("rated g") > -1) || (normalizedRating.equals("g"))) {
				return MPAARating.G;
			} else if ((normalizedRating.indexOf("rated r") > -1) || (normalizedRating.equals("r"))) {
				return MPAARating.R;
			} else if ((normalizedRating.indexOf("rated nc") > -1) || (normalizedRating.equals("nc-17"))) {
				return MPAARating.NC17;
			}
		}
		return null;
	}

}
