/*
 * Looks for a subtitle file next to a video: same folder, same base name, and an extension from a
 * fixed list that holds only "srt". It returns the first candidate that exists, or null when none
 * does or when the item is not a video.
 */
package org.zensaria.library.service;

import java.io.File;

import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubtitlesService {
    private static final Logger log = LoggerFactory.getLogger(SubtitlesService.class);
    private static final String[] subtitleFileExtensions = { "srt" };

    public static File findSubtitleFile(Long videoItemId) {
        MediaItem mediaItem = MediaService.readMediaItemById(videoItemId);

        if (mediaItem.getFileType() == MediaFileType.VIDEO) {
            File mediaFile = MediaService.getFile(videoItemId);
            for (String extension : subtitleFileExtensions) {
                // The candidate is the base name from FileUtils joined with the extension, placed
                // in the video's own directory; if the base name of film.mkv is "film", the
                // candidate is film.srt.
                File subtitleFile = new File(mediaFile.getParentFile(), String.format("%s.%s", FileUtils.getFileNameWithoutExtension(mediaFile),
                        extension));
                if (subtitleFile.exists()) {
                    log.debug(String.format("Found subtitle file: %s", subtitleFile.toString()));
                    return subtitleFile;
                }
            }
        }
        return null;
    }
}
