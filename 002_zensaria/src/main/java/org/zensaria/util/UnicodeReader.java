package org.zensaria.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

/**
 * Reader that honours a byte order mark. A UTF-8, UTF-16 or UTF-32 BOM at the start of the
 * stream is skipped and its charset used; without a BOM the default encoding is used.
 */
public class UnicodeReader extends Reader {

	private final InputStreamReader reader;

	/**
	 * Reads the first bytes of the stream to look for a BOM.
	 */
	public UnicodeReader(InputStream in, String defaultEncoding) throws IOException {
		BOMInputStream bomIn = BOMInputStream.builder().setInputStream(in)
				.setByteOrderMarks(ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_32BE, ByteOrderMark.UTF_32LE).get();
		String encoding = bomIn.getBOMCharsetName();
		reader = new InputStreamReader(bomIn, encoding != null ? encoding : defaultEncoding);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
