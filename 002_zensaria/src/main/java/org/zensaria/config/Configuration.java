/*
 * Every public getter and setter sends one setting key through one of two private paths, getValue
 * and setValue, with small helpers that turn the stored strings into booleans, integers, longs,
 * enum constants or lists. getValue looks the key up in the lazily loaded storedValues map and
 * falls back to defaultValues. setValue writes to the database storage first, and then updates
 * that map only if it has already been loaded. Both paths are synchronized on the class, so the
 * lazy load in getStoredValues runs under the same lock as every read and write.
 */
package org.zensaria.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.SystemProperties;
import org.zensaria.library.online.PreferredQuality;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-wide settings. Defaults come from the classpath file /configuration.properties; values
 * changed through the setters are written at once to the database (config table) and override the
 * defaults, also after a restart. A stored value that is null or empty falls back to the default.
 * <p>
 * The stored values are read on first use, not when the class loads, because the REST server
 * starts before the schema exists. A failed read is not kept: that call gets the defaults and the
 * next call reads again.
 */
public final class Configuration {

	private static final Logger log = LoggerFactory.getLogger(Configuration.class);

	/**
	 * Each key names the same setting in the defaults file and in the config table, because
	 * getValue and setValue pass it unchanged to both; renaming a key leaves values already stored
	 * under the old name unread.
	 */
	private static final String AUTOMATIC_LIBRARY_REFRESH = "automatic_library_refresh";
	private static final String AUTOMATIC_LIBRARY_REFRESH_INTERVAL = "automatic_library_refresh_interval";
	private static final String SEARCH_HIDDEN_FILES = "search_hidden_files";
	private static final String SEARCH_UPDATED_FILES = "search_updated_files";
	private static final String MAX_NUMBER_OF_ITEMS_FOR_ONLINE_FEEDS = "max_number_of_items_for_online_feeds";
	private static final String ONLINE_FEED_EXPIRY_INTERVAL = "online_feed_expiry_interval";
	private static final String ONLINE_FEED_PREFERRED_QUALITY = "online_feed_preferred_quality";
	private static final String NUMBER_OF_FILES_FOR_DYNAMIC_CATEGORIES = "number_of_files_for_dynamic_categories";
	private static final String BROWSE_FILTER_OUT_SERIES = "browse_filter_out_series";
	private static final String BROWSE_MENU_PREFERRED_LANGUAGE = "browse_menu_preferred_language";
	private static final String BROWSE_MENU_SHOW_NAME_OF_PARENT_CATEGORY = "browse_menu_show_name_of_parent_category";
	private static final String BROWSE_MENU_ITEM_OPTIONS = "browse_menu_item_options";
	private static final String CONSOLE_PREFERRED_LANGUAGE = "console_preferred_language";
	private static final String CONSOLE_SECURITY_PIN = "console_security_pin";
	private static final String CONSOLE_CHECK_FOR_UPDATES = "console_check_for_updates";
	private static final String CUSTOMER_LICENSE = "customer_license";
	private static final String DATABASE_UPDATE_ID = "database_update_id";
	private static final String METADATA_PREFERRED_LANGUAGE = "metadata_preferred_language";
	private static final String METADATA_USE_ORIGINAL_TITLE = "metadata_use_original_title";
	private static final String RETRIEVE_ART_FROM_ONLINE_SOURCES = "retrieve_art_from_online_sources";
	private static final String GENERATE_LOCAL_THUMBNAIL_FOR_VIDEOS = "generate_local_thumbnail_for_videos";
	private static final String GENERATE_LOCAL_THUMBNAIL_FOR_IMAGES = "generate_local_thumbnail_for_images";
	private static final String TRANSCODING_ENABLED = "transcoding_enabled";
	private static final String TRANSCODING_FOLDER = "transcoding_folder";
	private static final String TRANSCODING_THREADS = "transcoding_threads";
	private static final String TRANSCODING_DOWNMIX_TO_STEREO = "transcoding_downmix_to_stereo";
	private static final String TRANSCODING_BEST_QUALITY = "transcoding_best_quality";
	private static final String SUBTITLES_ENABLED = "subtitles_enabled";
	private static final String EMBEDDED_SUBTITLES_EXTRACTED = "embedded_subtitles_extracted";
	private static final String HARD_SUBS_ENABLED = "hard_subs_enabled";
	private static final String HARD_SUBS_FORCED = "hard_subs_forced";
	private static final String SUBS_CHARACTER_ENCODING = "subs_character_encoding";
	private static final String SUBTITLES_PREFERRED_LANGUAGES = "subtitles_preferred_languages";
	private static final String WEB_PASSWORD = "web_password";
	private static final String REMOTE_EXTERNAL_ADDRESS = "remote_external_address";
	private static final String REMOTE_PREFERRED_DELIVERY_QUALITY = "remote_preferred_delivery_quality";
	private static final String REMOTE_PORT_FORWARDING_ENABLED = "remote_port_forwarding_enabled";
	private static final String RENDERER_ENABLED_BY_DEFAULT = "renderer_enabled_by_default";
	private static final String RENDERER_DEFAULT_ACCESS_GROUP_ID = "renderer_default_access_group_id";
	private static final String BOUND_NIC_NAME = "bound_nic_name";

