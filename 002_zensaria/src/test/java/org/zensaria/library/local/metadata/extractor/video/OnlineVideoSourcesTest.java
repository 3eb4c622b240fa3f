/*
 * Runs the video library with only the online extractor on, against a local HTTP movie and TV
 * database server loaded from catalogue.properties. Setup makes one movie file and one episode
 * file in a season folder, and points both source URLs at a closed loopback port, so the first
 * additions pass reaches neither source and leaves both items dirty. The test then starts the
 * server, points the URLs at it, and an updates pass rereads the dirty items, filling titles,
 * descriptions, genres, people, images and series. An episode missing from the catalogue is then
 * added to check that it is not left dirty.
 */
package org.zensaria.library.local.metadata.extractor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.ApplicationSettings;
import org.zensaria.config.Configuration;
import org.zensaria.db.DatabaseManager;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Person;
import org.zensaria.library.entities.Person.RoleType;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.ContentType;
import org.zensaria.library.local.LibraryManager;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.local.service.GenreService;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.local.service.PersonService;
import org.zensaria.library.local.service.RepositoryService;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.search.SearchManager;
import org.zensaria.update.DBSchemaUpdateExecutor;

import videodbstandin.VideoDbStandIn;

/**
 * A movie and an episode in a shared folder with the online extractor switched on, described by
 * the stand-in movie and TV database on loopback through the library checker threads.
 */
public class OnlineVideoSourcesTest {

	private static File home, media;
	private static Long repositoryId;
	/**
	 * Started inside the test, so tearDown stops it only when it was created.
	 */
	private static VideoDbStandIn database;

	@BeforeClass
	public static void setUp() throws Exception {
		home = Files.createTempDirectory("online-video-test").toFile();
		System.setProperty("zensaria.home", home.getPath());
		System.setProperty("dbURL", "jdbc:derby:" + home.getPath() + "/db;create=true");
		media = new File(home, "media");
		// The show name sits in the folder above the season folder, where the file name parser
		// also looks.
		new File(media, "Show Name/Season 1").mkdirs();
		// Video only, without an audio stream.
		ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=1", "-c:v", "libx264", "-pix_fmt", "yuv420p",
				new File(media, "The Dark Knight (2008).mp4").getPath());
		// The episode is a byte copy of the movie; only its path and name differ.
		Files.copy(new File(media, "The Dark Knight (2008).mp4").toPath(), new File(media, "Show Name/Season 1/Show.Name.S01E02.mp4").toPath());
		ffmpeg("-f", "lavfi", "-i", "color=c=red:s=40x60", "-frames:v", "1", new File(home, "poster.jpg").getPath());
		ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=80x45", "-frames:v", "1", new File(home, "still.jpg").getPath());
		// Keys take the form kind, id, then season and episode for episodes, then field. Movies
		// 100 and 155 both contain the words of the file name, and 155 is the one whose release
		// year matches the year in the name. The poster is 40 pixels wide and the episode still
		// 80, the widths asserted later.
		Files.write(new File(home, "catalogue.properties").toPath(), String.join("\n", "movie.100.name=The Dark Knight Rises",
				"movie.100.released=2012-07-20", "movie.155.name=The Dark Knight", "movie.155.released=2008-07-18",
				"movie.155.overview=Batman meets the Joker.", "movie.155.genres=Action|Crime", "movie.155.actors=Christian Bale|Heath Ledger",
				"movie.155.directors=Christopher Nolan", "movie.155.poster=poster.jpg", "series.77.name=Show Name",
				"series.77.actors=Ann Actor|Bob Actor", "series.77.poster=poster.jpg", "episode.77.1.2.name=The Second One",
				"episode.77.1.2.overview=Things happen again.", "episode.77.1.2.directors=Dee Director", "episode.77.1.2.first_aired=2005-01-08",
				"episode.77.1.2.image=still.jpg").getBytes(StandardCharsets.UTF_8));

