/*
 * Looks up TV episode metadata on thetvdb.com in two phases on one instance. search first loads
 * the shared mirror lists, then tries each candidate series name until one yields a series id, and
 * then downloads the episode document, keeps it and returns the episode id. retrieveMetadata then
 * downloads the series document and copies fields from both documents into a VideoMetadata, so it
 * depends on state that search left in seriesId and episodeXML. Every download goes through
 * retrieveXMLFromUrl, which falls back to gzip decoding, and failures surface as IOException.
 */
package org.zensaria.library.metadata.extractor.video;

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

import org.apache.sanselan.ImageInfo;
import org.apache.sanselan.Sanselan;
import org.zensaria.config.Configuration;
import org.zensaria.library.metadata.ImageDescriptor;
import org.zensaria.library.metadata.VideoMetadata;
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
 * Source adaptor for thetvdb.com wich provides metadata for TV shows.
 */
public class TheTVDBSourceAdaptor implements SearchSourceAdaptor {

    private static final String APIKEY = "TVDB_API_KEY_PLACEHOLDER";
    private static final String MAIN_SERVER_URL = "http://www.thetvdb.com";
    private static final String API_BASE_CONTEXT = "/api/";
    /**
     * Mirror base URLs for XML requests, filled once by setupMirrors and shared by every instance
     * because the list is static; getXMLMirror picks from it.
     */
    private static List<String> xmlMirrors = new ArrayList<>();
    /**
     * Mirror base URLs for banner images, filled by setupMirrors alongside xmlMirrors and read by
     * getBannerMirror.
     */
    private static List<String> bannerMirrors = new ArrayList<>();
    private static final Logger log = LoggerFactory.getLogger(TheTVDBSourceAdaptor.class);
    /**
     * Parses FirstAired values such as "2008-01-20"; shared by all instances.
     */
    private static final DateFormat firstAiredDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Set by search and kept afterwards: the search loop only runs while this is null, so a later
     * search on the same instance reuses the id already found.
     */
    private String seriesId;
    /**
     * Raw episode document saved by getEpisodeDetails, so retrieveMetadata can read it without
     * downloading it again.
     */
    private String episodeXML;

