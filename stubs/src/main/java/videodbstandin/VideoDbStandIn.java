// Stand-in for the online movie and TV databases TheTVDB (XML API) and TheMovieDB (API 2.1), as Zensaria's
// TheTVDBSourceAdaptor and TheMovieDBSourceAdaptor call them (written from Zensaria's own calls; not those services).
package videodbstandin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves, on 127.0.0.1, the requests of both adaptors from a catalogue file (a properties file, UTF-8):
 *
 * <pre>
 * movie.ID.name / original_name / released (yyyy-MM-dd) / overview / genres / actors / directors / producers / poster
 * series.ID.name / first_aired (yyyy-MM-dd) / actors / poster / fanart
 * episode.SERIESID.SEASON.EPISODE.name / overview / directors / first_aired / imdb / image [/ id]
 * </pre>
 *
 * Lists are separated by "|"; images are files relative to the catalogue's folder. Searches are real: every word of
 * the searched name must appear in the title (name, original name), and a trailing " YEAR" must match the year.
 * Point the server at it with tvdb_api_url=http://127.0.0.1:PORT and tmdb_api_url=http://127.0.0.1:PORT/2.1/.
 */
public final class VideoDbStandIn {

	private static final Pattern NAME_AND_YEAR = Pattern.compile("(.+) (\\d{4})");
	private final Properties catalogue = new Properties();
	private final File folder;
	private HttpServer server;
	private String base;

