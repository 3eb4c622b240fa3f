/*
 * Turns the text that FFMPEGWrapper returns for a media file or URL into VideoMetadata or
 * AudioMetadata. Each retrieval reads the description once. getParametersMap scans its lines into
 * a map keyed by the string constants below, and an updateMetadata overload copies those entries
 * into the metadata object through the codec and container lookups. Video retrieval then rejects
 * results that lack a container, codec, width or height. For H.264 only, it also reads the stream
 * header to fill profile and levels, using the static maxDpbMbs table for the reference-frame
 * level. All members are static, and the only shared state is that table, filled once when the
 * class loads.
 */
package org.zensaria.library.metadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zensaria.delivery.DeliveryContext;
import org.zensaria.dlna.AudioCodec;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.dlna.SourceAspectRatio;
import org.zensaria.dlna.SubtitleCodec;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.external.FFMPEGWrapper;
import org.zensaria.library.local.EmbeddedSubtitles;
import org.zensaria.library.local.H264LevelType;
import org.zensaria.library.local.metadata.AudioMetadata;
import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.library.local.metadata.extractor.embedded.AVCHeader;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.DateUtils;
import org.zensaria.util.MediaUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.zensaria.util.Tupple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for retrieving media file metadata using FFMPEG
 */
public class FFmpegMetadataRetriever {
    private static final Logger log = LoggerFactory.getLogger(FFmpegMetadataRetriever.class);
    /**
     * Matches the stream id in text such as "#0:1(eng)": group 1 takes the one- or two-digit
     * stream number (1) and group 3 the optional word in parentheses (eng); a dot is accepted in
     * place of the colon, and only a single digit may precede it.
     */
    private static final Pattern streamIndexPattern = Pattern.compile("#[\\d][\\.:]([\\d]{1,2})(\\((\\w+)\\))?");

    /**
     * Keys of the map built by getParametersMap; the updateMetadata overloads read entries back
     * under the same keys and cast them, so each key's value type (Integer, String, Tupple or
     * list) must match on both sides.
     */
    private final static String CONTAINER = "container";
    private final static String DURATION = "duration";
    private final static String BITRATE = "bitrate";
    private final static String VIDEO_CODEC = "video_codec";
    private final static String VIDEO_FOURCC = "video_fourcc";
    private final static String VIDEO_STREAM_INDEX = "video_stream_index";
    private final static String WIDTH = "width";
    private final static String HEIGHT = "height";
    private final static String VIDEO_BITRATE = "video_bitrate";
    private final static String FPS = "fps";
    private final static String AUDIO_CODEC = "audio_codec";
    private final static String AUDIO_CODEC_DETAILS = "audio_codec_details";
    private final static String AUDIO_STREAM_INDEX = "audio_stream_index";
    private final static String CHANNELS = "channels";
    private final static String FREQUENCY = "frequency";
    private final static String AUDIO_BITRATE = "audio_bitrate";
    private final static String FTYP = "ftyp";
    private static final String SAR = "sar";
    private final static String EMBEDDED_SUBTITLES = "embedded_subtitles";

    private final static String TOKEN_STREAM = "Stream";

    /**
     * Ordered from the lowest level to the highest with non-decreasing limits;
     * getAndValidateH264LevelBasedOnRefFrames depends on this insertion order, which a
     * LinkedHashMap keeps.
     */
    private static final Map<String, Integer> maxDpbMbs = new LinkedHashMap<String, Integer>();

    static {
        // Fills the table once at class load, before any static method can read it.
        prepareMaxDpbMbs();
    }

    /**
     * Steps run in this order because validation checks fields set by updateMetadata, and the
     * H.264 step needs codec, container, width and height; only the first three steps can throw,
     * since header failures are logged and swallowed.
     */
    public static void retrieveMetadata(VideoMetadata metadata, String filePath, DeliveryContext context)
            throws IOException, InvalidMediaFormatException {
        List<String> mediaDescription = FFMPEGWrapper.readMediaFileInformation(filePath, context);
        updateMetadata(metadata, mediaDescription, filePath);
        validateMandatoryMetadata(metadata);
        getProfileForH264(metadata, filePath, context);
    }

