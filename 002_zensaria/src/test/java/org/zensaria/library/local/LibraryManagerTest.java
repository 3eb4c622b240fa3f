/*
 * Drives the local library end to end against a temporary home folder and an embedded Derby
 * database. Class setup builds a media tree with ffmpeg, a playlist and three kinds of video
 * description file. It registers that tree as the only repository and runs one additions pass and
 * one playlist pass. Most tests then add, change or delete files under the same tree and start
 * further checker passes, so all tests share one database and one folder. Each pass starts a named
 * LibraryManager thread and waits for it by name through joinThread. The merge test calls
 * mergeMetadata directly and touches no files.
 */
package org.zensaria.library.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.config.Configuration;
import org.zensaria.db.DatabaseManager;
import org.zensaria.dlna.AudioCodec;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.dlna.ImageContainer;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Image;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.Person;
import org.zensaria.library.entities.Playlist;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.metadata.LocalItemMetadata;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.local.metadata.extractor.MetadataExtractorFactory;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.library.local.service.GenreService;
import org.zensaria.library.local.service.ImageService;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.local.service.PersonService;
import org.zensaria.library.local.service.PlaylistService;
import org.zensaria.library.local.service.RepositoryService;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.search.SearchIndexer.SearchCategory;
import org.zensaria.library.search.SearchManager;
import org.zensaria.library.search.SearchResult;
import org.zensaria.library.search.SearchResultsHolder;
import org.zensaria.ui.representation.ActionRepresentation;
import org.zensaria.ui.resources.server.ActionsServerResource;
import org.zensaria.update.DBSchemaUpdateExecutor;

/**
 * The local library as MediaServer runs it: a shared folder saved through RepositoryService, then
 * passes of the checker threads of LibraryManager (automatic refresh off, so each thread makes one
 * pass and ends), over small media files made here with ffmpeg.
 */
public class LibraryManagerTest {

	/**
	 * Root of the shared folder inside the temporary home; every relative path given to item and
	 * dir is resolved against it.
	 */
	private static File media;
	private static Long repositoryId;