	/**
	 * Stored by setTranscodingThreads in place of null, so getTranscodingThreads returns either
	 * this word or a decimal thread count.
	 */
	private static final String TRANSCODING_THREADS_AUTO = "auto";

	/**
	 * Loaded once, when the class is initialised; a key missing from the file makes getValue
	 * return null unless a non-empty value is stored.
	 */
	private static final Map<String, String> defaultValues = new PropertiesFileConfigStorage().readAllConfigurationValues();
	/**
	 * Created when the class loads but queried only on the first getValue, through
	 * getStoredValues.
	 */
	private static final ConfigStorage storage = new DatabaseConfigStorage();
	/**
	 * Stored values, null until they have been read successfully.
	 */
	private static Map<String, String> storedValues;

	/**
	 * Not instantiable; all access goes through the static methods.
	 */
	private Configuration() {
	}

	// library

	public static boolean isAutomaticLibraryRefresh() {
		return getBooleanValue(AUTOMATIC_LIBRARY_REFRESH);
	}

	public static void setAutomaticLibraryRefresh(boolean automaticLibraryRefresh) {
		// Always stores "true" or "false", which is never empty, so for example
		// setAutomaticLibraryRefresh(false) overrides a default of "true" from then on.
		setValue(AUTOMATIC_LIBRARY_REFRESH, Boolean.toString(automaticLibraryRefresh));
	}

	/**
	 * In minutes.
	 */
	public static Integer getAutomaticLibraryRefreshInterval() {
		return getIntegerValue(AUTOMATIC_LIBRARY_REFRESH_INTERVAL);
	}

	public static void setAutomaticLibraryRefreshInterval(Integer interval) {
		// A null interval stores null, which getValue treats as empty, so the next read returns
		// the default again.
		setValue(AUTOMATIC_LIBRARY_REFRESH_INTERVAL, toStringValue(interval));
	}

	public static boolean isSearchHiddenFiles() {
		return getBooleanValue(SEARCH_HIDDEN_FILES);
	}

	public static void setSearchHiddenFiles(boolean searchHiddenFiles) {
		setValue(SEARCH_HIDDEN_FILES, Boolean.toString(searchHiddenFiles));
	}

	public static boolean isSearchUpdatedFiles() {
		return getBooleanValue(SEARCH_UPDATED_FILES);
	}

	public static void setSearchUpdatedFiles(boolean searchUpdatedFiles) {
		setValue(SEARCH_UPDATED_FILES, Boolean.toString(searchUpdatedFiles));
	}

	// online content

	/**
	 * -1 means no limit.
	 */
	public static Integer getMaxNumberOfItemsForOnlineFeeds() {
		return getIntegerValue(MAX_NUMBER_OF_ITEMS_FOR_ONLINE_FEEDS);
	}

