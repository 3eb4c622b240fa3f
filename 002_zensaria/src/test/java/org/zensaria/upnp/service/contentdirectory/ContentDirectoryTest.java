package org.zensaria.upnp.service.contentdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.zensaria.config.Configuration;
import org.zensaria.db.DatabaseManager;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.LibraryManager;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.local.service.PlaylistService;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.local.service.RepositoryService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.ProfileManager;
import org.zensaria.renderer.entities.Renderer;
import org.zensaria.update.DBSchemaUpdateExecutor;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.protocol.soap.OperationResult;
import org.zensaria.upnp.service.contentdirectory.command.RecursiveIdGenerator;
import org.zensaria.upnp.service.contentdirectory.definition.ActionNode;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;
import org.zensaria.upnp.webserver.WebServer;

/**
 * ContentDirectory actions called as ServiceInvoker calls them for a SOAP request (typed arguments
 * plus the renderer), over a library scanned by LibraryManager from media files made here with
 * ffmpeg: two songs with an m3u playlist, a photo, a movie and a series episode described by nfo files.
 */
public class ContentDirectoryTest {

	private static final String CHILDREN = "BrowseDirectChildren";
	private static final String METADATA = "BrowseMetadata";

	private static File home;
	private static File media;
	private static ContentDirectory cds;
	/** Renderers of the generic profile (GenericDLNAMessageBuilder) and of the Samsung one. */
	private static Renderer generic;
	private static Renderer samsung;

	@BeforeClass
	public static void setUpLibrary() throws Exception {
		home = Files.createTempDirectory("cds-test").toFile();
		System.setProperty("zensaria.home", home.getPath());
		System.setProperty("dbURL", "jdbc:derby:" + home.getPath() + "/db;create=true");
		System.setProperty("zensaria.boundAddr", "127.0.0.1");
		media = new File(home, "media");
		File music = new File(media, "music");
		music.mkdirs();
		String tone = "sine=frequency=440:duration=1";
		ffmpeg("-f", "lavfi", "-i", tone, "-metadata", "title=Blue Song", "-metadata", "artist=Ann Artist", "-metadata",
				"album=First Album", "-metadata", "genre=Jazz", "-c:a", "libmp3lame", new File(music, "blue.mp3").getPath());
		ffmpeg("-f", "lavfi", "-i", tone, "-metadata", "title=Another Tune", "-metadata", "artist=Bob Band", "-metadata",
				"album=Second Album", "-metadata", "genre=Rock", "-c:a", "libmp3lame", new File(music, "another.mp3").getPath());
		write(new File(music, "mix.m3u"), "blue.mp3\n");
		ffmpeg("-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1", new File(media, "pic.jpg").getPath());
		// a movie and an episode of a series, described by XBMC nfo files
		File movies = new File(media, "movies");
		File show = new File(media, "show");
		movies.mkdirs();
		show.mkdirs();
		ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=1", "-f", "lavfi", "-i", tone, "-shortest", "-c:v", "libx264",
				"-pix_fmt", "yuv420p", "-c:a", "aac", new File(movies, "clip.mp4").getPath());
		Files.copy(new File(movies, "clip.mp4").toPath(), new File(show, "ep1.mp4").toPath());
		write(new File(movies, "clip.nfo"), "<movie><title>Red Movie</title><genre>Action</genre><year>2001</year><mpaa>PG</mpaa>"
				+ "<actor><name>Carl Actor</name></actor><director>Dan Director</director></movie>");
		write(new File(show, "tvshow.nfo"), "<tvshow><title>My Show</title><genre>Drama</genre></tvshow>");
		write(new File(show, "ep1.nfo"), "<episodedetails><title>Pilot</title><season>1</season><episode>1</episode></episodedetails>");

		// as MediaServer starts: schema, profiles, the device with its services
		DBSchemaUpdateExecutor.updateDBSchema();
		ProfileManager.loadProfiles();
		generic = new Renderer("uuid:g", "127.0.0.1", "Generic", "1", true, true, true, null);
		samsung = new Renderer("uuid:s", "127.0.0.1", "Samsung", "2", true, true, true, null);
		cds = (ContentDirectory) Device.getInstance().getServiceById("urn:upnp-org:serviceId:ContentDirectory");

