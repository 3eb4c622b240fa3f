/*
 * Base for online item parsers that share one static plugin compiler thread. That thread gathers
 * URL extractor plugins, each tagged with a repository type. startPluginCompilerThread must run
 * before findSuitableExtractorPlugin or getListOfPlugins can return anything; before then, or
 * after stopPluginCompilerThread, they give null and an empty set. Each instance keeps its own
 * isAlive flag, which startParsing and stopParsing toggle. The class also inserts credentials into
 * item content and thumbnail URLs as user:password@host.
 */
package org.zensaria.library.online;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.online.feed.PluginCompilerThread;
import org.zensaria.library.online.metadata.OnlineItem;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Identifies any item parsers that extend this abstract class and performs common operations
 */
public abstract class AbstractOnlineItemParser {
	protected final Logger log = LoggerFactory.getLogger(getClass());
	protected boolean isAlive = true;

	/**
	 * Shared by all parser instances and written only under the class lock in the start and stop
	 * methods. Readers copy it to a local variable first, so a concurrent stop cannot null it
	 * partway through their work.
	 */
	private static PluginCompilerThread pluginCompiler;

	/**
	 * Start the plugin compiler thread that takes care of compiling and sorting all feed and web resource plugins
	 * 
	 * @param pluginsCompiled
	 *            {@link CountDownLatch} object that allows the client to wait for the completion of compilation
	 */
	public static synchronized void startPluginCompilerThread(CountDownLatch pluginsCompiled) {
		// The condition reduces to: a compiler exists and its worker is still running. In that
		// case the latch is released at once so that waiters do not block. A null or finished
		// compiler is replaced by a new low-priority daemon thread, which takes over the latch.
		if (pluginCompiler != null && (pluginCompiler == null || pluginCompiler.isWorkerRunning())) {
			pluginsCompiled.countDown();
			// it has been already started
		} else {
			pluginCompiler = new PluginCompilerThread(pluginsCompiled);
			pluginCompiler.setName("PluginCompilerThread");
			pluginCompiler.setDaemon(true);
			pluginCompiler.setPriority(Thread.MIN_PRIORITY);
			pluginCompiler.start();
		}
	}

	/**
	 * Stop the plugin compiler thread and free up resources
	 */
	public static synchronized void stopPluginCompilerThread() {
		// stopThread polls every 100 ms until the old thread has exited, and only then is the
		// field cleared. This runs under the class lock, so a concurrent start waits for it.
		stopThread(pluginCompiler);
		pluginCompiler = null;
	}

	public static Set<AbstractUrlExtractor> getListOfPlugins() {
		PluginCompilerThread compiler = pluginCompiler;
		if (compiler != null) {
			return compiler.getUrlExtractors().keySet();
		} else {
			return Collections.emptySet();
		}
	}

	public void stopParsing() {
		this.isAlive = false;
	}

	public void startParsing() {
		this.isAlive = true;
	}

	protected AbstractUrlExtractor findSuitableExtractorPlugin(URL feedUrl, OnlineRepository.OnlineRepositoryType type) {
		PluginCompilerThread compiler = pluginCompiler;
		if (compiler != null && compiler.getUrlExtractors() != null) {
			// The first match wins: the entry's repository type must equal type, and the plugin
			// must accept the URL. Candidates are tried in the compiler map's iteration order.
			for (Map.Entry<AbstractUrlExtractor, OnlineRepository.OnlineRepositoryType> urlExtractorEntry : compiler.getUrlExtractors().entrySet()) {
				AbstractUrlExtractor urlExtractor = urlExtractorEntry.getKey();
				try {
					if (urlExtractorEntry.getValue() == type && urlExtractor.extractorMatches(feedUrl)) {
						log.debug(String.format("Found matching url extractor (%s) for resource %s", urlExtractor.getExtractorName(), feedUrl));
						return urlExtractor;
					}
				} catch (Exception e) {
					// A plugin that throws is logged and skipped, so one failing plugin does not
					// end the search. If no plugin matches, the method returns null.
					log.debug(String.format("Unexpected error during url extractor plugin matching (%s): %s", urlExtractor.getExtractorName(), e.getMessage()));
				}
			}
		}

		return null;
	}

	/**
	 * credentials is read as {user, password}. A null array leaves the item unchanged.
	 */
	protected void alterUrlsWithCredentials(String[] credentials, OnlineItem onlineItem) {
		if (credentials != null) {
			// alter the content url
			String contentUrl = onlineItem.getContentUrl();
			onlineItem.setContentUrl(getCredentialAlteredUrl(contentUrl, credentials));

			// alter the thumbnail url
			if (onlineItem.getThumbnail() != null && onlineItem.getThumbnail().getImageUrl() != null) {
				URL thumbnailUrl = onlineItem.getThumbnail().getImageUrl();
				onlineItem.getThumbnail().setImageUrl(getCredentialAlteredUrl(thumbnailUrl, credentials));
			}
		}
	}

	private String getCredentialAlteredUrl(String urlString, String[] credentials) {
		try {
			if (urlString != null && HttpUtils.getCredentialsFormUrl(urlString) == null) {
				URL url = new URL(urlString);
				try {
					return new URL(String.format("%s://%s:%s@%s%s%s", url.getProtocol(), HttpUtils.urlEncode(credentials[0]), HttpUtils.urlEncode(credentials[1]),
							url.getHost(), url.getPort() != -1 ? ":" + url.getPort() : "", url.getFile())).toString();
				} catch (MalformedURLException e) {
					log.warn("Cannot construct secure content URL: " + e.getMessage());
				}
			}
		} catch (MalformedURLException e) {
			// the url cannot be parsed, leave it unchanged
		}

		return urlString;
	}

	private URL getCredentialAlteredUrl(URL url, String[] credentials) {
		if (url != null) {
			try {
				// Delegates to the string overload, which returns its input when it cannot
				// rewrite. The URL is therefore rebuilt unchanged in that case.
				return new URL(getCredentialAlteredUrl(url.toString(), credentials));
			} catch (MalformedURLException e) {
				log.warn("Cannot construct secure content URL: " + e.getMessage());
			}
		}
		return url;
	}

	private static void stopThread(PluginCompilerThread thread) {
		if (thread != null) {
			thread.stopWorker();
			while (thread.isAlive()) {
				ThreadUtils.currentThreadSleep(100L);
			}
		}
	}
}