    /**
     * Audio files only need a recognised container, which updateMetadata looks up from the audio
     * codec name.
     */
    public static void retrieveAudioMetadata(AudioMetadata metadata, String filePath, DeliveryContext context)
            throws IOException, InvalidMediaFormatException {
        List<String> mediaDescription = FFMPEGWrapper.readMediaFileInformation(filePath, context);
        updateMetadata(metadata, mediaDescription);

        validateCodecsFound(metadata);
    }

    /**
     * Any item that is not VideoMetadata is cast to AudioMetadata, so md must be one of the two;
     * contentUrl is handed to FFMPEGWrapper the same way a file path is.
     */
    public static void retrieveOnlineMetadata(ItemMetadata md, String contentUrl, DeliveryContext context)
            throws InvalidMediaFormatException, IOException {
        if (md instanceof VideoMetadata)
            retrieveMetadata((VideoMetadata) md, contentUrl, context);
        else
            retrieveAudioMetadata((AudioMetadata) md, contentUrl, context);
    }

    /**
     * Collects values only after a line containing "Input #0" has been seen, so text before it is
     * ignored. Only the first video stream and the first audio stream are read, because their
     * branches are skipped once a codec is stored, while every subtitle stream with a known codec
     * is appended. Keys whose values never appear stay absent, so the readers get null; the
     * subtitle list is always present, possibly empty.
     */
    private static Map<String, Object> getParametersMap(List<String> ffmpegMediaDescription)
            throws InvalidMediaFormatException {
        Map<String, Object> parameters = new HashMap<String, Object>();
        String container = null;
        String[] tokens;
        List<EmbeddedSubtitles> subtitlesList = new ArrayList<EmbeddedSubtitles>();

        for (String line : ffmpegMediaDescription) {
            line = line.trim();
            int inputPos = line.indexOf("Input #0");
            if (inputPos > -1) {
                // Takes the text between "Input #0, " (ten characters) and the next comma, so
                // "Input #0, matroska,webm, from 'a.mkv':" yields "matroska"; the line must have a
                // comma after that point.
                container = line.substring(inputPos + 10, line.indexOf(",", inputPos + 11)).trim();
            }
            if (container != null) {
                parameters.put(CONTAINER, container);
                if (line.indexOf("major_brand") > -1) {
                    // Keeps the part after the first colon, e.g. "major_brand     : isom" gives
                    // "isom".
                    tokens = line.split(":");
                    parameters.put(FTYP, tokens[1].trim());
                } else if (line.indexOf("Duration") > -1) {
                    tokens = line.split(",");
                    for (String token : tokens) {
                        token = token.trim();
                        if (token.startsWith("Duration: ")) {
                            String duration = token.substring(10);
                            // A duration of N/A leaves DURATION unset instead of converting it.
                            if (duration.indexOf("N/A") == -1)
                                parameters.put(DURATION, DateUtils.timeToSeconds(duration));
                        } else if (token.startsWith("bitrate: ")) {
                            String bitrateStr = token.substring(9);
                            int spacepos = bitrateStr.indexOf(" ");
                            if (spacepos > -1) {
                                String value = bitrateStr.substring(0, spacepos);
                                String unit = bitrateStr.substring(spacepos + 1);

                                // Example: "bitrate: 2 mb/s" gives 2 * 1024 = 2048 while "bitrate:
                                // 1500 kb/s" stays 1500, so the stored value is in kb/s; a token
                                // with no space after the number is skipped.
                                Integer bitrate = Integer.parseInt(value);
                                if (unit.equals("mb/s"))
                                    bitrate = 1024 * bitrate;
                                parameters.put(BITRATE, bitrate);
                            }
                        }
                    }
                } else if (line.startsWith(TOKEN_STREAM) && (line.indexOf("Video:") > -1) && parameters.get(VIDEO_CODEC) == null) {
                    // Splitting at "Video:" keeps the "Stream #0:0(eng): " prefix apart, so the
                    // index comes from the prefix and the comma tokens after it hold codec,
                    // resolution, bitrate and rates.
                    String beforeVideo = line.substring(0, line.indexOf("Video:"));
                    String afterVideo = line.substring(beforeVideo.length());

                    String[] beforeVideoTokens = beforeVideo.split(",");
                    String[] afterVideoTokens = afterVideo.split(",");

                    for (String token : beforeVideoTokens) {
                        token = token.trim();
                        if (token.startsWith(TOKEN_STREAM))
                            parameters.put(VIDEO_STREAM_INDEX, getStreamIndex(token));
                    }

                    for (String token : afterVideoTokens) {
                        token = token.trim();
                        if (token.startsWith("Video:")) {
                            parameters.put(VIDEO_CODEC, getVideoCodec(token));
                            parameters.put(VIDEO_FOURCC, getVideoFourCC(token));
                        } else if (token.indexOf("x") > -1) {
                            String resolution = token.trim();
                            int aspectStart = resolution.indexOf(" [");
                            if (aspectStart > -1) {
                                // Example: "1920x1080 [SAR 1:1 DAR 16:9]" stores SAR "1:1" and
                                // leaves "1920x1080", which gives width 1920 and height 1080.
                                String aspectDef = resolution.substring(aspectStart + 2, resolution.indexOf("]"));
                                parameters.put(SAR, getSar(aspectDef));
                                resolution = resolution.substring(0, aspectStart);
                            }
                            try {
                                parameters.put(WIDTH, Integer.parseInt(resolution.substring(0, resolution.indexOf("x"))));
                                parameters.put(HEIGHT,
                                        Integer.parseInt(resolution.substring(resolution.indexOf("x") + 1)));
                            } catch (NumberFormatException nfe) {
                                // do nothing
                            }
                        } else if (token.indexOf("SAR") > -1 || token.indexOf("PAR") > -1) {
                            parameters.put(SAR, getSar(token));
                        } else if (token.indexOf("kb/s") > -1) {
                            parameters.put(VIDEO_BITRATE,
                                    Integer.parseInt(token.substring(0, token.indexOf("kb/s")).trim()));
                        } else if (token.indexOf("mb/s") > -1) {
                            parameters.put(VIDEO_BITRATE,
                                    Integer.parseInt(token.substring(0, token.indexOf("mb/s")).trim()) * 1024);
                        } else if (token.indexOf("tbr") > -1) {
                            // A tbr value always wins: it overwrites an earlier fps value, and a
                            // later fps token is skipped because FPS is then set; "25 tbr" passes
                            // "25" to getFps.
                            String tbrValue = token.substring(0, token.indexOf("tbr")).trim();
                            parameters.put(FPS, getFps(tbrValue));
                        } else if (token.indexOf("fps") > -1 && parameters.get(FPS) == null) {
                            // skip this if we already have TBR
                            String fpsValue = token.substring(0, token.indexOf("fps")).trim();
                            parameters.put(FPS, getFps(fpsValue));
                        }
                    }
                } else if (line.startsWith(TOKEN_STREAM) && line.indexOf("Audio:") > -1
                        && parameters.get(AUDIO_CODEC) == null) {
                    // For "Stream #0:1(eng): Audio: aac (LC), 48000 Hz, stereo, fltp, 128 kb/s"
                    // this stores codec "aac", details "LC", index 1 with language "eng", 48000
                    // Hz, 2 channels and 128 kb/s; tokens matching no check, such as "fltp", are
                    // ignored.
                    tokens = line.split(",");
                    for (String token : tokens) {
                        token = token.trim();
                        if (token.startsWith(TOKEN_STREAM)) {
                            String[] audioCodec = getAudioCodec(token);
                            parameters.put(AUDIO_CODEC, audioCodec[0]);
                            parameters.put(AUDIO_CODEC_DETAILS, audioCodec[1]);
                            parameters.put(AUDIO_STREAM_INDEX, getStreamIndex(token));
                        } else if (token.indexOf("channels") > -1) {
                            parameters
                                    .put(CHANNELS, Integer.parseInt(token.substring(0, token.indexOf("channels")).trim()));
                        } else if (token.indexOf("stereo") > -1) {
                            parameters.put(CHANNELS, 2);
                        } else if (token.indexOf("5.1") > -1) {
                            parameters.put(CHANNELS, 6);
                        } else if (token.indexOf("7.1") > -1) {
                            parameters.put(CHANNELS, 8);
                        } else if (token.indexOf("mono") > -1) {
                            parameters.put(CHANNELS, 1);
                        } else if (token.indexOf("Hz") > -1) {
                            parameters
                                    .put(FREQUENCY, Integer.parseInt(token.substring(0, token.indexOf("Hz")).trim()));
                        } else if (token.indexOf("kb/s") > -1) {
                            parameters.put(AUDIO_BITRATE,
                                    Integer.parseInt(token.substring(0, token.indexOf("kb/s")).trim()));
                        } else if (token.indexOf("mb/s") > -1) {
                            parameters.put(AUDIO_BITRATE,
                                    Integer.parseInt(token.substring(0, token.indexOf("mb/s")).trim()) * 1024);
                        }
                    }
                } else if (line.startsWith(TOKEN_STREAM) && line.indexOf("Subtitle:") > -1) {
                    // Subtitle streams whose codec name SubtitleCodec does not map are left out; a
                    // "(default)" marker anywhere on the line sets the default flag.
                    String sCodecName = getSubtitleCodec(line);
                    SubtitleCodec sCodec = SubtitleCodec.getByFFmpegValue(sCodecName);
                    if (sCodec != null) {
                        Tupple<Integer, String> streamInfo = getStreamIndex(line);
                        boolean defaultLanguage = line.indexOf("(default)") > -1;
                        subtitlesList.add(new EmbeddedSubtitles(streamInfo.getValueA(), sCodec, streamInfo.getValueB(),
                                defaultLanguage));
                    }
                }
            }
        }

        // Stored even when empty, so updateMetadata can add it without a null check.
        parameters.put(EMBEDDED_SUBTITLES, subtitlesList);

        return parameters;
    }