	public static void setMaxNumberOfItemsForOnlineFeeds(Integer maxNumberOfItems) {
		setValue(MAX_NUMBER_OF_ITEMS_FOR_ONLINE_FEEDS, toStringValue(maxNumberOfItems));
	}

	/**
	 * In hours.
	 */
	public static Integer getOnlineFeedExpiryInterval() {
		return getIntegerValue(ONLINE_FEED_EXPIRY_INTERVAL);
	}

	public static void setOnlineFeedExpiryInterval(Integer expiryInterval) {
		setValue(ONLINE_FEED_EXPIRY_INTERVAL, toStringValue(expiryInterval));
	}

	public static PreferredQuality getOnlineFeedPreferredQuality() {
		// The setter stores the enum constant name, so the value round-trips through valueOf; a
		// stored name that is not a PreferredQuality constant makes valueOf throw
		// IllegalArgumentException, and null comes back only when getValue gives null.
		String value = getValue(ONLINE_FEED_PREFERRED_QUALITY);
		return value != null ? PreferredQuality.valueOf(value) : null;
	}

	public static void setOnlineFeedPreferredQuality(PreferredQuality quality) {
		// Storing null for a null quality lets the default apply again on the next read.
		setValue(ONLINE_FEED_PREFERRED_QUALITY, quality != null ? quality.name() : null);
	}

	// presentation

	/**
	 * Returns int, so callers comparing it with != compare values.
	 */
	public static int getNumberOfFilesForDynamicCategories() {
		// Unboxes the Integer from getIntegerValue, so this read needs a stored or default value
		// for the key to exist.
		return getIntegerValue(NUMBER_OF_FILES_FOR_DYNAMIC_CATEGORIES);
	}

	public static void setNumberOfFilesForDynamicCategories(Integer numberOfFiles) {
		setValue(NUMBER_OF_FILES_FOR_DYNAMIC_CATEGORIES, toStringValue(numberOfFiles));
	}

	public static boolean isBrowseFilterOutSeries() {
		return getBooleanValue(BROWSE_FILTER_OUT_SERIES);
	}

	public static void setBrowseFilterOutSeries(boolean filterOutSeries) {
		setValue(BROWSE_FILTER_OUT_SERIES, Boolean.toString(filterOutSeries));
	}

	public static String getBrowseMenuPreferredLanguage() {
		return getValue(BROWSE_MENU_PREFERRED_LANGUAGE);
	}

	public static void setBrowseMenuPreferredLanguage(String language) {
		setValue(BROWSE_MENU_PREFERRED_LANGUAGE, language);
	}

	public static boolean isBrowseMenuShowNameOfParentCategory() {
		return getBooleanValue(BROWSE_MENU_SHOW_NAME_OF_PARENT_CATEGORY);
	}

	public static void setBrowseMenuShowNameOfParentCategory(boolean showNameOfParentCategory) {
		setValue(BROWSE_MENU_SHOW_NAME_OF_PARENT_CATEGORY, Boolean.toString(showNameOfParentCategory));
	}

	/**
	 * Container id to ContainerVisibilityType name, for the containers not shown the default way.
	 * Never null.
	 */
	public static Map<String, String> getBrowseMenuItemOptions() {
		// Reads the same comma-separated text that setBrowseMenuItemOptions writes with mapToCSV
		// and the same separator.
		return CollectionUtils.CSVToMap(getValue(BROWSE_MENU_ITEM_OPTIONS), ",");
	}

	public static void setBrowseMenuItemOptions(Map<String, String> options) {
		setValue(BROWSE_MENU_ITEM_OPTIONS, CollectionUtils.mapToCSV(options, ",", true));
	}

	// console

	public static String getConsolePreferredLanguage() {
		return getValue(CONSOLE_PREFERRED_LANGUAGE);
	}

	public static void setConsolePreferredLanguage(String language) {
		setValue(CONSOLE_PREFERRED_LANGUAGE, language);
	}

	public static String getConsoleSecurityPin() {
		return getValue(CONSOLE_SECURITY_PIN);
	}

