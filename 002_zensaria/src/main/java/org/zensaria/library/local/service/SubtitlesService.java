/*
 * Finds a subtitle file stored beside a video's media file. It looks up the media item by id and,
 * only for video items, builds a sibling path for each listed extension using the media file's
 * base name. The first path that exists is returned.
 */
package org.zensaria.library.local.service;

import java.io.File;

import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.service.Service;
import org.zensaria.util.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service to retrieve subtitle files for the requested video
 */
public class SubtitlesService implements Service {
    private static final Logger log = LoggerFactory.getLogger(SubtitlesService.class);

    // the list of subtitle extensions we are interested in
    private static final String[] subtitleFileExtensions = {"srt"};

    public static File findSubtitleFile(Long videoItemId) {
        MediaItem mediaItem = MediaService.readMediaItemById(videoItemId);

        if (mediaItem.getFileType() == MediaFileType.VIDEO) {
            File mediaFile = MediaService.getFile(videoItemId);
            for (String extension : subtitleFileExtensions) {
                // For example, /media/movie.mkv with extension srt gives /media/movie.srt in the
                // same directory.
                File subtitleFile = new File(mediaFile.getParentFile(), String.format("%s.%s", FileUtils.getFileNameWithoutExtension(mediaFile), extension));
                if (subtitleFile.exists()) {
                    log.debug(String.format("Found subtitle file: %s", subtitleFile.toString()));
                    return subtitleFile;
                }
            }
        }

        // Null covers both a non-video item and a video with no matching sibling file.
        return null;
    }


}