		// as the console saves the library settings (nfo files, nothing online) and a shared folder,
		// then one pass of the library threads
		Configuration.setAutomaticLibraryRefresh(false);
		MediaService.updateMetadataExtractorConfigs(Arrays.asList(ExtractorType.XBMC), MediaFileType.VIDEO);
		Repository repository = new Repository(media, EnumSet.allOf(MediaFileType.class), true, true);
		repository.setAccessGroupIds(Collections.singletonList(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID));
		RepositoryService.saveRepositories(Collections.singletonList(repository));
		final Long repositoryId = RepositoryService.getAllRepositories().get(0).getId();
		LibraryManager.getInstance().startLibraryAdditionsCheckerThread();
		waitFor("library scan", () -> MediaService.getMediaItemsInRepository(repositoryId).size() == 5
				&& !LibraryManager.getInstance().isAdditionsInProcess());
		LibraryManager.getInstance().startPlaylistMaintainerThread();
		waitFor("playlist", () -> PlaylistService.getNumberOfPlaylistsWithMedia(MediaFileType.AUDIO, AccessGroup.ANY) == 1);
		// the CDS listener reports library changes every 5 s: wait until the reports of the scan
		// are all in, so that later changes of the update id are the tests' own
		waitFor("update id after scan", () -> !Integer.valueOf(1).equals(updateId()));
		Object settled;
		do {
			settled = updateId();
			Thread.sleep(6000);
		} while (!settled.equals(updateId()));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		LibraryManager.getInstance().stopLibraryAdditionsCheckerThread();
		LibraryManager.getInstance().stopPlaylistMaintainerThread();
		DatabaseManager.stopDatabase();
		try (Stream<Path> files = Files.walk(home.toPath())) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/** Every tree leads from its top container down to items of its media type. */
	@Test
	public void browseEachTreeDownToItems() {
		// "last viewed" fills after a play, as the delivery marks the item and evicts the region
		Long songId = entityId(walkToItem("A1"));
		MediaService.markMediaItemAsRead(songId);
		ContentDirectoryEngine.getInstance().evictItemsAfterPlay();

		Map<String, List<String>> trees = new HashMap<String, List<String>>();
		trees.put("object.item.audioItem.musicTrack", Arrays.asList("A1", "A2", "A3", "A4", "A5", "A6", "A12", "A7", "A8", "A9", "A10"));
		trees.put("object.item.videoItem", Arrays.asList("V1", "V2", "V3", "V4", "V11", "V12", "V6", "V7", "V10", "V8"));
		trees.put("object.item.imageItem.photo", Arrays.asList("I1", "I2", "I3", "I5", "I6"));
		for (Map.Entry<String, List<String>> tree : trees.entrySet()) {
			for (String top : tree.getValue()) {
				Element item = walkToItem(top);
				assertTrue(top + ": " + text(item, "upnp:class"), text(item, "upnp:class").startsWith(tree.getKey()));
				assertTrue(top, item.getAttribute("id").startsWith(top + "_"));
			}
		}
		// the top containers themselves, under the root
		assertEquals(Arrays.asList("A", "V", "I"), ids(objects(browse("0", CHILDREN, 0, 0, generic))));
	}

