/*
 * Fetches TV episode metadata from the thetvdb.com XML API in two phases that share instance
 * state. search() first fills the static mirror lists, then resolves a series id by trying each
 * name with the year and then without it, then downloads the episode XML and returns its id; the
 * series id and episode XML are kept in fields. retrieveMetadata() must follow a successful
 * search, because it reads those fields, downloads the series XML and copies series values,
 * episode values and optional artwork into a VideoMetadata. Every XML download goes through
 * retrieveXMLFromUrl, which turns connection failures into MetadataSourceNotAccessibleException
 * and retries as gzip when the text does not parse.
 */
package org.zensaria.library.local.metadata.extractor.video;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.Imaging;
import org.zensaria.ApplicationSettings;
import org.zensaria.config.Configuration;
import org.zensaria.library.local.OnlineDBIdentifier;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.local.metadata.extractor.MetadataSourceNotAccessibleException;
import org.zensaria.util.HttpClient;
import org.zensaria.util.NumberUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.zensaria.util.XPathUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class handles retrieving data from thetvdb.com. The flow is always the same - search the series by name (and
 * optionally year), then get details of the episode for the given season and episode number.
 */
public class TheTVDBSourceAdaptor implements SearchSourceAdaptor {

	/**
	 * Path segment placed between the server or mirror URL and either the API key or the script
	 * name.
	 */
	private static final String API_BASE_CONTEXT = "/api/";

	/**
	 * Static and shared by every instance; setupMirrors fills them once, the XML list for API
	 * documents and the banner list for image downloads.
	 */
	private static List<String> xmlMirrors = new ArrayList<String>();
	private static List<String> bannerMirrors = new ArrayList<String>();

	private static final Logger log = LoggerFactory.getLogger(TheTVDBSourceAdaptor.class);
	// NOTE: SimpleDateFormat is not thread safe, this single instance is shared.
	private static final DateFormat firstAiredDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Set by the first successful search and never cleared, so a later search on the same instance
	 * skips the name lookup and reuses this id.
	 */
	private String seriesId;
	/**
	 * Saved by getEpisodeDetails so that retrieveMetadata can parse the episode without
	 * downloading it again.
	 */
	private String episodeXML;