    @Override
    public void retrieveMetadata(String episodeId, VideoMetadata videoMetadata) throws IOException {
	String seriesXML = getSeriesDetails(seriesId);
	// Both documents must be non-empty before any parsing; otherwise the call fails with
	// IOException.
	if (!ObjectValidator.isNotEmpty(seriesXML) || !ObjectValidator.isNotEmpty(episodeXML)) {
	    throw new IOException("Series metadata is missing");
	} else {
	    try {
		Node rootSeriesNode = XPathUtil.getRootNode(seriesXML);
		Node seriesNode = XPathUtil.getNode(rootSeriesNode, "Data/Series");
		// actors - for series
		String actors = XPathUtil.getNodeValue(seriesNode, "Actors");
		// Actors arrive pipe-delimited, for example "|Ann|Bob|", which becomes [Ann, Bob].
		videoMetadata.setActors(splitMultiValue(actors));
		// Series name
		videoMetadata.setSeriesName(StringUtils.trim(XPathUtil.getNodeValue(seriesNode, "SeriesName")));

		Node rootEpisodeNode = XPathUtil.getRootNode(episodeXML);
		Node episodeNode = XPathUtil.getNode(rootEpisodeNode, "Data/Episode");
		// title
		videoMetadata.setTitle(StringUtils.trim(XPathUtil.getNodeValue(episodeNode, "EpisodeName")));
		// director
		videoMetadata.setDirectors(splitMultiValue(XPathUtil.getNodeValue(episodeNode, "Director")));
		// description
		videoMetadata.setDescription(StringUtils.trim(XPathUtil.getNodeValue(episodeNode, "Overview")));
		// first aired date
		videoMetadata.setDate(getFirstAiredDate(XPathUtil.getNodeValue(episodeNode, "FirstAired")));
		String seasonNumber = StringUtils.trim(XPathUtil.getNodeValue(episodeNode, "SeasonNumber"));
		String episodeNumber = StringUtils.trim(XPathUtil.getNodeValue(episodeNode, "EpisodeNumber"));
		// An empty season or episode number leaves the field null instead of a number.
		videoMetadata.setSeasonNumber(ObjectValidator.isNotEmpty(seasonNumber) ? Integer.valueOf(seasonNumber) : null);
		videoMetadata.setEpisodeNumber(ObjectValidator.isNotEmpty(episodeNumber) ? Integer.valueOf(episodeNumber) : null);

		// cover image
		if (Configuration.isRetrieveArtFromOnlineSources()) {
		    String bannerFile = XPathUtil.getNodeValue(episodeNode, "filename");
		    if (ObjectValidator.isNotEmpty(bannerFile)) {
			try {
			    // For example, with banner file "episodes/1/2.jpg" the URL becomes the chosen
			    // mirror followed by "/banners/episodes/1/2.jpg".
			    String bannerPath = String.format("%s/banners/%s", getBannerMirror(), bannerFile);
			    byte[] bannerBytes = HttpClient.retrieveBinaryFileFromURL(bannerPath);
			    // The MIME type comes from Sanselan inspecting the downloaded bytes, not from the
			    // file name.
			    ImageInfo imageInfo = Sanselan.getImageInfo(bannerBytes);
			    ImageDescriptor image = new ImageDescriptor(bannerBytes, imageInfo.getMimeType());
			    videoMetadata.setCoverImage(image);
			} catch (Exception e) {
			    log.warn(String.format("Cannot retrieve episode banner: %s", e.getMessage()));
			}
		    }
		}
            } catch (XPathExpressionException e) {
                throw new IOException(String.format("Cannot retrieve metadata for episode %s from tvdb.com, the returned XML is corrupt", episodeId));
            }
        }
    }

    @Override
    public String search(VideoDescription description) throws IOException {
        // Must run first so that getXMLMirror, used by getEpisodeDetails, has mirrors to choose
        // from.
        setupMirrors();

        String episodeId = null;
        int i = 0;
        // Names are tried in order until one returns an id. For example, with names {"A", "B"}, if
        // "A" gives null then "B" is searched, and the loop also stops once the names run out.
        while (seriesId == null && (i < description.getNames().length)) {
            seriesId = searchForSeries(description.getNames()[i++], description.getYear());
        }
        if (seriesId != null) {
            episodeId = getEpisodeDetails(seriesId, description.getSeason(), description.getEpisode());
        }

        return episodeId;
    }

    private static void setupMirrors() throws IOException {
        String path;
        String mirrorsXML;
        // The network is only hit when a list is empty; once both lists are filled, later calls
        // return at once.
        if (xmlMirrors.isEmpty() || bannerMirrors.isEmpty()) {
            // The mirror list itself comes from the main server, since no mirror is known yet.
            path = String.format("%s%s%s/mirrors.xml", MAIN_SERVER_URL, API_BASE_CONTEXT, APIKEY);
            try {
                mirrorsXML = retrieveXMLFromUrl(path);
                if (!ObjectValidator.isNotEmpty(mirrorsXML)) {
                    throw new IOException("Cannot retrieve list of mirrors for tvdb.com, returned document is empty");
                } else {
                    Node rootNode = XPathUtil.getRootNode(mirrorsXML);
                    NodeList mirrorNodes = XPathUtil.getNodeSet(rootNode, "Mirrors/Mirror");
                    log.debug(String.format("Found %s mirror(s)", mirrorNodes.getLength()));
                    for (int i = 0; i < mirrorNodes.getLength(); i++) {
                        Node mirrorNode = mirrorNodes.item(i);
                        // A missing or non-numeric typemask makes parseInt throw, and the catch
                        // below rewraps that as IOException.
                        Integer typeMask = Integer.parseInt(XPathUtil.getNodeValue(mirrorNode, "typemask"));
                        String mirrorPath = XPathUtil.getNodeValue(mirrorNode, "mirrorpath");
                        // Typemask 1 means XML only, 2 means banners only, and 3 and 7 mean both
                        // lists; any other value, such as 4, 5 or 6, adds the mirror to neither
                        // list.
                        if ((typeMask == 1) || (typeMask == 3) || (typeMask == 7)) {
                            xmlMirrors.add(mirrorPath);
                        }
                        if ((typeMask == 2) || (typeMask == 3) || (typeMask == 7)) {
                            bannerMirrors.add(mirrorPath);
                        }
                    }
                }
            } catch (java.io.FileNotFoundException fnfe) {
                throw new IOException("Cannot retrieve list of mirrors for tvdb.com, file not found");
            } catch (Exception e) {
                throw new IOException(String.format("Cannot retrieve list of mirrors for tvdb.com: %s", e.getMessage()), e);
            }
        }
    }