    @SuppressWarnings("unchecked")
    protected static void updateMetadata(VideoMetadata metadata, List<String> ffmpegMediaDescription, String filePath)
            throws InvalidMediaFormatException {
        Map<String, Object> parameters = getParametersMap(ffmpegMediaDescription);

        // Stream entries are Tupple values from getStreamIndex; only their index part is copied,
        // and a missing stream gives a null index.
        Tupple<Integer, String> audioStreamInfo = (Tupple<Integer, String>) parameters.get(AUDIO_STREAM_INDEX);
        Tupple<Integer, String> videoStreamInfo = (Tupple<Integer, String>) parameters.get(VIDEO_STREAM_INDEX);

        metadata.setAudioBitrate((Integer) parameters.get(AUDIO_BITRATE));
        metadata.setAudioCodec(AudioCodec.getByFFmpegDecoderName((String) parameters.get(AUDIO_CODEC),
                (String) parameters.get(AUDIO_CODEC_DETAILS)));
        metadata.setAudioStreamIndex(audioStreamInfo != null ? audioStreamInfo.getValueA() : null);
        metadata.setBitrate((Integer) parameters.get(BITRATE));
        metadata.setChannels((Integer) parameters.get(CHANNELS));
        // The container is resolved from the FFmpeg name together with the file path, both passed
        // to VideoContainer.getByFFmpegValue.
        metadata.setContainer(VideoContainer.getByFFmpegValue((String) parameters.get(CONTAINER), filePath));
        metadata.setDuration((Integer) parameters.get(DURATION));
        metadata.setFps((String) parameters.get(FPS));
        metadata.setFrequency((Integer) parameters.get(FREQUENCY));
        metadata.setHeight((Integer) parameters.get(HEIGHT));
        metadata.setVideoBitrate((Integer) parameters.get(VIDEO_BITRATE));
        metadata.setVideoCodec(VideoCodec.getByFFmpegValue((String) parameters.get(VIDEO_CODEC)));
        metadata.setVideoStreamIndex(videoStreamInfo != null ? videoStreamInfo.getValueA() : null);
        metadata.setVideoFourCC((String) parameters.get(VIDEO_FOURCC));
        metadata.setWidth((Integer) parameters.get(WIDTH));
        metadata.setFtyp((String) parameters.get(FTYP));
        // A SourceAspectRatio is created even when no SAR was found, in which case it receives
        // null.
        metadata.setSar(new SourceAspectRatio((String) parameters.get(SAR)));
        // Subtitles are appended to whatever list the metadata already holds, not put in its
        // place.
        metadata.getEmbeddedSubtitles().addAll((List<EmbeddedSubtitles>) parameters.get(EMBEDDED_SUBTITLES));
    }

