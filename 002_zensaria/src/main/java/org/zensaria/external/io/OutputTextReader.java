/*
 * Collects an external process's text output line by line on its own thread, decoding with the
 * platform default charset. Each nonempty line goes into a list guarded by linesLock and is then
 * passed to the ProcessExecutor's listeners. Other threads can take snapshots with getResults or
 * getLast5Lines while reading goes on.
 */
package org.zensaria.external.io;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.zensaria.external.ProcessExecutor;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutputTextReader extends OutputReader {

	private static final Logger log = LoggerFactory.getLogger(OutputTextReader.class);

	private List<String> lines;
	private Object linesLock;
	private ProcessExecutor executor;

	public OutputTextReader(ProcessExecutor executor, InputStream inputStream) {
		super(inputStream);
		this.lines = new ArrayList<String>();
		linesLock = new Object();
		this.executor = executor;
	}

	@Override
	protected void processOutput() {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset()));
			String line = null;
			while ((line = br.readLine()) != null) {
				// Blank lines are dropped, so listeners never see them and they don't count toward
				// the last five lines.
				if (line.length() > 0) {
					addLine(line);
					// The line is stored before listeners are told, so a listener calling
					// getResults already sees it.
					executor.notifyListenersOutputUpdated(line);
					log.trace(line);
				}
			}

		} catch (IOException e) {
			log.warn(String.format("Error reading output of an external command:" + e.getMessage()));
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	@Override
	public ByteArrayOutputStream getOutputStream() {
		return null;
	}

	@Override
	public List<String> getResults() {
		// Copies under the lock, so the caller can iterate the copy while the reader thread keeps
		// adding lines.
		List<String> clonedResults = new ArrayList<String>();
		synchronized (linesLock) {
			clonedResults.addAll(lines);
		}
		return clonedResults;
	}

	public String getLast5Lines() {
		List<String> all = getResults();
		if ((all == null) || (all.size() == 0)) {
			return null;
		}
		int start = Math.max(0, all.size() - 5);
		return CollectionUtils.listToCSV(all.subList(start, all.size()), StringUtils.LINE_SEPARATOR, true);
	}

	private void addLine(String line) {
		synchronized (linesLock) {
			lines.add(line);
		}
	}
}