	/**
	 * The episodeId argument is only recorded as the TVDB identifier; all episode data comes from
	 * the episodeXML field, so search must have run first on this instance.
	 */
	@Override
	public void retrieveMetadata(String episodeId, VideoMetadata videoMetadata) throws IOException,
			MetadataSourceNotAccessibleException {
		// retrieve the full details of the series
		String seriesXML = getSeriesDetails(seriesId);

		// If either document is empty, the method throws an IOException instead of filling partial
		// metadata.
		if (ObjectValidator.isNotEmpty(seriesXML) && ObjectValidator.isNotEmpty(episodeXML)) {
			try {
				Node rootSeriesNode = XPathUtil.getRootNode(seriesXML);
				Node seriesNode = XPathUtil.getNode(rootSeriesNode, "Data/Series");
				// set series details
				String actors = XPathUtil.getNodeValue(seriesNode, "Actors");
				// The Actors value is a pipe-separated string such as "|A|B|", split by
				// splitMultiValue.
				videoMetadata.setActors(splitMultiValue(actors));
				videoMetadata.setSeriesName(StringUtils.trim(XPathUtil.getNodeValue(seriesNode, "SeriesName")));

				Node rootEpisodeNode = XPathUtil.getRootNode(episodeXML);
				Node episodeNode = XPathUtil.getNode(rootEpisodeNode, "Data/Episode");
				videoMetadata.setTitle(StringUtils.trim(XPathUtil.getNodeValue(episodeNode, "EpisodeName")));
				String directors = XPathUtil.getNodeValue(episodeNode, "Director");
				videoMetadata.setDirectors(splitMultiValue(directors));
				videoMetadata.setDescription(StringUtils.trim(XPathUtil.getNodeValue(episodeNode, "Overview")));
				String firstAired = XPathUtil.getNodeValue(episodeNode, "FirstAired");
				// A missing or unparseable date leaves the date null rather than failing.
				videoMetadata.setDate(getFirstAiredDate(firstAired));
				String seasonNumber = StringUtils.trim(XPathUtil.getNodeValue(episodeNode, "SeasonNumber"));
				String episodeNumber = StringUtils.trim(XPathUtil.getNodeValue(episodeNode, "EpisodeNumber"));
				videoMetadata.setSeasonNumber(NumberUtils.stringToInt(seasonNumber));
				videoMetadata.setEpisodeNumber(NumberUtils.stringToInt(episodeNumber));

				// set online identifiers
				videoMetadata.getOnlineIdentifiers().put(OnlineDBIdentifier.TVDB, episodeId);
				// The IMDB id is added only when present, and it is trimmed.
				String imdbId = XPathUtil.getNodeValue(episodeNode, "IMDB_ID");
				if (ObjectValidator.isNotEmpty(imdbId)) {
					videoMetadata.getOnlineIdentifiers().put(OnlineDBIdentifier.IMDB, imdbId.trim());
				}

				// retrieve episode banner and series poster
				if (Configuration.isRetrieveArtFromOnlineSources()) {
					String episodeBannerFile = XPathUtil.getNodeValue(episodeNode, "filename");
					videoMetadata.setCoverImage(loadImage(episodeBannerFile));

					String seriesPoster = XPathUtil.getNodeValue(seriesNode, "poster");
					// When the series has no poster, the fanart image is used as the series cover
					// instead.
					if (ObjectValidator.isEmpty(seriesPoster)) {
						seriesPoster = XPathUtil.getNodeValue(seriesNode, "fanart");
					}
					videoMetadata.setSeriesCoverImage(loadImage(seriesPoster));
				}
				return;
			} catch (XPathExpressionException e) {
				throw new IOException(String.format(
						"Cannot retrieve metadata for episode %s from tvdb.com, the returned XML is corrupt", episodeId));
			}
		} else {
			throw new IOException("Series metadata is missing");
		}
	}

	@Override
	public String search(VideoDescription description) throws IOException, MetadataSourceNotAccessibleException {
		// The mirrors must be loaded before getEpisodeDetails and getSeriesDetails pick an XML
		// mirror.
		setupMirrors();

		String episodeId = null;
		if (seriesId == null) {
			// Names are tried in order, and the loop stops at the first name that yields an id.
			// For example, names {"Dr Who", "Doctor Who"} with year 2005 search "Dr Who 2005",
			// then "Doctor Who 2005", and then the same names without the year.
			for (int i = 0; seriesId == null && i < description.getNames().length; i++) {
				seriesId = searchForSeries(description.getNames()[i], description.getYear());
			}
		}
		// The second pass without the year runs only when a year was given and the first pass
		// found nothing.
		if (seriesId == null && description.getYear() != null) { // if year was used in the search, try again without
																	// the year
			for (int i = 0; seriesId == null && i < description.getNames().length; i++) {
				seriesId = searchForSeries(description.getNames()[i], null);
			}
		}
		if (seriesId != null) {
			// Season and episode are unboxed to int here, so the description must carry both.
			episodeId = getEpisodeDetails(seriesId, description.getSeason(), description.getEpisode());
		}
		// Returns null when no series matched any name.
		return episodeId;
	}

	/** The main server (e.g. http://thetvdb.com) and the API key: settings tvdb_api_url and tvdb_api_key. */
	private static String mainServerUrl() {
		return ApplicationSettings.getStringProperty("tvdb_api_url");
	}

	private static String apiKey() {
		return ApplicationSettings.getStringProperty("tvdb_api_key");
	}