    protected static void updateMetadata(AudioMetadata metadata, List<String> ffmpegMediaDescription)
            throws InvalidMediaFormatException {
        Map<String, Object> parameters = getParametersMap(ffmpegMediaDescription);

        metadata.setBitrate((Integer) parameters.get(BITRATE));
        metadata.setChannels((Integer) parameters.get(CHANNELS));
        // The audio container is looked up by the audio codec name, not by the container from the
        // Input line; a null result makes validateCodecsFound reject the file.
        metadata.setContainer(AudioContainer.getByName((String) parameters.get(AUDIO_CODEC)));
        metadata.setDuration((Integer) parameters.get(DURATION));
        metadata.setSampleFrequency((Integer) parameters.get(FREQUENCY));
    }

    /**
     * Formats numeric value to a frame per second value
     * 
     * @param fpsValue
     * @return
     */
    protected static String getFps(String fpsValue) {
        // Expands a thousands suffix before validation, e.g. "1k" becomes "1000"; only the first
        // "k" is replaced, and MediaUtils.getValidFps decides the returned string.
        if (fpsValue.indexOf("k") > -1)
            fpsValue = fpsValue.replaceFirst("k", "000");
        return MediaUtils.getValidFps(fpsValue);
    }

    /**
     * Create SAR value based on provided definition string
     * 
     * @param aspectDef
     * @return
     */
    protected static String getSar(String aspectDef) {
        // SAR is preferred over PAR; four characters are skipped for the label and its space, and
        // the value must be followed by a space, so "SAR 1:1 DAR 16:9" gives "1:1"; with neither
        // label the result is null.
        int sarIndex = aspectDef.indexOf("SAR");
        if (sarIndex < 0)
            sarIndex = aspectDef.indexOf("PAR");

        if (sarIndex > -1) {
            aspectDef = aspectDef.substring(sarIndex + 4);
            String sar = aspectDef.substring(0, aspectDef.indexOf(" "));
            return sar;
        }
        return null;
    }

