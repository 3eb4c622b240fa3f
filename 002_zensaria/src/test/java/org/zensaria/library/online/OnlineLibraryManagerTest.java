/*
 * Runs the online library against a loopback HTTP server owned by the test and checks what it
 * builds from feeds, a web listing and Groovy plugins. The static setup fills a path-to-bytes map
 * with ffmpeg-made media and feed texts, writes two plugin sources, saves ten repositories, starts
 * the plugin compiler and then the feed updater, and polls until the enabled repositories' items
 * are fully loaded. Tests read the updater's cached items through items() and single(), or parse
 * again through parse() and the parsers. The handler counts requests per path, so caching tests
 * can tell a fetch from a cache hit. Some tests change Configuration settings and served files,
 * and later tests see those changes.
 */
package org.zensaria.library.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.TestPorts;
import org.zensaria.config.Configuration;
import org.zensaria.db.DatabaseManager;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.entities.OnlineRepository.OnlineRepositoryType;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.online.feed.FeedParser;
import org.zensaria.library.online.metadata.MissingPluginException;
import org.zensaria.library.online.metadata.OnlineItem;
import org.zensaria.library.online.metadata.OnlineResourceContainer;
import org.zensaria.library.online.metadata.OnlineResourceParseException;
import org.zensaria.library.online.service.OnlineRepositoryService;
import org.zensaria.library.search.SearchIndexer.SearchCategory;
import org.zensaria.library.search.SearchManager;
import org.zensaria.library.search.SearchResult;
import org.zensaria.library.search.SearchResultsHolder;
import org.zensaria.profile.ProfileManager;
import org.zensaria.ui.representation.ActionRepresentation;
import org.zensaria.ui.representation.OnlinePlugin;
import org.zensaria.ui.resources.server.ActionsServerResource;
import org.zensaria.ui.resources.server.OnlinePluginsServerResource;
import org.zensaria.update.DBSchemaUpdateExecutor;
import org.zensaria.upnp.webserver.WebServer;

import com.sun.net.httpserver.HttpServer;

/**
 * The online library as MediaServer starts it (plugin compiler, then the feed updater), over
 * feeds, a web page listing, Groovy plugins and ffmpeg-made media served on loopback by the test.
 */
public class OnlineLibraryManagerTest {

	/**
	 * Response bodies keyed by request path without the query, so "song.mp3?2" and "song.mp3" get
	 * the same bytes; serve() replaces entries, which is how a test changes a feed between reads.
	 */
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Request count per path, raised for every GET and HEAD before the body lookup, so 404s are
	 * counted too.
	 */
	private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
	/**
	 * Insertion-ordered, so repo() hands out positions in declaration order ("broken" gets 0);
	 * after saving, each entry is replaced by the stored repository, which carries the id the
	 * tests look items up by.
	 */
	private static final Map<String, OnlineRepository> repos = new LinkedHashMap<String, OnlineRepository>();
	private static HttpServer http;
	/**
	 * Base URL with the port the system picked; serve() and repo() build URLs from it, so both
	 * must run after the server has started.
	 */
	private static String b;

