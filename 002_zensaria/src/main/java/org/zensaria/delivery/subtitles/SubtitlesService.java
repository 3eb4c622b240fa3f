/*
 * Finds subtitles for a video and wraps them in a SubtitlesReader. Soft subs are offered only when
 * the renderer profile sets a soft-subs MIME type. Hard subs are offered when Configuration forces
 * them, or when the profile lists ANY or the video's container. In both cases an external file
 * next to the local media file is preferred over an embedded track. External files are found by a
 * regex over the folder listing, built from the media file's base name, the preferred languages
 * and every supported extension, and are then ranked by SubtitleFilesComparator; embedded tracks
 * are filtered and ranked by preferred language.
 */
package org.zensaria.delivery.subtitles;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.zensaria.config.Configuration;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.dlna.SubtitleCodec;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.EmbeddedSubtitles;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.service.Service;
import org.zensaria.profile.Profile;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.FileUtils;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubtitlesService implements Service {

    public static final String FONT_CONFIG_XML = "fonts.conf";
    public static final String FONT_CONFIG_DIR = FileUtils.getFilePathOfClasspathResource("/fonts",
            SubtitlesService.class);
    private static final Logger log = LoggerFactory.getLogger(SubtitlesService.class);
    /**
     * Joins every supported extension with | into one group, so that any supported extension can
     * end a match in both the search pattern and the ranking pattern.
     */
    private static final String subtitleFileExtensionsRegEx = "("
            + CollectionUtils.listToCSV(SubtitleCodec.getAllSupportedExtensions(), "|", false) + ")";

    /**
     * Check if soft subtitles (either external or embedded) are available for the item and can be used with the
     * selected renderer
     */
    public static boolean isSoftSubsAvailable(Video item, Profile rendererProfile) {
        if (rendererProfile.getSubtitlesConfiguration().isSoftSubsEnabled()) {
            // Both kinds are looked up, not only the first one found, so that each can be logged;
            // the result is true if either one exists.
            File extSubs = findExternalSubtitleFile(item);
            EmbeddedSubtitles embSubs = findEmbeddedSubtitles(item);
            if (extSubs != null || embSubs != null) {
                if (extSubs != null) {
                    log.debug("Found external subtitles file: " + extSubs.getName());
                }
                if (embSubs != null) {
                    log.debug("Found embedded subtitles track: " + embSubs.getLanguageCode());
                }

                return true;
            }
        }
        return false;
    }

    public static SubtitlesReader getSoftSubs(Long itemId, Profile rendererProfile) {
        if (rendererProfile.getSubtitlesConfiguration().isSoftSubsEnabled()) {
            // The result is null when soft subs are off or no video has this id.
            MediaItem mediaItem = VideoService.getVideo(itemId);
            if (mediaItem != null) {
                return findAvailableSubtitles((Video) mediaItem);
            }
        }

        return null;
    }

    public static SubtitlesReader getHardSubs(Video video, Profile rendererProfile) {
        List<VideoContainer> requiredForContainers = rendererProfile.getSubtitlesConfiguration()
                .getHardSubsRequiredFor();

        // A forced setting in Configuration overrides the profile, and ANY in the list matches
        // every container.
        if (Configuration.isHardSubsForced() || requiredForContainers.contains(VideoContainer.ANY)
                || requiredForContainers.contains(video.getContainer())) {
            return findAvailableSubtitles(video);
        }

        return null;
    }

    private static SubtitlesReader findAvailableSubtitles(Video item) {
        File externalFile = findExternalSubtitleFile(item);
        // An external file takes precedence over an embedded track; null is returned when neither
        // exists.
        if (externalFile != null) {
            log.debug(String.format("Found external subtitle file: %s", externalFile.toString()));
            return new ExternalFileSubtitlesReader(externalFile);
        }

        EmbeddedSubtitles es = findEmbeddedSubtitles(item);
        if (es != null) {
            log.debug(String.format("Found embedded subtitle track: %s (%s)", es.getStreamId(), es.getLanguageCode()));
            return new EmbeddedSubtitlesReader(item, es);
        }

        return null;
    }

    private static EmbeddedSubtitles findEmbeddedSubtitles(Video item) {
        // Embedded tracks are ignored unless extraction is enabled in Configuration.
        if (Configuration.isEmbeddedSubtitlesExtracted()) {
            return findPreferredEmbeddedSubtitles(Configuration.getSubtitlesPreferredLanguages(),
                    item.getEmbeddedSubtitles());
        }

        return null;
    }

    /**
     * With no preferred languages, no embedded track is ever chosen. Tracks are kept only if their
     * language code is in the list, and are ranked by the list order. Among tracks of one language
     * a track flagged as default language comes first.
     */
    protected static EmbeddedSubtitles findPreferredEmbeddedSubtitles(List<String> preferredLanguages,
            List<EmbeddedSubtitles> availableEmbeddedSubtitles) {
        List<EmbeddedSubtitles> suitableSubs = new ArrayList<>();

        if (preferredLanguages.size() > 0) {
            for (EmbeddedSubtitles es : availableEmbeddedSubtitles) {
                // These are the same findIndexOf arguments the comparator uses, so every kept
                // track has an index that the comparator can rank; -1 marks a language that is not
                // in the list.
                Integer foundSubLanguageIndex = CollectionUtils.findIndexOf(preferredLanguages, es.getLanguageCode(),
                        false);
                if (foundSubLanguageIndex.intValue() > -1) {
                    suitableSubs.add(es);
                }
            }

            if (suitableSubs.size() > 0) {
                Collections.sort(suitableSubs, new EmbeddedSubtitlesComparator(preferredLanguages));

                // With preferences [eng, ger] and the tracks ger, eng (not default) and eng
                // (default), the sort yields eng (default) first.
                return suitableSubs.get(0);
            }
        }

        return null;
    }

    private static File findExternalSubtitleFile(Video mediaItem) {
        if (mediaItem.isLocalMedia()) {
            try {
                File mediaFile = MediaService.getFile(mediaItem.getId());
                // listFiles can still return null on an I/O error, and selectBestSubtitleFile
                // treats that as no files found.
                if (mediaFile != null && mediaFile.getParentFile().exists()) {
                    List<String> preferredLanguages = Configuration.getSubtitlesPreferredLanguages();
                    // The listing is matched case-insensitively, so MOVIE.SRT matches as well as
                    // movie.srt.
                    File[] foundFiles = mediaFile.getParentFile()
                            .listFiles(
                                    (FileFilter) new RegexFileFilter(generateSubtitleSearchRegEx(mediaFile, preferredLanguages),
                                            IOCase.INSENSITIVE));
                    File selectedSubtitleFile = selectBestSubtitleFile(mediaFile.getName(), foundFiles,
                            preferredLanguages);

                    if (selectedSubtitleFile == null) {
                        return null;
                    }

                    return selectedSubtitleFile;
                }
            } catch (PersistenceException e) {
                log.warn(e.getMessage());
            }
        }

        return null;
    }

    protected static String generateSubtitleSearchRegEx(File mediaFile, List<String> preferredLanguages) {
        if (preferredLanguages.isEmpty()) {
            // Without preferred languages, only the base name plus a supported extension matches:
            // for the base name Movie, Movie.srt matches but Movie.en.srt does not. Pattern.quote
            // keeps dots or brackets in the name literal.
            return "^" + Pattern.quote(FileUtils.getFileNameWithoutExtension(mediaFile)) + "\\."
                    + subtitleFileExtensionsRegEx + "$";
        }
        // With languages, an optional tag preceded by -, _, ( or . may sit before the extension,
        // followed by an optional ). For Movie and [en], this accepts Movie.srt, Movie.en.srt,
        // Movie_en.srt and Movie(en).srt.
        return "^" + Pattern.quote(FileUtils.getFileNameWithoutExtension(mediaFile)) + "([-_(\\.]("
                + CollectionUtils.listToCSV(preferredLanguages, "|", true) + ")(\\))?)?\\." + subtitleFileExtensionsRegEx
                + "$";
    }

    protected static File selectBestSubtitleFile(String mediaFileName, File[] subtitleFiles, List<String> preferredLanguages) {
        // Null covers both a failed listing and an empty folder match.
        if (subtitleFiles == null || subtitleFiles.length == 0)
            return null;

        if (preferredLanguages.isEmpty()) {
            List<File> subtitleFilesWithmatchingName = new ArrayList<>();
            for (File subtitleFile : subtitleFiles) {
                // Only files whose name without extension equals the media file's base name are
                // kept.
                if (FileUtils.getFileNameWithoutExtension(subtitleFile).equals(FilenameUtils.getBaseName(mediaFileName))) {
                    subtitleFilesWithmatchingName.add(subtitleFile);
                }
            }
            if (subtitleFilesWithmatchingName.size() == 0) {
                return null;
            }
            // A null language list makes the comparator rank only SRT ahead of other formats.
            Collections.sort(subtitleFilesWithmatchingName, new SubtitleFilesComparator(null));
            return subtitleFilesWithmatchingName.get(0);
        }
        // Sorts the array in place: files tagged with a preferred language come before untagged
        // ones, tagged files are ordered by language position, and SRT wins within a tie.
        Arrays.sort(subtitleFiles, new SubtitleFilesComparator(preferredLanguages));
        return subtitleFiles[0];
    }

    private static class SubtitleFilesComparator implements Comparator<File> {

        private List<String> preferredLanguages;

        public SubtitleFilesComparator(List<String> preferredLanguages) {
            this.preferredLanguages = preferredLanguages;
        }

        @Override
        public int compare(File o1, File o2) {
            if (o1.equals(o2))
                return 0;

            String fileName1 = o1.getName();
            String fileName2 = o2.getName();
            String fileName1Language = null;
            String fileName2Language = null;

            if (preferredLanguages != null && preferredLanguages.size() > 0) {
                // Group 1 captures the language tag just before the extension; with [en, de],
                // Movie.de.srt yields de and Movie.srt yields nothing.
                Pattern filenameWithLanguage = Pattern.compile(
                        ".*[-_(\\.](" + CollectionUtils.listToCSV(preferredLanguages, "|", true) + ")(\\))?\\."
                                + subtitleFileExtensionsRegEx, Pattern.CASE_INSENSITIVE);

                Matcher fileName1Matcher = filenameWithLanguage.matcher(fileName1);
                Matcher fileName2Matcher = filenameWithLanguage.matcher(fileName2);

                if (fileName1Matcher.find()) {
                    fileName1Language = fileName1Matcher.group(1);
                }
                if (fileName2Matcher.find()) {
                    fileName2Language = fileName2Matcher.group(1);
                }
            }

            if (fileName1Language != null && fileName2Language != null) {
                int language1Order = CollectionUtils.findIndexOf(preferredLanguages, fileName1Language, false);
                int language2Order = CollectionUtils.findIndexOf(preferredLanguages, fileName2Language, false);
                // An SRT file comes before a file of another format; two files of one kind are equal.
                if (language1Order == language2Order) {
                    // prefer the srt file
                    return prioritizeSrt(fileName1) - prioritizeSrt(fileName2);
                }
                // A lower index in preferredLanguages ranks first, so en at 0 comes before de at
                // 1.
                return language1Order < language2Order ? -1 : 1;
            }
            if (fileName1Language == null && fileName2Language == null) {
                // When neither file is tagged, only SRT against another format decides the order.
                return prioritizeSrt(fileName1) - prioritizeSrt(fileName2);
            }
            // When exactly one file is tagged, the tagged file ranks first.
            if (fileName1Language != null) {
                return -1;
            }
            return 1;
        }

        private int prioritizeSrt(String filename) {
            // Gives -1 for a name ending in the first SRT extension and 1 otherwise, so the
            // differences taken above are -2, 0 or 2.
            return StringUtils.localeSafeToLowercase(filename).endsWith("." + SubtitleCodec.SRT.getFileExtensions().get(0)) ? -1 : 1;
        }

    }

    /**
     * Orders tracks by the position of their language in the preferred languages, then puts
     * default-language tracks first; otherwise keeps the existing order, since Collections.sort is
     * stable.
     */
    private static class EmbeddedSubtitlesComparator implements Comparator<EmbeddedSubtitles> {

        private List<String> preferredLanguages;

        public EmbeddedSubtitlesComparator(List<String> preferredLanguages) {
            this.preferredLanguages = preferredLanguages;
        }

        @Override
        public int compare(EmbeddedSubtitles o1, EmbeddedSubtitles o2) {
            int languageOrder = Integer.compare(CollectionUtils.findIndexOf(preferredLanguages, o1.getLanguageCode(), false),
                    CollectionUtils.findIndexOf(preferredLanguages, o2.getLanguageCode(), false));
            if (languageOrder != 0) {
                return languageOrder;
            }
            // Passing o2 before o1 makes a default track compare as -1 against a non-default one.
            return Boolean.compare(o2.isDefaultLanguage(), o1.isDefaultLanguage());
        }

    }

}
