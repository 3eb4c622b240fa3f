package org.zensaria.delivery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.http.HttpVersion;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.config.Configuration;
import org.zensaria.db.DatabaseManager;
import org.zensaria.delivery.RangeHeaders.RangeDefinition;
import org.zensaria.delivery.RangeHeaders.RangeUnit;
import org.zensaria.delivery.ResourceDeliveryProcessor.HttpMethod;
import org.zensaria.delivery.resource.AudioDeliveryEngine;
import org.zensaria.delivery.resource.VideoDeliveryEngine;
import org.zensaria.delivery.resource.transcode.AbstractTranscodingDeliveryEngine;
import org.zensaria.delivery.resource.transcode.TranscodedMediaInputStream;
import org.zensaria.delivery.resource.transcode.TranscodingJobListener;
import org.zensaria.delivery.resource.transcode.TranscodingJobListener.ProgressData;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.Video;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.LibraryManager;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.local.service.RepositoryService;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.profile.ProfileManager;
import org.zensaria.renderer.RendererManager;
import org.zensaria.renderer.entities.Renderer;
import org.zensaria.update.DBSchemaUpdateExecutor;
import org.zensaria.upnp.protocol.http.transport.DLNAProtocolHandler;
import org.zensaria.upnp.protocol.http.transport.ResourceTransportProtocolHandler;
import org.zensaria.util.CaseInsensitiveMap;
import org.zensaria.util.ImageUtils;

import com.sun.net.httpserver.HttpServer;

/**
 * Media requests handed to ResourceDeliveryProcessor as ResourceTransportRequestHandler hands them
 * over (profile of the caller's IP, DLNA ranges, the profile's protocol handler), for a library
 * scanned by LibraryManager from files made here with ffmpeg. 127.0.0.1 has no stored renderer
 * (generic profile "1"), 127.0.0.4 is a stored Panasonic TV (profile "4": MP4/H.264 to MPEG-TS,
 * soft subtitles).
 */
public class ResourceDeliveryTest {

	private static final String GENERIC = "127.0.0.1";
	private static final String PANASONIC = "127.0.0.4";

	private static File home;
	private static File media;
	private static MediaItem song;
	private static MediaItem clip;
	private static MediaItem photo;
	private static ResourceRetrievalStrategyFactory strategies;

