/*
 * Exercises library storage end to end against a real database: class setup points the home
 * property at a temporary folder, selects the test database, builds the schema and adds a second
 * access group. Each test saves repositories through RepositoryService, then adds tracks, videos
 * and images by building metadata objects and handing them to the services' add methods, and
 * checks the counts and lists the services return. Row counts of the library tables are read with
 * plain SQL and compared before and after removals, proving that removing items or repositories
 * leaves no rows behind. After each test every repository is removed by saving an empty list;
 * after all tests the search engine and the database are stopped.
 */
package org.zensaria.library.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.db.DatabaseManager;
import org.zensaria.db.dao.DAOFactory;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.dlna.ImageContainer;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.CoverImage;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.Person;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.ImageMetadata;
import org.zensaria.library.local.metadata.LocalItemMetadata;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.local.metadata.extractor.MetadataFile;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.library.local.service.FolderService;
import org.zensaria.library.local.service.GenreService;
import org.zensaria.library.local.service.ImageService;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.local.service.PersonService;
import org.zensaria.library.local.service.RepositoryService;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.search.SearchManager;
import org.zensaria.library.service.AccessGroupService;
import org.zensaria.update.DBSchemaUpdateExecutor;
import org.zensaria.update.DBSchemaUpdateExecutorTest;
import org.zensaria.util.CollectionUtils;

/**
 * The library in a Derby database of a temporary home folder (or a MariaDB database), stored,
 * listed and removed through the local services as the library scanner and the content directory
 * call them (the scanner's metadata extraction is replaced by metadata built here).
 */
public class LibraryStorageTest {

	/**
	 * Tables compared by rowCounts; a library table not named here is never checked for leftover
	 * rows, and a failing map comparison lists tables in this order.
	 */
	private static final String[] TABLES = { "repository", "repository_access_group", "media_item", "folder", "genre", "music_album", "person",
		"person_role", "series", "cover_image", "metadata_descriptor" };