	public static void setConsoleSecurityPin(String pin) {
		setValue(CONSOLE_SECURITY_PIN, pin);
	}

	public static boolean isConsoleCheckForUpdatesEnabled() {
		return getBooleanValue(CONSOLE_CHECK_FOR_UPDATES);
	}

	public static void setConsoleCheckForUpdatesEnabled(Boolean checkForUpdates) {
		// Unlike the other boolean setters this takes a Boolean; null stores null, so the default
		// applies again.
		setValue(CONSOLE_CHECK_FOR_UPDATES, toStringValue(checkForUpdates));
	}

	public static String getCustomerLicense() {
		return getValue(CUSTOMER_LICENSE);
	}

	public static void setCustomerLicense(String license) {
		setValue(CUSTOMER_LICENSE, license);
	}

	/**
	 * Set by the schema scripts.
	 */
	public static Integer getDatabaseUpdateId() {
		// Read-only in this class: no setter here writes DATABASE_UPDATE_ID.
		return getIntegerValue(DATABASE_UPDATE_ID);
	}

	// metadata

	public static String getMetadataPreferredLanguage() {
		return getValue(METADATA_PREFERRED_LANGUAGE);
	}

	public static void setMetadataPreferredLanguage(String language) {
		setValue(METADATA_PREFERRED_LANGUAGE, language);
	}

	public static boolean isMetadataUseOriginalTitle() {
		return getBooleanValue(METADATA_USE_ORIGINAL_TITLE);
	}

	public static void setMetadataUseOriginalTitle(boolean useOriginalTitle) {
		setValue(METADATA_USE_ORIGINAL_TITLE, Boolean.toString(useOriginalTitle));
	}

	public static boolean isRetrieveArtFromOnlineSources() {
		return getBooleanValue(RETRIEVE_ART_FROM_ONLINE_SOURCES);
	}

	public static void setRetrieveArtFromOnlineSources(boolean retrieveArt) {
		setValue(RETRIEVE_ART_FROM_ONLINE_SOURCES, Boolean.toString(retrieveArt));
	}

	public static boolean isGenerateLocalThumbnailForVideos() {
		return getBooleanValue(GENERATE_LOCAL_THUMBNAIL_FOR_VIDEOS);
	}

	public static void setGenerateLocalThumbnailForVideos(boolean generateThumbnail) {
		setValue(GENERATE_LOCAL_THUMBNAIL_FOR_VIDEOS, Boolean.toString(generateThumbnail));
	}

	public static boolean isGenerateLocalThumbnailForImages() {
		return getBooleanValue(GENERATE_LOCAL_THUMBNAIL_FOR_IMAGES);
	}

	public static void setGenerateLocalThumbnailForImages(boolean generateThumbnail) {
		setValue(GENERATE_LOCAL_THUMBNAIL_FOR_IMAGES, Boolean.toString(generateThumbnail));
	}

	// delivery

	public static boolean isTranscodingEnabled() {
		return getBooleanValue(TRANSCODING_ENABLED);
	}

	public static void setTranscodingEnabled(boolean transcodingEnabled) {
		setValue(TRANSCODING_ENABLED, Boolean.toString(transcodingEnabled));
	}

	/**
	 * Without a stored folder: the zensaria.defaultTranscodeFolder system property, otherwise the
	 * temporary folder of the JVM.
	 */
	public static String getTranscodingFolder() {
		String folder = getValue(TRANSCODING_FOLDER);
		// The folder is null only when nothing non-empty is stored and the defaults have no entry
		// for the key; only in that case are the system property and then java.io.tmpdir
		// consulted.
		if (folder == null) {
			folder = System.getProperty(SystemProperties.DEFAULT_TRANSCODE_FOLDER, System.getProperty("java.io.tmpdir"));
		}
		return folder;
	}

	public static void setTranscodingFolder(String folder) {
		setValue(TRANSCODING_FOLDER, folder);
	}

	/**
	 * "auto" or a number of threads.
	 */
	public static String getTranscodingThreads() {
		// Callers have to check for the word "auto" before parsing a number.
		return getValue(TRANSCODING_THREADS);
	}