    /**
     * Return video codec based on the provided string
     * 
     * @param token
     * @return
     * @throws InvalidMediaFormatException
     */
    protected static String getVideoCodec(String token) throws InvalidMediaFormatException {
        // Takes the first word after "Video: ", so "Video: h264 (High)" gives "h264"; a codec name
        // starting with "drm" stops retrieval with InvalidMediaFormatException.
        String codecValue = token.substring(token.indexOf("Video: ") + 7).split(" ")[0];
        if (codecValue != null && codecValue.startsWith("drm"))
            throw new InvalidMediaFormatException("File is DRM protected");
        return codecValue;
    }

    /**
     * Return video FourCC based on the provided string
     * 
     * @param token
     * @return
     */
    protected static String getVideoFourCC(String token) {
        String fourCCBlock;
        // Uses the last parenthesised block; when it contains "/", the trimmed, lowercased text
        // before the slash is the FourCC, while a block without "/" or a value containing "["
        // gives null.
        if (token.indexOf("(") > -1) {
            fourCCBlock = token.substring(token.lastIndexOf("(") + 1, token.lastIndexOf(")"));
            if (fourCCBlock.indexOf("/") > -1) {
                String fourCC = StringUtils.localeSafeToLowercase(fourCCBlock.split("/")[0].trim());
                if (fourCC.indexOf("[") == -1)
                    return fourCC;
            }
        }
        return null;
    }