	/**
	 * Temporary folder set as the home property; every repository folder built by repository()
	 * lies under it.
	 */
	private static File home;
	/**
	 * Access group with id 2, inserted in setup, which only repositories that list id 2 grant.
	 */
	private static AccessGroup kids;

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		home = Files.createTempDirectory("zensaria-library").toFile();
		System.setProperty("zensaria.home", home.getAbsolutePath());
		DBSchemaUpdateExecutorTest.useTestDatabase();
		// The schema must exist before the INSERT below, which writes into its access_group table.
		DBSchemaUpdateExecutor.updateDBSchema();
		// a second access group, as the Pro edition has
		execute("INSERT INTO access_group (id, name) VALUES (2, 'kids')");
		kids = DAOFactory.getAccessGroupDAO().read(2L);
	}

	@After
	public void removeAllRepositories() {
		// Saving an empty list removes every stored repository with its contents, so each test
		// starts from an empty library; store() depends on this because it matches stored
		// repositories by position.
		RepositoryService.saveRepositories(new ArrayList<Repository>());
	}

	@AfterClass
	public static void stop() {
		SearchManager.getInstance().closeSearchEngine();
		DatabaseManager.stopDatabase();
	}

	@Test
	public void libraryIsStoredListedAndRemovedWithItsRepositories() throws Exception {
		// Baseline taken before any repository exists; the last assertion requires every counted
		// table to return to it.
		Map<String, Integer> emptyLibrary = rowCounts();
		// Repository a grants group 1 only, b grants groups 1 and 2.
		List<Repository> repositories = store(repository("a", 1L), repository("b", 1L, 2L));
		Repository a = repositories.get(0);
		addTrack(a, "music/album/t1.mp3", "Alpha", "Album");
		addTrack(a, "music/album/t2.mp3", "Bravo", "Album");
		addTrack(repositories.get(1), "t3.mp3", "Charlie", "Other");
		addVideo(a, "video/movie.avi");
		// A real 8x8 JPEG is written so this image gets a thumbnail, which the assertion on
		// getThumbnailId checks.
		File picture = new File(a.getFolder(), "pics/pic.jpg");
		picture.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		addImage(a, "pics/pic.jpg");

		// Three tracks over two repositories; t1 and t2 share "Album" and t3 has "Other", giving
		// two albums and, through addTrack's derived genre, two audio genres.
		assertEquals(3, AudioService.getNumberOfAllSongs(AccessGroup.ANY));
		assertEquals(2, AudioService.getNumberOfAllAlbums());
		assertEquals("Movie", VideoService.getListOfAllVideos(AccessGroup.ANY, 0, 10).get(0).getTitle());
		assertEquals(1, VideoService.getNumberOfSeries());
		assertNotNull(ImageService.getListOfAllImages(AccessGroup.ANY, 0, 10).get(0).getThumbnailId());
		assertEquals(2, GenreService.getNumberOfGenres(MediaFileType.AUDIO));
		assertEquals("Actor", PersonService.getListOfPersons(Person.RoleType.ACTOR, 0, 10).get(0).getName());
		assertEquals(Arrays.asList(1L, 2L), CollectionUtils.extractEntityIDs(AccessGroupService.getAccessGroupsForRepository(repositories.get(1).getId())));
		// The video's MetadataFile added in addVideo is expected to produce descriptor rows.
		assertTrue(rowCounts().get("metadata_descriptor") > 0);

		// the console removes every shared folder: all contents go in the services' order
		assertTrue(RepositoryService.saveRepositories(new ArrayList<Repository>()));
		assertEquals(emptyLibrary, rowCounts());
	}

	@Test
	public void songsAreListedPageByPage() {
		// Titles are added as Charlie, alpha, Bravo; the expected order alpha, Bravo, Charlie puts
		// lower-case "alpha" before "Bravo", so the listing is sorted without regard to case.
		Repository a = store(repository("a", 1L)).get(0);
		for (String title : new String[] { "Charlie", "alpha", "Bravo" }) {
			addTrack(a, title + ".mp3", title, "Album");
		}
		// Offset 0 with count 2 gives the first two titles, offset 2 the remaining one, and offset
		// 3 lies past the last song and yields an empty list.
		assertEquals(Arrays.asList("alpha", "Bravo"), titles(AudioService.getListOfAllSongs(AccessGroup.ANY, 0, 2)));
		assertEquals(Arrays.asList("Charlie"), titles(AudioService.getListOfAllSongs(AccessGroup.ANY, 2, 2)));
		assertEquals(0, AudioService.getListOfAllSongs(AccessGroup.ANY, 3, 2).size());
	}

	@Test
	public void accessGroupFilterShowsOnlyRepositoriesOfTheGroup() {
		List<Repository> repositories = store(repository("a", 1L), repository("b", 1L, 2L));
		addTrack(repositories.get(0), "t1.mp3", "Alpha", "Album");
		addTrack(repositories.get(1), "t2.mp3", "Bravo", "Album");
		// Only b grants group 2, so kids sees one song while the no-limit group and ANY both see
		// two.
		AccessGroup noLimit = DAOFactory.getAccessGroupDAO().read(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID);

		assertEquals(Arrays.asList("Bravo"), titles(AudioService.getListOfAllSongs(kids, 0, 10)));
		assertEquals(1, AudioService.getNumberOfAllSongs(kids));
		assertEquals(2, AudioService.getNumberOfAllSongs(noLimit));
		assertEquals(2, AudioService.getNumberOfAllSongs(AccessGroup.ANY));
		// subList(1, 2) is just repository b, compared with what the service lists for kids.
		assertEquals(repositories.subList(1, 2), RepositoryService.getListOfRepositories(MediaFileType.AUDIO, kids, 0, 10));
		assertEquals(1, FolderService.getNumberOfFoldersWithMedia(MediaFileType.AUDIO, kids));

		// saving unchanged repositories reports no change; taking group 2 away does
		assertFalse(RepositoryService.saveRepositories(new ArrayList<Repository>(repositories)));
		// Dropping group 2 from b is a change, so the save reports true and kids then sees no
		// songs.
		repositories.get(1).setAccessGroupIds(Arrays.asList(1L));
		assertTrue(RepositoryService.saveRepositories(new ArrayList<Repository>(repositories)));
		assertEquals(0, AudioService.getNumberOfAllSongs(kids));
	}

	@Test
	public void sharedRowsAreRemovedWithTheirLastMediaItem() {
		Repository a = store(repository("a", 1L)).get(0);
		// Baseline taken after the repository is stored but before any track, so it contains only
		// repository rows.
		Map<String, Integer> withoutTracks = rowCounts();
		addTrack(a, "music/album/t1.mp3", "Alpha", "Album");
		addTrack(a, "music/album/t2.mp3", "Bravo", "Album");
		Map<String, Integer> withTwoTracks = rowCounts();
		List<MediaItem> tracks = MediaService.getMediaItemsInRepository(a.getId());

		// The second track still uses the album, both folders and the artist, so removing the
		// first keeps those rows.
		AudioService.removeMusicTrackFromLibrary(tracks.get(0).getId());
		assertEquals(1, AudioService.getNumberOfAllAlbums());
		assertEquals(withTwoTracks.get("folder"), rowCounts().get("folder"));
		assertEquals(withTwoTracks.get("person"), rowCounts().get("person"));

		// the last one takes album, genre, artist and both folders (bottom-up) with it
		AudioService.removeMusicTrackFromLibrary(tracks.get(1).getId());
		assertEquals(withoutTracks, rowCounts());
	}

	@Test
	public void mediaItemIsFoundByItsPathIgnoringCase() {
		Repository a = store(repository("a", 1L)).get(0);
		// no image file: the image is stored without a thumbnail
		addImage(a, "Pics/Holiday.JPG");
		// Same absolute path that fill() stored for the image.
		String path = new File(a.getFolder(), "Pics/Holiday.JPG").getAbsolutePath();

		// With true the upper-cased path still finds the item; with false the lower-cased path
		// finds nothing.
		MediaItem item = MediaService.getMediaItem(path.toUpperCase(), true);
		// addImage derives the title from the file name up to its first dot: "Holiday.JPG" gives
		// "Holiday".
		assertEquals("Holiday", item.getTitle());
		assertNull(item.getThumbnailId());
		assertNull(MediaService.getMediaItem(path.toLowerCase(), false));
		assertTrue(MediaService.isMediaPresentInLibrary(new File(path)));
	}

	@Test
	public void longGenreAndSeriesNamesAreFoundAgain() {
		// A 600-character name: new char[600] holds only '\0' characters, each replaced by 'x'.
		String name = new String(new char[600]).replace('\0', 'x');
		// Each second call must find the row the first one created and return the same genre or
		// series id rather than a new one.
		assertEquals(GenreService.findOrCreateGenre(name), GenreService.findOrCreateGenre(name));
		assertEquals(VideoService.findOrCreateSeries(name, null).getId(), VideoService.findOrCreateSeries(name, null).getId());
	}

	@Test
	public void coverImageWithoutHdSizeIsStored() {
		// Three arbitrary bytes, not a valid JPEG; the test only checks that they come back
		// unchanged.
		byte[] jpeg = { 1, 2, 3 };
		Long id = DAOFactory.getCoverImageDAO().create(new CoverImage(jpeg, "image/jpeg", 8, 8, null, 0, 0));
		CoverImage stored = MediaService.getCoverImage(id);
		assertArrayEquals(jpeg, stored.getImageBytes());
		assertNull(stored.getImageBytesHD());
		// The row is deleted so the cover_image table keeps no row made by this test.
		DAOFactory.getCoverImageDAO().delete(id);
	}

	private static Repository repository(String folder, Long... accessGroupIds) {
		// Every media file type is enabled for the repository folder.
		Repository repository = new Repository(new File(home, folder), EnumSet.allOf(MediaFileType.class), true, true);
		repository.setAccessGroupIds(Arrays.asList(accessGroupIds));
		return repository;
	}

	/** Saves new repositories as the console does, and returns them with their stored ids. */
	private static List<Repository> store(Repository... repositories) {
		RepositoryService.saveRepositories(new ArrayList<Repository>(Arrays.asList(repositories)));
		// Assumes getAllRepositories returns exactly the repositories just saved, in the order
		// given; the ids are copied back so tests can pass them to the services.
		List<Repository> stored = RepositoryService.getAllRepositories();
		for (int i = 0; i < repositories.length; i++) {
			repositories[i].setId(stored.get(i).getId());
		}
		return Arrays.asList(repositories);
	}

	private static void addTrack(Repository repository, String path, String title, String album) {
		AudioMetadata metadata = new AudioMetadata();
		// The file path is set from repository and path; fill() never creates the file itself.
		fill(metadata, repository, path, title);
		metadata.setContainer(AudioContainer.MP3);
		metadata.setBitrate(128);
		metadata.setAlbum(album);
		// The genre is derived from the album, e.g. "Album" becomes "Album genre", so tracks of
		// one album share one genre.
		metadata.setGenre(album + " genre");
		metadata.setArtist("Artist");
		// Called after every field is set, just before the metadata is handed to the service.
		metadata.fillInUnknownEntries();
		AudioService.addMusicTrackToLibrary(metadata, repository);
	}

	private static void addVideo(Repository repository, String path) {
		VideoMetadata metadata = new VideoMetadata();
		fill(metadata, repository, path, "Movie");
		metadata.setContainer(VideoContainer.AVI);
		metadata.setGenre("Drama");
		metadata.setSeriesName("Series");
		metadata.setActors(Arrays.asList("Actor"));
		metadata.setDirectors(Arrays.asList("Director"));
		// An embedded-extractor metadata file for the video's own path, the source of the
		// metadata_descriptor rows counted in the first test.
		metadata.getMetadataFiles().add(new MetadataFile(ExtractorType.EMBEDDED, new Date(), path, null));
		metadata.fillInUnknownEntries();
		VideoService.addVideoToLibrary(metadata, repository);
	}

	private static void addImage(Repository repository, String path) {
		ImageMetadata metadata = new ImageMetadata();
		// The title is the file name up to its first dot, e.g. "pics/pic.jpg" gives "pic".
		fill(metadata, repository, path, new File(path).getName().replaceFirst("\\..*", ""));
		metadata.setContainer(ImageContainer.JPEG);
		metadata.setWidth(8);
		metadata.setHeight(8);
		metadata.fillInUnknownEntries();
		ImageService.addImageToLibrary(metadata, repository);
	}

	private static void fill(LocalItemMetadata metadata, Repository repository, String path, String title) {
		metadata.setTitle(title);
		// Absolute path under the repository folder, the form getMediaItem and
		// isMediaPresentInLibrary are later queried with.
		metadata.setFilePath(new File(repository.getFolder(), path).getAbsolutePath());
		metadata.setFileSize(100);
		// Fixed file size and current date; no assertion depends on either value.
		metadata.setDate(new Date());
	}

	private static List<String> titles(List<? extends MediaItem> items) {
		List<String> titles = new ArrayList<String>();
		for (MediaItem item : items) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	private static Map<String, Integer> rowCounts() {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String table : TABLES) {
			// One COUNT(*) query per table, so the map maps each table name to its current row
			// count.
			counts.put(table, Integer.valueOf(query("SELECT COUNT(*) FROM " + table)));
		}
		return counts;
	}

	/**
	 * Reads the first column of the first row, as a COUNT(*) query returns; any failure is
	 * rethrown unchecked so rowCounts can be called inside assertions without a throws clause.
	 */
	private static int query(String sql) {
		Connection con = null;
		try {
			con = DatabaseManager.getConnection();
			ResultSet rs = con.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// The connection is handed back in every case, including when the query fails.
			DatabaseManager.releaseConnection(con);
		}
	}

	/**
	 * Runs one update statement in setup; exceptions reach the caller unchanged, failing the class
	 * setup.
	 */
	private static void execute(String sql) throws Exception {
		Connection con = DatabaseManager.getConnection();
		try {
			con.createStatement().executeUpdate(sql);
		} finally {
			DatabaseManager.releaseConnection(con);
		}
	}
}