		// first, both sources at a port nobody listens on
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Port 0 gets a free loopback port, and closing the socket at the end of the block
			// leaves connections to it refused.
			pointSourcesAt(closed.getLocalPort());
		}
		DBSchemaUpdateExecutor.updateDBSchema();
		Configuration.setAutomaticLibraryRefresh(false);
		// as MetadataServerResource switches the online extractor on for video
		MediaService.updateMetadataExtractorConfigs(Arrays.asList(ExtractorType.ONLINE_VIDEO_SOURCES), MediaFileType.VIDEO);
		Repository repository = new Repository(media, EnumSet.of(MediaFileType.VIDEO), true, true);
		repository.setAccessGroupIds(Collections.singletonList(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID));
		RepositoryService.saveRepositories(new ArrayList<Repository>(Collections.singletonList(repository)));
		repositoryId = RepositoryService.getAllRepositories().get(0).getId();
	}

	@AfterClass
	public static void tearDown() {
		LibraryManager.getInstance().pauseUpdates();
		SearchManager.getInstance().closeSearchEngine();
		DatabaseManager.stopDatabase();
		if (database != null) {
			// Stopped after the database is closed.
			database.stop();
		}
	}

	@Test
	public void movieAndEpisodeAreDescribedOnceTheSourcesAnswer() throws Exception {
		pass("LibraryAdditionsCheckerThread", () -> LibraryManager.getInstance().startLibraryAdditionsCheckerThread());
		// unreachable sources: both added, marked to be read again
		assertEquals(2, MediaService.getDirtyMediaItemsInRepository(repositoryId).size());

		database = new VideoDbStandIn(new File(home, "catalogue.properties"));
		// start(0) returns the port the server bound to.
		pointSourcesAt(database.start(0));
		pass("LibraryUpdatesCheckerThread", () -> LibraryManager.getInstance().startLibraryUpdatesCheckerThread());
		// Every reread reached the server, so nothing is left dirty.
		assertEquals(0, MediaService.getDirtyMediaItemsInRepository(repositoryId).size());

		Video movie = video("The Dark Knight (2008).mp4");
		assertEquals(Arrays.asList("The Dark Knight", "Batman meets the Joker.", ContentType.MOVIE),
				Arrays.asList(movie.getTitle(), movie.getDescription(), movie.getContentType()));
		// Of the two listed genres, the first, Action, is the one asserted.
		assertEquals("Action", GenreService.getGenre(movie.getGenreId()).getName());
		assertEquals(Arrays.asList("Christian Bale", "Heath Ledger"), people(movie, RoleType.ACTOR));
		assertEquals(Arrays.asList("Christopher Nolan"), people(movie, RoleType.DIRECTOR));
		// Width 40 comes from poster.jpg.
		assertEquals(40, MediaService.getCoverImage(movie.getThumbnailId()).getWidth());

		Video episode = video("Show Name/Season 1/Show.Name.S01E02.mp4");
		assertEquals(Arrays.asList("The Second One", "Things happen again.", ContentType.EPISODE, 1, 2),
				Arrays.asList(episode.getTitle(), episode.getDescription(), episode.getContentType(), episode.getSeasonNumber(),
						episode.getEpisodeNumber()));
		assertEquals(Arrays.asList("Ann Actor", "Bob Actor"), people(episode, RoleType.ACTOR));
		assertEquals(Arrays.asList("Dee Director"), people(episode, RoleType.DIRECTOR));
		// Width 80 shows the episode thumbnail is the still image, not the series poster.
		assertEquals(80, MediaService.getCoverImage(episode.getThumbnailId()).getWidth());
		assertEquals("Show Name", VideoService.getSeries(episode.getSeriesId()).getTitle());
		assertNotNull(VideoService.getSeries(episode.getSeriesId()).getThumbnailId());

		// an episode the database does not know (404) is not marked to be read again
		Files.copy(new File(media, "The Dark Knight (2008).mp4").toPath(), new File(media, "Show Name/Season 1/Show.Name.S01E09.mp4").toPath());
		pass("LibraryAdditionsCheckerThread", () -> LibraryManager.getInstance().startLibraryAdditionsCheckerThread());
		assertEquals("items marked to be read again", 0, MediaService.getDirtyMediaItemsInRepository(repositoryId).size());
	}

	private static void pointSourcesAt(int port) {
		// Both sources go to the same server: the TVDB URL is host and port only, while the TMDB
		// URL adds a versioned path.
		ApplicationSettings.getProperties().setProperty("tvdb_api_url", "http://127.0.0.1:" + port);
		ApplicationSettings.getProperties().setProperty("tmdb_api_url", "http://127.0.0.1:" + port + "/2.1/");
	}

	private static Video video(String path) {
		return VideoService.getVideo(MediaService.getMediaItem(new File(media, path).getAbsolutePath(), false).getId());
	}

	private static List<String> people(Video video, RoleType role) {
		List<String> names = new ArrayList<String>();
		for (Person person : PersonService.getListOfPersonsForMediaItem(video.getId(), role)) {
			names.add(person.getName());
		}
		// Sorted so the order in which people were stored does not affect the comparison.
		Collections.sort(names);
		return names;
	}

	/** Starts a checker thread; with automatic refresh off it makes one pass and ends. */
	private static void pass(String threadName, Runnable start) throws InterruptedException {
		start.run();
		// Waits up to two minutes on each live thread with the name and fails if it is still
		// running; a thread that has already ended is skipped.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(threadName)) {
				thread.join(120000);
				assertFalse(threadName + " did not finish its pass", thread.isAlive());
			}
		}
	}

	private static void ffmpeg(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
		command.addAll(Arrays.asList(args));
		// Any nonzero exit from ffmpeg fails setup.
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
	}
}