	/**
	 * Runs the download only while either list is empty. A typemask of 1 goes to the XML list, 2
	 * to the banner list, and 3 or 7 to both; other values are ignored.
	 */
	private static void setupMirrors() throws IOException, MetadataSourceNotAccessibleException {
		if (xmlMirrors.isEmpty() || bannerMirrors.isEmpty()) {
			// Unlike the other API calls, the mirror list comes from the main server, with the API
			// key in the path.
			String path = String.format("%s%s%s/mirrors.xml", mainServerUrl(), API_BASE_CONTEXT, apiKey());

			try {
				String mirrorsXML = retrieveXMLFromUrl(path);

				if (ObjectValidator.isNotEmpty(mirrorsXML)) {
					Node rootNode = XPathUtil.getRootNode(mirrorsXML);
					NodeList mirrorNodes = XPathUtil.getNodeSet(rootNode, "Mirrors/Mirror");

					log.debug(String.format("Found %s mirror(s)", mirrorNodes.getLength()));
					for (int i = 0; i < mirrorNodes.getLength(); i++) {
						Node mirrorNode = mirrorNodes.item(i);

						// A missing or non-numeric typemask throws NumberFormatException, which
						// the generic catch below rewraps as an IOException.
						Integer typeMask = Integer.parseInt(XPathUtil.getNodeValue(mirrorNode, "typemask"));
						String mirrorPath = XPathUtil.getNodeValue(mirrorNode, "mirrorpath");
						if (typeMask.intValue() == 1 || typeMask.intValue() == 3 || typeMask.intValue() == 7) {
							xmlMirrors.add(mirrorPath);
						}
						if (typeMask.intValue() == 2 || typeMask.intValue() == 3 || typeMask.intValue() == 7) {
							bannerMirrors.add(mirrorPath);
						}
					}
				} else {
					// This IOException is itself caught by the generic catch below and rewrapped
					// with the message prefixed again.
					throw new IOException("Cannot retrieve list of mirrors for tvdb.com, returned document is empty");
				}
			} catch (FileNotFoundException fnfe) {
				throw new IOException("Cannot retrieve list of mirrors for tvdb.com, file not found");
			} catch (MetadataSourceNotAccessibleException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(String.format("Cannot retrieve list of mirrors for tvdb.com: %s", e.getMessage()),
						e);
			}
		}
	}

	/**
	 * Search theTVDB for a series.
	 * 
	 * @param seriesName
	 *            series title or translated series title
	 * @param year
	 *            year appended to the search text, or <code>null</code>
	 * @return theTVDB series id of the first matched series
	 * @throws IOException
	 */
	private String searchForSeries(String seriesName, Integer year) throws IOException, MetadataSourceNotAccessibleException {
		// An empty name returns null without any request.
		if (ObjectValidator.isNotEmpty(seriesName)) {
			// For example, "Lost" with year 2004 becomes "Lost 2004", which is URL-encoded as
			// "Lost+2004".
			String seriesNameSearchString = String.format("%s%s", seriesName, year != null ? " " + year.toString()
					: "");
			log.debug(String.format("Searching for series '%s'", seriesNameSearchString));
			try {
				// The search goes to the main server rather than a mirror, and language=all lets
				// translated titles match.
				String seriesSearchPath = String.format("%s%sGetSeries.php?seriesname=%s&language=all", mainServerUrl(),
						API_BASE_CONTEXT, URLEncoder.encode(seriesNameSearchString, "UTF-8"));
				String searchResultXML = retrieveXMLFromUrl(seriesSearchPath);

				if (ObjectValidator.isNotEmpty(searchResultXML)) {
					try {
						Node rootNode = XPathUtil.getRootNode(searchResultXML);
						// An Error element raises an IOException that propagates out of search(),
						// so the remaining names are not tried.
						Node errorNode = XPathUtil.getNode(rootNode, "Error");
						if (errorNode == null) {
							NodeList seriesNodes = XPathUtil.getNodeSet(rootNode, "Data/Series");

							// find the first matched series for the given search text
							if (seriesNodes != null && seriesNodes.getLength() > 0) {
								log.debug(String.format("Found %s series (or translations), using the first one",
										seriesNodes.getLength()));
								// When several series match, only the first result is used.
								Node seriesNode = seriesNodes.item(0);
								String seriesId = XPathUtil.getNodeValue(seriesNode, "seriesid");
								return seriesId;
							} else {
								log.debug("No series with the name has been found");
								return null;
							}
						} else {
							throw new IOException(
									"Cannot retrieve series search results for tvdb.com, an error was returned");
						}

					} catch (XPathExpressionException e) {
						throw new IOException(
								"Cannot retrieve series search results for tvdb.com, the returned XML is corrupt");
					}
				} else {
					throw new IOException(
							"Cannot retrieve series search results for tvdb.com, returned document is empty");
				}
			} catch (FileNotFoundException fnfe) {
				throw new IOException("Cannot retrieve series search results for tvdb.com, file not found");
			} catch (MetadataSourceNotAccessibleException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(String.format("Cannot retrieve series search results for tvdb.com: %s",
						e.getMessage()));
			}
		}
		return null;
	}

