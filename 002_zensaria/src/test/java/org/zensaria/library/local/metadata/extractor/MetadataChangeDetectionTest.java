/*
 * Calls isMetadataUpdated on XBMCExtractor and EmbeddedMetadataExtractor for a one-byte clip whose
 * modification time is pinned to T. The stored MetadataDescriptor holds the extractor type, a
 * value, a time and the description file name as recorded when the item was read. An extractor
 * answers true when the file on disk differs in time or presence from that record.
 */
package org.zensaria.library.local.metadata.extractor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.local.metadata.extractor.embedded.EmbeddedMetadataExtractor;
import org.zensaria.library.metadata.MediaFileType;

/**
 * What makes LibraryUpdatesCheckerThread mark an item dirty: an extractor reports its source as
 * changed against the descriptor stored when the item was read.
 */
public class MetadataChangeDetectionTest {

	/**
	 * A fixed millisecond timestamp, pinned on both the clip and the description, so that
	 * comparisons do not depend on the clock.
	 */
	private static final long T = 1500000000000L;
	private static File folder;
	private static File clip;
	private static MediaItem item;

	@BeforeClass
	public static void setUp() throws Exception {
		folder = Files.createTempDirectory("change-test").toFile();
		System.setProperty("zensaria.home", folder.getPath());
		clip = new File(folder, "clip.mp4");
		Files.write(clip.toPath(), new byte[] { 1 });
		// The clip's modification time equals the stored descriptor time, so the embedded
		// extractor starts out unchanged.
		clip.setLastModified(T);
		item = new MediaItem("clip", "clip.mp4", clip.getPath(), 1L, 1L, 1L, new Date(T), MediaFileType.VIDEO);
	}

	@Test
	public void descriptionFileChangedRemovedOrAppeared() throws Exception {
		XBMCExtractor xbmc = new XBMCExtractor();
		File nfo = new File(folder, "clip.nfo");
		Files.write(nfo.toPath(), "<movie><title>Film</title></movie>".getBytes(StandardCharsets.UTF_8));
		nfo.setLastModified(T);
		// The descriptor records clip.nfo at time T, which is exactly what is on disk.
		MetadataDescriptor stored = new MetadataDescriptor(ExtractorType.XBMC, 1L, new Date(T), "clip.nfo");

		assertFalse(xbmc.isMetadataUpdated(clip, item, stored));
		// The file is now 5000 ms newer than the record, so it counts as changed.
		nfo.setLastModified(T + 5000);
		assertTrue("changed", xbmc.isMetadataUpdated(clip, item, stored));
		// a description found where there was none
		assertTrue("appeared", xbmc.isMetadataUpdated(clip, item, null));
		assertTrue(nfo.delete());
		assertTrue("removed", xbmc.isMetadataUpdated(clip, item, stored));
		// With no file and no descriptor, nothing has changed.
		assertFalse(xbmc.isMetadataUpdated(clip, item, null));
	}

	@Test
	public void mediaFileChanged() {
		EmbeddedMetadataExtractor embedded = new EmbeddedMetadataExtractor();
		MetadataDescriptor stored = new MetadataDescriptor(ExtractorType.EMBEDDED, 1L, new Date(T), null);
		assertFalse(embedded.isMetadataUpdated(clip, item, stored));
		// The recorded time is 1000 ms older than the clip's, so the clip counts as changed.
		assertTrue(embedded.isMetadataUpdated(clip, item, new MetadataDescriptor(ExtractorType.EMBEDDED, 1L, new Date(T - 1000), null)));
	}
}