	/** DIDL-Lite of a track: title, class, album/artist/genre, a res URL of the web server naming the item. */
	@Test
	public void browseMetadataOfItemAndContainer() {
		String songId = walkToItem("A4").getAttribute("id"); // First Album, its song
		Element meta = only(objects(browse(songId, METADATA, 0, 0, generic)));
		assertEquals("item", meta.getTagName());
		assertEquals(songId.substring(0, songId.lastIndexOf('_')), meta.getAttribute("parentID"));
		assertEquals("Blue Song", text(meta, "dc:title"));
		assertEquals("object.item.audioItem.musicTrack", text(meta, "upnp:class"));
		assertEquals("First Album", text(meta, "upnp:album"));
		assertEquals("Ann Artist", text(meta, "upnp:artist"));
		assertEquals("Jazz", text(meta, "upnp:genre"));
		Element res = (Element) meta.getElementsByTagName("res").item(0);
		assertTrue(res.getAttribute("protocolInfo"), res.getAttribute("protocolInfo").startsWith("http-get:*:audio/mpeg:"));
		Long libraryId = MediaService.getMediaItem(new File(media, "music/blue.mp3").getPath(), false).getId();
		assertEquals("http://127.0.0.1:" + WebServer.WEBSERVER_PORT + "/resource/" + libraryId + "/MEDIA_ITEM/MP3-0/ORIGINAL",
				res.getTextContent());

		// a video gets a thumbnail as albumArtURI and as an extra JPEG_TN res
		Element video = walkToItem("V1");
		String art = text(video, "upnp:albumArtURI");
		assertTrue(art, art.matches("http://127\\.0\\.0\\.1:\\d+/resource/\\d+/COVER_IMAGE"));
		assertTrue(resProtocols(video).toString(), resProtocols(video).get(1).contains("DLNA.ORG_PN=JPEG_TN"));

		OperationResult albums = browse("A4", METADATA, 0, 0, generic);
		Element container = only(objects(albums));
		assertEquals("container", container.getTagName());
		assertEquals("Albums", text(container, "dc:title"));
		assertEquals("A", container.getAttribute("parentID"));
		assertEquals("2", container.getAttribute("childCount"));
		assertEquals(1, albums.getOutputParameters().get("TotalMatches"));
	}

	/** StartingIndex and RequestedCount cut the page, TotalMatches counts all; count 0 means all. */
	@Test
	public void paging() {
		OperationResult page = browse("A", CHILDREN, 2, 3, generic);
		assertEquals(Arrays.asList("A3", "A4", "A5"), ids(objects(page)));
		assertEquals(3, page.getOutputParameters().get("NumberReturned"));
		assertEquals(13, page.getOutputParameters().get("TotalMatches"));
		assertEquals(Arrays.asList("A10", "A11"), ids(objects(browse("A", CHILDREN, 11, 5, generic))));

		OperationResult all = browse("A1", CHILDREN, 0, 0, generic);
		OperationResult second = browse("A1", CHILDREN, 1, 1, generic);
		assertEquals(2, all.getOutputParameters().get("TotalMatches"));
		assertEquals(2, second.getOutputParameters().get("TotalMatches"));
		assertEquals(ids(objects(all)).subList(1, 2), ids(objects(second)));
		OperationResult beyond = browse("A1", CHILDREN, 5, 10, generic);
		assertEquals(0, objects(beyond).size());
		assertEquals(2, beyond.getOutputParameters().get("TotalMatches"));

		// an artist lists its albums (one action) then its songs (another): the page runs across both
		String artist = walkToItem("A12").getAttribute("parentID");
		OperationResult songOfArtist = browse(artist, CHILDREN, 1, 1, generic);
		assertEquals("item", only(objects(songOfArtist)).getTagName());
		assertEquals(2, songOfArtist.getOutputParameters().get("TotalMatches"));
	}

	/** The profile's message builder writes the DIDL: Samsung adds its namespace and a JPEG_SM copy of the thumbnail. */
	@Test
	public void rendererProfilePicksMessageBuilder() {
		String id = walkToItem("V1").getAttribute("id");
		String genericXml = (String) browse(id, METADATA, 0, 0, generic).getOutputParameters().get("Result");
		String samsungXml = (String) browse(id, METADATA, 0, 0, samsung).getOutputParameters().get("Result");
		assertFalse(genericXml.contains("xmlns:sec"));
		assertTrue(samsungXml.contains("xmlns:sec=\"http://www.sec.co.kr/\""));
		assertFalse(resProtocols(parse(genericXml).get(0)).toString().contains("JPEG_SM"));
		assertTrue(resProtocols(parse(samsungXml).get(0)).toString().contains("DLNA.ORG_PN=JPEG_SM"));
	}