	public VideoDbStandIn(File catalogueFile) throws IOException {
		try (InputStream in = new FileInputStream(catalogueFile)) {
			catalogue.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		folder = catalogueFile.getAbsoluteFile().getParentFile();
	}

	/** Starts serving on 127.0.0.1 (port 0 picks a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: VideoDbStandIn CATALOGUE.properties [PORT]");
			System.exit(2);
		}
		int port = new VideoDbStandIn(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		System.out.println("TheTVDB / TheMovieDB stand-in on http://127.0.0.1:" + port + " (TheMovieDB base /2.1/)");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String[] p = path.split("/");
		String xml = null;
		try {
			if (path.startsWith("/banners/")) {
				File image = new File(folder, decode(path.substring("/banners/".length())));
				if (image.isFile()) {
					send(exchange, 200, "image/" + (image.getName().endsWith(".png") ? "png" : "jpeg"), Files.readAllBytes(image.toPath()));
					return;
				}
			} else if (path.endsWith("/mirrors.xml")) {
				xml = "<Mirrors><Mirror><id>1</id><mirrorpath>" + base + "</mirrorpath><typemask>7</typemask></Mirror></Mirrors>";
			} else if (path.equals("/api/GetSeries.php")) {
				xml = seriesSearch(decode(query(exchange, "seriesname")));
			} else if (p.length == 9 && p[3].equals("series") && p[5].equals("default")) { // /api/KEY/series/ID/default/S/E/LANG.xml
				xml = episode(p[4], p[6], p[7]);
			} else if (p.length == 6 && p[3].equals("series")) { // /api/KEY/series/ID/LANG.xml
				// As with episodes, the key in p[2] and the language file name in p[5] are ignored
				// here, unlike TheTVDB.
				xml = series(p[4]);
			} else if (p.length == 7 && p[2].equals("Movie.search")) { // /2.1/Movie.search/LANG/xml/KEY/TERM
				xml = movieSearch(decode(p[6]));
			} else if (p.length == 7 && p[2].equals("Movie.getInfo")) {
				xml = movieInfo(p[6]);
			}
		} catch (RuntimeException e) {
			xml = null;
		}
		if (xml == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String seriesSearch(String term) {
		StringBuilder xml = new StringBuilder("<Data>");
		for (String id : search("series", term, "first_aired")) {
			xml.append("<Series><seriesid>").append(id).append("</seriesid>").append(tag("SeriesName", get("series", id, "name")))
					.append(tag("FirstAired", get("series", id, "first_aired"))).append("</Series>");
		}
		return xml.append("</Data>").toString();
	}

	private String series(String id) {
		if (get("series", id, "name") == null) {
			return null;
		}
		return "<Data><Series>" + tag("id", id) + tag("SeriesName", get("series", id, "name")) + tag("Actors", pipes(get("series", id, "actors")))
				+ tag("FirstAired", get("series", id, "first_aired")) + tag("poster", get("series", id, "poster"))
				+ tag("fanart", get("series", id, "fanart")) + "</Series></Data>";
	}

	private String episode(String seriesId, String season, String number) {
		String key = seriesId + "." + Integer.parseInt(season) + "." + Integer.parseInt(number);
		if (get("episode", key, "name") == null) {
			return null;
		}
		// Without an id field, the episode id is built by joining the series id, season and
		// episode as written in the path. For example, series 80379, season 2, episode 5 gives
		// 8037925, and "02" in the path would give 80379025. TheTVDB instead returns its own
		// episode ids.
		String id = get("episode", key, "id") != null ? get("episode", key, "id") : seriesId + season + number;
		return "<Data><Episode>" + tag("id", id) + tag("EpisodeName", get("episode", key, "name")) + tag("Director", pipes(get("episode", key, "directors")))
				+ tag("Overview", get("episode", key, "overview")) + tag("FirstAired", get("episode", key, "first_aired"))
				+ tag("SeasonNumber", season) + tag("EpisodeNumber", number) + tag("IMDB_ID", get("episode", key, "imdb"))
				+ tag("filename", get("episode", key, "image")) + tag("seriesid", seriesId) + "</Episode></Data>";
	}

	private String movieSearch(String term) {
		StringBuilder movies = new StringBuilder();
		List<String> ids = search("movie", term, "released");
		for (String id : ids) {
			movies.append("<movie>").append(tag("id", id)).append(tag("name", get("movie", id, "name")))
					.append(tag("original_name", get("movie", id, "original_name"))).append(tag("released", get("movie", id, "released")))
					.append("</movie>");
		}
		return openSearch(ids.size(), movies.toString());
	}

	private String movieInfo(String id) {
		if (get("movie", id, "name") == null) {
			return openSearch(0, "");
		}
		StringBuilder movie = new StringBuilder("<movie>").append(tag("id", id)).append(tag("name", get("movie", id, "name")))
				.append(tag("original_name", get("movie", id, "original_name"))).append(tag("overview", get("movie", id, "overview")))
				.append(tag("released", get("movie", id, "released"))).append("<categories>");
		for (String genre : list(get("movie", id, "genres"))) {
			movie.append("<category type=\"genre\" name=\"").append(escape(genre)).append("\"/>");
		}
		movie.append("</categories><cast>");
		String[][] jobs = { { "actors", "Actor" }, { "directors", "Director" }, { "producers", "Producer" } };
		for (String[] job : jobs) {
			for (String person : list(get("movie", id, job[0]))) {
				movie.append("<person job=\"").append(job[1]).append("\" name=\"").append(escape(person)).append("\"/>");
			}
		}
		movie.append("</cast><images>");
		if (get("movie", id, "poster") != null) {
			movie.append("<image type=\"poster\" size=\"cover\" url=\"").append(base).append("/banners/")
					.append(escape(get("movie", id, "poster"))).append("\"/>");
		}
		return openSearch(1, movie.append("</images></movie>").toString());
	}

	private static String openSearch(int total, String movies) {
		return "<OpenSearchDescription xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\"><opensearch:totalResults>" + total
				+ "</opensearch:totalResults><movies>" + movies + "</movies></OpenSearchDescription>";
	}

	/** Ids of the entries of a kind whose title holds every word of the term; a trailing " YEAR" must match too. */
	private List<String> search(String kind, String term, String dateField) {
		Matcher m = NAME_AND_YEAR.matcher(term.trim());
		List<String> found = m.matches() ? search(kind, m.group(1), m.group(2), dateField) : new ArrayList<String>();
		return found.isEmpty() ? search(kind, term, null, dateField) : found;
	}

	private List<String> search(String kind, String name, String year, String dateField) {
		List<String> found = new ArrayList<String>();
		TreeSet<String> ids = new TreeSet<String>();
		for (String key : catalogue.stringPropertyNames()) {
			if (key.startsWith(kind + ".") && key.endsWith(".name")) {
				ids.add(key.substring(kind.length() + 1, key.length() - ".name".length()));
			}
		}
		for (String id : ids) {
			boolean titleMatches = words(get(kind, id, "name")).containsAll(words(name))
					|| words(get(kind, id, "original_name")).containsAll(words(name));
			String date = get(kind, id, dateField);
			if (titleMatches && (year == null || (date != null && date.startsWith(year)))) {
				found.add(id);
			}
		}
		return found;
	}

	private static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (String word : (text == null ? "" : text.toLowerCase()).split("[^\\p{L}\\p{N}]+")) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		return words;
	}

	private String get(String kind, String id, String field) {
		String value = catalogue.getProperty(kind + "." + id + "." + field);
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	private static List<String> list(String value) {
		List<String> items = new ArrayList<String>();
		for (String item : (value == null ? "" : value).split("\\|")) {
			if (!item.trim().isEmpty()) {
				items.add(item.trim());
			}
		}
		return items;
	}

	private static String pipes(String value) {
		return value == null ? null : "|" + String.join("|", list(value)) + "|";
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + (value == null ? "" : escape(value)) + "</" + name + ">";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
