/*
 * Builds ffmpeg command lines with FFmpegCLBuilder and runs them through ProcessExecutor. Short
 * jobs (probe, H.264 header, thumbnail, subtitle conversion) run synchronously and return what
 * ffmpeg printed or wrote to stdout. transcodeFile starts a job without waiting and hands its
 * progress and end to a TranscodingJobListener. getResizeDefinition computes the output size for
 * both VideoDeliveryEngine, which advertises it, and addVideoOptions, which turns it into scale,
 * pad and setsar filters. Burnt-in subtitles reach this class only through the item's
 * DeliveryContext, where the delivery engine stores them before transcoding.
 */
package org.zensaria.external;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.zensaria.config.Configuration;
import org.zensaria.delivery.DeliveryContext;
import org.zensaria.delivery.resource.transcode.AudioTranscodingDefinition;
import org.zensaria.delivery.resource.transcode.TranscodingDefinition;
import org.zensaria.delivery.resource.transcode.TranscodingJobListener;
import org.zensaria.delivery.resource.transcode.VideoTranscodingDefinition;
import org.zensaria.delivery.subtitles.SubtitlesService;
import org.zensaria.dlna.SubtitleCodec;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.EmbeddedSubtitles;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.util.FileUtils;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs ffmpeg for probing media files, reading thumbnails and headers, converting subtitles and
 * transcoding.
 */
public class FFMPEGWrapper extends AbstractExecutableWrapper {

    private static final Logger log = LoggerFactory.getLogger(FFMPEGWrapper.class);

    public static final String SEGMENT_PLAYLIST_FILE_NAME = "playlist.m3u8";