	@BeforeClass
	public static void startOnlineLibrary() throws Exception {
		// The properties are set first, ahead of every library call below, so configuration,
		// database and plugins live in this temporary home.
		File home = Files.createTempDirectory("online-test").toFile();
		System.setProperty("zensaria.home", home.getPath());
		System.setProperty("dbURL", "jdbc:derby:" + home.getPath() + "/db;create=true");
		System.setProperty("zensaria.boundAddr", "127.0.0.1");
		System.setProperty("plugins.check", "false");
		// Port 0 asks the system for any free port, and backlog 0 takes the default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
			byte[] body = files.get(path);
			// Content type follows the path suffix; anything else, including unknown paths, is
			// reported as text/xml.
			ex.getResponseHeaders().set("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".mp4") ? "video/mp4"
					: path.endsWith(".jpg") ? "image/jpeg" : "text/xml");
			// A length of -1 tells HttpServer that no body follows, used for a 404 and for HEAD;
			// otherwise the exact byte count is sent.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null || ex.getRequestMethod().equals("HEAD") ? -1 : body.length);
			// Closing the body stream completes the exchange even when nothing was written.
			try (OutputStream out = ex.getResponseBody()) {
				if (body != null && !ex.getRequestMethod().equals("HEAD")) {
					out.write(body);
				}
			}
		});
		http.start();
		b = "http://127.0.0.1:" + http.getAddress().getPort();
		// A one-second sine tone as MP3; the tests later expect a duration of 1 and a file size
		// equal to these bytes.
		files.put("/media/song.mp3", ffmpeg(home, "song.mp3", "-f", "lavfi", "-i", "sine=duration=1"));
		// A one-second 64x48 H.264 clip; tests expect codec H264 and exactly these width and
		// height.
		files.put("/media/clip.mp4", ffmpeg(home, "clip.mp4", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=1", "-c:v", "libx264",
				"-pix_fmt", "yuv420p", "-movflags", "+faststart"));
		// A single 400x300 frame used as every thumbnail source; the items' stored thumbnails come
		// out 160 pixels wide.
		files.put("/media/thumb.jpg", ffmpeg(home, "thumb.jpg", "-f", "lavfi", "-i", "color=c=red:s=400x300", "-frames:v", "1"));
		// One publication date shared by all RSS-style items, so describe() shows the same day for
		// each.
		String date = "<pubDate>Tue, 02 Jan 2018 10:00:00 GMT</pubDate>";
		// "B" is replaced by the base URL in serve(). The first item lists a text/plain enclosure
		// before the audio one, and the feed has three items while only two are allowed, so "Rss
		// Three" must be dropped.
		serve("/rss.xml", rss("", "<image><url>B/media/thumb.jpg</url><title>t</title><link>B</link></image>"
				+ "<item><title>Rss One</title>" + date + "<enclosure url=\"B/notes.txt\" type=\"text/plain\" length=\"1\"/>"
				+ "<enclosure url=\"B/media/song.mp3\" type=\"audio/mpeg\" length=\"0\"/></item>"
				+ "<item><title>Rss Two</title>" + date + "<enclosure url=\"B/media/song.mp3?2\" type=\"audio/mpeg\" length=\"0\"/></item>"
				+ "<item><title>Rss Three</title>" + date + "<enclosure url=\"B/media/song.mp3?3\" type=\"audio/mpeg\" length=\"0\"/></item>"));
		// Atom entry with extra namespace elements: an artist, a release date and two images of
		// heights 55 and 170; the test expects the artist, the release day and the 170-high image
		// (the URL without a query).
		serve("/atom.xml", "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:im=\"http://itunes.apple.com/rss\"><title>Atom Feed</title>"
				+ "<id>urn:a</id><updated>2018-01-01T00:00:00Z</updated><entry><title>Atom Clip</title><id>urn:a1</id>"
				+ "<updated>2018-01-03T10:00:00Z</updated><published>2018-01-03T10:00:00Z</published>"
				+ "<link rel=\"enclosure\" type=\"video/mp4\" href=\"B/media/clip.mp4\"/><im:artist>Im Artist</im:artist>"
				+ "<im:releaseDate>2017-05-06T00:00:00Z</im:releaseDate><im:image height=\"55\">B/media/thumb.jpg?55</im:image>"
				+ "<im:image height=\"170\">B/media/thumb.jpg</im:image></entry></feed>");
		// Three renditions listed out of bitrate order (100, 900, 500): MEDIUM must pick "?mid",
		// HIGH "?high", LOW "?low". Of the 640x480 and 160x120 thumbnails, the 160x120 one is
		// expected.
		serve("/mrss.xml", rss("xmlns:media=\"http://search.yahoo.com/mrss/\"", "<item><title>Media Clip</title>" + date
				+ "<media:group><media:content url=\"B/media/clip.mp4?low\" type=\"video/mp4\" bitrate=\"100\"/>"
				+ "<media:content url=\"B/media/clip.mp4?high\" type=\"video/mp4\" bitrate=\"900\"/>"
				+ "<media:content url=\"B/media/clip.mp4?mid\" type=\"video/mp4\" bitrate=\"500\"/>"
				+ "<media:thumbnail url=\"B/media/thumb.jpg?big\" width=\"640\" height=\"480\"/>"
				+ "<media:thumbnail url=\"B/media/thumb.jpg\" width=\"160\" height=\"120\"/></media:group></item>"));
		// Duration 1:02:03 is 3600 + 120 + 3 = 3723 seconds, and length 12345 stands in for the
		// real MP3 size; both must survive the ffmpeg probe.
		serve("/podcast.xml", rss("xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"", "<item><title>Pod Episode</title>" + date
				+ "<itunes:author>Pod Author</itunes:author><itunes:duration>1:02:03</itunes:duration>"
				+ "<enclosure url=\"B/media/song.mp3?pod\" type=\"audio/mpeg\" length=\"12345\"/></item>"));
		// An item with only a page link and no enclosure; LinkPlugin turns "/page/song" into
		// "/media/song.mp3".
		serve("/plugin-feed.xml", rss("", "<item><title>Page Song</title><link>B/page/song</link></item>"));
		// The "soon" query makes LinkPlugin set an expiry 120000 ms ahead and a cache key, which
		// the expiring-item test relies on.
		serve("/plugin-feed-soon.xml", rss("", "<item><title>Soon Gone</title><link>B/page/song?soon</link></item>"));
		// Three "title;file" lines; with the limit of two only the first two become items.
		serve("/listing", "Web Song;song.mp3?w1\nWeb Tune;song.mp3?w2\nWeb Third;song.mp3?w3");
		// Rewritten by the caching test, which counts its fetches.
		serve("/cached.xml", rss("", "<item><title>Cached One</title><enclosure url=\"B/media/song.mp3\" type=\"audio/mpeg\"/></item>"));
		// the plugins, dropped into the plugins folder before the server starts
		File plugins = new File(home, "plugins");
		plugins.mkdirs();
		// Matches any URL whose path starts with "/plugin-feed", so both plugin feeds use it;
		// extractUrl rewrites the item's default link into the media URL and, for the "soon"
		// query, adds the expiry and cache key.
		write(new File(plugins, "LinkPlugin.groovy"), "import org.zensaria.library.online.*\nimport org.zensaria.library.metadata.MediaFileType\n"
				+ "class LinkPlugin extends FeedItemUrlExtractor {\n boolean extractorMatches(URL url) { url.path.startsWith('/plugin-feed') }\n"
				+ " String getExtractorName() { 'link-to-media' }\n"
				+ " ContentURLContainer extractUrl(Map<String, URL> links, PreferredQuality q) {\n"
				+ "  def c = new ContentURLContainer(contentUrl: links['default'].toString().replace('/page/song', '/media/song.mp3'), fileType: MediaFileType.AUDIO)\n"
				+ "  if (links['default'].query == 'soon') { c.expiresOn = new Date(System.currentTimeMillis() + 120000); c.cacheKey = 'soon' }\n"
				+ "  c } }\n");
		// Matches only the exact "/listing" path, reads its lines, keeps at most max of them,
		// splits each on ';', and stores a media URL built from the listing's own host and port in
		// additionalInfo, which extractUrl returns.
		write(new File(plugins, "ListingPlugin.groovy"), "import org.zensaria.library.online.*\nimport org.zensaria.library.metadata.MediaFileType\n"
				+ "class ListingPlugin extends WebResourceUrlExtractor {\n boolean extractorMatches(URL url) { url.path == '/listing' }\n"
				+ " String getExtractorName() { 'listing' }\n"
				+ " WebResourceContainer extractItems(URL url, int max) {\n  def c = new WebResourceContainer(title: 'Listing')\n"
				+ "  openURL(url, null).readLines().take(max).each { def (title, file) = it.split(';')\n"
				+ "   def item = new WebResourceItem(title: title, cacheKey: file); item.additionalInfo.url = \"http://${url.authority}/media/${file}\"\n"
				+ "   c.items << item }\n  c }\n"
				+ " ContentURLContainer extractUrl(WebResourceItem item, PreferredQuality q) {\n"
				+ "  new ContentURLContainer(contentUrl: item.additionalInfo.url, fileType: MediaFileType.AUDIO) } }\n");

		// The schema must exist before repositories are saved.
		DBSchemaUpdateExecutor.updateDBSchema();
		// Two items per feed: the reason "Rss Three" and "Web Third" never appear.
		Configuration.setMaxNumberOfItemsForOnlineFeeds(2);
		// as the console saves them; the unreadable feed comes first
		repo("broken", OnlineRepositoryType.FEED, "/missing.xml", MediaFileType.AUDIO, true);
		repo("rss", OnlineRepositoryType.FEED, "/rss.xml", MediaFileType.AUDIO, true);
		repo("atom", OnlineRepositoryType.FEED, "/atom.xml", MediaFileType.VIDEO, true);
		repo("mrss", OnlineRepositoryType.FEED, "/mrss.xml", MediaFileType.VIDEO, true);
		repo("podcast", OnlineRepositoryType.FEED, "/podcast.xml", MediaFileType.AUDIO, true);
		repo("plugin", OnlineRepositoryType.FEED, "/plugin-feed.xml", MediaFileType.AUDIO, true);
		repo("web", OnlineRepositoryType.WEB_RESOURCE, "/listing", MediaFileType.AUDIO, true);
		// A plain MP3 URL saved as a live stream; the live test expects one item titled with this
		// URL.
		repo("live", OnlineRepositoryType.LIVE_STREAM, "/media/song.mp3?live", MediaFileType.AUDIO, true);
		// The two disabled repositories are left out of the startup wait; their tests parse them
		// on demand.
		repo("soon", OnlineRepositoryType.FEED, "/plugin-feed-soon.xml", MediaFileType.AUDIO, false);
		repo("cached", OnlineRepositoryType.FEED, "/cached.xml", MediaFileType.AUDIO, false);
		// Saved in one batch, then read back so the map holds the stored repositories with their
		// ids.
		OnlineRepositoryService.saveRepositories(new ArrayList<OnlineRepository>(repos.values()));
		for (OnlineRepository saved : OnlineRepositoryService.getAllRepositories()) {
			repos.put(saved.getRepositoryName(), saved);
		}

		// Compiler first: the plugin and web repositories the updater reads need the compiled
		// Groovy extractors.
		OnlineLibraryManager.getInstance().startPluginCompilerThread();
		OnlineLibraryManager.getInstance().startFeedUpdaterThread();
		// the updater's first pass: every item of the enabled feeds probed by ffmpeg
		long end = System.currentTimeMillis() + 120000;
		// Loops until each named repository has at least one item, every item is completely
		// loaded, and the live item is too; it polls every 200 ms and fails setup once the
		// deadline passes.
		while (!loaded("rss", "atom", "mrss", "podcast", "plugin", "web") || !single("live").isCompletelyLoaded()) {
			assertTrue("feed updater did not load the items", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}

	@AfterClass
	public static void tearDown() {
		// Background threads stop before the caches, search index and database, and the loopback
		// server goes last.
		OnlineLibraryManager.getInstance().stopFeedUpdaterThread();
		OnlineLibraryManager.getInstance().stopPluginCompilerThread();
		OnlineLibraryManager.getInstance().shutdownCaches();
		SearchManager.getInstance().closeSearchEngine();
		DatabaseManager.stopDatabase();
		http.stop(0);
	}

	@Test
	public void feedsOfEachKindBecomeItemsUpToTheConfiguredNumber() throws Exception {
		List<OnlineItem> rss = items("rss");
		assertEquals(Arrays.asList("Rss One", "Rss Two"), titles(rss));
		// the first enclosure of a known type is the content
		assertEquals(Arrays.asList(b + "/media/song.mp3", MediaFileType.AUDIO, "2018-01-02", b + "/media/thumb.jpg"), describe(rss.get(0)));

		OnlineItem atom = items("atom").get(0);
		// the iTunes RSS module's date and artist win; its largest image is the thumbnail
		assertEquals(Arrays.asList(b + "/media/clip.mp4", MediaFileType.VIDEO, "2017-05-06", b + "/media/thumb.jpg"), describe(atom));
		assertEquals("Im Artist", atom.getAuthor());

		// preferred quality MEDIUM: the middle bitrate; the last thumbnail within 160x160
		assertEquals(Arrays.asList(b + "/media/clip.mp4?mid", MediaFileType.VIDEO, "2018-01-02", b + "/media/thumb.jpg"), describe(items("mrss").get(0)));

		OnlineItem pod = items("podcast").get(0);
		assertEquals(Arrays.asList(b + "/media/song.mp3?pod", MediaFileType.AUDIO, "2018-01-02", null), describe(pod));
		assertEquals("Pod Author", pod.getAuthor());
		// the feed's duration and size are kept over ffmpeg's
		assertEquals(Arrays.asList(3723L, 12345L), Arrays.asList(pod.getTechnicalMD().getDuration(), pod.getTechnicalMD().getFileSize()));
	}

	@Test
	public void itemsGetTechnicalMetadataAndThumbnailAndAreFound() throws Exception {
		// Technical metadata comes from probing the served bytes: MP3 container, 1 second, and the
		// exact byte count.
		OnlineItem song = items("rss").get(0);
		assertEquals(AudioContainer.MP3, song.getTechnicalMD().getAudioContainer());
		assertEquals(Long.valueOf(1), song.getTechnicalMD().getDuration());
		assertEquals(Long.valueOf(files.get("/media/song.mp3").length), song.getTechnicalMD().getFileSize());
		OnlineItem clip = items("atom").get(0);
		assertEquals(VideoCodec.H264, clip.getTechnicalMD().getVideoCodec());
		assertEquals(Arrays.asList(64, 48), Arrays.asList(clip.getTechnicalMD().getWidth(), clip.getTechnicalMD().getHeight()));

		// as delivery asks for the item and its thumbnail by id
		assertEquals("Rss One", OnlineItemService.findOnlineItemById(song.getId()).getTitle());
		// Asked by id as delivery does; the 400x300 source is stored 160 wide.
		assertEquals(160, OnlineItemService.findThumbnail(song.getId()).getWidth());

		List<String> found = new ArrayList<String>();
		// Searches audio only, first page of up to 10; results from categories other than online
		// items are ignored.
		for (SearchResultsHolder holder : SearchManager.getInstance().searcher().search("pod episode", MediaFileType.AUDIO, 0, 10)) {
			if (holder.getCategory() == SearchCategory.ONLINE_ITEMS) {
				for (SearchResult result : holder.getItems()) {
					found.add(result.getTitle());
				}
			}
		}
		assertEquals(Collections.singletonList("Pod Episode"), found);
	}

	/** The album art URL the content directory gives an online item, as a renderer fetches it. */
	@Test
	public void coverOfAFeedItemIsServedOverHttp() throws Exception {
		// Profiles are loaded before the web server starts, and the port is awaited in case an
		// earlier test still holds it.
		ProfileManager.loadProfiles();
		TestPorts.waitForFreePorts(WebServer.WEBSERVER_PORT);
		WebServer.start(WebServer.WEBSERVER_PORT);
		try {
			// The cover is requested by the item's stored id under the COVER_IMAGE resource.
			URL cover = new URL("http://127.0.0.1:" + WebServer.WEBSERVER_PORT + "/resource/" + items("rss").get(0).getId() + "/COVER_IMAGE");
			HttpURLConnection get = (HttpURLConnection) cover.openConnection();
			assertEquals(200, get.getResponseCode());
			byte[] jpeg = get.getInputStream().readAllBytes();
			assertEquals("image/jpeg", get.getContentType());
			assertEquals(160, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
			// A second connection with HEAD must report the same length as the GET body.
			HttpURLConnection head = (HttpURLConnection) cover.openConnection();
			head.setRequestMethod("HEAD");
			assertEquals(200, head.getResponseCode());
			assertEquals(jpeg.length, head.getContentLengthLong());
		} finally {
			// Stopped in finally so the port is free for later tests.
			WebServer.stop();
		}
	}

	@Test
	public void unreadableFeedIsSkipped() throws Exception {
		try {
			// Parsing the 404 feed must throw; reaching fail() means it did not.
			OnlineLibraryManager.getInstance().findResourceInCacheOrParse(repos.get("broken"));
			fail();
		} catch (OnlineResourceParseException expected) {
		}
		// Nothing is stored under an id built from the broken repository's id.
		assertNull(OnlineItemService.findOnlineItemById(new OnlineItemId(repos.get("broken").getId(), 1).value()));
		// the feeds after it were read (see startOnlineLibrary)
	}

	@Test
	public void groovyPluginsResolveFeedLinksAndListWebResources() throws Exception {
		// Only the URL and type are compared: the plugin feed item's page link must have been
		// resolved to the media file.
		assertEquals(Arrays.asList(b + "/media/song.mp3", MediaFileType.AUDIO), describe(items("plugin").get(0)).subList(0, 2));
		List<OnlineItem> web = items("web");
		assertEquals(Arrays.asList("Web Song", "Web Tune"), titles(web));
		// The second item's URL is the one ListingPlugin stored from its "song.mp3?w2" line.
		assertEquals(b + "/media/song.mp3?w2", web.get(1).getContentUrl());

		// GET /rest/plugins
		Collection<OnlinePlugin> plugins = new OnlinePluginsServerResource().load().getPlugins();
		// Exactly the two compiled plugins, found by their extractor names.
		assertEquals(2, plugins.size());
		assertTrue(plugins.contains(new OnlinePlugin("listing", 1)) && plugins.contains(new OnlinePlugin("link-to-media", 1)));
	}

	/** Plugins are chosen by the repository type and their own URL match. */
	@Test
	public void pluginMatchingNeedsTheRepositoryTypeAndUrl() throws Exception {
		for (String url : Arrays.asList("/plugin-feed.xml", "/nothing")) {
			try {
				// "/plugin-feed.xml" is matched by LinkPlugin, a feed extractor, so no
				// web-resource plugin takes it; "/nothing" matches no plugin at all.
				new WebResourceParser().parse(new URL(b + url), 99L, MediaFileType.AUDIO);
				fail(url);
			} catch (MissingPluginException expected) {
			}
		}
	}

	@Test
	public void liveStreamIsOneItemAndCheckStreamUrlProbesWithFfmpeg() {
		// The live item is titled with its URL and probed like any other item.
		OnlineItem live = single("live");
		assertEquals(Arrays.asList(b + "/media/song.mp3?live", true, AudioContainer.MP3),
				Arrays.asList(live.getTitle(), live.isLive(), live.getTechnicalMD().getAudioContainer()));

		// A served URL yields no error code; a path the loopback server answers with 404 yields
		// 603.
		assertNull(checkStreamUrl(b + "/media/song.mp3"));
		assertEquals(Integer.valueOf(603), checkStreamUrl(b + "/media/none.mp3"));
	}

	@Test
	public void feedIsCachedAndReadAgainAfterTheExpiryInterval() throws Exception {
		// Expiry is fixed when an entry is cached: cached under interval 0, it is stale 20 ms
		// later even though the interval has been raised to 24, so the second read fetches "Cached
		// Two"; cached under 24, it is reused and "Cached Three" is never fetched, leaving two
		// hits.
		Configuration.setOnlineFeedExpiryInterval(0);
		assertEquals("Cached One", titles(parse("cached")).get(0));
		serve("/cached.xml", rss("", "<item><title>Cached Two</title><enclosure url=\"B/media/song.mp3\" type=\"audio/mpeg\"/></item>"));
		Configuration.setOnlineFeedExpiryInterval(24);
		Thread.sleep(20);
		assertEquals("Cached Two", titles(parse("cached")).get(0));
		serve("/cached.xml", rss("", "<item><title>Cached Three</title><enclosure url=\"B/media/song.mp3\" type=\"audio/mpeg\"/></item>"));
		assertEquals("Cached Two", titles(parse("cached")).get(0));
		assertEquals(2, hits.get("/cached.xml").get());
	}

	/** An item whose URL expires within five minutes makes its feed be read again on each use. */
	@Test
	public void itemExpiringSoonForcesARefresh() throws Exception {
		// The first call may fetch or reuse; the second must fetch again, because the item expires
		// 120 seconds ahead.
		parse("soon");
		int before = hits.get("/plugin-feed-soon.xml").get();
		parse("soon");
		assertEquals(before + 1, hits.get("/plugin-feed-soon.xml").get());
	}

	@Test
	public void preferredQualityPicksHighestOrLowestBitrate() throws Exception {
		try {
			// HIGH takes the 900 rendition and LOW the 100 one; finally restores MEDIUM, which the
			// other tests expect.
			Configuration.setOnlineFeedPreferredQuality(PreferredQuality.HIGH);
			assertEquals(b + "/media/clip.mp4?high", new FeedParser().parse(new URL(b + "/mrss.xml"), 99L, MediaFileType.VIDEO).getItems().get(0).getContentUrl());
			Configuration.setOnlineFeedPreferredQuality(PreferredQuality.LOW);
			assertEquals(b + "/media/clip.mp4?low", new FeedParser().parse(new URL(b + "/mrss.xml"), 99L, MediaFileType.VIDEO).getItems().get(0).getContentUrl());
		} finally {
			Configuration.setOnlineFeedPreferredQuality(PreferredQuality.MEDIUM);
		}
	}

	@Test
	public void mediaItemWithARelativeThumbnailIsStillListed() throws Exception {
		// The thumbnail URL is relative while the content URL is absolute.
		serve("/relative-thumb.xml", rss("xmlns:media=\"http://search.yahoo.com/mrss/\"", "<item><title>Relative Thumb</title>"
				+ "<media:content url=\"B/media/clip.mp4\" type=\"video/mp4\"/><media:thumbnail url=\"media/thumb.jpg\"/></item>"));
		// Parsed directly, bypassing the cache, so the new path needs no repository.
		List<OnlineItem> items = new ArrayList<OnlineItem>(new FeedParser().parse(new URL(b + "/relative-thumb.xml"), 99L, MediaFileType.VIDEO).getItems());
		assertEquals(Arrays.asList("Relative Thumb"), titles(items));
		assertEquals(b + "/media/clip.mp4", items.get(0).getContentUrl());
	}

	private static Integer checkStreamUrl(String url) {
		// Runs the action as the REST actions resource does, with the file type first and the URL
		// second; returns the reported error code.
		ActionRepresentation action = new ActionRepresentation();
		action.setName("checkStreamUrl");
		action.setParameters(Arrays.asList("AUDIO", url));
		return new ActionsServerResource().execute(action).getErrorCode();
	}

	/**
	 * False while any named repository has no items yet or still has an item not completely
	 * loaded.
	 */
	private static boolean loaded(String... names) throws Exception {
		for (String name : names) {
			for (OnlineItem item : items(name)) {
				if (!item.isCompletelyLoaded()) {
					return false;
				}
			}
			if (items(name).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private static OnlineItem single(String name) {
		// Cached or freshly parsed item of a single-URL repository, such as the live stream.
		return OnlineLibraryManager.getInstance().findSingleURLItemInCacheOrParse(repos.get(name));
	}

	/** The items as cached by the feed updater, without parsing. */
	private static List<OnlineItem> items(String name) throws Exception {
		// Null when nothing is cached yet, which gives an empty list; copying lets callers index
		// the items.
		OnlineResourceContainer<?, ?> resource = OnlineLibraryManager.getInstance().findResource(repos.get(name), true);
		return resource == null ? new ArrayList<OnlineItem>() : new ArrayList<OnlineItem>(resource.getItems());
	}

	private static List<OnlineItem> parse(String name) throws Exception {
		// Uses the cache or fetches and parses; an unreadable resource throws here.
		return new ArrayList<OnlineItem>(OnlineLibraryManager.getInstance().findResourceInCacheOrParse(repos.get(name)).getItems());
	}

	/** Content URL, type, date and thumbnail URL of an item. */
	private static List<Object> describe(OnlineItem item) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// UTC so the formatted day does not shift with the machine's time zone.
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		return Arrays.asList(item.getContentUrl(), item.getType(), day.format(item.getDate()),
				item.getThumbnail() == null ? null : item.getThumbnail().getImageUrl().toString());
	}

	private static List<String> titles(List<OnlineItem> items) {
		List<String> titles = new ArrayList<String>();
		for (OnlineItem item : items) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	private static void repo(String name, OnlineRepositoryType type, String path, MediaFileType fileType, boolean enabled) {
		// The position is the current map size, 0 for the first repository through 9 for the last;
		// every repository gets the no-limit access group.
		OnlineRepository repo = new OnlineRepository(type, b + path, fileType, name, repos.size());
		repo.setEnabled(enabled);
		repo.setAccessGroupIds(Collections.singletonList(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID));
		repos.put(name, repo);
	}

	private static String rss(String namespaces, String content) {
		// Wraps items in an RSS 2.0 channel; namespaces go into the rss element, and the channel
		// link is the bare "B" that serve() expands.
		return "<rss version=\"2.0\" " + namespaces + "><channel><title>Channel</title><link>B</link><description>d</description>" + content
				+ "</channel></rss>";
	}

	private static void serve(String path, String text) {
		// Expands "B/" at the start of URLs and the bare ">B<" element text, so other capital Bs
		// in titles stay; "B/media/song.mp3" becomes b + "/media/song.mp3".
		files.put(path, text.replace("B/", b + "/").replace(">B<", ">" + b + "<").getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] ffmpeg(File dir, String name, String... args) throws Exception {
		// Overwrites, logs only errors, puts the output file last, fails the setup on a non-zero
		// exit, and returns the produced bytes.
		List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
		command.addAll(Arrays.asList(args));
		command.add(new File(dir, name).getPath());
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