	/** Search matches the title (ignoring case) among the container's children; an unknown property fails the action. */
	@Test
	public void searchByTitle() {
		OperationResult found = cds.Search("A1", "dc:title = \"blue song\"", "*", 0, 0, "", generic);
		assertEquals(1, found.getOutputParameters().get("TotalMatches"));
		assertEquals("Blue Song", text(only(objects(found)), "dc:title"));
		OperationResult byClass = cds.Search("A1", "upnp:class = \"object.item.audioItem\"", "*", 0, 0, "", generic);
		assertEquals(2, byClass.getOutputParameters().get("TotalMatches"));
		assertEquals(0, cds.Search("A1", "dc:title = \"Nothing\"", "*", 0, 0, "", generic).getOutputParameters().get("TotalMatches"));
		assertEquals(501, cds.Search("A1", "foo:bar = \"x\"", "*", 0, 0, "", generic).getError().getCode());
	}

	/** An attribute property such as @parentID is a known criterion; it does not narrow the match. */
	@Test
	public void searchWithAttributeProperty() {
		OperationResult found = cds.Search("A1", "(dc:title = \"Blue Song\") and (@parentID = \"A1\")", "*", 0, 0, "", generic);
		assertEquals("Blue Song", text(only(objects(found)), "dc:title"));
	}

	/** The children of an online repository that no longer exists: none, and no error. */
	@Test
	public void browseChildrenOfRemovedOnlineRepository() {
		String gone = RecursiveIdGenerator.generateRepositoryObjectId(99999L, "A11", "AO");
		OperationResult children = browse(gone, CHILDREN, 0, 0, generic);
		assertEquals(0, objects(children).size());
		assertEquals(0, children.getOutputParameters().get("TotalMatches"));
	}