    /**
     * Sent with every HTTP request ffmpeg makes, unless the item carries its own user agent.
     */
    private static final String FFMPEG_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:109.0) Gecko/20100101 Firefox/115.0";

    /**
     * Timeouts are in milliseconds. Probing a possibly remote input gets twice the time of the
     * other short reads.
     */
    private static final long PROBE_TIMEOUT_MILLIS = 60000;
    private static final long READ_TIMEOUT_MILLIS = 30000;
    /**
     * Length of each HLS segment in seconds, passed as -segment_time.
     */
    private static final int SEGMENT_DURATION_SECONDS = 10;
    /**
     * A live playlist keeps only this many most recent segment entries.
     */
    private static final int LIVE_SEGMENT_LIST_SIZE = 5;
    /**
     * With this configured value no -threads option is added, so ffmpeg picks the thread count
     * itself.
     */
    private static final String THREADS_AUTO = "auto";

    /**
     * Null means ffmpeg has not been probed yet.
     */
    protected static AtomicReference<Boolean> present = new AtomicReference<Boolean>();

    public static boolean ffmpegPresent() {
        if (present.get() == null) {
            FFmpegCLBuilder builder = new FFmpegCLBuilder();
            builder.globalOptions("-version");

            log.debug(String.format("Invoking FFmpeg to check if it exists of path %s", FFmpegCLBuilder.executablePath));
            ProcessExecutor executor = new ProcessExecutor(builder.build(), true, READ_TIMEOUT_MILLIS, false, true);
            executeSynchronously(executor);

            // ffmpeg counts as present only when the process succeeded and printed at least one
            // line. The answer is kept for every later call.
            present.set(executor.isSuccess() && executor.getResults().size() > 0);
        }
        return present.get();
    }

    /**
     * Returns what ffmpeg prints about the input. ffmpeg exits with an error as no output is given,
     * so the exit value is ignored.
     */
    public static List<String> readMediaFileInformation(String filePath, DeliveryContext context) throws IOException {
        FFmpegCLBuilder builder = new FFmpegCLBuilder();
        builder.inFileOptions(userAgentOptions(filePath, context));
        builder.inFile(filePath);

        log.debug(String.format("Invoking FFmpeg to retrieve media information for file: %s", filePath));
        ProcessExecutor executor = new ProcessExecutor(builder.build(), false, PROBE_TIMEOUT_MILLIS, false, true);
        executeSynchronously(executor);
        return executor.getResults();
    }

    /**
     * Returns the first frame of the H.264 stream in Annex B form, which starts with the SPS.
     */
    public static byte[] readH264AnnexBHeader(String filePath, VideoContainer container, DeliveryContext context) throws IOException {
        FFmpegCLBuilder builder = new FFmpegCLBuilder();
        builder.inFileOptions(userAgentOptions(filePath, context));
        builder.inFile(filePath);
        builder.outFileOptions("-an", "-sn", "-dn", "-c:v", "copy");
        // MPEG transport and program streams already carry H.264 in Annex B form and need no
        // bitstream filter.
        if (container != VideoContainer.MPEG2TS && container != VideoContainer.M2TS && container != VideoContainer.MPEG2PS) {
            // the other containers keep H.264 in length-prefixed form
            builder.outFileOptions("-bsf:v", "h264_mp4toannexb");
        }
        // A single raw h264 frame is written to stdout ("-"), which readBytes collects.
        builder.outFileOptions("-frames:v", "1", "-f", "h264");
        builder.outFile("-");

        log.debug(String.format("Invoking FFmpeg to retrieve H264 header for file: %s", filePath));
        return readBytes(builder, READ_TIMEOUT_MILLIS);
    }

    /**
     * Returns a JPEG of the frame at a tenth of the duration (or the first frame when the duration
     * is unknown).
     */
    public static byte[] readVideoThumbnail(File f, Integer durationSeconds) throws IOException {
        // Integer division, e.g. a duration of 600 s seeks to 60 s and a duration of 5 s to 0 s.
        // -ss is an input option, so ffmpeg seeks in the input before decoding.
        int position = durationSeconds != null ? durationSeconds / 10 : 0;
        FFmpegCLBuilder builder = new FFmpegCLBuilder();
        builder.inFileOptions("-ss", Integer.toString(position));
        builder.inFile(FileUtils.getProperFilePath(f));
        builder.outFileOptions("-an", "-sn", "-dn", "-frames:v", "1", "-f", "image2", "-c:v", "mjpeg");
        builder.outFile("-");

        log.debug(String.format("Invoking FFmpeg to retrieve thumbnail for file: %s", f.getPath()));
        return readBytes(builder, READ_TIMEOUT_MILLIS);
    }

    /**
     * Rewrites URLs into the form ffmpeg opens: ffmpeg knows mms only as mmsh/mmst.
     */
    public static String prepareOnlineContentUrl(String url) {
        String preparedUrl = url.trim();
        if (StringUtils.localeSafeToLowercase(preparedUrl).startsWith("mms://")) {
            preparedUrl = "mmsh://" + preparedUrl.substring(6);
        }
        return preparedUrl;
    }

    public static String getFFmpegUserAgent() {
        return FFMPEG_USER_AGENT;
    }

    public static byte[] transcodeSubtitleFileToSRT(File subtitlesFile) throws IOException {
        FFmpegCLBuilder builder = new FFmpegCLBuilder();
        // The input character set is passed only when one is configured. Otherwise ffmpeg's own
        // default applies.
        if (ObjectValidator.isNotEmpty(Configuration.getSubsCharacterEncoding())) {
            builder.inFileOptions("-sub_charenc", Configuration.getSubsCharacterEncoding());
        }
        builder.inFile(FileUtils.getProperFilePath(subtitlesFile));
        builder.outFileOptions("-f", "srt");
        builder.outFile("-");

        log.debug(String.format("Invoking FFmpeg to convert subtitles file %s to SRT", subtitlesFile.getPath()));
        return readBytes(builder, READ_TIMEOUT_MILLIS);
    }

    public static byte[] extractSubtitleFileAsSRT(Video video, EmbeddedSubtitles embeddedSubtitles) throws IOException {
        FFmpegCLBuilder builder = new FFmpegCLBuilder();
        builder.inFile(getInputPath(video));
        // Selects the subtitle stream by its absolute stream id in the first input.
        builder.outFileOptions("-map", "0:" + embeddedSubtitles.getStreamId(), "-f", "srt");
        builder.outFile("-");

        log.debug(String.format("Invoking FFmpeg to extract subtitles stream %s of file %s as SRT", embeddedSubtitles.getStreamId(), video.getFilePath()));
        return readBytes(builder, null);
    }

    /**
     * SRT and ASS tracks are copied as they are, other text tracks are converted to SRT.
     */
    public static File extractSubtitleFile(Video video, EmbeddedSubtitles embeddedSubtitles, String targetPathWithoutExtension) throws IOException {
        SubtitleCodec codec = embeddedSubtitles.getCodec();
        // A codec with an ffmpeg encoder name is copied and keeps its first file extension. Any
        // other codec becomes SRT.
        boolean copy = codec.getFFmpegEncoderName() != null;
        File targetFile = new File(targetPathWithoutExtension + "." + (copy ? codec.getFileExtensions().get(0) : "srt"));

        FFmpegCLBuilder builder = new FFmpegCLBuilder();
        // -y lets ffmpeg overwrite a target file left from an earlier extraction.
        builder.globalOptions("-y");
        builder.inFile(getInputPath(video));
        builder.outFileOptions("-map", "0:" + embeddedSubtitles.getStreamId(), "-c:s", copy ? "copy" : "srt");
        builder.outFile(FileUtils.getProperFilePath(targetFile));

        log.debug(String.format("Invoking FFmpeg to extract subtitles stream %s of file %s", embeddedSubtitles.getStreamId(), video.getFilePath()));
        ProcessExecutor executor = new ProcessExecutor(builder.build(), true, null);
        executeSynchronously(executor);
        // A missing target file fails as well, even when ffmpeg exited successfully.
        if (!executor.isSuccess() || !targetFile.exists()) {
            throw new IOException(String.format("Cannot extract subtitles stream %s of file %s", embeddedSubtitles.getStreamId(), video.getFilePath()));
        }
        return targetFile;
    }

    /**
     * Starts the transcoding job and returns without waiting for it. Without a target file the
     * output goes to stdout and the returned pipe; otherwise null is returned.
     */
    public static OutputStream transcodeFile(MediaItem mediaItem, File transcodedFile, TranscodingDefinition trDef, TranscodingJobListener listener,
            Double timeOffsetInSeconds, Double durationInSeconds) throws IOException {
        String inputPath = getInputPath(mediaItem);
        FFmpegCLBuilder builder = new FFmpegCLBuilder();
        // Placed before the input, so ffmpeg seeks the input. Locale.ENGLISH keeps the decimal
        // point, e.g. 12.5 becomes "12.500".
        if (timeOffsetInSeconds != null) {
            builder.inFileOptions("-ss", String.format(Locale.ENGLISH, "%.3f", timeOffsetInSeconds));
        }
        builder.inFileOptions(userAgentOptions(inputPath, mediaItem.getDeliveryContext()));
        builder.inFile(inputPath);
        // -t is an output option, limiting the length of what is written from the seek point.
        if (durationInSeconds != null) {
            builder.outFileOptions("-t", String.format(Locale.ENGLISH, "%.3f", durationInSeconds));
        }

        String format;
        // A video definition needs a Video item. Any other pairing that is not an audio definition
        // fails with IOException before ffmpeg starts.
        if (trDef instanceof VideoTranscodingDefinition && mediaItem instanceof Video) {
            VideoTranscodingDefinition videoDef = (VideoTranscodingDefinition) trDef;
            addVideoOptions(builder, (Video) mediaItem, videoDef);
            format = videoDef.getTargetContainer().getFFmpegValue();
        } else if (trDef instanceof AudioTranscodingDefinition) {
            AudioTranscodingDefinition audioDef = (AudioTranscodingDefinition) trDef;
            builder.outFileOptions("-vn", "-sn", "-dn");
            // Only a MusicTrack supplies source bitrate and sample rate for inheritance. Other
            // items pass null, and those options are then left out.
            MusicTrack track = mediaItem instanceof MusicTrack ? (MusicTrack) mediaItem : null;
            addAudioEncodingOptions(builder, audioDef, track != null ? track.getBitrate() : null, track != null ? track.getSampleFrequency() : null,
                    Configuration.isTranscodingDownmixToStereo());
            format = audioDef.getTargetContainer().getFFmpegContainerEncoderName();
        } else {
            throw new IOException(String.format("Unsupported transcoding definition %s for media item %s", trDef, mediaItem.getId()));
        }

        String threads = Configuration.getTranscodingThreads();
        if (ObjectValidator.isNotEmpty(threads) && !threads.equals(THREADS_AUTO)) {
            builder.outFileOptions("-threads", threads);
        }

        // Without a target file the output goes to stdout, and the executor is told to pipe it.
        boolean piped = transcodedFile == null;
        if (piped) {
            builder.outFileOptions("-f", format);
            builder.outFile("-");
        } else if (format.equals(VideoContainer.APPLE_HTTP.getFFmpegValue())) {
            // The segments are written next to the playlist file. The entry prefix puts the folder
            // path in front of each playlist entry.
            File segmentsFolder = transcodedFile.getParentFile();
            String segmentsPrefix = FileUtils.getProperFilePath(segmentsFolder) + File.separator;
            builder.outFileOptions("-f", format, "-segment_format", "mpegts", "-segment_time", Integer.toString(SEGMENT_DURATION_SECONDS));
            builder.outFileOptions("-segment_list", FileUtils.getProperFilePath(transcodedFile), "-segment_list_type", "m3u8",
                    "-segment_list_entry_prefix", segmentsPrefix);
            if (mediaItem.isLive()) {
                // +live together with the list size keeps the playlist a sliding window of the
                // latest five segments.
                builder.outFileOptions("-segment_list_flags", "+live", "-segment_list_size", Integer.toString(LIVE_SEGMENT_LIST_SIZE));
            }
            // Segments are numbered with five digits, e.g. segment00000.ts, segment00001.ts.
            builder.outFile(segmentsPrefix + "segment%05d.ts");
        } else {
            builder.outFileOptions("-y", "-f", format);
            builder.outFile(FileUtils.getProperFilePath(transcodedFile));
        }

        ProcessExecutor executor = new ProcessExecutor(builder.build(), true, null, piped, false);
        // The fontconfig variables are set only when a hard-subs file is in the delivery context,
        // because the subtitles filter renders text with fonts.
        if (hardSubsFile(mediaItem) != null && SubtitlesService.FONT_CONFIG_DIR != null) {
            executor.setEnvironmentVariable("FONTCONFIG_PATH", SubtitlesService.FONT_CONFIG_DIR);
            executor.setEnvironmentVariable("FONTCONFIG_FILE", SubtitlesService.FONT_CONFIG_XML);
        }
        // The listener is added before start, so it receives every output line and the end of the
        // process.
        executor.addListener(listener);

        log.debug(String.format("Invoking FFmpeg to transcode file %s", inputPath));
        executor.start();
        // The caller reads the transcoded stream from this pipe. With a target file there is
        // nothing to return.
        return piped ? executor.getOutputStream() : null;
    }

    /**
     * Works out the size ffmpeg produces for the video: square pixels when asked for (or needed for
     * the display aspect ratio), the height capped at the maximum, and padding to the display aspect
     * ratio.
     */
    public static ResizeDefinition getResizeDefinition(Video video, VideoTranscodingDefinition trDef) {
        // Both values are unboxed, so callers check that width and height are known first. A
        // missing SAR counts as square (1).
        int width = video.getWidth();
        int height = video.getHeight();
        float sar = video.getSar() != null ? video.getSar().getSar() : 1f;
        if (trDef.getTargetVideoCodec() == null) {
            // the stream is copied, nothing can be changed
            return new ResizeDefinition(width, height);
        }
        boolean darChanged = trDef.getDar() != null && !trDef.getDar().isEqualTo(width, height, sar);
        // Pixels are made square only when the source SAR is known and not square. Example:
        // 720x576 with a SAR of 16/15 gives a content width of round(720 * 1.0667) = 768.
        boolean sarChanged = (trDef.isForceSquarePixels() || darChanged) && video.getSar() != null && !video.getSar().isSquarePixels();
        int contentWidth = sarChanged ? Math.round(width * sar) : width;
        int contentHeight = height;
        // Continuing the example with a maximum height of 480: 576 > 480, so the width becomes
        // round(768 * 480 / 576) = 640 and the height becomes 480.
        boolean heightChanged = trDef.getMaxHeight() != null && height > trDef.getMaxHeight();
        if (heightChanged) {
            // The cast to float keeps the division from truncating before the multiplication.
            contentWidth = Math.round((float) contentWidth * trDef.getMaxHeight() / height);
            contentHeight = trDef.getMaxHeight();
        }
        contentHeight = makeEven(contentHeight);
        int outWidth = contentWidth;
        int outHeight = contentHeight;
        if (darChanged) {
            float targetRatio = trDef.getDar().getRatio();
            // The content is padded either vertically or horizontally to reach the target ratio.
            // Example: 640x480 with a target of 16:9 is narrower (1.333 < 1.778), so the width
            // becomes round(480 * 1.778) = 853 at a height of 480.
            if ((float) contentWidth / contentHeight > targetRatio) {
                outHeight = makeEven(Math.round(contentWidth / targetRatio));
            } else {
                outWidth = Math.round(contentHeight * targetRatio);
            }
        }
        // The content size feeds the scale filter, the outer size feeds the pad filter, and the
        // flags decide which filters are added.
        return new ResizeDefinition(outWidth, outHeight, contentWidth, contentHeight, darChanged, sarChanged, heightChanged);
    }

    private static void addVideoOptions(FFmpegCLBuilder builder, Video video, VideoTranscodingDefinition trDef) {
        // An explicit stream index wins. Otherwise the first video stream is taken.
        if (video.getVideoStreamIndex() != null) {
            builder.outFileOptions("-map", "0:" + video.getVideoStreamIndex());
        } else {
            builder.outFileOptions("-map", "0:v:0");
        }
        if (video.getAudioStreamIndex() != null) {
            builder.outFileOptions("-map", "0:" + video.getAudioStreamIndex());
        } else {
            // The trailing "?" makes the audio map optional, so a video without audio does not
            // make ffmpeg fail.
            builder.outFileOptions("-map", "0:a:0?");
        }
        builder.outFileOptions("-sn", "-dn");

        // A copied video stream cannot pass through filters, so neither subtitles nor resizing
        // apply to it.
        if (trDef.getTargetVideoCodec() == null) {
            builder.outFileOptions("-c:v", "copy");
        } else {
            builder.outFileOptions("-c:v", trDef.getTargetVideoCodec().getFFmpegEncoderName());
            if (trDef.getMaxVideoBitrate() != null) {
                builder.outFileOptions("-b:v", trDef.getMaxVideoBitrate() + "k");
            }
            List<String> filters = new ArrayList<String>();
            String subtitlesFile = hardSubsFile(video);
            // The subtitles filter runs first, so text is rendered at the source resolution before
            // scaling and padding.
            if (subtitlesFile != null) {
                String filter = "subtitles=filename=" + escapeFilterValue(subtitlesFile);
                if (ObjectValidator.isNotEmpty(Configuration.getSubsCharacterEncoding())) {
                    filter += ":charenc=" + escapeFilterValue(Configuration.getSubsCharacterEncoding());
                }
                filters.add(filter);
            }
            if (video.getWidth() != null && video.getHeight() != null) {
                ResizeDefinition resize = getResizeDefinition(video, trDef);
                if (resize.physicalDimensionsChanged()) {
                    filters.add(String.format("scale=%s:%s", resize.contentWidth, resize.contentHeight));
                }
                if (resize.darChanged) {
                    // Centers the scaled content inside the padded frame.
                    filters.add(String.format("pad=%s:%s:(ow-iw)/2:(oh-ih)/2", resize.width, resize.height));
                }
                // After scaling to square pixels or padding to a new display aspect ratio,
                // setsar=1 marks the output as square-pixel.
                if (resize.sarChangedToSquarePixels || resize.darChanged) {
                    filters.add("setsar=1");
                }
            }
            if (!filters.isEmpty()) {
                // The filter chain is joined with commas into a single -vf value.
                builder.outFileOption("-vf", false);
                builder.outFileOption(joinFilters(filters), true);
            }
        }

        if (trDef.getTargetAudioCodec() == null) {
            builder.outFileOptions("-c:a", "copy");
        } else {
            builder.outFileOptions("-c:a", trDef.getTargetAudioCodec().getFFmpegEncoderName());
            // Stereo is forced when the definition asks for it or when the configuration downmixes
            // every transcode.
            addAudioEncodingOptions(builder, trDef, video.getAudioBitrate(), video.getFrequency(),
                    trDef.isForceStereo() || Configuration.isTranscodingDownmixToStereo());
        }
    }

    /**
     * Bitrate and sample rate come from the definition, or from the source when the definition says
     * they are inherited.
     */
    private static void addAudioEncodingOptions(FFmpegCLBuilder builder, TranscodingDefinition trDef, Integer sourceBitrate, Integer sourceSamplerate,
            boolean stereo) {
        // Inheritance takes the source values, e.g. a 192 kbit/s source gives "-b:a 192k". A null
        // value leaves that option out.
        Integer bitrate = trDef.isForceInheritance() ? sourceBitrate : trDef.getAudioBitrate();
        Integer samplerate = trDef.isForceInheritance() ? sourceSamplerate : trDef.getAudioSamplerate();
        if (bitrate != null) {
            builder.outFileOptions("-b:a", bitrate + "k");
        }
        if (samplerate != null) {
            builder.outFileOptions("-ar", samplerate.toString());
        }
        if (stereo) {
            builder.outFileOptions("-ac", "2");
        }
    }

    private static String hardSubsFile(MediaItem mediaItem) {
        DeliveryContext context = mediaItem.getDeliveryContext();
        // Null when the item has no delivery context or no hard-subs file, and then no subtitles
        // filter or fontconfig setting is added.
        if (context != null && context.getHardsubsSubtitlesFile() != null) {
            return context.getHardsubsSubtitlesFile().getSubtitlesFile();
        }
        return null;
    }

    private static String getInputPath(MediaItem mediaItem) throws IOException {
        // A local item is read from the file MediaService gives for its id. Any other item is
        // opened from its stored path, such as a URL.
        if (mediaItem.isLocalMedia()) {
            File file = MediaService.getFile(mediaItem.getId());
            if (file == null) {
                throw new IOException(String.format("Cannot find file of media item %s", mediaItem.getId()));
            }
            return FileUtils.getProperFilePath(file);
        }
        return mediaItem.getFilePath();
    }

    /**
     * ffmpeg sends the user agent only to HTTP inputs.
     */
    private static String[] userAgentOptions(String inputPath, DeliveryContext context) {
        if (!HttpUtils.isHttpUrl(inputPath)) {
            return new String[0];
        }
        // The item's own user agent wins when it is not empty. Otherwise the fixed
        // FFMPEG_USER_AGENT is sent.
        String userAgent = context != null && ObjectValidator.isNotEmpty(context.getUserAgent()) ? context.getUserAgent() : FFMPEG_USER_AGENT;
        return new String[] { "-user_agent", userAgent };
    }

    private static byte[] readBytes(FFmpegCLBuilder builder, Long timeoutMillis) {
        ProcessExecutor executor = new ProcessExecutor(builder.build(), false, timeoutMillis);
        executeSynchronously(executor);
        // The executor collects stdout in memory here. When there is no output, null is returned.
        ByteArrayOutputStream out = (ByteArrayOutputStream) executor.getOutputStream();
        return out != null ? out.toByteArray() : null;
    }

    /**
     * Escapes a value of a filter option and then the whole option for the filter graph, so paths
     * with colons, quotes or commas survive.
     */
    private static String escapeFilterValue(String value) {
        // The first level escapes the value for the filter option and the second escapes the whole
        // option for the filter graph. Backslashes are doubled first at each level, so the escapes
        // added afterwards are not doubled again. Example: "a:b" becomes "a\:b" and then "a\\:b".
        String optionEscaped = value.replace("\\", "\\\\").replace("'", "\\'").replace(":", "\\:");
        return optionEscaped.replace("\\", "\\\\").replace("'", "\\'").replace("[", "\\[").replace("]", "\\]").replace(",", "\\,").replace(";", "\\;");
    }

    /**
     * Produces the comma-separated chain used as the -vf value. An empty list gives an empty
     * string, so the caller adds -vf only when filters exist.
     */
    private static String joinFilters(List<String> filters) {
        StringBuilder sb = new StringBuilder();
        for (String filter : filters) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(filter);
        }
        return sb.toString();
    }

    private static int makeEven(int value) {
        // Rounds odd values up and leaves even values as they are, e.g. 481 becomes 482 and 480
        // stays 480.
        return ((value + 1) / 2) * 2;
    }
}