    /**
     * Return audio codec based on the provided string
     * 
     * @param token
     * @return
     * @throws InvalidMediaFormatException
     */
    protected static String[] getAudioCodec(String token) throws InvalidMediaFormatException {
        // Example: "Stream #0:1: Audio: aac (LC)" splits into "aac" and "(LC)", giving codec "aac"
        // and details "LC"; the words after the codec are rejoined with spaces, and details stay
        // null unless they start with "(".
        String[] parts = token.substring(token.indexOf("Audio: ") + 7).split(" ");
        String codecValue = parts[0];

        String codecDetails = null;
        if (parts.length > 1) {
            String details = CollectionUtils.arrayToCSV(Arrays.copyOfRange(parts, 1, parts.length), " ");
            if (details.startsWith("("))
                codecDetails = details.substring(1, details.indexOf(")"));
        }

        return new String[] { codecValue, codecDetails };
    }

    /**
     * Return subtitle codec based on the provided string
     * 
     * @param token
     * @return
     * @throws InvalidMediaFormatException
     */
    protected static String getSubtitleCodec(String token) throws InvalidMediaFormatException {
        // Takes the first word after "Subtitle: " in the whole line, e.g. "subrip" from "Stream
        // #0:2(eng): Subtitle: subrip (default)".
        String codecValue = token.substring(token.indexOf("Subtitle: ") + 10).split(" ")[0];
        return codecValue;
    }

    /**
     * Return stream index also including its language if provided
     * 
     * @param token
     * @return index value as the first parameter and language as the second in {@link org.zensaria.util.Tupple}
     */
    protected static Tupple<Integer, String> getStreamIndex(String token) {
        // Uses the first match in the token; with no match the result is null, and the language
        // part is null when no parenthesised word follows the index.
        Matcher m = streamIndexPattern.matcher(token);
        if (m.find()) {
            return new Tupple<Integer, String>(Integer.parseInt(m.group(1)), m.groupCount() == 3 ? m.group(3) : null);
        }
        return null;
    }

    /**
     * Validate metadata which are mandatory to have
     * 
     * @param metadata
     * @throws InvalidMediaFormatException
     */
    protected static void validateMandatoryMetadata(VideoMetadata metadata) throws InvalidMediaFormatException {
        // Checks run in this order, so the message names the first missing field.
        if (metadata.getContainer() == null)
            throw new InvalidMediaFormatException("Unknown video file type.");
        if (metadata.getVideoCodec() == null)
            throw new InvalidMediaFormatException("Unknown video codec.");
        if (metadata.getWidth() == null)
            throw new InvalidMediaFormatException("Unknown video width.");
        if (metadata.getHeight() == null)
            throw new InvalidMediaFormatException("Unknown video height.");
    }

    protected static void validateCodecsFound(AudioMetadata metadata) throws InvalidMediaFormatException {
        if (metadata.getContainer() == null)
            throw new InvalidMediaFormatException("Unknown audio file type.");
    }