	@BeforeClass
	public static void setUpLibrary() throws Exception {
		home = Files.createTempDirectory("delivery-test").toFile();
		System.setProperty("zensaria.home", home.getPath());
		System.setProperty("dbURL", "jdbc:derby:" + home.getPath() + "/db;create=true");
		System.setProperty("zensaria.boundAddr", "127.0.0.1");
		media = new File(home, "media");
		media.mkdirs();
		// a song with its cover embedded, a 2 s H.264/AAC clip with an srt beside it, an 800x600 photo (JPEG_MED)
		ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=96x96", "-frames:v", "1", new File(home, "cover.jpg").getPath());
		ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=1", "-i", new File(home, "cover.jpg").getPath(), "-map", "0", "-map", "1",
				"-c:a", "libmp3lame", "-c:v", "copy", "-id3v2_version", "3", "-metadata", "title=Song", "-metadata:s:v", "comment=Cover (front)",
				new File(media, "song.mp3").getPath());
		ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=2", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-shortest",
				"-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", new File(media, "clip.mp4").getPath());
		Files.write(new File(media, "clip.srt").toPath(), "1\n00:00:00,000 --> 00:00:01,500\nHello\n\n".getBytes(StandardCharsets.UTF_8));
		ffmpeg("-f", "lavfi", "-i", "testsrc=size=800x600", "-frames:v", "1", new File(media, "photo.jpg").getPath());

		// as MediaServer starts: schema, profiles, leftovers of the transcoding engine
		DBSchemaUpdateExecutor.updateDBSchema();
		ProfileManager.loadProfiles();
		Configuration.setTranscodingFolder(new File(home, "transcode").getPath());
		VideoDeliveryEngine.cleanupTranscodingEngine();

		// a shared folder saved as the console saves it, one pass of the library scan
		// (nothing online: the default video extractor asks an online movie database)
		Configuration.setAutomaticLibraryRefresh(false);
		Configuration.setRetrieveArtFromOnlineSources(false);
		MediaService.updateMetadataExtractorConfigs(Collections.<ExtractorType> emptyList(), MediaFileType.VIDEO);
		Repository repository = new Repository(media, EnumSet.allOf(MediaFileType.class), true, true);
		repository.setAccessGroupIds(Collections.singletonList(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID));
		RepositoryService.saveRepositories(Collections.singletonList(repository));
		final Long repositoryId = RepositoryService.getAllRepositories().get(0).getId();
		LibraryManager.getInstance().startLibraryAdditionsCheckerThread();
		waitFor("library scan", () -> MediaService.getMediaItemsInRepository(repositoryId).size() == 3 && !LibraryManager.getInstance().isAdditionsInProcess());
		for (MediaItem item : MediaService.getMediaItemsInRepository(repositoryId)) {
			if (item.getFileName().endsWith("mp3")) {
				song = item;
			} else if (item.getFileName().endsWith("mp4")) {
				clip = item;
			} else {
				photo = item;
			}
		}
		strategies = new ResourceRetrievalStrategyFactory();
		// the Panasonic TV as RendererManager stores a renderer found on the network
		RendererManager.getInstance().createRenderer(new Renderer("uuid:viera", PANASONIC, "VIERA", "4", false, false, true, null));
	}

	@AfterClass
	public static void tearDown() {
		LibraryManager.getInstance().stopLibraryAdditionsCheckerThread();
		VideoDeliveryEngine.cleanupTranscodingEngine();
		DatabaseManager.stopDatabase();
	}

	/** MP3, MP4 and JPEG as they are: GET and HEAD with length and DLNA headers, a byte range (206), a range past the end (416). */
	@Test
	public void localFilesDeliveredAsTheyAre() throws Exception {
		Object[][] cases = { { song, "MP3", "audio/mpeg", "Streaming" }, { clip, "AVC_MP4_MP_SD_AAC_MULT5", "video/mp4", "Streaming" },
				{ photo, "JPEG_MED", "image/jpeg", "Interactive" } };
		for (Object[] c : cases) {
			MediaItem item = (MediaItem) c[0];
			byte[] file = Files.readAllBytes(new File(media, item.getFileName()).toPath());
			String uri = "/resource/" + item.getId() + "/MEDIA_ITEM/" + c[1] + "-0/ORIGINAL";

			HttpDeliveryContainer get = deliver(GENERIC, HttpMethod.GET, uri, "getcontentFeatures.dlna.org", "1");
			assertEquals(uri, c[2], get.getResponseHeaders().get("Content-Type"));
			assertEquals(uri, String.valueOf(file.length), get.getResponseHeaders().get("Content-Length"));
			assertEquals(uri, c[3], get.getResponseHeaders().get("transferMode.dlna.org"));
			String features = (String) get.getResponseHeaders().get("contentFeatures.dlna.org");
			assertTrue(uri + ": " + features, features.startsWith("DLNA.ORG_PN=" + c[1] + ";"));
			assertFalse(get.isPartialContent());
			assertArrayEquals(uri, file, read(get));

			HttpDeliveryContainer head = deliver(GENERIC, HttpMethod.HEAD, uri);
			assertNull(head.getContentStream());
			assertEquals(uri, String.valueOf(file.length), head.getResponseHeaders().get("Content-Length"));
			assertNull(head.getResponseHeaders().get("contentFeatures.dlna.org"));

			HttpDeliveryContainer range = deliver(GENERIC, HttpMethod.GET, uri, "Range", "bytes=100-199");
			assertTrue(range.isPartialContent());
			assertEquals("bytes 100-199/" + file.length, range.getResponseHeaders().get("Content-Range"));
			assertEquals("100", range.getResponseHeaders().get("Content-Length"));
			assertArrayEquals(Arrays.copyOfRange(file, 100, 200), read(range));

			assertCode(416, GENERIC, uri, "Range", "bytes=" + file.length + "-");
		}
	}

	/** Panasonic gets the MP4/H.264 clip as MPEG-TS made by ffmpeg, chunked without a length; the generic profile gets the MP4 itself. */
	@Test
	public void videoTranscodedForProfileThatAsksForIt() throws Exception {
		MediaFormatProfile version = offeredVersion(clip, PANASONIC);
		assertTrue(version.toString(), version.toString().startsWith("AVC_TS_"));
		String uri = "/resource/" + clip.getId() + "/MEDIA_ITEM/" + version + "-0/ORIGINAL";
		HttpDeliveryContainer get = deliver(PANASONIC, HttpMethod.GET, uri, "getcontentFeatures.dlna.org", "1");
		assertTrue(get.isTranscoded());
		assertNull(get.getResponseHeaders().get("Content-Length"));
		assertTrue(DLNAProtocolHandler.isChunked(get.getTransferMode(), get.getRequestHttpVersion(), get.isTranscoded()));
		assertTrue((String) get.getResponseHeaders().get("contentFeatures.dlna.org"),
				((String) get.getResponseHeaders().get("contentFeatures.dlna.org")).startsWith("DLNA.ORG_PN=" + version + ";"));
		byte[] ts = read(get);
		// (a 2 s clip is made within the strategy's first wait, so the finished file is sent here;
		// the stream that follows a file still being written is tried in transcodedFileStreamedWhileWritten)
		assertTrue(ts.length > 188 * 10);
		assertEquals(0, ts.length % 188);
		for (int i = 0; i < ts.length; i += 188) {
			assertEquals("sync byte of packet at " + i, 0x47, ts[i]);
		}
		// what ffmpeg made: the H.264 stream copied, the audio as AC-3
		File transcoded = new File(AbstractTranscodingDeliveryEngine.getTranscodingFolder(), "transcoding-temp-" + clip.getId() + "-4-ORIGINAL.stf");
		assertArrayEquals(Files.readAllBytes(transcoded.toPath()), ts);
		String probed = probe(transcoded);
		assertTrue(probed, probed.startsWith("h264,ac3,") && probed.endsWith(",mpegts"));

		assertEquals("AVC_MP4_MP_SD_AAC_MULT5", offeredVersion(clip, GENERIC).toString());
	}

	/** Stopping the engine deletes the transcoded files and drops the jobs; the next request runs ffmpeg anew. */
	@Test
	public void transcodedJobCleanedUpOnStop() throws Exception {
		String uri = "/resource/" + clip.getId() + "/MEDIA_ITEM/" + offeredVersion(clip, PANASONIC) + "-0/ORIGINAL";
		read(deliver(PANASONIC, HttpMethod.GET, uri));
		File folder = AbstractTranscodingDeliveryEngine.getTranscodingFolder();
		File subtitles = new File(folder, "left.srt");
		Files.write(subtitles.toPath(), new byte[] { 1 });
		assertEquals(2, folder.list().length);

		VideoDeliveryEngine.cleanupTranscodingEngine();
		assertEquals(0, folder.list().length);

		assertTrue(read(deliver(PANASONIC, HttpMethod.GET, uri)).length > 0);
		assertEquals(1, folder.list().length);
	}

	/** The 800x600 photo is offered and delivered as JPEG_SM resized into 640x480. */
	@Test
	public void imageResizedToSmallerDlnaSize() throws Exception {
		assertTrue(offeredVersions(photo, GENERIC).contains(MediaFormatProfile.JPEG_SM));
		HttpDeliveryContainer get = deliver(GENERIC, HttpMethod.GET, "/resource/" + photo.getId() + "/MEDIA_ITEM/JPEG_SM-0/ORIGINAL", "getcontentFeatures.dlna.org",
				"1");
		assertEquals("image/jpeg", get.getResponseHeaders().get("Content-Type"));
		byte[] jpeg = read(get);
		assertEquals(String.valueOf(jpeg.length), get.getResponseHeaders().get("Content-Length"));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertEquals(640, image.getWidth());
		assertEquals(480, image.getHeight());
	}

	/** The song's embedded cover, stored by the scan, is delivered from the database as JPEG_TN. */
	@Test
	public void coverImageDelivered() throws Exception {
		Long coverId = MediaService.readMediaItemById(song.getId()).getThumbnailId();
		assertNotNull(coverId);
		HttpDeliveryContainer get = deliver(GENERIC, HttpMethod.GET, "/resource/" + coverId + "/COVER_IMAGE", "getcontentFeatures.dlna.org", "1");
		byte[] jpeg = read(get);
		assertArrayEquals(MediaService.getCoverImage(coverId).getImageBytes(), jpeg);
		assertEquals("image/jpeg", get.getResponseHeaders().get("Content-Type"));
		assertTrue(((String) get.getResponseHeaders().get("contentFeatures.dlna.org")).startsWith("DLNA.ORG_PN=JPEG_TN;"));
		assertEquals(96, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
	}

	/** clip.srt beside clip.mp4 is delivered as the clip's subtitles to a profile with soft subtitles, not to the generic one. */
	@Test
	public void externalSrtDeliveredAsSubtitles() throws Exception {
		String uri = "/resource/" + clip.getId() + "/SUBTITLE.srt";
		HttpDeliveryContainer get = deliver(PANASONIC, HttpMethod.GET, uri);
		assertEquals("text/srt", get.getResponseHeaders().get("Content-Type"));
		assertArrayEquals(Files.readAllBytes(new File(media, "clip.srt").toPath()), read(get));
		assertCode(404, GENERIC, uri);
	}

	/** The stream of a transcoded file follows it while ffmpeg writes and ends when the job ends. */
	@Test
	public void transcodedFileStreamedWhileWritten() throws Exception {
		File file = new File(home, "growing.stf");
		Files.write(file.toPath(), new byte[100]);
		TranscodingJobListener job = new TranscodingJobListener(file.getName(), false);
		final TranscodedMediaInputStream stream = new TranscodedMediaInputStream(file, null);
		job.addStream(stream);
		// read as the engine hands it to the response entity
		FutureTask<byte[]> reader = new FutureTask<byte[]>(() -> read(new HttpDeliveryContainer(null, new BufferedInputStream(stream, 65536), false, null, null, true, -1L)));
		new Thread(reader).start();
		Thread.sleep(1500);
		assertFalse(reader.isDone());
		Files.write(file.toPath(), new byte[50], StandardOpenOption.APPEND);
		job.processEnded(true);
		assertEquals(150, reader.get(10, TimeUnit.SECONDS).length);
	}

	/**
	 * The first video/audio definition whose match accepts the item decides; when the default
	 * quality transcodes, the renderer is offered the transcoded version instead of the original.
	 */
	@Test
	public void transcodingDefinitionChosenByFirstMatch() throws Exception {
		Profile generic = ProfileManager.getProfileById("1");
		Profile panasonic = ProfileManager.getProfileById("4");
		Video video = VideoService.getVideo(clip.getId());
		assertEquals("[AVC_TS_MP_SD_AC3_ISO true]", versions(VideoDeliveryEngine.getInstance().getMediaInfoForProfile(video, panasonic)));
		video.setVideoCodec(VideoCodec.MPEG4); // Panasonic's second definition: MPEG-2 PS
		assertTrue(versions(VideoDeliveryEngine.getInstance().getMediaInfoForProfile(video, panasonic)).matches("\\[MPEG_PS_(PAL|NTSC) true\\]"));
		video.setContainer(VideoContainer.MATROSKA);
		assertTrue(versions(VideoDeliveryEngine.getInstance().getMediaInfoForProfile(video, generic)).matches("\\[MPEG_PS_(PAL|NTSC) true\\]"));

		MusicTrack track = AudioService.getSong(song.getId());
		assertEquals("[MP3 false]", versions(AudioDeliveryEngine.getInstance().getMediaInfoForProfile(track, generic)));
		track = new MusicTrack("Song", AudioContainer.FLAC, "song.flac", track.getFilePath(), track.getFileSize(), null, null, null);
		track.setId(song.getId());
		assertEquals("[MP3 true]", versions(AudioDeliveryEngine.getInstance().getMediaInfoForProfile(track, generic)));

		// a version the renderer is not offered is not delivered
		assertCode(404, PANASONIC, "/resource/" + clip.getId() + "/MEDIA_ITEM/AVC_MP4_MP_SD_AAC_MULT5-0/ORIGINAL");
	}

	/** Range and TimeSeekRange values as the request handlers parse them; a malformed one throws (the handler's 400). */
	@Test
	public void rangeHeadersParsed() {
		RangeHeaders r = RangeHeaders.parseHttpRange(RangeDefinition.DLNA, "bytes=100-199", "npt=00:01:30.5-120");
		assertEquals(Long.valueOf(100), r.getStartAsLong(RangeUnit.BYTES));
		assertEquals(Long.valueOf(199), r.getEndAsLong(RangeUnit.BYTES));
		assertEquals(Double.valueOf(90.5), r.getStart(RangeUnit.SECONDS));
		assertEquals(Double.valueOf(120), r.getEnd(RangeUnit.SECONDS));
		r = RangeHeaders.parseHttpRange(RangeDefinition.DLNA, "bytes=500-, 0-1", null);
		assertEquals(Long.valueOf(500), r.getStartAsLong(RangeUnit.BYTES));
		assertNull(r.getEnd(RangeUnit.BYTES));
		assertFalse(r.hasHeaders(RangeUnit.SECONDS));
		// the last 300 bytes: the protocol handler counts them from the end
		assertEquals(Long.valueOf(-300), RangeHeaders.parseHttpRange(RangeDefinition.DLNA, "bytes=-300", null).getStartAsLong(RangeUnit.BYTES));
		// the CDS REST API gives plain seconds
		assertEquals(Double.valueOf(42.5), RangeHeaders.parseHttpRange(RangeDefinition.CDS, null, "42.5").getStart(RangeUnit.SECONDS));
		assertNull(RangeHeaders.parseHttpRange(RangeDefinition.DLNA, null, ""));
		for (String[] bad : new String[][] { { "bytes=a-b", null }, { null, "npt=1:30-" } }) {
			try {
				RangeHeaders.parseHttpRange(RangeDefinition.DLNA, bad[0], bad[1]);
				fail(Arrays.toString(bad));
			} catch (NumberFormatException e) {
				// expected
			}
		}
	}

	/** A byte range ending past the file ends at its last byte; a time range to the full duration ends at the last byte of a known size. */
	@Test
	public void rangeEndingPastTheContentEndsAtItsLastByte() throws Exception {
		byte[] file = Files.readAllBytes(new File(media, song.getFileName()).toPath());
		HttpDeliveryContainer range = deliver(GENERIC, HttpMethod.GET, "/resource/" + song.getId() + "/MEDIA_ITEM/MP3-0/ORIGINAL", "Range",
				"bytes=100-" + (file.length + 1000));
		assertEquals("bytes 100-" + (file.length - 1) + "/" + file.length, range.getResponseHeaders().get("Content-Range"));
		assertEquals(String.valueOf(file.length - 100), range.getResponseHeaders().get("Content-Length"));
		assertArrayEquals(Arrays.copyOfRange(file, 100, file.length), read(range));

		// a transcoded version of 6000 bytes in 60 s: npt=10- gives bytes 1000-5999
		ResourceInfo info = new VideoMediaInfo(clip.getId(), MediaFormatProfile.MPEG_PS_PAL, 6000L, null, null, null, true, false, 60, "video/mpeg", null);
		RangeHeaders time = new DLNAProtocolHandler().handleTimeRange(RangeHeaders.parseHttpRange(RangeDefinition.DLNA, null, "npt=10-"), HttpVersion.HTTP_1_1, info);
		assertEquals(Long.valueOf(1000), time.getStartAsLong(RangeUnit.BYTES));
		assertEquals(Long.valueOf(5999), time.getEndAsLong(RangeUnit.BYTES));
	}

	/** A time seek past the last transcoding progress point adds the bytes at its bitrate to its size in kB. */
	@Test
	public void timeSeekPastLastProgressPointExtrapolated() {
		TreeMap<Double, ProgressData> progress = new TreeMap<Double, ProgressData>();
		progress.put(10.0, new ProgressData(1000L, 800f));
		// 1000 kB at 10 s, and 5 s more at 800 kbit/s: 500 kB
		assertEquals(Long.valueOf(1500 * 1024), new GETMethodProcessor().convertSecondsToBytes(15.0, progress));
	}

	/** A landscape picture turned by 180 degrees (EXIF orientation 3) keeps its size, and its left half goes to the right. */
	@Test
	public void imageRotatedBy180KeepsItsSize() throws Exception {
		BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 20, 30);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", jpeg);

		ImageDescriptor rotated = ImageUtils.rotateImage(jpeg.toByteArray(), 180);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(rotated.getImageData()));
		assertEquals("40x30", image.getWidth() + "x" + image.getHeight());
		assertEquals("40x30", rotated.getWidth() + "x" + rotated.getHeight());
		assertTrue(new Color(image.getRGB(35, 15)).getRed() > 200);
		assertTrue(new Color(image.getRGB(5, 15)).getRed() < 50);
	}

	/** Online content of unknown size, read in ranges of 10 bytes, ends where the server answers 416 past its end. */
	@Test
	public void onlineContentReadInRangesUpToItsEnd() throws Exception {
		byte[] content = "0123456789abcdefghij".getBytes(StandardCharsets.US_ASCII);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/media", exchange -> {
			Matcher range = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(exchange.getRequestHeaders().getFirst("Range"));
			range.matches();
			int start = Integer.parseInt(range.group(1)), end = Math.min(Integer.parseInt(range.group(2)), content.length - 1);
			byte[] body = start < content.length ? Arrays.copyOfRange(content, start, end + 1) : "Range Not Satisfiable".getBytes(StandardCharsets.US_ASCII);
			exchange.getResponseHeaders().add("Content-Range", start < content.length ? "bytes " + start + "-" + end + "/*" : "bytes */*");
			exchange.sendResponseHeaders(start < content.length ? 206 : 416, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try (InputStream in = new OnlineInputStream(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/media"), null, true, 10)) {
			assertEquals(new String(content, StandardCharsets.US_ASCII), new String(in.readAllBytes(), StandardCharsets.US_ASCII));
		} finally {
			server.stop(0);
		}
	}

	// ---- helpers

	private static String versions(List<? extends MediaFormatProfileResource> infos) {
		List<String> result = new ArrayList<String>();
		for (MediaFormatProfileResource info : infos) {
			result.add(info.getFormatProfile() + " " + info.isTranscoded());
		}
		return result.toString();
	}

	/** As ResourceTransportRequestHandler does for a request from that IP address */
	private static HttpDeliveryContainer deliver(String ip, HttpMethod method, String uri, String... headers) throws Exception {
		Profile profile = ProfileManager.getProfile(InetAddress.getByName(ip));
		Client client = new Client(ip, profile, HostInfo.defaultHostInfo());
		Map<String, String> requestHeaders = new CaseInsensitiveMap<String>();
		for (int i = 0; i < headers.length; i += 2) {
			requestHeaders.put(headers[i], headers[i + 1]);
		}
		RangeHeaders ranges = RangeHeaders.parseHttpRange(RangeDefinition.DLNA, requestHeaders.get("Range"), requestHeaders.get("TimeSeekRange.dlna.org"));
		ResourceTransportProtocolHandler handler = profile.getResourceTransportProtocolHandler() != null ? profile.getResourceTransportProtocolHandler()
				: new DLNAProtocolHandler();
		return new ResourceDeliveryProcessor(strategies).deliverContent(uri, method, HttpVersion.HTTP_1_1, requestHeaders, ranges, handler, client);
	}

	private static void assertCode(int code, String ip, String uri, String... headers) throws Exception {
		try {
			deliver(ip, HttpMethod.GET, uri, headers);
			fail(uri + " should give " + code);
		} catch (HttpResponseCodeException e) {
			assertEquals(uri, code, e.getHttpCode());
		}
	}

	/** Reads the entity as InputStreamEntity writes it: fileSize bytes, or to the end for -1 */
	private static byte[] read(HttpDeliveryContainer container) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = container.getContentStream()) {
			long left = container.getFileSize() < 0 ? Long.MAX_VALUE : container.getFileSize();
			byte[] buffer = new byte[4096];
			int n;
			while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
				out.write(buffer, 0, n);
				left -= n;
			}
		}
		return out.toByteArray();
	}

	/** The versions the content directory offers the renderer, in its order */
	private static List<MediaFormatProfile> offeredVersions(MediaItem item, String ip) throws Exception {
		List<MediaFormatProfile> result = new ArrayList<MediaFormatProfile>();
		for (ResourceInfo info : MediaResourceRetrievalStrategy.getMediaInfoForAvailableProfiles(item, ProfileManager.getProfile(InetAddress.getByName(ip)))) {
			result.add(((MediaFormatProfileResource) info).getFormatProfile());
		}
		return result;
	}

	private static MediaFormatProfile offeredVersion(MediaItem item, String ip) throws Exception {
		List<MediaFormatProfile> versions = offeredVersions(item, ip);
		assertEquals(versions.toString(), 1, versions.size());
		return versions.get(0);
	}

	/** format and codec names */
	private static String probe(File file) throws Exception {
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name:stream=codec_name", "-of", "default=nw=1:nk=1",
				file.getPath()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().replace('\n', ',');
		p.waitFor();
		return out;
	}

	private static void ffmpeg(String... args) throws Exception {
		String[] command = new String[args.length + 4];
		command[0] = "ffmpeg";
		command[1] = "-y";
		command[2] = "-loglevel";
		command[3] = "error";
		System.arraycopy(args, 0, command, 4, args.length);
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(home, "ffmpeg.log")).start();
		assertEquals("ffmpeg " + Arrays.toString(args), 0, p.waitFor());
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(200);
		}
	}
}
