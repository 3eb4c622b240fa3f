/*
 * Finds .groovy files in a plugins folder on a background thread, compiles new or changed ones
 * with one Groovy class loader, and keeps each resulting extractor in a concurrent map tagged as
 * feed or web-resource type. run creates the folder if it is missing, then loops over
 * searchForPlugins, sleeping ten seconds between passes unless the plugins.check property turns
 * periodic checks off. Each finished pass counts down the latch given to the constructor.
 * stopWorker clears the running flag and interrupts a sleeping loop, and readers get an
 * unmodifiable view of the map.
 */
package org.zensaria.library.online.feed;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.codehaus.groovy.control.CompilationFailedException;
import org.zensaria.ApplicationSettings;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.online.AbstractUrlExtractor;
import org.zensaria.library.online.FeedItemUrlExtractor;
import org.zensaria.library.online.OnlineLibraryManager;
import org.zensaria.library.online.WebResourceUrlExtractor;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A thread responsible for looking for plugin files, compiling them and storing in a cache. It runs periodically based on constant
 * <code>PLUGIN_COMPILER_CHECK_INTERVAL</code> unless disabled using VM argument plugins.check=false
 * 
 */
public class PluginCompilerThread extends Thread {

    private static final Logger log = LoggerFactory.getLogger(PluginCompilerThread.class);

    /**
     * In seconds; multiplied by 1000 for Thread.sleep.
     */
    private static final int PLUGIN_COMPILER_CHECK_INTERVAL = 10;
    private File pluginsFolder;
    protected final Map<AbstractUrlExtractor, OnlineRepository.OnlineRepositoryType> urlExtractors = new ConcurrentHashMap<>();
    /**
     * Last-modified date of each file that compiled into a supported extractor. Files that failed
     * or were unsupported are never recorded, so they are tried again on every pass.
     */
    private Map<File, Date> seenFilesCache = new HashMap<>();
    private GroovyClassLoader gcl = new GroovyClassLoader();
    /**
     * Volatile because stopWorker may clear it from another thread, and the loop in run must see
     * the change.
     */
    private volatile boolean workerRunning;
    private volatile boolean isSleeping = false;
    /**
     * Read once, at construction; changing the property later has no effect on this thread.
     */
    private boolean checkPeriodically = checkForPluginsPeriodically();
    private final CountDownLatch pluginsCompiled;

    public PluginCompilerThread(CountDownLatch pluginsCompiled) {
        this.pluginsFolder = getPluginsDirectoryPath();
        this.pluginsCompiled = pluginsCompiled;
    }

    @Override
    public void run() {
        // A missing folder is created, so plugins dropped into it later are found.
        if ((pluginsFolder != null) && (!pluginsFolder.exists())) {
            pluginsFolder.mkdirs();
        }
        // Without a folder no plugin is compiled; the latch is still counted down so the feed
        // updater does not wait for ever.
        if ((pluginsFolder == null) || (!this.pluginsFolder.isDirectory())) {
            log.warn(String.format("Plugins folder '%s' does not exist. No plugins will be compiled.", pluginsFolder));
            pluginsCompiled.countDown();
        } else {
            log.info("Started looking for plugins");
            this.workerRunning = true;
            while (workerRunning) {
                searchForPlugins();

                // With periodic checks off, the loop runs exactly once: one pass, one latch
                // countdown, then exit without sleeping.
                if (!checkPeriodically) {
                    this.workerRunning = false;
                }

                try {
                    if (this.workerRunning) {
                        isSleeping = true;
                        // Checked again after isSleeping is set: if stopWorker cleared the flag
                        // between the outer check and here, it saw isSleeping false and did not
                        // interrupt, so sleeping now would delay shutdown by a full interval.
                        if (workerRunning) {
                            Thread.sleep(PLUGIN_COMPILER_CHECK_INTERVAL * 1000);
                        }
                        isSleeping = false;
                    }
                } catch (InterruptedException e) {
                    // An interrupt from stopWorker lands here; workerRunning is already false, so
                    // the loop ends after this pass's countdown.
                    isSleeping = false;
                }

                // signalize we finished another plugin check
                pluginsCompiled.countDown();
            }
            log.info("Finished looking for plugins");
        }
    }

    public void stopWorker() {
        this.workerRunning = false;
        // Interrupts only while sleeping, so only the wait is broken off and a pass in progress
        // runs to its end.
        if (isSleeping) {
            interrupt();
        }
    }

    public boolean isWorkerRunning() {
        return workerRunning;
    }

    private boolean checkForPluginsPeriodically() {
        // A missing or empty property means true; otherwise parseBoolean applies, so any value
        // except "true" (ignoring case), such as "yes", turns periodic checks off.
        if (ObjectValidator.isEmpty(System.getProperty("plugins.check"))) {
            return true;
        } else {
            return Boolean.parseBoolean(System.getProperty("plugins.check"));
        }
    }