    private static void getProfileForH264(VideoMetadata metadata, String filePath, DeliveryContext context) {
        // Only H.264 streams are inspected; any exception while reading or parsing the header is
        // logged as a warning and leaves profile and levels unset, so retrieval still succeeds.
        if (metadata.getVideoCodec() == VideoCodec.H264)
            try {
                log.debug(String.format("Retrieving H264 profile/level for file '%s'", filePath));
                byte[] h264Stream = FFMPEGWrapper.readH264AnnexBHeader(filePath, metadata.getContainer(), context);
                AVCHeader avcHeader = parseH264Header(h264Stream);
                if (avcHeader != null) {
                    metadata.setH264Profile(avcHeader.getProfile());
                    // Up to two levels are recorded: H from the header itself and RF from the
                    // reference-frame estimate, each only when non-empty.
                    String refFramesLevel = getAndValidateH264LevelBasedOnRefFrames(avcHeader.getRefFrames(),
                            metadata.getWidth(), metadata.getHeight());
                    if (ObjectValidator.isNotEmpty(avcHeader.getLevel()))
                        metadata.getH264Levels().put(H264LevelType.H, avcHeader.getLevel());
                    if (ObjectValidator.isNotEmpty(refFramesLevel))
                        metadata.getH264Levels().put(H264LevelType.RF, refFramesLevel);

                    log.debug(String.format("File '%s' has H264 profile %s, levels [%s] and %s ref frames", filePath,
                            metadata.getH264Profile(), metadata.getH264Levels(), avcHeader.getRefFrames()));
                } else
                    log.warn(String
                            .format("Couldn't resolve H264 profile/level/ref_frames for file '%s' because the header was not recognized",
                                    filePath));
            } catch (Exception e) {
                log.warn(String.format("Failed to retrieve H264 profile/level/ref_frames information for file '%s': %s",
                        filePath, e.getMessage()));
            }
    }

    /**
     * Catches any Throwable from construction or parsing and returns null, which getProfileForH264
     * logs as an unrecognised header.
     */
    protected static AVCHeader parseH264Header(byte[] h264Stream) {
        try {
            AVCHeader avcHeader = new AVCHeader(h264Stream);
            avcHeader.parse();
            return avcHeader;
        } catch (Throwable e) {
            log.debug("AVC Header parse error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null unless width, height and refFrames are all positive. The needed buffer size in
     * macroblocks is width * height * refFrames / 256 (a 16x16 macroblock is 256 pixels), and the
     * first level whose limit is strictly greater is returned, or the last level when none is.
     * Example: 1920x1080 with 4 reference frames gives 8294400 / 256 = 32400, and the first limit
     * above that is 32768, so "4".
     */
    protected static String getAndValidateH264LevelBasedOnRefFrames(Integer refFrames, Integer width, Integer height) {
        if (width != null && height != null && width > 0 && height > 0 && refFrames != null && refFrames > 0) {
            Integer dpbMbs = (width * height * refFrames) / 256;
            String level = null;
            for (Map.Entry<String, Integer> levelDbp : maxDpbMbs.entrySet()) {
                level = levelDbp.getKey();
                if (levelDbp.getValue() > dpbMbs)
                    break;
            }
            return level;

        }
        return null;
    }

    /**
     * Levels must be added in ascending order, since the lookup stops at the first entry above the
     * needed size.
     */
    private static void prepareMaxDpbMbs() {
        maxDpbMbs.put("1", 396);
        maxDpbMbs.put("1.1", 900);
        maxDpbMbs.put("1.2", 2376);
        maxDpbMbs.put("1.3", 2376);
        maxDpbMbs.put("2", 2376);
        maxDpbMbs.put("2.1", 4752);
        maxDpbMbs.put("2.2", 8100);
        maxDpbMbs.put("3", 8100);
        maxDpbMbs.put("3.1", 18000);
        maxDpbMbs.put("3.2", 20480);
        maxDpbMbs.put("4", 32768);
        maxDpbMbs.put("4.1", 32768);
        maxDpbMbs.put("4.2", 34816);
        maxDpbMbs.put("5", 110400);
        maxDpbMbs.put("5.1", 184320);
    }
}
