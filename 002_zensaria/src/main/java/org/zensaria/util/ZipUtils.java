package org.zensaria.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Both methods buffer the whole unpacked content in memory and do not close the given stream.
 */
public class ZipUtils {

	/**
	 * Read content of a single-file zip archive.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static InputStream unZipSingleFile(InputStream is) throws IOException {
		ZipInputStream zis = new ZipInputStream(is);
		// Only the first entry is read, and any further entries are ignored. An archive with no
		// entries is rejected.
		ZipEntry entry = zis.getNextEntry();
		if (entry == null)
			throw new IOException("Invalid zip file");

		byte[] unpackedFile = FileUtils.readFileBytes(zis);
		return new ByteArrayInputStream(unpackedFile);
	}

	/**
	 * Read content of a single-file gzip archive.
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static InputStream unGzipSingleFile(InputStream is) throws IOException {
		// The gzip header is read here, so non-gzip input fails before any content is read.
		GZIPInputStream zis = new GZIPInputStream(is);

		byte[] unpackedFile = FileUtils.readFileBytes(zis);
		return new ByteArrayInputStream(unpackedFile);
	}
}