	/**
	 * A file added to the library raises SystemUpdateID and flushes the cached listings. A file
	 * added while the CDS is being told of the one before raises it once more.
	 */
	@Test
	public void systemUpdateIdChangesAfterLibraryChange() throws Exception {
		assertEquals(1, browse("I1", CHILDREN, 0, 0, generic).getOutputParameters().get("TotalMatches"));
		final Object before = updateId();
		File pic = new File(media, "pic.jpg");
		synchronized (cds) { // holds the notifier inside its update
			Files.copy(pic.toPath(), new File(media, "pic2.jpg").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
			LibraryManager.getInstance().startLibraryAdditionsCheckerThread();
			waitFor("notifier in its update", () -> Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getName().equals("CDS library notifier") && t.getState() == Thread.State.BLOCKED));
			Files.copy(pic.toPath(), new File(media, "pic3.jpg").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
			LibraryManager.getInstance().startLibraryAdditionsCheckerThread();
			waitFor("second file added", () -> String.valueOf(LibraryManager.getInstance().getLastAddedFileName()).endsWith("pic3.jpg")
					&& !LibraryManager.getInstance().isAdditionsInProcess());
		}
		waitFor("update id change", () -> (Integer) updateId() >= (Integer) before + 2);
		assertEquals(3, browse("I1", CHILDREN, 0, 0, generic).getOutputParameters().get("TotalMatches"));
	}

	@Test
	public void featureListNamesTheTopContainers() {
		String features = (String) cds.X_GetFeatureList().getOutputParameters().get("FeatureList");
		for (String id : new String[] { "A", "V", "I" }) {
			assertTrue(features, features.contains("<container id=\"" + id + "\""));
			assertEquals(METADATA + " of " + id, 1, objects(browse(id, METADATA, 0, 0, generic)).size());
		}
	}

	/** The bookmark is stored 10 s before the position, and the next Browse shows it (Samsung dcmInfo). */
	@Test
	public void setBookmarkStoresPosition() {
		String id = walkToItem("V1").getAttribute("id");
		browse(id, METADATA, 0, 0, samsung); // cached without bookmark
		assertNull(cds.X_SetBookmark(0, 0, id, 95, samsung).getError());
		Element video = only(objects(browse(id, METADATA, 0, 0, samsung)));
		assertEquals(Integer.valueOf(85), MediaService.readMediaItemById(entityId(video)).getBookmark());
		assertEquals("BM=85", text(video, "sec:dcmInfo"));
		assertEquals(701, cds.X_SetBookmark(0, 0, "V1_XX~1", 95, samsung).getError().getCode());
	}

	/** Presentation settings: a DISABLED container disappears, a CONTENT_DISPLAYED one is replaced by its content. */
	@Test
	public void hiddenAndFlattenedContainers() {
		Map<String, String> options = new HashMap<String, String>();
		options.put("I2", "DISABLED");
		options.put("I3", "CONTENT_DISPLAYED");
		Configuration.setBrowseMenuItemOptions(options);
		cds.incrementUpdateID(); // as PresentationServerResource does after saving
		try {
			OperationResult images = browse("I", CHILDREN, 0, 0, generic);
			List<String> ids = ids(objects(images));
			assertFalse(ids.toString(), ids.contains("I2") || ids.contains("I3"));
			assertTrue(ids.toString(), ids.get(1).startsWith("I3_ID~"));
			assertEquals(ids.size(), images.getOutputParameters().get("TotalMatches"));
			assertEquals(String.valueOf(ids.size()), only(objects(browse("I", METADATA, 0, 0, generic))).getAttribute("childCount"));
			// the year listed in place has "I" as parent, also in its own metadata
			assertEquals("I", objects(images).get(1).getAttribute("parentID"));
			assertEquals("I", only(objects(browse(ids.get(1), METADATA, 0, 0, generic))).getAttribute("parentID"));
			// paging runs through the flattened content: the second page starts with the year
			assertEquals(ids.subList(1, 3), ids(objects(browse("I", CHILDREN, 1, 2, generic))));
		} finally {
			Configuration.setBrowseMenuItemOptions(new HashMap<String, String>());
			cds.incrementUpdateID();
		}
	}

	/** Unknown ids give 701 (unknown container prefix, unknown object of a known action), a bad flag 402. */
	@Test
	public void errors() {
		assertEquals(701, browse("nothing", CHILDREN, 0, 0, generic).getError().getCode());
		assertEquals(701, browse("A4_ZZ~1", CHILDREN, 0, 0, generic).getError().getCode());
		assertEquals(701, browse("A4_AA", CHILDREN, 0, 0, generic).getError().getCode());
		assertEquals(701, browse("A4_AA~99999", METADATA, 0, 0, generic).getError().getCode());
		assertEquals(402, browse("0", "BrowseEverything", 0, 0, generic).getError().getCode());
	}

	/**
	 * Ids are parent id + "_" + idPrefix + "~" + internal id; a recursive action keeps a whole
	 * repository/folder/item path in its one segment.
	 */
	@Test
	public void objectIdScheme() {
		Definition definition = Definition.instance();
		assertEquals("-1", definition.getParentNodeId("0", false));
		assertEquals("A4_AA~12", definition.getParentNodeId("A4_AA~12_AAS~345", false));
		assertEquals("AAS", ((ActionNode) definition.getContainer("A4_AA~12_AAS~345")).getIdPrefix());

		String item = RecursiveIdGenerator.generateItemObjectId(99L, RecursiveIdGenerator.generateFolderObjectId(6L,
				RecursiveIdGenerator.generateFolderObjectId(5L, RecursiveIdGenerator.generateRepositoryObjectId(1L, "A10", "AH"))));
		assertEquals("A10_AH~R1.F5.F6.I99", item);
		assertEquals("AH", ((ActionNode) definition.getContainer(item)).getIdPrefix());
		assertEquals("A10_AH~R1.F5.F6", RecursiveIdGenerator.getRecursiveParentId(item));
		assertNull(RecursiveIdGenerator.getRecursiveParentId("A10_AH~R1"));
		assertEquals("A10", definition.getParentNodeId("A10_AH~R1", false));
		String path = "R1.F5.F6.I99";
		assertEquals(Arrays.asList(1L, 6L, 99L), Arrays.asList(RecursiveIdGenerator.getRepositoryId(path),
				RecursiveIdGenerator.getFolderId(path), RecursiveIdGenerator.getItemId(path)));
		assertNull(RecursiveIdGenerator.getItemId("R1.F5"));
	}

	/** The Filter keeps the required fields and drops the optional ones it does not name. */
	@Test
	public void filter() {
		String id = walkToItem("V1").getAttribute("id");
		Element titleOnly = only(objects(cds.Browse(id, METADATA, "dc:title", 0, 0, "", generic)));
		assertEquals("object.item.videoItem.movie", text(titleOnly, "upnp:class"));
		assertEquals(0, titleOnly.getElementsByTagName("res").getLength());
		assertEquals(0, titleOnly.getElementsByTagName("upnp:albumArtURI").getLength());
		Element withRes = only(objects(cds.Browse(id, METADATA, "dc:title,res", 0, 0, "", generic)));
		assertEquals(2, withRes.getElementsByTagName("res").getLength());
	}

	// ---- helpers

	private static OperationResult browse(String id, String flag, int start, int count, Renderer renderer) {
		return cds.Browse(id, flag, "*", start, count, "", renderer);
	}

	/**
	 * Goes down from the container to its first item, through the first non-empty child
	 * containers. Each listing is whole (TotalMatches) and as long as the container's childCount;
	 * each object on the way has the browsed container as parentID, and its BrowseMetadata gives
	 * the same object.
	 */
	private static Element walkToItem(String id) {
		String childCount = null;
		for (int depth = 0; depth < 6; depth++) {
			Element next = null;
			OperationResult children = browse(id, CHILDREN, 0, 0, generic);
			assertEquals(id, children.getOutputParameters().get("NumberReturned"), children.getOutputParameters().get("TotalMatches"));
			if (childCount != null) {
				assertEquals(id + " childCount", childCount, String.valueOf(children.getOutputParameters().get("TotalMatches")));
			}
			for (Element child : objects(children)) {
				assertEquals(id, child.getAttribute("parentID"));
				if (child.getTagName().equals("item")) {
					next = child;
					break;
				}
				if (next == null && !child.getAttribute("childCount").equals("0")) {
					next = child;
				}
			}
			assertTrue(id + " has no content", next != null);
			id = next.getAttribute("id");
			childCount = next.getAttribute("childCount");
			Element metadata = only(objects(browse(id, METADATA, 0, 0, generic)));
			for (String attribute : new String[] { "id", "parentID", "childCount" }) {
				assertEquals(id + " " + attribute, next.getAttribute(attribute), metadata.getAttribute(attribute));
			}
			assertEquals(id, text(next, "dc:title"), text(metadata, "dc:title"));
			assertEquals(id, text(next, "upnp:class"), text(metadata, "upnp:class"));
			if (next.getTagName().equals("item")) {
				return next;
			}
		}
		throw new AssertionError("no item below " + id);
	}

	private static List<Element> objects(OperationResult result) {
		assertNull(String.valueOf(result.getError()), result.getError());
		List<Element> objects = parse((String) result.getOutputParameters().get("Result"));
		assertEquals(objects.size(), result.getOutputParameters().get("NumberReturned"));
		return objects;
	}

	private static List<Element> parse(String didl) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(didl.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			assertEquals("DIDL-Lite", root.getTagName());
			List<Element> objects = new ArrayList<Element>();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					objects.add((Element) n);
				}
			}
			return objects;
		} catch (Exception e) {
			throw new AssertionError("not XML: " + didl, e);
		}
	}

	private static Element only(List<Element> objects) {
		assertEquals(1, objects.size());
		return objects.get(0);
	}

	private static List<String> ids(List<Element> objects) {
		List<String> ids = new ArrayList<String>();
		for (Element object : objects) {
			ids.add(object.getAttribute("id"));
		}
		return ids;
	}

	private static String text(Element object, String tag) {
		NodeList nodes = object.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
	}

	private static List<String> resProtocols(Element item) {
		List<String> protocols = new ArrayList<String>();
		NodeList res = item.getElementsByTagName("res");
		for (int i = 0; i < res.getLength(); i++) {
			protocols.add(((Element) res.item(i)).getAttribute("protocolInfo"));
		}
		return protocols;
	}

	/** The media item id, read from the item's first res URL (.../resource/{id}/MEDIA_ITEM/...). */
	private static Long entityId(Element item) {
		String url = item.getElementsByTagName("res").item(0).getTextContent();
		String[] parts = url.split("/");
		return Long.valueOf(parts[4]);
	}

	private static Object updateId() {
		return cds.GetSystemUpdateID().getOutputParameters().get("Id");
	}

	private static void ffmpeg(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).inheritIO().start();
		assertEquals("ffmpeg " + command, 0, process.waitFor());
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(200);
		}
	}
}