    private File getPluginsDirectoryPath() {
        String pluginFolderName = ApplicationSettings.getStringProperty("plugins_directory");
        // plugins.location replaces the zensaria.home parent. The configured folder name is
        // appended in both cases.
        File pluginFolder = new File(System.getProperty("zensaria.home"), pluginFolderName);
        // For example, plugins.location=/opt/p with a configured name of "plugins" gives
        // /opt/p/plugins.
        if (!ObjectValidator.isEmpty(System.getProperty("plugins.location"))) {
            // override default plugins folder if specified in VM argument
            pluginFolder = new File(System.getProperty("plugins.location"), pluginFolderName);
        }
        log.info(String.format("Looking for plugins at %s", pluginFolder.getPath()));

        return pluginFolder;
    }

    private void searchForPlugins() {
        File[] foundPlugins = pluginsFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".groovy")) {
                    return true;
                }
                return false;
            }

        });

        // the folder may have become unreadable or been removed since startup
        if (foundPlugins == null) {
            return;
        }

        for (File pluginFile : foundPlugins) {
            // Recompiles when the file is new or its date is strictly later than the recorded one;
            // a file recorded at time T and edited at T+5s is compiled again, while an unchanged
            // date is skipped.
            if (!seenFilesCache.containsKey(pluginFile) || (FileUtils.getLastModifiedDate(pluginFile).after(seenFilesCache.get(pluginFile)))) {
                compilePluginFile(pluginFile);
            }
        }
    }

    /**
     * Compiles the plugin file and adds it to the internal extractor map (either Feed or Web Resource)
     */
    @SuppressWarnings("unchecked")
    protected void compilePluginFile(File pluginFile) {
        try {
            log.debug(String.format("Starting plugin %s compilation", pluginFile.getName()));
            // The second argument false tells the Groovy loader not to cache the source, so an
            // edited file is parsed afresh instead of reusing the class compiled earlier.
            Class<?> pluginClass = gcl.parseClass(new GroovyCodeSource(pluginFile), false);

            if (AbstractUrlExtractor.class.isAssignableFrom(pluginClass)) {
                boolean feedPlugin = true;
                // Needs a public no-argument constructor; if instantiation fails, the general
                // catch at the end logs it.
                AbstractUrlExtractor pluginInstance = ((Class<AbstractUrlExtractor>) pluginClass).newInstance();

                if (FeedItemUrlExtractor.class.isAssignableFrom(pluginClass)) {
                    storePluginInCache(pluginInstance, OnlineRepository.OnlineRepositoryType.FEED);
                } else if (WebResourceUrlExtractor.class.isAssignableFrom(pluginClass)) {
                    storePluginInCache(pluginInstance, OnlineRepository.OnlineRepositoryType.WEB_RESOURCE);
                    feedPlugin = false;
                } else {
                    // Such a class is neither stored nor recorded in seenFilesCache, so it is
                    // compiled again on each pass.
                    log.warn("Unsupported plugin class");
                    return;
                }

                // Recorded only after the extractor is stored, so a failure before this point
                // leaves the file to be retried.
                this.seenFilesCache.put(pluginFile, FileUtils.getLastModifiedDate(pluginFile));

                // flush the cache for the plugin
                OnlineLibraryManager.getInstance().removeFeedFromCache(pluginInstance);

                log.info(String.format("Added %s plugin %s (%s), version: %d", feedPlugin ? "Feed" : "Web Resouce", pluginInstance.getExtractorName(),
                        pluginFile.getName(), pluginInstance.getVersion()));
            } else {
                log.warn(String.format("Groovy class %s (%s) doesn't extend %s, it will not be used", pluginClass.getName(), pluginFile.getName(),
                        FeedItemUrlExtractor.class.getName()));
            }
        } catch (CompilationFailedException e) {
            log.warn(String.format("Plugin %s failed to compile: %s", pluginFile.getName(), e.getMessage()));
        } catch (IOException e) {
            log.warn(String.format("Plugin %s failed to load: %s", pluginFile.getName(), e.getMessage()));
        } catch (Exception e) {
            // The general catch also logs the stack trace, unlike the compile and load cases.
            log.warn(String.format("Unexpected error during adding plugin %s: %s", pluginFile.getName(), e.getMessage()), e);
        }
    }

    private synchronized void storePluginInCache(AbstractUrlExtractor plugin, OnlineRepository.OnlineRepositoryType type) {
        // Removed first because ConcurrentHashMap.put on an equal key keeps the old key object and
        // replaces only the value; this way the newly compiled instance becomes the stored key.
        if (urlExtractors.containsKey(plugin)) {
            urlExtractors.remove(plugin);
        }
        urlExtractors.put(plugin, type);
    }

    public Map<AbstractUrlExtractor, OnlineRepository.OnlineRepositoryType> getUrlExtractors() {
        // A read-only view of the live map, so callers see plugins added later.
        return Collections.unmodifiableMap(this.urlExtractors);
    }

}