	/**
	 * Null stores "auto".
	 */
	public static void setTranscodingThreads(Integer threads) {
		// Null stores "auto" rather than null, so clearing the thread count never brings back the
		// default value.
		setValue(TRANSCODING_THREADS, threads != null ? threads.toString() : TRANSCODING_THREADS_AUTO);
	}

	public static boolean isTranscodingDownmixToStereo() {
		return getBooleanValue(TRANSCODING_DOWNMIX_TO_STEREO);
	}

	public static void setTranscodingDownmixToStereo(boolean downmixToStereo) {
		setValue(TRANSCODING_DOWNMIX_TO_STEREO, Boolean.toString(downmixToStereo));
	}

	public static boolean isTranscodingBestQuality() {
		return getBooleanValue(TRANSCODING_BEST_QUALITY);
	}

	public static void setTranscodingBestQuality(boolean bestQuality) {
		setValue(TRANSCODING_BEST_QUALITY, Boolean.toString(bestQuality));
	}

	public static boolean isSubtitlesEnabled() {
		return getBooleanValue(SUBTITLES_ENABLED);
	}

	public static void setSubtitlesEnabled(boolean subtitlesEnabled) {
		setValue(SUBTITLES_ENABLED, Boolean.toString(subtitlesEnabled));
	}

	public static boolean isEmbeddedSubtitlesExtracted() {
		return getBooleanValue(EMBEDDED_SUBTITLES_EXTRACTED);
	}

	public static void setEmbeddedSubtitlesExtracted(boolean extracted) {
		setValue(EMBEDDED_SUBTITLES_EXTRACTED, Boolean.toString(extracted));
	}

	public static boolean isHardSubsEnabled() {
		return getBooleanValue(HARD_SUBS_ENABLED);
	}

	public static void setHardSubsEnabled(boolean hardSubsEnabled) {
		setValue(HARD_SUBS_ENABLED, Boolean.toString(hardSubsEnabled));
	}

	public static boolean isHardSubsForced() {
		return getBooleanValue(HARD_SUBS_FORCED);
	}

	public static void setHardSubsForced(boolean hardSubsForced) {
		setValue(HARD_SUBS_FORCED, Boolean.toString(hardSubsForced));
	}

	public static String getSubsCharacterEncoding() {
		return getValue(SUBS_CHARACTER_ENCODING);
	}

	public static void setSubsCharacterEncoding(String encoding) {
		setValue(SUBS_CHARACTER_ENCODING, encoding);
	}

	/**
	 * Never null; empty when no language is preferred.
	 */
	public static List<String> getSubtitlesPreferredLanguages() {
		// Reads the comma-separated text written by setSubtitlesPreferredLanguages with the same
		// separator.
		return CollectionUtils.csvToList(getValue(SUBTITLES_PREFERRED_LANGUAGES), ",", true);
	}

	public static void setSubtitlesPreferredLanguages(List<String> languages) {
		setValue(SUBTITLES_PREFERRED_LANGUAGES, CollectionUtils.listToCSV(languages, ",", true));
	}

	// remote access

	public static String getWebPassword() {
		return getValue(WEB_PASSWORD);
	}

	public static void setWebPassword(String password) {
		setValue(WEB_PASSWORD, password);
	}

	public static String getRemoteExternalAddress() {
		return getValue(REMOTE_EXTERNAL_ADDRESS);
	}

	public static void setRemoteExternalAddress(String address) {
		setValue(REMOTE_EXTERNAL_ADDRESS, address);
	}

	public static QualityType getRemotePreferredDeliveryQuality() {
		String value = getValue(REMOTE_PREFERRED_DELIVERY_QUALITY);
		// This uses the same round trip as the online feed quality: the setter stores name(), and
		// an unknown name makes valueOf throw IllegalArgumentException.
		return value != null ? QualityType.valueOf(value) : null;
	}

	public static void setRemotePreferredDeliveryQuality(QualityType quality) {
		setValue(REMOTE_PREFERRED_DELIVERY_QUALITY, quality != null ? quality.name() : null);
	}