    private String searchForSeries(String seriesName, Integer year) throws IOException {
        if (ObjectValidator.isNotEmpty(seriesName)) {
            // The year is appended to the query, for example "Lost" and 2004 become "Lost 2004",
            // which URLEncoder turns into "Lost+2004".
            String seriesNameSearchString = String.format("%s%s", seriesName, (year != null ? " " + year.toString() : ""));
            log.debug(String.format("Searching for series '%s'", seriesNameSearchString));
            String seriesSearchPath;
            String searchResultXML;
            try {
                seriesSearchPath = String.format("%s%sGetSeries.php?seriesname=%s&language=all", MAIN_SERVER_URL, API_BASE_CONTEXT, URLEncoder.encode(seriesNameSearchString, "UTF-8"));
                searchResultXML = retrieveXMLFromUrl(seriesSearchPath);
                if (!ObjectValidator.isNotEmpty(searchResultXML)) {
                    throw new IOException("Cannot retrieve series search results for tvdb.com, returned document is empty");
                } else {
                    try {
                        Node rootNode = XPathUtil.getRootNode(searchResultXML);
                        // An Error element anywhere under the root counts as a failed search, even
                        // if series data are present.
                        Node errorNode = XPathUtil.getNode(rootNode, "Error");
                        if (errorNode != null) {
                            throw new IOException("Cannot retrieve series search results for tvdb.com, an error was returned");
                        } else {
                            NodeList seriesNodes = XPathUtil.getNodeSet(rootNode, "Data/Series");
                            if ((seriesNodes == null) || seriesNodes.getLength() <= 0) {
                                log.debug("No series with the name has been found");
                                return null;
                            } else {
                                // Only the first match is used, so with several matches or
                                // translations the order the server returns decides the id.
                                log.debug(String.format("Found %s series (or translations), using the first one", seriesNodes.getLength()));
                                Node seriesNode = seriesNodes.item(0);

                                String seriesId = XPathUtil.getNodeValue(seriesNode, "seriesid");
                                return seriesId;
                            }
                        }
                    } catch (XPathExpressionException e) {
                        throw new IOException("Cannot retrieve series search results for tvdb.com, the returned XML is corrupt");
                    }
                }
            } catch (java.io.FileNotFoundException fnfe) {
                throw new IOException("Cannot retrieve series search results for tvdb.com, file not found");
            } catch (Exception e) {
                throw new IOException(String.format("Cannot retrieve series search results for tvdb.com: %s", e.getMessage()));
            }
        } else {
            // An empty name gives null, so the loop in search moves on to the next name.
            return null;
        }
    }