	/**
	 * Retrieve all details for a given episode from theTVDB.
	 * 
	 * @param seriesId
	 *            theTVDB series id
	 * @param season
	 *            season number
	 * @param episode
	 *            episode number
	 * @return theTVDB episode id
	 * @throws IOException
	 */
	private String getEpisodeDetails(String seriesId, int season, int episode) throws IOException,
			MetadataSourceNotAccessibleException {
		// The preferred language becomes the file name of the requested XML.
		String languageCode = Configuration.getMetadataPreferredLanguage();
		log.debug(String.format(
				"Retrieving details of episode (seriesId = %s, season = %s, episode = %s, language = %s)", seriesId,
				season, episode, languageCode));
		try {
			// For example, the path is built as mirror + "/api/" + key +
			// "/series/80348/default/2/5/en.xml" for season 2, episode 5 in English.
			String episodeDetailsPath = String.format("%s%s%s/series/%s/default/%s/%s/%s.xml", getXMLMirror(),
					API_BASE_CONTEXT, apiKey(), seriesId, season, episode, languageCode);
			// The field is overwritten before the emptiness check, so an empty reply replaces any
			// earlier episode XML.
			episodeXML = retrieveXMLFromUrl(episodeDetailsPath);
			if (ObjectValidator.isNotEmpty(episodeXML)) {
				Node rootNode = XPathUtil.getRootNode(episodeXML);
				// The id is read directly from Data/Episode/id and is returned as found, without
				// checks.
				String episodeId = XPathUtil.getNodeValue(rootNode, "Data/Episode/id");
				return episodeId;
			} else {
				throw new IOException("Cannot retrieve episode details, returned document is empty");
			}
		} catch (FileNotFoundException fnfe) {
			throw new IOException(String.format(
					"Cannot retrieve episode details (series = %s, season = %s, episode = %s), file not found",
					seriesId, season, episode));
		} catch (MetadataSourceNotAccessibleException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(String.format(
					"Cannot retrieve episode details (series = %s, season = %s, episode = %s): %s", seriesId, season,
					episode, e.getMessage()));
		}
	}

	/**
	 * Retrieve the full details of a series for a given series ID
	 * 
	 * @param seriesId
	 *            theTVDB series ID
	 * @return XML String with the response from the source
	 */
	private String getSeriesDetails(String seriesId) throws IOException, MetadataSourceNotAccessibleException {
		String languageCode = Configuration.getMetadataPreferredLanguage();
		log.debug(String.format("Retrieving details of series (seriesId = %s, language = %s)", seriesId, languageCode));
		try {
			String seriesDetailsPath = String.format("%s%s%s/series/%s/%s.xml", getXMLMirror(), API_BASE_CONTEXT,
					apiKey(), seriesId, languageCode);
			String seriesXML = retrieveXMLFromUrl(seriesDetailsPath);
			return seriesXML;
		} catch (FileNotFoundException fnfe) {
			throw new IOException(String.format(
					"Cannot retrieve series details (series = %s), file not found", seriesId));
		} catch (MetadataSourceNotAccessibleException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(String.format("Cannot retrieve series details (series = %s): %s", seriesId,
					e.getMessage()));
		}
	}