	public static boolean isRemotePortForwardingEnabled() {
		return getBooleanValue(REMOTE_PORT_FORWARDING_ENABLED);
	}

	public static void setRemotePortForwardingEnabled(boolean enabled) {
		setValue(REMOTE_PORT_FORWARDING_ENABLED, Boolean.toString(enabled));
	}

	// renderers and network

	public static boolean isRendererEnabledByDefault() {
		return getBooleanValue(RENDERER_ENABLED_BY_DEFAULT);
	}

	public static void setRendererEnabledByDefault(boolean enabled) {
		setValue(RENDERER_ENABLED_BY_DEFAULT, Boolean.toString(enabled));
	}

	public static Long getRendererDefaultAccessGroupId() {
		String value = getValue(RENDERER_DEFAULT_ACCESS_GROUP_ID);
		// Long.valueOf is applied without trimming, so the stored text must be a bare decimal
		// number, otherwise NumberFormatException reaches the caller.
		return value != null ? Long.valueOf(value) : null;
	}

	public static void setRendererDefaultAccessGroupId(Long accessGroupId) {
		setValue(RENDERER_DEFAULT_ACCESS_GROUP_ID, toStringValue(accessGroupId));
	}

	public static String getBoundNICName() {
		return getValue(BOUND_NIC_NAME);
	}

	public static void setBoundNICName(String nicName) {
		setValue(BOUND_NIC_NAME, nicName);
	}

	// storage

	private static boolean getBooleanValue(String name) {
		// Boolean.parseBoolean gives false for null and for any text other than "true" in any
		// letter case, so a missing key reads as false, and so does "yes".
		return Boolean.parseBoolean(getValue(name));
	}

	private static Integer getIntegerValue(String name) {
		String value = getValue(name);
		// Shared by all Integer getters: null stays null, otherwise the text is trimmed and then
		// parsed, so " 30 " gives 30 and text that is not an integer throws NumberFormatException.
		return value != null ? Integer.valueOf(value.trim()) : null;
	}

	private static String toStringValue(Object value) {
		// Keeps null as null instead of the text "null", so a cleared Integer, Long or Boolean
		// setting stores null and reads back as the default.
		return value != null ? value.toString() : null;
	}

	/**
	 * The stored value, or the default when none is stored or it is empty.
	 */
	private static synchronized String getValue(String name) {
		String value = null;
		// This may be null while the database cannot be read yet; in that case only the defaults
		// are used for this call.
		Map<String, String> values = getStoredValues();
		if (values != null) {
			value = values.get(name);
		}
		// An empty stored value counts as absent, so storing null or an empty string resets a
		// setting to its default; for example, a stored "" for a key whose default is "true" reads
		// as "true".
		if (ObjectValidator.isEmpty(value)) {
			value = defaultValues.get(name);
		}
		return value;
	}

	/**
	 * Writes the value to the storage at once and then to the values read so far.
	 */
	private static synchronized void setValue(String name, String value) {
		log.debug(String.format("Storing configuration value %s", name));
		// The database is written before the map, so if storeValue throws, the put below does not
		// run and the map keeps the old value.
		storage.storeValue(name, value);
		// When nothing has been read yet, no map is created here; the next getValue loads it from
		// storage, which already holds this value.
		if (storedValues != null) {
			storedValues.put(name, value);
		}
	}

	private static Map<String, String> getStoredValues() {
		// Runs under the lock held by getValue, its only caller, so two threads cannot both load
		// the map.
		if (storedValues == null) {
			try {
				// The result is copied into a new HashMap, so setValue can put into it whatever
				// map type the storage returns.
				storedValues = new HashMap<String, String>(storage.readAllConfigurationValues());
			} catch (RuntimeException e) {
				// e.g. the schema does not exist yet; the next call tries again
				log.warn(String.format("Cannot read stored configuration, using defaults. Message: %s", e.getMessage()));
			}
		}
		// Still null after a failed read, which getValue handles by using only the defaults.
		return storedValues;
	}
}