	@BeforeClass
	public static void scanSharedFolder() throws Exception {
		// A new temporary directory for each run keeps databases and media left by earlier runs
		// out of the results.
		File home = Files.createTempDirectory("library-test").toFile();
		System.setProperty("zensaria.home", home.getPath());
		// create=true lets Derby create the database inside the temporary home on first
		// connection.
		System.setProperty("dbURL", "jdbc:derby:" + home.getPath() + "/db;create=true");
		System.setProperty("zensaria.boundAddr", "127.0.0.1");
		media = new File(home, "media");
		// dir calls mkdirs, so flac ends up nested inside music.
		File music = dir("music"), flac = dir("music/flac"), photos = dir("photos");
		// art.jpg is 16 pixels wide and lies in home, outside the shared folder, so it is never
		// scanned as an image; it only becomes the picture embedded in both songs, which is the
		// width 16 the flac cover assertion expects.
		ffmpeg("-f", "lavfi", "-i", "color=c=red:s=16x16", "-frames:v", "1", new File(home, "art.jpg").getPath());
		// folder.jpg is 40 pixels wide and sits beside song.mp3 but not in music/flac, so only the
		// mp3 takes it as cover (width 40), while the flac keeps its embedded 16-pixel picture.
		ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=40x30", "-frames:v", "1", new File(music, "folder.jpg").getPath());
		song(new File(music, "song.mp3"), "Blue Moon Song", "Ann Artist", "First Album", "Jazz", new File(home, "art.jpg"));
		song(new File(flac, "song.flac"), "Green Field", "Bob Band", "Second Album", "Rock", new File(home, "art.jpg"));
		// Entries are resolved relative to the playlist's folder; the flac comes first, so the
		// stored order is Green Field then Blue Moon Song, and the remote stream line does not
		// count against isAllItemsFound.
		write(new File(music, "mix.m3u"), "#PLAYLIST:My Mix\nflac/song.flac\nhttp://radio.example/stream\nsong.mp3\n");
		// plain.jpg lies outside the shared folder and only serves as the source for the EXIF
		// rewrite below.
		File plain = new File(home, "plain.jpg");
		ffmpeg("-f", "lavfi", "-i", "color=c=green:s=64x48", "-frames:v", "1", plain.getPath());
		TiffOutputSet exif = new TiffOutputSet();
		// The original date tag is written as text in EXIF's colon-separated form;
		// scanAddsEveryFileWithItsMetadata reads it back as the photo's date.
		exif.getOrCreateExifDirectory().add(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, "2010:05:06 07:08:09");
		try (OutputStream os = new FileOutputStream(new File(photos, "photo.jpg"))) {
			// The lossless rewrite keeps plain.jpg's image data and adds the EXIF set, so
			// photo.jpg stays 64x48.
			new ExifRewriter().updateExifMetadataLossless(plain, os, exif);
		}
		// A PNG with no EXIF, checked only for its container and size.
		ffmpeg("-f", "lavfi", "-i", "color=c=white:s=32x24", "-frames:v", "1", new File(photos, "shot.png").getPath());
		// a plain clip, and one per descriptive format beside its own description
		for (String format : Arrays.asList("plain", "xbmc", "mymovies", "swiss")) {
			// Each clip is one second of 64x48 test pattern at 10 frames per second with an AAC
			// tone; -shortest ends at the shorter input. The four clips are identical and differ
			// only in the folder they sit in.
			ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=1", "-f", "lavfi", "-i", "sine=duration=1", "-shortest",
					"-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", new File(dir("video/" + format), "clip.mp4").getPath());
		}
		// The XBMC description takes the clip's own name with the .nfo extension.
		write(new File(media, "video/xbmc/clip.nfo"), "<movie><title>Nfo Movie</title><genre>Action</genre><year>2001</year></movie>");
		// The MyMovies description has a fixed file name in the clip's folder rather than the
		// clip's name.
		write(new File(media, "video/mymovies/mymovies.xml"),
				"<Title><LocalTitle>MyMovies Film</LocalTitle><Genres><Genre>Drama</Genre></Genres></Title>");
		// The SwissCenter description uses the clip's name with .xml and carries its own namespace
		// on the root element.
		write(new File(media, "video/swiss/clip.xml"), "<movie xmlns=\"http://www.swisscenter.co.uk\"><title>Swiss Film</title>"
				+ "<genres><genre>Comedy</genre></genres><year>1999</year></movie>");

