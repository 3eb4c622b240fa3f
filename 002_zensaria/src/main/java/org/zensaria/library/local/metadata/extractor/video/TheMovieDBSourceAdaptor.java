/*
 * Looks up video metadata in an online movie database over HTTP. search sends one query per
 * candidate name, plus the year when one is given, and collects every returned movie node. It
 * returns the id of the first node whose name, original name or an alternative name equals a
 * candidate, or else the id of the first node returned. retrieveMetadata then fetches the details
 * XML for that id, copies title, description, genre, release date and cast into the given
 * VideoMetadata, and can also download one cover poster. Failed connections surface as
 * MetadataSourceNotAccessibleException and other failures as IOException.
 */
package org.zensaria.library.local.metadata.extractor.video;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathExpressionException;

import org.apache.sanselan.ImageInfo;
import org.apache.sanselan.Sanselan;
import org.zensaria.ApplicationSettings;
import org.zensaria.config.Configuration;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.local.metadata.extractor.MetadataSourceNotAccessibleException;
import org.zensaria.util.HttpClient;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.zensaria.util.XPathUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TheMovieDBSourceAdaptor implements SearchSourceAdaptor {
	private static final Logger log = LoggerFactory.getLogger(TheMovieDBSourceAdaptor.class);
	/**
	 * Parses dates such as "1999-03-31"; one static instance serves every call on every adaptor.
	 */
	private static final DateFormat releaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Binds the "opensearch" prefix used by the totalResults XPath queries.
	 */
	private static final NamespaceContext namespaceContext = new TVDBNamespaceContext();

	@Override
	public void retrieveMetadata(String movieId, VideoMetadata videoMetadata) throws IOException,
			MetadataSourceNotAccessibleException {
		// Throws unless a response starting with "<?xml" came back; connection failures propagate
		// as MetadataSourceNotAccessibleException, everything else as IOException.
		String movieXML = getMovieDetails(movieId);

		if (ObjectValidator.isNotEmpty(movieXML)) {
			try {
				Node rootMovieNode = XPathUtil.getRootNode(movieXML);
				// Without a movie element the id produced no usable record, so the method stops
				// before reading any fields.
				Node movieNode = XPathUtil.getNode(rootMovieNode, "OpenSearchDescription/movies/movie");
				if (movieNode == null) {
					throw new IOException(String.format("Problem retrieving metadata for movie with id %s",
							new Object[] { movieId }));
				}

				// parseInt throws NumberFormatException on a non-numeric count; the catch below
				// handles only XPath errors, so that exception passes to the caller.
				Integer numberReturned = Integer.parseInt(XPathUtil.getNodeValue(rootMovieNode,
						"OpenSearchDescription/opensearch:totalResults", namespaceContext));

				if (numberReturned.intValue() == 0) {
					throw new IOException(String.format(
							"Metadata of movie with id %s (as returned from search) cannot be retrieved",
							new Object[] { movieId }));
				}

				// Fields are set one by one, so values already written to videoMetadata stay there
				// if a later step throws.
				videoMetadata.setTitle(getMovieTitle(movieNode));
				videoMetadata.setDescription(StringUtils.trim(XPathUtil.getNodeValue(movieNode, "overview")));
				// Only the first genre category's name is taken. The genre is left untouched when
				// there is none, whereas the date and the cast lists are always overwritten, with
				// null or an empty list.
				String genre = XPathUtil.getNodeValue(movieNode, "categories/category[@type='genre'][1]/@name");
				if (ObjectValidator.isNotEmpty(genre)) {
					videoMetadata.setGenre(StringUtils.trim(genre));
				}
				videoMetadata.setDate(getReleaseDate(XPathUtil.getNodeValue(movieNode, "released")));
				videoMetadata.setActors(getCast(XPathUtil.getNodeSet(movieNode, "cast/person[@job='Actor']")));
				videoMetadata.setDirectors(getCast(XPathUtil.getNodeSet(movieNode, "cast/person[@job='Director']")));
				videoMetadata.setProducers(getCast(XPathUtil.getNodeSet(movieNode, "cast/person[@job='Producer']")));

				// Posters are tried in document order. A missing file moves on to the next one,
				// while success or any other error ends the loop, so at most one cover is set.
				if (Configuration.isRetrieveArtFromOnlineSources()) {
					NodeList posters = XPathUtil.getNodeSet(movieNode, "images/image[@type='poster' and @size='cover']");
					if (posters != null) {
						for (int i = 0; i < posters.getLength(); i++) {
							Node posterNode = posters.item(i);
							String posterURL = XPathUtil.getNodeValue(posterNode, "@url");

							if (ObjectValidator.isNotEmpty(posterURL)) {
								try {
									byte[] bannerBytes = HttpClient.retrieveBinaryFileFromURL(posterURL);
									// Sanselan reads the downloaded bytes to find the MIME type; a
									// non-image response throws here and ends the loop through the
									// generic catch.
									ImageInfo imageInfo = Sanselan.getImageInfo(bannerBytes);

									ImageDescriptor image = new ImageDescriptor(bannerBytes, imageInfo.getMimeType());
									videoMetadata.setCoverImage(image);

									break;
								} catch (FileNotFoundException fnfe) {
									log.warn(String.format("Poster '%s' doesn't exist, will try another one",
											new Object[] { posterURL }));
								} catch (Exception e) {
									log.warn(String.format("Cannot retrieve movie poster: %s",
											new Object[] { e.getMessage() }));

									break;
								}
							}
						}
					}
				}
			} catch (XPathExpressionException e) {
				// The message keeps only the movie id; the XPath error's own detail is dropped.
				throw new IOException(String.format("Metadata XML for movie id %s is corrupt. ",
						new Object[] { movieId }));
			}
		} else {
			throw new IOException("Metadata XML file is missing");
		}
	}

	@Override
	public String search(VideoDescription description) throws IOException, MetadataSourceNotAccessibleException {
		// Null means no search returned any movie.
		String movieId = searchForMovie(description.getNames(), description.getYear());
		return movieId;
	}

	private String searchForMovie(String[] movieNames, Integer releaseYear) throws IOException,
			MetadataSourceNotAccessibleException {
		List<Node> returnedMovieNodes = findAllSearchMatches(movieNames, releaseYear);

		// The list is empty when every name was null or empty, or when no request returned
		// matches.
		if (returnedMovieNodes.size() > 0) {
			try {
				List<Node> moviesWithMatchingName = filterMovieNodesForNameMatch(returnedMovieNodes, movieNames);
				Node matchingMovieNode = null;

				// An exact name match wins over result order. For example, if a search for "Heat"
				// returns [Heat Wave, Heat], the filter keeps Heat, so its id is chosen although
				// it came second. With no exact match, the first node from the earliest name that
				// returned results is used.
				if (moviesWithMatchingName.size() > 0) {
					matchingMovieNode = moviesWithMatchingName.get(0);
				} else {
					matchingMovieNode = returnedMovieNodes.get(0);
				}

				if (matchingMovieNode == null) {
					return null;
				}

				// Reads the text of the id child, which the caller later passes to
				// retrieveMetadata.
				String movieId = XPathUtil.getNodeValue(matchingMovieNode, "id");
				log.debug(String.format("Found a suitable movie match, id = %s", new Object[] { movieId }));

				return movieId;
			} catch (XPathExpressionException e) {
				throw new IOException(String.format("Cannot retrieve movie search results: %s",
						new Object[] { e.getMessage() }));
			}
		}
		log.debug("No movie with the name has been found");
		return null;
	}

	private List<Node> findAllSearchMatches(String[] movieNames, Integer year) throws IOException,
			MetadataSourceNotAccessibleException {
		List<Node> allReturnedNodes = new ArrayList<Node>();
		String languageCode = Configuration.getMetadataPreferredLanguage();
		// Each non-empty name issues its own request, and the results are appended in name order,
		// so matches for earlier names come first. Any request failure aborts the whole search
		// with an IOException (MetadataSourceNotAccessibleException when the server cannot be reached).
		for (String movieName : movieNames) {
			if (ObjectValidator.isNotEmpty(movieName)) {
				log.debug(String.format("Searching for movie '%s' %s (language: %s)", new Object[] { movieName,
						year != null ? year : "", languageCode }));
				try {
					// With name "Alien" and year 1979 the term is "Alien 1979"; without a year it
					// is just the name.
					String searchTerm = String.format("%s%s", new Object[] {

					movieName, year != null ? " " + year : "" });

					// URLEncoder turns the space into "+", so with language "en" the path ends in
					// Movie.search/en/xml/<key>/Alien+1979.
					String moviesSearchPath = String.format("%sMovie.search/%s/xml/%s/%s", new Object[] {

					apiBaseContext(), languageCode, apiKey(), URLEncoder.encode(searchTerm, "UTF-8") });

					String searchResultXML = retrieveXML(moviesSearchPath);
					// A non-XML response is only logged and skipped, so the remaining names are
					// still searched.
					if ((!ObjectValidator.isNotEmpty(searchResultXML)) || (!searchResultXML.startsWith("<?xml"))) {
						log.warn("Cannot retrieve movie search results, unrecognizable file returned (possibly error)");
					} else {
						Node rootNode = XPathUtil.getRootNode(searchResultXML);
						Integer numberReturned = Integer.parseInt(XPathUtil.getNodeValue(rootNode,
								"OpenSearchDescription/opensearch:totalResults", namespaceContext));
						log.debug(String.format("Found %s matches", new Object[] { numberReturned }));

						// A count of zero adds nothing; otherwise every movie element is appended
						// to the shared list.
						if (numberReturned.intValue() > 0) {
							NodeList movieNodes = XPathUtil.getNodeSet(rootNode,
									"OpenSearchDescription/movies/movie");
							allReturnedNodes.addAll(XPathUtil.getListOfNodes(movieNodes));
						}
					}
				} catch (FileNotFoundException fnfe) {
					throw new IOException("Cannot retrieve movie search results, file not found");
				} catch (MetadataSourceNotAccessibleException e) {
					// Rethrown unchanged so callers can tell an unreachable server from a bad
					// response; the generic catch below would otherwise wrap it as a plain
					// IOException.
					throw e;
				} catch (Exception e) {
					throw new IOException(String.format("Cannot retrieve movie search results: %s",
							new Object[] { e.getMessage() }));
				}
			}
		}

		return allReturnedNodes;
	}

	private String getMovieDetails(String movieId) throws IOException, MetadataSourceNotAccessibleException {
		String languageCode = Configuration.getMetadataPreferredLanguage();
		log.debug(String.format("Retrieving details of movie (movieId = %s, language = %s)", new Object[] { movieId,
				languageCode }));
		try {
			// The movie id goes into the path unencoded, unlike the search term.
			String movieDetailsPath = String.format("%sMovie.getInfo/%s/xml/%s/%s", new Object[] { apiBaseContext(),
					languageCode, apiKey(), movieId });

			String movieXML = retrieveXML(movieDetailsPath);
			// This IOException is caught by the generic catch below and wrapped again with the
			// movie id in the message.
			if ((!ObjectValidator.isNotEmpty(movieXML)) || (!movieXML.startsWith("<?xml"))) {
				throw new IOException("Cannot retrieve movie details, returned document is empty (possible error)");
			}
			return movieXML;
		} catch (FileNotFoundException fnfe) {
			throw new IOException(String.format("Cannot retrieve movie details (movieId = %s), file not found",
					new Object[] { movieId }));
		} catch (MetadataSourceNotAccessibleException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(String.format("Cannot retrieve movie details (movieId = %s): %s", new Object[] {
					movieId, e.getMessage() }));
		}
	}

	/** The API base (e.g. http://api.themoviedb.org/2.1/, ending in "/") and key: settings tmdb_api_url and tmdb_api_key. */
	private static String apiBaseContext() {
		return ApplicationSettings.getStringProperty("tmdb_api_url");
	}

	private static String apiKey() {
		return ApplicationSettings.getStringProperty("tmdb_api_key");
	}

	/**
	 * A failed connection means the source is not reachable, so the item is read again later; a
	 * missing document (FileNotFoundException) stays an IOException.
	 */
	private static String retrieveXML(String url) throws IOException, MetadataSourceNotAccessibleException {
		try {
			// The response body is decoded as UTF-8 text.
			return HttpClient.retrieveTextFileFromURL(url, "UTF-8");
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new MetadataSourceNotAccessibleException("Error connecting to themoviedb.org: " + e.getMessage(), e);
		}
	}

	private List<Node> filterMovieNodesForNameMatch(List<Node> movieNodes, String[] movieNames)
			throws XPathExpressionException {
		List<Node> result = new ArrayList<Node>();
		// A null or empty input yields an empty list.
		if ((movieNodes != null) && (movieNodes.size() > 0)) {
			for (int i = 0; i < movieNodes.size(); i++) {
				Node movieNode = movieNodes.get(i);
				String name = XPathUtil.getNodeValue(movieNode, "name");
				String originalName = XPathUtil.getNodeValue(movieNode, "original_name");
				NodeList altNamesNodes = XPathUtil.getNodeSet(movieNode, "alternative_name");
				List<String> altNames = new ArrayList<String>();
				// Alternative names are lowercased and trimmed so that contains can compare them
				// exactly with the lowercased candidate.
				for (int j = 0; j < altNamesNodes.getLength(); j++) {
					Node altNameNode = altNamesNodes.item(j);
					String altName = altNameNode.getTextContent();
					if (ObjectValidator.isNotEmpty(altName)) {
						altNames.add(altName.toLowerCase().trim());
					}
				}
				for (String movieName : movieNames) {
					if (movieName != null) {
						String trimmedMovieName = movieName.toLowerCase().trim();

						// Name and original name are compared ignoring case after trimming. For
						// example, the candidate " The Matrix " becomes "the matrix" and matches
						// the name "The Matrix". The break adds a node only once even when several
						// candidates match it.
						if (((name != null) && (trimmedMovieName.equalsIgnoreCase(name.trim())))
								|| (altNames.contains(trimmedMovieName))
								|| ((originalName != null) && (trimmedMovieName.equalsIgnoreCase(originalName.trim())))) {
							result.add(movieNode);

							break;
						}
					}
				}
			}
		}
		return result;
	}

	private List<String> getCast(NodeList personNodeList) throws XPathExpressionException {
		List<String> result = new ArrayList<String>();
		if ((personNodeList != null) && (personNodeList.getLength() > 0)) {
			for (int i = 0; i < personNodeList.getLength(); i++) {
				Node castNode = personNodeList.item(i);
				// Each person adds its trimmed name attribute, in document order.
				result.add(StringUtils.trim(XPathUtil.getNodeValue(castNode, "@name")));
			}
		}

		return result;
	}

	/**
	 * Returns null for empty or unparseable input. DateFormat.parse(String) can ignore trailing
	 * text, so "1999-03-31T10" still yields 31 March 1999.
	 */
	private Date getReleaseDate(String releaseDateString) {
		if (ObjectValidator.isNotEmpty(releaseDateString)) {
			try {
				Date releaseDate = releaseDateFormat.parse(releaseDateString.trim());
				return releaseDate;
			} catch (ParseException e) {
				return null;
			}
		}
		return null;
	}

	private String getMovieTitle(Node movieNode) throws XPathExpressionException {
		String title = StringUtils.trim(XPathUtil.getNodeValue(movieNode, "name"));

		// When the setting is on, a non-empty original_name replaces the localized name; an empty
		// one keeps the name.
		if (Configuration.isMetadataUseOriginalTitle()) {
			String originalTitle = StringUtils.trim(XPathUtil.getNodeValue(movieNode, "original_name"));
			if (ObjectValidator.isNotEmpty(originalTitle)) {
				title = originalTitle;
			}
		}
		return title;
	}

	/**
	 * Only prefix-to-URI lookup is implemented, which is what XPath uses to resolve prefixes; the
	 * reverse lookups throw.
	 */
	private static class TVDBNamespaceContext implements NamespaceContext {
		@Override
		public String getNamespaceURI(String prefix)

		{
			if (prefix == null) {
				throw new NullPointerException("Null prefix");
			}
			if ("opensearch".equals(prefix)) {
				return "http://a9.com/-/spec/opensearch/1.1/";
			}
			// Every other prefix maps to the empty namespace URI, that is, to no namespace.
			return "";
		}

		@Override
		public String getPrefix(String uri) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Iterator<String> getPrefixes(String uri) {
			throw new UnsupportedOperationException();
		}
	}
}