	/**
	 * Spreads image requests across the mirrors with an index drawn between 0 and size - 1. It
	 * relies on setupMirrors having filled the list.
	 */
	private String getBannerMirror() {
		int index = NumberUtils.getRandomInInterval(0, (bannerMirrors.size() - 1));
		return bannerMirrors.get(index);
	}

	private String getXMLMirror() {
		int index = NumberUtils.getRandomInInterval(0, (xmlMirrors.size() - 1));
		return xmlMirrors.get(index);
	}

	/**
	 * Trims one leading and one trailing pipe and then splits on the rest, so "|Actor A|Actor B|"
	 * gives ["Actor A", "Actor B"]. The items themselves are not trimmed, and both returned lists
	 * are fixed-size.
	 */
	private List<String> splitMultiValue(String value) {
		if (ObjectValidator.isNotEmpty(value)) {
			if (value.startsWith("|")) {
				value = value.substring(1);
			}
			if (value.endsWith("|")) {
				value = value.substring(0, value.length() - 1);
			}
			return Arrays.asList(value.split("\\|"));
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Parses yyyy-MM-dd, for example "2004-09-22", using the single shared formatter, and returns
	 * null on empty or unparseable input.
	 */
	private Date getFirstAiredDate(String firstAiredDateString) {
		if (ObjectValidator.isNotEmpty(firstAiredDateString)) {
			try {
				Date firstAiredDate = firstAiredDateFormat.parse(firstAiredDateString.trim());
				return firstAiredDate;
			} catch (ParseException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Retrieve given XML file and do a simple check whether it contains valid XML
	 */
	private static String retrieveXMLFromUrl(String url) throws MetadataSourceNotAccessibleException, IOException {
		String xml = null;
		try {
			xml = HttpClient.retrieveTextFileFromURL(url, "UTF-8");
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new MetadataSourceNotAccessibleException("Error connecting to thetvdb.com: " + e.getMessage(), e);
		}
		try {
			// Parsing is used only as a validity check, and the parsed tree is discarded.
			XPathUtil.getRootNode(xml);
		} catch (Exception e) {
			log.debug("Retrieved XML cannot be parsed, it might be a gzip file. Trying unzipping it.");
			// try to get gzip file
			xml = HttpClient.retrieveGZippedTextFileFromURL(url, "UTF-8");
			try {
				XPathUtil.getRootNode(xml);
			} catch (Exception e1) {
				throw new IOException("Failed to parse retrieved file (even unpacked version)");
			}
		}
		return xml;
	}

	/**
	 * Any failure (download, unknown image format) is logged and yields null, so missing artwork
	 * never aborts metadata retrieval. The MIME type is detected from the bytes by Commons
	 * Imaging.
	 */
	private ImageDescriptor loadImage(String bannerFile) {
		if (ObjectValidator.isNotEmpty(bannerFile)) {
			try {
				String bannerPath = String.format("%s/banners/%s", getBannerMirror(), bannerFile);
				byte[] bannerBytes = HttpClient.retrieveBinaryFileFromURL(bannerPath);
				ImageInfo imageInfo = Imaging.getImageInfo(bannerBytes);
				ImageDescriptor image = new ImageDescriptor(bannerBytes, imageInfo.getMimeType());
				log.debug(String.format("Retrieved banner: %s", bannerPath));
				return image;
			} catch (Exception e) {
				log.warn(String.format("Cannot retrieve banner: %s", e.getMessage()));
				return null;
			}
		}
		return null;
	}

}