		// as MediaServer starts, and as the console saves the settings (local art, no descriptive
		// extractor) and the shared folder
		DBSchemaUpdateExecutor.updateDBSchema();
		// Must precede any thread start: the one-pass behaviour that pass and joinThread rely on
		// depends on it.
		Configuration.setAutomaticLibraryRefresh(false);
		// Only the folder cover extractor is on for video, so the three description files are
		// ignored by the first scan and clips take their file names as titles.
		MediaService.updateMetadataExtractorConfigs(Arrays.asList(ExtractorType.COVER_IMAGE_IN_FOLDER), MediaFileType.VIDEO);
		Repository repository = new Repository(media, EnumSet.allOf(MediaFileType.class), true, true);
		repository.setAccessGroupIds(Collections.singletonList(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID));
		RepositoryService.saveRepositories(new ArrayList<Repository>(Collections.singletonList(repository)));
		// The id is assigned on save, so it is read back; with a single repository saved, index 0
		// is that one.
		repositoryId = RepositoryService.getAllRepositories().get(0).getId();
		// The additions pass runs first so that the playlist maintainer finds both songs already
		// stored when it resolves mix.m3u.
		additionsPass();
		pass("PlaylistMaintainerThread", () -> LibraryManager.getInstance().startPlaylistMaintainerThread());
	}

	@AfterClass
	public static void tearDown() {
		// Updates are paused before the search engine and the database are closed.
		LibraryManager.getInstance().pauseUpdates();
		SearchManager.getInstance().closeSearchEngine();
		DatabaseManager.stopDatabase();
	}

	@Test
	public void scanAddsEveryFileWithItsMetadata() {
		MusicTrack mp3 = AudioService.getSong(item("music/song.mp3").getId());
		assertEquals("Blue Moon Song", mp3.getTitle());
		assertEquals("Ann Artist", PersonService.getListOfPersonsForMediaItem(mp3.getId(), Person.RoleType.ARTIST).get(0).getName());
		assertEquals("First Album", AudioService.getMusicAlbum(mp3.getAlbumId()).getTitle());
		assertEquals("Jazz", GenreService.getGenre(mp3.getGenreId()).getName());
		// The year comes from the date=2004 tag that song writes, and the stored date formats to
		// the same year.
		assertEquals(Integer.valueOf(2004), mp3.getReleaseYear());
		assertEquals("2004", new SimpleDateFormat("yyyy").format(mp3.getDate()));
		assertEquals(AudioContainer.MP3, mp3.getContainer());
		// Duration in whole seconds: the one-second tone gives 1.
		assertEquals(Integer.valueOf(1), mp3.getDuration());
		assertEquals(Long.valueOf(new File(media, "music/song.mp3").length()), mp3.getFileSize());

		MusicTrack flac = AudioService.getSong(item("music/flac/song.flac").getId());
		assertEquals("Green Field", flac.getTitle());
		assertEquals("Second Album", AudioService.getMusicAlbum(flac.getAlbumId()).getTitle());
		assertEquals("Rock", GenreService.getGenre(flac.getGenreId()).getName());
		assertEquals(AudioContainer.FLAC, flac.getContainer());
		// the picture embedded in the tags
		assertEquals(16, MediaService.getCoverImage(flac.getThumbnailId()).getWidth());

		Video clip = VideoService.getVideo(item("video/plain/clip.mp4").getId());
		// No video extractor supplies a title, so the file name without extension is used.
		assertEquals("clip", clip.getTitle());
		assertEquals(VideoContainer.MP4, clip.getContainer());
		assertEquals(VideoCodec.H264, clip.getVideoCodec());
		assertEquals(AudioCodec.AAC, clip.getAudioCodec());
		// Width, height and seconds match the testsrc arguments: 64, 48 and a duration of 1.
		assertEquals(Arrays.asList(64, 48, 1), Arrays.asList(clip.getWidth(), clip.getHeight(), clip.getDuration()));
		assertNotNull("thumbnail made by ffmpeg", MediaService.getCoverImage(clip.getThumbnailId()));

		Image photo = ImageService.getImage(item("photos/photo.jpg").getId());
		assertEquals(ImageContainer.JPEG, photo.getContainer());
		assertEquals(Arrays.asList(64, 48), Arrays.asList(photo.getWidth(), photo.getHeight()));
		assertEquals("2010-05-06 07:08:09", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(photo.getDate()));
		Image png = ImageService.getImage(item("photos/shot.png").getId());
		assertEquals(ImageContainer.PNG, png.getContainer());
		assertEquals(Arrays.asList(32, 24), Arrays.asList(png.getWidth(), png.getHeight()));
	}

	@Test
	public void changedFileIsReadAgainRemovedLeavesNewIsAdded() throws Exception {
		File changes = dir("changes");
		song(new File(changes, "one.mp3"), "One", "Ann Artist", "Changes", "Pop", null);
		song(new File(changes, "two.mp3"), "Two", "Ann Artist", "Changes", "Pop", null);
		additionsPass();
		// The id is kept now because after deletion the item can no longer be found by its path.
		Long twoId = item("changes/two.mp3").getId();

		File one = new File(changes, "one.mp3");
		song(one, "One Changed", "Ann Artist", "Changes", "Pop", null);
		// The modification time is set a minute ahead so the updates pass sees a change even when
		// the rewrite lands in the same second as the earlier scan.
		one.setLastModified(System.currentTimeMillis() + 60000);
		assertTrue(new File(changes, "two.mp3").delete());
		song(new File(changes, "three.mp3"), "Three", "Ann Artist", "Changes", "Pop", null);
		// The updates pass rereads one.mp3 and removes two.mp3; three.mp3 is new, so only the
		// following additions pass stores it.
		updatesPass();
		additionsPass();

		assertEquals("One Changed", item("changes/one.mp3").getTitle());
		assertNull(MediaService.readMediaItemById(twoId));
		assertEquals("Three", item("changes/three.mp3").getTitle());
	}

	@Test
	public void mp3WithAnUnclosedBracketInItsGenreIsAdded() throws Exception {
		// The genre keeps its opening parenthesis without a closing one and must be stored exactly
		// as written.
		song(new File(dir("genre"), "live.mp3"), "Live Song", "Ann Artist", "Live Album", "Rock (Live", null);
		additionsPass();
		MediaItem live = item("genre/live.mp3");
		assertNotNull("the file was not added", live);
		assertEquals("Rock (Live", GenreService.getGenre(AudioService.getSong(live.getId()).getGenreId()).getName());
	}

	@Test
	public void descriptiveExtractorsFillWhatTheyDescribeWhenSwitchedOn() throws Exception {
		// audio, cover image in folder on (the default): folder.jpg wins over the embedded picture
		assertEquals(40, MediaService.getCoverImage(item("music/song.mp3").getThumbnailId()).getWidth());

		// Each row holds the extractor type name, the clip folder under video, and the expected
		// title and genre.
		String[][] cases = { { "XBMC", "xbmc", "Nfo Movie", "Action" }, { "MYMOVIES", "mymovies", "MyMovies Film", "Drama" },
				{ "SWISSCENTER", "swiss", "Swiss Film", "Comedy" } };
		for (String[] c : cases) {
			// as MetadataServerResource saves a descriptive extractor for video
			MediaService.updateMetadataExtractorConfigs(
					Arrays.asList(ExtractorType.COVER_IMAGE_IN_FOLDER, ExtractorType.valueOf(c[0])), MediaFileType.VIDEO);
			// The factory is reconfigured from the saved settings before any item is read again.
			MetadataExtractorFactory.getInstance().configure();
			LibraryManager.getInstance().pauseUpdates();
			// Every video is marked dirty while updates are paused; after they resume, the updates
			// pass rereads them all with the extractor just configured.
			MediaService.markMediaItemsAsDirty(MediaFileType.VIDEO);
			LibraryManager.getInstance().resumeUpdates();
			updatesPass();

			Video video = VideoService.getVideo(item("video/" + c[1] + "/clip.mp4").getId());
			assertEquals(c[2], video.getTitle());
			assertEquals(c[3], GenreService.getGenre(video.getGenreId()).getName());
			// The content type comes from the description file, not from the clip.
			assertEquals(ContentType.MOVIE, video.getContentType());
		}
		// the clips without a SwissCenter file went back to their file name
		assertEquals("clip", item("video/xbmc/clip.mp4").getTitle());
	}

	@Test
	public void playlistIsStoredWithItsItemsResolved() {
		// Index 0 is mix.m3u from class setup, the first playlist stored; a playlist added by
		// another test comes after it.
		Playlist playlist = PlaylistService.getAllPlaylists().get(0);
		assertEquals("My Mix", playlist.getTitle());
		assertTrue(playlist.isAllItemsFound());
		assertEquals(EnumSet.of(MediaFileType.AUDIO), playlist.getFileTypes());
		List<String> titles = new ArrayList<String>();
		// Offset 0 and at most 10 tracks, across all access groups.
		for (MusicTrack track : AudioService.getListOfSongsForPlaylist(playlist.getId(), AccessGroup.ANY, 0, 10)) {
			titles.add(track.getTitle());
		}
		assertEquals(Arrays.asList("Green Field", "Blue Moon Song"), titles);
	}

	/** The threads started together, as MediaServer starts them: the playlist waits for the scan that stores its files. */
	@Test
	public void playlistSharedWithItsFilesIsLinkedAfterTheFirstScan() throws Exception {
		File together = dir("together");
		song(new File(together, "one.mp3"), "One Together", "Ann Artist", "Together", "Pop", null);
		write(new File(together, "together.m3u"), "one.mp3\n");
		// The additions thread is started but not joined, so the playlist pass runs while the scan
		// may still be storing one.mp3; joinThread then waits for the scan before the playlist is
		// read.
		LibraryManager.getInstance().startLibraryAdditionsCheckerThread();
		pass("PlaylistMaintainerThread", () -> LibraryManager.getInstance().startPlaylistMaintainerThread());
		joinThread("LibraryAdditionsCheckerThread");
		List<Playlist> playlists = PlaylistService.getAllPlaylists();
		// The newest playlist is the last in the list; having no #PLAYLIST line, it takes its file
		// name as title.
		Playlist playlist = playlists.get(playlists.size() - 1);
		assertEquals("together", playlist.getTitle());
		assertTrue(playlist.isAllItemsFound());
	}

	@Test
	public void searchFindsByTitleArtistAndAlbumAndForgetsRemovedItems() throws Exception {
		File file = new File(dir("search"), "zebra.mp3");
		song(file, "Zebra Crossing Café", "Zed Zappa", "Zoo Sounds", "Pop", null);
		additionsPass();
		// The query differs from the title in case and in the accent on the last letter and must
		// still match.
		assertEquals("Zebra Crossing Café", found("zebra CAFE", SearchCategory.MUSIC_TRACKS));
		// A partial word must match the album artist.
		assertEquals("Zed Zappa", found("zapp", SearchCategory.ALBUM_ARTISTS));
		assertEquals("Zoo Sounds", found("zoo", SearchCategory.ALBUMS));

		assertTrue(file.delete());
		// Deletion is handled by the updates pass, which must also drop the track, artist and
		// album from the search index.
		updatesPass();
		assertNull(found("zebra", SearchCategory.MUSIC_TRACKS));
		assertNull(found("zapp", SearchCategory.ALBUM_ARTISTS));
		assertNull(found("zoo", SearchCategory.ALBUMS));
	}

	@Test
	public void forcedMetadataUpdateAndLibraryRefreshReadAgain() throws Exception {
		// The copy is not yet in the library; only the refresh below stores it.
		Files.copy(new File(media, "video/plain/clip.mp4").toPath(), new File(dir("video/new"), "fresh.mp4").toPath());
		// The action runs as the console would trigger it; a null error code means it succeeded.
		action("forceVideoFilesMetadataUpdate");
		List<MediaItem> dirty = MediaService.getDirtyMediaItemsInRepository(repositoryId);
		// Every stored video is dirty and nothing else is; fresh.mp4 is not stored yet, so it is
		// not counted.
		assertEquals(MediaService.getMediaItemsInRepository(repositoryId, MediaFileType.VIDEO).size(), dirty.size());
		for (MediaItem item : dirty) {
			assertEquals(MediaFileType.VIDEO, item.getFileType());
		}

		// The refresh starts both checker threads, and both are joined before the results are
		// read.
		action("forceLibraryRefresh");
		joinThread("LibraryAdditionsCheckerThread");
		joinThread("LibraryUpdatesCheckerThread");
		assertEquals(0, MediaService.getDirtyMediaItemsInRepository(repositoryId).size());
		assertEquals("fresh", item("video/new/fresh.mp4").getTitle());
	}

	/** Merge order: later extractors win field by field; what they lack comes from earlier ones. */
	@Test
	public void mergeLetsLaterExtractorsWinAndKeepsTheRest() {
		VideoMetadata embedded = new VideoMetadata();
		embedded.setTitle("file name");
		embedded.setWidth(64);
		embedded.setContentType(ContentType.UNKNOWN);
		VideoMetadata nfo = new VideoMetadata();
		nfo.setTitle("Nfo Title");
		nfo.setGenre("Action");
		nfo.setContentType(ContentType.MOVIE);
		// Identifiers are keyed by source: IMDB from the first set and TVDB from the second are
		// both kept, giving a size of 2.
		embedded.getOnlineIdentifiers().put(OnlineDBIdentifier.IMDB, "tt1");
		nfo.getOnlineIdentifiers().put(OnlineDBIdentifier.TVDB, "77");

		VideoMetadata merged = (VideoMetadata) LibraryManager.getInstance()
				.mergeMetadata(new ArrayList<LocalItemMetadata>(Arrays.asList(embedded, nfo)), MediaFileType.VIDEO, true);
		assertEquals("Nfo Title", merged.getTitle());
		assertEquals("Action", merged.getGenre());
		assertEquals(Integer.valueOf(64), merged.getWidth());
		assertEquals(ContentType.MOVIE, merged.getContentType());
		assertEquals(2, merged.getOnlineIdentifiers().size());
		// an unreachable source marks the result dirty, to be read again later
		assertTrue(merged.isDirty());
		assertFalse(LibraryManager.getInstance().mergeMetadata(new ArrayList<LocalItemMetadata>(), MediaFileType.VIDEO, false).isDirty());
	}

	/**
	 * Searches audio at offset 0 for up to 10 results and returns the title of the first item in
	 * the first holder of the wanted category that has items, or null if there is none.
	 */
	private static String found(String term, SearchCategory category) throws Exception {
		for (SearchResultsHolder holder : SearchManager.getInstance().searcher().search(term, MediaFileType.AUDIO, 0, 10)) {
			if (holder.getCategory() == category) {
				for (SearchResult result : holder.getItems()) {
					return result.getTitle();
				}
			}
		}
		return null;
	}

	private static void action(String name) {
		ActionRepresentation action = new ActionRepresentation();
		action.setName(name);
		assertNull(new ActionsServerResource().execute(action).getErrorCode());
	}

	/**
	 * Items are stored under absolute paths, so the relative path is resolved against media first.
	 */
	private static MediaItem item(String path) {
		return MediaService.getMediaItem(new File(media, path).getAbsolutePath(), false);
	}

	private static void additionsPass() throws InterruptedException {
		pass("LibraryAdditionsCheckerThread", () -> LibraryManager.getInstance().startLibraryAdditionsCheckerThread());
	}

	private static void updatesPass() throws InterruptedException {
		pass("LibraryUpdatesCheckerThread", () -> LibraryManager.getInstance().startLibraryUpdatesCheckerThread());
	}

	/** Starts a checker thread; with automatic refresh off it makes one pass and ends. */
	private static void pass(String threadName, Runnable start) throws InterruptedException {
		// Starts the thread, then joins it by name.
		start.run();
		joinThread(threadName);
	}

	/**
	 * Scans all live threads for the name, waits up to two minutes on each match and fails if it
	 * is still running. A thread that has already ended is not found, so the call returns at once.
	 */
	private static void joinThread(String threadName) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(threadName)) {
				thread.join(120000);
				assertFalse(threadName + " did not finish its pass", thread.isAlive());
			}
		}
	}

	/** A one-second tagged tone; with a picture, it is attached as cover art. */
	private static void song(File file, String title, String artist, String album, String genre, File picture) throws Exception {
		// A one-second 440 Hz sine forms the audio.
		List<String> args = new ArrayList<String>(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=1"));
		if (picture != null) {
			// With a picture, audio is taken from input 0 and the picture from input 1, copied
			// unchanged and flagged as attached so it is stored as cover art.
			args.addAll(Arrays.asList("-i", picture.getPath(), "-map", "0:a", "-map", "1:v", "-c:v", "copy", "-disposition:v", "attached_pic"));
		}
		// date=2004 is the source of the release year asserted for the mp3.
		args.addAll(Arrays.asList("-metadata", "title=" + title, "-metadata", "artist=" + artist, "-metadata", "album=" + album,
				"-metadata", "genre=" + genre, "-metadata", "date=2004", file.getPath()));
		ffmpeg(args.toArray(new String[0]));
	}

	private static void ffmpeg(String... args) throws Exception {
		// -y overwrites an existing output, which the rewrite of one.mp3 in
		// changedFileIsReadAgainRemovedLeavesNewIsAdded relies on; -loglevel error keeps only
		// errors in the output.
		List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).inheritIO().start();
		// A nonzero exit code fails the calling test and names the full command.
		assertEquals("ffmpeg " + command, 0, process.waitFor());
	}

	private static File dir(String path) {
		File dir = new File(media, path);
		// The result of mkdirs is ignored, so calling dir again on an existing folder is harmless.
		dir.mkdirs();
		return dir;
	}

	private static void write(File file, String text) throws Exception {
		// Files.write replaces any existing content.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