    private String getEpisodeDetails(String seriesId, int season, int episode) throws IOException {
        String languageCode = Configuration.getMetadataPreferredLanguage();
        log.debug(String.format("Retrieving details of episode (seriesId = %s, season = %s, episode = %s, language = %s)", seriesId, season, episode,
                languageCode));
        String episodeDetailsPath;
        String episodeId;
        try {
            // For series 80348, season 1, episode 5 and language "en", the path ends in
            // "/series/80348/default/1/5/en.xml" on a random XML mirror.
            episodeDetailsPath = String.format("%s%s%s/series/%s/default/%s/%s/%s.xml", getXMLMirror(), API_BASE_CONTEXT, APIKEY, seriesId, season, episode, languageCode);
            episodeXML = retrieveXMLFromUrl(episodeDetailsPath);
            if (!ObjectValidator.isNotEmpty(episodeXML)) {
                throw new IOException("Cannot retrieve episode details, returned document is empty");
            } else {
                Node rootNode = XPathUtil.getRootNode(episodeXML);
                // The returned id is the text of Data/Episode/id, which search hands back to its
                // caller.
                episodeId = XPathUtil.getNodeValue(rootNode, "Data/Episode/id");
                return episodeId;
            }
        } catch (java.io.FileNotFoundException fnfe) {
            throw new IOException(String.format("Cannot retrieve episode details (series = %s, season = %s, episode = %s), file not found", seriesId, season, episode));
        } catch (Exception e) {
            throw new IOException(String.format("Cannot retrieve episode details (series = %s, season = %s, episode = %s): %s", seriesId, season, episode, e.getMessage()));
        }
    }

    private String getSeriesDetails(String seriesId) throws IOException {
        String languageCode = Configuration.getMetadataPreferredLanguage();
        log.debug(String.format("Retrieving details of series (seriesId = %s, language = %s)", seriesId, languageCode));
        String seriesDetailsPath;
        String seriesXML;
        try {
            // With the same example, the path ends in "/series/80348/en.xml".
            seriesDetailsPath = String.format("%s%s%s/series/%s/%s.xml", getXMLMirror(), API_BASE_CONTEXT, APIKEY, seriesId, languageCode);
            seriesXML = retrieveXMLFromUrl(seriesDetailsPath);
            // The document is not checked for emptiness here; retrieveMetadata does that check
            // before parsing.
            return seriesXML;
        } catch (java.io.FileNotFoundException fnfe) {
            throw new IOException(String.format("Cannot retrieve series details (series = %s), file not found", seriesId));
        } catch (Exception e) {
            throw new IOException(String.format("Cannot retrieve series details (series = %s): %s", seriesId, e.getMessage()));
        }
    }

    private String getBannerMirror() {
        // The bounds 0 and size - 1 come from the current list size, so the list must already be
        // filled by setupMirrors.
        int index = NumberUtils.getRandomInInterval(0, bannerMirrors.size() - 1);
        return bannerMirrors.get(index);
    }

    private String getXMLMirror() {
        int index = NumberUtils.getRandomInInterval(0, xmlMirrors.size() - 1);
        return xmlMirrors.get(index);
    }

    /**
     * Strips one leading and one trailing pipe, then splits on the rest. For example, "|Ann|Bob|"
     * becomes "Ann|Bob" and then [Ann, Bob], while "A||B" gives [A, "", B]. Empty or null input
     * gives an empty list, and a non-empty input gives a fixed-size list from Arrays.asList.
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
     * Trims the text before parsing, and returns null both for empty input and for text that fails
     * to parse, so a bad date never raises an error.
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
     * Downloads the text once. If it does not parse as XML, it downloads the same URL again
     * through the gzip reader, and fails only if that version does not parse either.
     */
    private static String retrieveXMLFromUrl(String url) throws IOException {
	String xml = HttpClient.retrieveTextFileFromURL(url, "UTF-8");

	// if the content cannot be parsed, try it as a gzipped file
	try {
	    // The parsed node is discarded; this call only checks that the text is well-formed.
	    XPathUtil.getRootNode(xml);
	} catch (Exception e) {
	    log.debug("Retrieved XML cannot be parsed, it might be a gzip file. Trying unzipping it.");
	    xml = HttpClient.retrieveGZippedTextFileFromURL(url, "UTF-8");
	    try {
		XPathUtil.getRootNode(xml);
	    } catch (Exception e1) {
		throw new IOException("Failed to parse retrieved file (even unpacked version)");
	    }
	}
	return xml;
    }
}
