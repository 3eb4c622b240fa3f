package org.zensaria.external;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zensaria.external.io.OutputBytesReader;
import org.zensaria.external.io.OutputReader;
import org.zensaria.external.io.OutputTextReader;
import org.zensaria.external.io.PipedOutputBytesReader;
import org.zensaria.util.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs an external process in its own thread. In text mode stdout and stderr are merged and kept as
 * lines; otherwise stdout is kept as bytes (or written to a pipe) and stderr is read as lines, which
 * go to the listeners.
 */
public class ProcessExecutor extends Thread {
	private static final Logger log = LoggerFactory.getLogger(ProcessExecutor.class);

	/**
	 * How long a piped executor waits for the reading side to connect before it gives up.
	 */
	private static final long PIPE_CONNECTION_TIMEOUT_MILLIS = 30000;

	private final ProcessExecutorParameter[] args;
	private final boolean checkExitValue;
	private final Long timeoutMillis;
	private final boolean pipedOutput;
	private final boolean textOutput;

	private final Map<String, String> environment = new HashMap<String, String>();
	private final List<ProcessListener> listeners = new CopyOnWriteArrayList<ProcessListener>();
	private final AtomicBoolean ended = new AtomicBoolean(false);
	private volatile boolean stopped = false;
	private volatile boolean success = false;

	private Process process;
	private OutputReader outputReader;
	private OutputReader errorReader;

	public ProcessExecutor(ProcessExecutorParameter[] args, boolean checkExitValue, Long timeoutMillis) {
		this(args, checkExitValue, timeoutMillis, false, false);
	}

	public ProcessExecutor(ProcessExecutorParameter[] args, boolean checkExitValue, Long timeoutMillis, boolean pipedOutput, boolean textOutput) {
		this.args = args;
		this.checkExitValue = checkExitValue;
		this.timeoutMillis = timeoutMillis;
		this.pipedOutput = pipedOutput;
		this.textOutput = textOutput;
	}

	/**
	 * Must be called before start.
	 */
	public void setEnvironmentVariable(String name, String value) {
		environment.put(name, value);
	}

	public void addListener(ProcessListener listener) {
		listener.setExecutor(this);
		listeners.add(listener);
	}

	public void notifyListenersOutputUpdated(String line) {
		for (ProcessListener listener : listeners) {
			listener.outputUpdated(line);
		}
	}

	/**
	 * The process is launched here, in the calling thread, so the output stream exists when this
	 * method returns.
	 */
	@Override
	public synchronized void start() {
		List<String> command = buildCommand();
		log.debug(String.format("Executing: %s", command));
		try {
			ProcessBuilder pb = new ProcessBuilder(command);
			pb.environment().putAll(environment);
			pb.redirectErrorStream(textOutput);
			process = pb.start();
			// nothing is ever written to the process
			process.getOutputStream().close();
			if (textOutput) {
				outputReader = new OutputTextReader(this, process.getInputStream());
			} else {
				outputReader = pipedOutput ? new PipedOutputBytesReader(process.getInputStream()) : new OutputBytesReader(process.getInputStream());
				errorReader = new OutputTextReader(this, process.getErrorStream());
			}
		} catch (IOException e) {
			log.warn(String.format("Cannot execute external process %s: %s", command.get(0), e.getMessage()));
			process = null;
		}
		super.start();
	}

	@Override
	public void run() {
		if (process == null) {
			notifyProcessEnded(false);
			return;
		}
		if (errorReader != null) {
			errorReader.start();
		}
		if (!pipedOutput || waitForPipeConnection()) {
			outputReader.start();
		} else {
			log.warn("Output pipe of the external process was not connected, stopping the process");
			stopped = true;
			process.destroy();
		}
		boolean completed = false;
		try {
			if (timeoutMillis != null) {
				completed = process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS);
				if (!completed) {
					log.debug(String.format("External process timed out after %s ms, killing it", timeoutMillis));
					stopped = true;
					process.destroy();
				}
			} else {
				process.waitFor();
				completed = true;
			}
			joinReaders();
			if (pipedOutput) {
				// the reading side sees the end of the stream instead of a dead writer
				outputReader.getOutputStream().close();
			}
		} catch (IOException e) {
			log.debug(String.format("Cannot close output pipe of the external process: %s", e.getMessage()));
		} catch (InterruptedException e) {
			stopped = true;
			process.destroy();
		}
		success = completed && !stopped && (!checkExitValue || exitValue() == 0);
		notifyProcessEnded(success);
	}

	/**
	 * Kills the process if it still runs. Listeners are told once that the process ended.
	 */
	public void stopProcess(boolean success) {
		stopped = true;
		if (process != null) {
			process.destroy();
		}
		notifyProcessEnded(success);
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Lines of the merged output in text mode, otherwise the lines written to stderr.
	 */
	public List<String> getResults() {
		if (textOutput) {
			return outputReader != null ? outputReader.getResults() : new ArrayList<String>();
		}
		return errorReader != null ? errorReader.getResults() : new ArrayList<String>();
	}

	/**
	 * A ByteArrayOutputStream, or a PipedOutputStream in piped mode; null in text mode.
	 */
	public OutputStream getOutputStream() {
		return outputReader != null ? outputReader.getOutputStream() : null;
	}

	private void notifyProcessEnded(boolean successful) {
		if (ended.compareAndSet(false, true)) {
			for (ProcessListener listener : listeners) {
				listener.processEnded(successful);
			}
		}
	}

	private List<String> buildCommand() {
		List<String> command = new ArrayList<String>();
		for (ProcessExecutorParameter arg : args) {
			if (arg.isQuoted() && Platform.isWindows()) {
				command.add("\"" + arg.getValue() + "\"");
			} else {
				command.add(arg.getValue());
			}
		}
		return command;
	}

	/**
	 * Bytes written to a pipe nobody reads yet would be lost, so the reader starts only once the
	 * reading side is connected. An empty write fails exactly while the pipe is unconnected.
	 */
	private boolean waitForPipeConnection() {
		PipedOutputStream pipe = (PipedOutputStream) outputReader.getOutputStream();
		long deadline = System.currentTimeMillis() + PIPE_CONNECTION_TIMEOUT_MILLIS;
		while (!stopped && System.currentTimeMillis() < deadline) {
			try {
				pipe.write(new byte[0], 0, 0);
				return true;
			} catch (IOException e) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException ie) {
					return false;
				}
			}
		}
		return false;
	}

	private void joinReaders() throws InterruptedException {
		if (outputReader.isAlive()) {
			outputReader.join();
		}
		if (errorReader != null && errorReader.isAlive()) {
			errorReader.join();
		}
	}

	private int exitValue() {
		try {
			return process.exitValue();
		} catch (IllegalThreadStateException e) {
			return -1;
		}
	}
}
