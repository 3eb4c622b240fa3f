/*
 * Maps a library media item to the DLNA media format profiles it matches. `resolve` sorts the item
 * by kind and hands its container and stream properties to the image, audio or video resolver.
 * Each of these dispatches on the container to a narrower resolver. That resolver picks a profile
 * from the codecs, frame size, bitrate, sample rate, channel count and, for transport streams, the
 * timestamp type. Image and audio items yield exactly one profile, while video yields a list of
 * candidates. All members are static and share no state, and a combination that no rule matches
 * ends in an `UnsupportedDLNAMediaFileFormatException` naming the file.
 */
package org.zensaria.dlna;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.zensaria.library.entities.Image;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.metadata.TransportStreamTimestamp;

public class MediaFormatProfileResolver {
    /**
     * Callers must pass an `Image`, a `MusicTrack` or a `Video`. Any other `MediaItem` subtype
     * reaches the cast to `Video` and fails with a `ClassCastException` rather than the declared
     * exception.
     */
    public static List<MediaFormatProfile> resolve(MediaItem mediaItem) throws UnsupportedDLNAMediaFileFormatException {
        if ((mediaItem instanceof Image)) {
            Image image = (Image) mediaItem;
            MediaFormatProfile dlnaProfile = resolveImageFormat(mediaItem.getFileName(), image.getContainer(),
                    image.getWidth(), image.getHeight());
            // The image and audio results are wrapped as immutable one-element lists, so callers
            // always receive a list whatever the media kind.
            return Collections.singletonList(dlnaProfile);
        }
        if ((mediaItem instanceof MusicTrack)) {
            MusicTrack track = (MusicTrack) mediaItem;
            MediaFormatProfile dlnaProfile = resolveAudioFormat(mediaItem.getFileName(), track.getContainer(),
                    track.getBitrate(), track.getSampleFrequency(), track.getChannels());
            return Collections.singletonList(dlnaProfile);
        }
        Video video = (Video) mediaItem;
        // The candidate list is passed through unchanged. Depending on the branch taken it may be
        // an immutable singleton, a fixed-size array view or a growable `ArrayList`, so callers
        // should not modify it.
        List<MediaFormatProfile> dlnaProfileCandidates = resolveVideoFormat(mediaItem.getFileName(),
                video.getContainer(), video.getVideoCodec(), video.getAudioCodec(), video.getWidth(),
                video.getHeight(), video.getBitrate(), video.getTimestampType());
        return dlnaProfileCandidates;
    }

    /**
     * Containers are compared by enum identity. A null or unlisted container matches no branch and
     * ends in the exception below.
     */
    public static MediaFormatProfile resolveImageFormat(String fileName, ImageContainer container, Integer width,
            Integer height) throws UnsupportedDLNAMediaFileFormatException {
        if (container == ImageContainer.JPEG)
            return resolveImageJPGFormat(fileName, width, height);
        if (container == ImageContainer.PNG)
            return resolveImagePNGFormat(fileName, width, height);
        if (container == ImageContainer.GIF)
            return resolveImageGIFFormat(fileName, width, height);
        if (container == ImageContainer.RAW) {
            return resolveImageRAWFormat(fileName, width, height);
        }
        throw new UnsupportedDLNAMediaFileFormatException(String.format(
                "Image %s does not match any supported DLNA profile", new Object[] { fileName }));
    }

    /**
     * MP3 and MP2 map straight to a profile without reading bitrate, sample rate or channels.
     * Every other listed container defers to a resolver, and a null container throws.
     */
    public static MediaFormatProfile resolveAudioFormat(String fileName, AudioContainer container, Integer bitrate,
            Integer sampleFrequency, Integer channels) throws UnsupportedDLNAMediaFileFormatException {
        if (container == AudioContainer.ASF)
            return resolveAudioASFFormat(fileName, bitrate, sampleFrequency, channels);
        if (container == AudioContainer.MP3)
            return MediaFormatProfile.MP3;
        if (container == AudioContainer.MP2)
            return MediaFormatProfile.MP2_MPS;
        if (container == AudioContainer.LPCM)
            return resolveAudioLPCMFormat(fileName, bitrate, sampleFrequency, channels);
        if (container == AudioContainer.MP4)
            return resolveAudioMP4Format(fileName, bitrate, sampleFrequency, channels);
        if (container == AudioContainer.ADTS)
            return resolveAudioADTSFormat(fileName, bitrate, sampleFrequency, channels);
        if (container == AudioContainer.FLAC)
            return resolveAudioFLACFormat(fileName, bitrate, sampleFrequency, channels);
        if (container == AudioContainer.OGG) {
            return resolveAudioOGGFormat(fileName, bitrate, sampleFrequency, channels);
        }
        throw new UnsupportedDLNAMediaFileFormatException(String.format(
                "Music track %s does not match any supported DLNA profile", new Object[] { fileName }));
    }

    /**
     * Only the MPEG-2 transport stream path receives `timestampType`. Plain MPEG2TS and M2TS
     * containers share that resolver, so both are told apart only by the timestamp value.
     */
    public static List<MediaFormatProfile> resolveVideoFormat(String fileName, VideoContainer container,
            VideoCodec videoCodec, AudioCodec audioCodec, Integer width, Integer height, Integer bitrate,
            TransportStreamTimestamp timestampType) throws UnsupportedDLNAMediaFileFormatException {
        if (container == VideoContainer.ASF)
            return resolveVideoASFFormat(fileName, videoCodec, audioCodec, width, height, bitrate);
        if (container == VideoContainer.MP4)
            return resolveVideoMP4Format(fileName, videoCodec, audioCodec, width, height, bitrate);
        if (container == VideoContainer.AVI)
            return resolveVideoAVIFormat(fileName, videoCodec, audioCodec, width, height, bitrate);
        if (container == VideoContainer.MATROSKA)
            return resolveVideoMatroskaFormat(fileName, videoCodec, audioCodec, width, height, bitrate);
        if (container == VideoContainer.MPEG2PS)
            return resolveVideoMPEG2PSFormat(fileName, videoCodec, audioCodec, width, height, bitrate);
        if (container == VideoContainer.MPEG1)
            return resolveVideoMPEG1Format(fileName, videoCodec, audioCodec, width, height, bitrate);
        if ((container == VideoContainer.MPEG2TS) || (container == VideoContainer.M2TS))
            return resolveVideoMPEG2TSFormat(fileName, videoCodec, audioCodec, width, height, bitrate, timestampType);
        if (container == VideoContainer.FLV)
            return resolveVideoFLVFormat(fileName, videoCodec, audioCodec, width, height, bitrate);
        if (container == VideoContainer.WTV)
            return resolveVideoWTVFormat(fileName, videoCodec, audioCodec, width, height, bitrate);
        if (container == VideoContainer.THREE_GP)
            return resolveVideo3GPFormat(fileName, videoCodec, audioCodec, width, height, bitrate);
        if (container == VideoContainer.REAL_MEDIA)
            return resolveVideoRealMediaFormat(fileName, videoCodec, audioCodec, width, height, bitrate);
        if (container == VideoContainer.OGG)
            return resolveVideoOGGFormat(fileName, videoCodec, audioCodec, width, height, bitrate);
        if (container == VideoContainer.APPLE_HTTP) {
            return resolveVideoHLSFormat(fileName, videoCodec, audioCodec, width, height, bitrate);
        }
        throw new UnsupportedDLNAMediaFileFormatException(String.format(
                "Video %s does not match any supported DLNA profile", new Object[] { fileName }));
    }

    protected static MediaFormatProfile resolveAudioASFFormat(String fileName, Integer bitrate, Integer sampleFrequency,
            Integer channels) throws UnsupportedDLNAMediaFileFormatException {
        // The bitrate test is strictly less than 193, so 192 yields `WMA_BASE` while 193 yields
        // `WMA_FULL`. An unknown (null) bitrate also falls back to `WMA_FULL`.
        if ((bitrate != null) && (bitrate.intValue() < 193)) {
            return MediaFormatProfile.WMA_BASE;
        }
        return MediaFormatProfile.WMA_FULL;
    }

    protected static MediaFormatProfile resolveAudioLPCMFormat(String fileName, Integer bitrate, Integer sampleFrequency,
            Integer channels) throws UnsupportedDLNAMediaFileFormatException {
        // This branch runs only when both values are known, and it then requires an exact match.
        // For example, 44100 with 2 channels gives `LPCM16_44_STEREO`, while 22050 Hz or 6
        // channels throws.
        if ((sampleFrequency != null) && (channels != null)) {
            if ((sampleFrequency.intValue() == 44100) && (channels.intValue() == 1))
                return MediaFormatProfile.LPCM16_44_MONO;
            if ((sampleFrequency.intValue() == 44100) && (channels.intValue() == 2))
                return MediaFormatProfile.LPCM16_44_STEREO;
            if ((sampleFrequency.intValue() == 48000) && (channels.intValue() == 1))
                return MediaFormatProfile.LPCM16_48_MONO;
            if ((sampleFrequency.intValue() == 48000) && (channels.intValue() == 2)) {
                return MediaFormatProfile.LPCM16_48_STEREO;
            }
            throw new UnsupportedDLNAMediaFileFormatException(
                    String.format(
                            "Unsupported LPCM format of file %s. Only 44100 / 48000 Hz and Mono / Stereo files are allowed.",
                            new Object[] { fileName }));
        }

        // If either the sample rate or the channel count is null, the code assumes 48000 Hz stereo
        // rather than rejecting the file.
        return MediaFormatProfile.LPCM16_48_STEREO;
    }

    protected static MediaFormatProfile resolveAudioMP4Format(String fileName, Integer bitrate, Integer sampleFrequency,
            Integer channels) throws UnsupportedDLNAMediaFileFormatException {
        // The bound is inclusive: 320 gives `AAC_ISO_320`, while 321 or a null bitrate gives
        // `AAC_ISO`. This differs from the strict bound used for ASF audio.
        if ((bitrate != null) && (bitrate.intValue() <= 320)) {
            return MediaFormatProfile.AAC_ISO_320;
        }
        return MediaFormatProfile.AAC_ISO;
    }

    protected static MediaFormatProfile resolveAudioADTSFormat(String fileName, Integer bitrate, Integer sampleFrequency,
            Integer channels) throws UnsupportedDLNAMediaFileFormatException {
        // Uses the same inclusive 320 bound as the MP4 case, but selects the ADTS profiles
        // instead.
        if ((bitrate != null) && (bitrate.intValue() <= 320)) {
            return MediaFormatProfile.AAC_ADTS_320;
        }
        return MediaFormatProfile.AAC_ADTS;
    }

    protected static MediaFormatProfile resolveAudioFLACFormat(String fileName, Integer bitrate, Integer sampleFrequency,
            Integer channels) throws UnsupportedDLNAMediaFileFormatException {
        // FLAC and OGG audio each map to a single profile, and their parameters are accepted only
        // to keep the resolver signatures uniform.
        return MediaFormatProfile.FLAC;
    }

    protected static MediaFormatProfile resolveAudioOGGFormat(String fileName, Integer bitrate, Integer sampleFrequency,
            Integer channels) throws UnsupportedDLNAMediaFileFormatException {
        return MediaFormatProfile.OGG;
    }

    protected static MediaFormatProfile resolveImageJPGFormat(String fileName, Integer width, Integer height)
            throws UnsupportedDLNAMediaFileFormatException {
        // Both dimensions must fit within a size band for the smaller profile. For example,
        // 640x480 gives `JPEG_SM`, 640x481 and 800x600 give `JPEG_MED`, and 1024x769 gives
        // `JPEG_LRG`.
        if ((width != null) && (height != null)) {
            if ((width.intValue() <= 640) && (height.intValue() <= 480))
                return MediaFormatProfile.JPEG_SM;
            if ((width.intValue() <= 1024) && (height.intValue() <= 768)) {
                return MediaFormatProfile.JPEG_MED;
            }
            return MediaFormatProfile.JPEG_LRG;
        }

        // When either dimension is unknown, the largest JPEG profile is chosen.
        return MediaFormatProfile.JPEG_LRG;
    }

    protected static MediaFormatProfile resolveImagePNGFormat(String fileName, Integer width, Integer height)
            throws UnsupportedDLNAMediaFileFormatException {
        // PNG, GIF and RAW images each get one fixed profile regardless of their size.
        return MediaFormatProfile.PNG_LRG;
    }

    protected static MediaFormatProfile resolveImageGIFFormat(String fileName, Integer width, Integer height)
            throws UnsupportedDLNAMediaFileFormatException {
        return MediaFormatProfile.GIF_LRG;
    }

    protected static MediaFormatProfile resolveImageRAWFormat(String fileName, Integer width, Integer height)
            throws UnsupportedDLNAMediaFileFormatException {
        return MediaFormatProfile.RAW;
    }

    protected static List<MediaFormatProfile> resolveVideoMPEG1Format(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate)
            throws UnsupportedDLNAMediaFileFormatException {
        // MPEG-1 video always resolves to one profile, whatever its codecs and size.
        return Collections.singletonList(MediaFormatProfile.MPEG1);
    }

    protected static List<MediaFormatProfile> resolveVideoMPEG2PSFormat(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate)
            throws UnsupportedDLNAMediaFileFormatException {
        // Both PAL and NTSC are offered as candidates, because no property is examined to choose
        // between them. `Arrays.asList` gives a fixed-size list, in that order.
        List<MediaFormatProfile> profiles = Arrays.asList(new MediaFormatProfile[] {
                MediaFormatProfile.MPEG_PS_PAL, MediaFormatProfile.MPEG_PS_NTSC });
        return profiles;
    }

    protected static List<MediaFormatProfile> resolveVideoMPEG2TSFormat(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate,
            TransportStreamTimestamp timestampType) throws UnsupportedDLNAMediaFileFormatException {
        // Null or `NONE` timestamps give `_ISO`, and `VALID` gives `_T`. Any other timestamp value
        // leaves the suffix empty, so the unsuffixed profile names are looked up.
        String timestampSuffix = "";
        if (isNoTimestamp(timestampType)) {
            timestampSuffix = "_ISO";
        } else if (timestampType == TransportStreamTimestamp.VALID) {
            timestampSuffix = "_T";
        }

        // Resolution letter "S" becomes "H" when the width exceeds 720 or the height exceeds 576,
        // so 720x576 stays "S" and 1280x720 becomes "H". Width and height are unboxed here, so
        // both must be non-null on this path.
        String resolution = "S";
        if ((width.intValue() > 720) || (height.intValue() > 576)) {
            resolution = "H";
        }
        // Profile names in this method are built as strings and resolved with `Enum.valueOf`.
        // Every composed name must therefore exist in `MediaFormatProfile`, or `valueOf` throws
        // `IllegalArgumentException` instead of the declared exception.
        if (videoCodec == VideoCodec.MPEG2) {
            // The fixed-size `Arrays.asList` result is copied into an `ArrayList` because the
            // Japanese profile may be appended below. Calling `add` on the fixed-size view would
            // throw `UnsupportedOperationException`. The candidates are the EU, NA and KO SD
            // profiles, in that order.
            List<MediaFormatProfile> profiles = new ArrayList<MediaFormatProfile>(Arrays.asList(new MediaFormatProfile[] {
                    MediaFormatProfile.valueOf("MPEG_TS_SD_EU" + timestampSuffix),
                    MediaFormatProfile.valueOf("MPEG_TS_SD_NA" + timestampSuffix),
                    MediaFormatProfile.valueOf("MPEG_TS_SD_KO" + timestampSuffix) }));

            // The Japanese candidate is added only for MPEG-2 video with a valid timestamp and AAC
            // audio.
            if ((timestampType == TransportStreamTimestamp.VALID) && (audioCodec == AudioCodec.AAC)) {
                profiles.add(MediaFormatProfile.MPEG_TS_JP_T);
            }
            return profiles;
        }if (videoCodec == VideoCodec.H264) {
            if (audioCodec == AudioCodec.LPCM) {
                // H.264 with LPCM audio yields one fixed profile, regardless of the timestamp type
                // and resolution.
                return Collections.singletonList(MediaFormatProfile.AVC_TS_HD_50_LPCM_T);
            }
            if (audioCodec == AudioCodec.DTS) {
                // For DTS and DTS-HD only null or `NONE` select the ISO profile. A `VALID`
                // timestamp and any other timestamp value both take the timestamped profile.
                if (isNoTimestamp(timestampType)) {
                    return Collections.singletonList(MediaFormatProfile.AVC_TS_HD_DTS_ISO);
                }
                return Collections.singletonList(MediaFormatProfile.AVC_TS_HD_DTS_T);
            }if (audioCodec == AudioCodec.DTSHD) {
                if (isNoTimestamp(timestampType)) {
                    return Collections.singletonList(MediaFormatProfile.AVC_TS_DTSHD_MA_ISO);
                }
                return Collections.singletonList(MediaFormatProfile.AVC_TS_DTSHD_MA_T);
            }if (audioCodec == AudioCodec.MP2) {
                if (isNoTimestamp(timestampType)) {
                    // The "%sD" pattern turns the resolution letter into SD or HD. For example, a
                    // 1920x1080 stream with no timestamp gives `AVC_TS_HP_HD_MPEG1_L2_ISO`.
                    return Collections.singletonList(MediaFormatProfile.valueOf(String.format(
                            "AVC_TS_HP_%sD_MPEG1_L2_ISO", new Object[] { resolution })));
                }
                return Collections.singletonList(MediaFormatProfile.valueOf(String.format(
                        "AVC_TS_HP_%sD_MPEG1_L2_T", new Object[] { resolution })));
            }if (audioCodec == AudioCodec.AAC) {
                // The suffix may be empty here. For example, a 1920x1080 stream with a `VALID`
                // timestamp gives `AVC_TS_MP_HD_AAC_MULT5_T`.
                return Collections.singletonList(MediaFormatProfile.valueOf(String.format(
                        "AVC_TS_MP_%sD_AAC_MULT5%s", new Object[] { resolution, timestampSuffix })));
            }
            if (audioCodec == AudioCodec.MP3) {
                return Collections.singletonList(MediaFormatProfile.valueOf(String.format(
                        "AVC_TS_MP_%sD_MPEG1_L3%s", new Object[] { resolution, timestampSuffix })));
            }
            // A null audio codec is treated as AC3. Any other H.264 audio codec matches no branch
            // and falls through to the exception at the end.
            if ((audioCodec == null) || (audioCodec == AudioCodec.AC3))
                return Collections.singletonList(MediaFormatProfile
                        .valueOf(String.format("AVC_TS_MP_%sD_AC3%s", new Object[] { resolution, timestampSuffix })));
        } else {
            if (videoCodec == VideoCodec.VC1) {
                // VC-1 with AC3 or no audio always uses the ISO variant, whatever the timestamp.
                // Frames up to 720x576 get level L1, and larger frames get L2.
                if ((audioCodec == null) || (audioCodec == AudioCodec.AC3)) {
                    if ((width.intValue() <= 720) && (height.intValue() <= 576)) {
                        return Collections.singletonList(MediaFormatProfile.VC1_TS_AP_L1_AC3_ISO);
                    }
                    return Collections.singletonList(MediaFormatProfile.VC1_TS_AP_L2_AC3_ISO);
                }if ((audioCodec == AudioCodec.DTS) || (audioCodec == AudioCodec.DTSHD)) {
                    // Keeps `_ISO` and maps both `_T` and the empty suffix to `_T`. A timestamp
                    // value other than null, `NONE` or `VALID` therefore still yields a valid VC-1
                    // DTS profile name.
                    timestampSuffix = timestampSuffix.equals("_ISO") ? timestampSuffix : "_T";
                    if (audioCodec == AudioCodec.DTS) {
                        return Collections.singletonList(MediaFormatProfile.valueOf(String.format("VC1_TS_HD_DTS%s",
                                new Object[] { timestampSuffix })));
                    }
                    return Collections.singletonList(MediaFormatProfile.valueOf(String.format("VC1_TS_HD_DTSHD_MA%s",
                            new Object[] { timestampSuffix })));
                }
            } else if ((videoCodec == VideoCodec.MPEG4) || (videoCodec == VideoCodec.MSMPEG4)) {
                // MPEG-4 Part 2 and MSMPEG4 share these profiles. Resolution is ignored, and the
                // timestamp suffix, possibly empty, is appended as is.
                if (audioCodec == AudioCodec.AAC) {
                    return Collections.singletonList(MediaFormatProfile.valueOf(String.format(
                            "MPEG4_P2_TS_ASP_AAC%s", new Object[] { timestampSuffix })));
                }
                if (audioCodec == AudioCodec.MP3) {
                    return Collections.singletonList(MediaFormatProfile.valueOf(String.format(
                            "MPEG4_P2_TS_ASP_MPEG1_L3%s", new Object[] { timestampSuffix })));
                }
                if (audioCodec == AudioCodec.MP2) {
                    return Collections.singletonList(MediaFormatProfile.valueOf(String.format(
                            "MPEG4_P2_TS_ASP_MPEG2_L2%s", new Object[] { timestampSuffix })));
                }
                if ((audioCodec == null) || (audioCodec == AudioCodec.AC3)) {
                    return Collections.singletonList(MediaFormatProfile.valueOf(String.format(
                            "MPEG4_P2_TS_ASP_AC3%s", new Object[] { timestampSuffix })));
                }
            }
        }
        // Reached for any other video codec, and for audio codecs that none of the checks above
        // match.
        throw new UnsupportedDLNAMediaFileFormatException(String.format(
                "MPEG2TS video file %s does not match any supported DLNA profile", new Object[] { fileName }));
    }

    protected static List<MediaFormatProfile> resolveVideoMP4Format(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate)
            throws UnsupportedDLNAMediaFileFormatException {
        // For H.264, AC3 (or no audio), LPCM and MP3 are checked before any size test, so they
        // match at any resolution. The remaining audio codecs depend on the size band below, and
        // width and height must be non-null.
        if (videoCodec == VideoCodec.H264) {
            if ((audioCodec == null) || (audioCodec == AudioCodec.AC3))
                return Collections.singletonList(MediaFormatProfile.AVC_MP4_MP_SD_AC3);
            if (audioCodec == AudioCodec.LPCM)
                return Collections.singletonList(MediaFormatProfile.AVC_MP4_LPCM);
            if (audioCodec == AudioCodec.MP3)
                return Collections.singletonList(MediaFormatProfile.AVC_MP4_MP_SD_MPEG1_L3);
            // The size bands are exclusive else-if steps. For example, 1280x720 with DTS finds no
            // DTS option in the 720p band and throws, even though the 1080 band lists DTS. A frame
            // of 3840x2160 matches no band and throws.
            if ((width.intValue() <= 720) && (height.intValue() <= 576)) {
                if (audioCodec == AudioCodec.AAC)
                    return Collections.singletonList(MediaFormatProfile.AVC_MP4_MP_SD_AAC_MULT5);
                if (audioCodec == AudioCodec.DTS)
                    return Collections.singletonList(MediaFormatProfile.AVC_MP4_MP_SD_DTS);
                if (audioCodec == AudioCodec.DTSHD)
                    return Collections.singletonList(MediaFormatProfile.AVC_MP4_MP_SD_DTSHD);
            } else if ((width.intValue() <= 1280) && (height.intValue() <= 720)) {
                if (audioCodec == AudioCodec.AAC)
                    return Collections.singletonList(MediaFormatProfile.AVC_MP4_MP_HD_720p_AAC);
            } else if ((width.intValue() <= 1920) && (height.intValue() <= 1080)) {
                // For example, 1920x1080 with AAC gives `AVC_MP4_MP_HD_1080i_AAC`, and the same
                // frame with DTS gives `AVC_MP4_HP_HD_DTS`.
                if (audioCodec == AudioCodec.AAC)
                    return Collections.singletonList(MediaFormatProfile.AVC_MP4_MP_HD_1080i_AAC);
                if (audioCodec == AudioCodec.DTS)
                    return Collections.singletonList(MediaFormatProfile.AVC_MP4_HP_HD_DTS);
                if (audioCodec == AudioCodec.DTSHD)
                    return Collections.singletonList(MediaFormatProfile.AVC_MP4_HP_HD_DTSHD);
            }
        } else if ((videoCodec == VideoCodec.MPEG4) || (videoCodec == VideoCodec.MSMPEG4)) {
            // Within 720x576, null or AAC audio gives the ASP profile, and AC3 or MP3 gives
            // `NDSD`. Larger frames accept only null or AAC audio and map to `SP_L6_AAC`.
            if ((width.intValue() <= 720) && (height.intValue() <= 576)) {
                if ((audioCodec == null) || (audioCodec == AudioCodec.AAC))
                    return Collections.singletonList(MediaFormatProfile.MPEG4_P2_MP4_ASP_AAC);
                if ((audioCodec == AudioCodec.AC3) || (audioCodec == AudioCodec.MP3)) {
                    return Collections.singletonList(MediaFormatProfile.MPEG4_P2_MP4_NDSD);
                }
            } else if ((audioCodec == null) || (audioCodec == AudioCodec.AAC)) {
                return Collections.singletonList(MediaFormatProfile.MPEG4_P2_MP4_SP_L6_AAC);
            }
        } else if ((videoCodec == VideoCodec.H263) && (audioCodec == AudioCodec.AAC)) {
            return Collections.singletonList(MediaFormatProfile.MPEG4_H263_MP4_P0_L10_AAC);
        }
        throw new UnsupportedDLNAMediaFileFormatException(String.format(
                "MP4 video file %s does not match any supported DLNA profile", new Object[] { fileName }));
    }

    protected static List<MediaFormatProfile> resolveVideoMatroskaFormat(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate)
            throws UnsupportedDLNAMediaFileFormatException {
        // Matroska, FLV, WTV, RealMedia, OGG and AVI containers each map to a single profile
        // without inspecting codecs or size.
        return Collections.singletonList(MediaFormatProfile.MATROSKA);
    }

    protected static List<MediaFormatProfile> resolveVideoFLVFormat(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate)
            throws UnsupportedDLNAMediaFileFormatException {
        return Collections.singletonList(MediaFormatProfile.FLV);
    }

    protected static List<MediaFormatProfile> resolveVideoWTVFormat(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate)
            throws UnsupportedDLNAMediaFileFormatException {
        return Collections.singletonList(MediaFormatProfile.WTV);
    }

    protected static List<MediaFormatProfile> resolveVideoRealMediaFormat(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate)
            throws UnsupportedDLNAMediaFileFormatException {
        return Collections.singletonList(MediaFormatProfile.REAL_VIDEO);
    }

    protected static List<MediaFormatProfile> resolveVideoHLSFormat(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate)
            throws UnsupportedDLNAMediaFileFormatException {
        // Only H.264 video with AAC or unknown audio is accepted for Apple HTTP streams. Anything
        // else throws.
        if ((videoCodec == VideoCodec.H264) && ((audioCodec == null) || (audioCodec == AudioCodec.AAC))) {
            return Collections.singletonList(MediaFormatProfile.HLS);
        }
        throw new UnsupportedDLNAMediaFileFormatException(String.format(
                "AppleHttp video file %s does not match any supported DLNA profile", new Object[] { fileName }));
    }

    protected static List<MediaFormatProfile> resolveVideo3GPFormat(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate)
            throws UnsupportedDLNAMediaFileFormatException {
        // H.264 in 3GP accepts only null or AAC audio. MPEG-4 accepts those or AMR. H.263 requires
        // AMR explicitly, so a null audio codec throws there.
        if (videoCodec == VideoCodec.H264) {
            if ((audioCodec == null) || (audioCodec == AudioCodec.AAC)) {
                return Collections.singletonList(MediaFormatProfile.AVC_3GPP_BL_QCIF15_AAC);
            }
        } else if ((videoCodec == VideoCodec.MPEG4) || (videoCodec == VideoCodec.MSMPEG4)) {
            if ((audioCodec == null) || (audioCodec == AudioCodec.AAC))
                return Collections.singletonList(MediaFormatProfile.MPEG4_P2_3GPP_SP_L0B_AAC);
            if (audioCodec == AudioCodec.AMR)
                return Collections.singletonList(MediaFormatProfile.MPEG4_P2_3GPP_SP_L0B_AMR);
        } else if ((videoCodec == VideoCodec.H263) && (audioCodec == AudioCodec.AMR)) {
            return Collections.singletonList(MediaFormatProfile.MPEG4_H263_3GPP_P0_L10_AMR);
        }
        throw new UnsupportedDLNAMediaFileFormatException(String.format(
                "3GP video file %s does not match any supported DLNA profile", new Object[] { fileName }));
    }

    protected static List<MediaFormatProfile> resolveVideoOGGFormat(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate)
            throws UnsupportedDLNAMediaFileFormatException {
        return Collections.singletonList(MediaFormatProfile.OGV);
    }

    protected static List<MediaFormatProfile> resolveVideoAVIFormat(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate)
            throws UnsupportedDLNAMediaFileFormatException {
        return Collections.singletonList(MediaFormatProfile.AVI);
    }

    protected static List<MediaFormatProfile> resolveVideoASFFormat(String fileName, VideoCodec videoCodec,
            AudioCodec audioCodec, Integer width, Integer height, Integer bitrate)
            throws UnsupportedDLNAMediaFileFormatException {
        // WMV is handled here only with no audio, WMA or WMA Pro. Frames up to 720x576 take the
        // MED profiles and larger ones take HIGH. WMA Pro selects the PRO variant: for example,
        // 1280x720 with WMA Pro gives `WMVHIGH_PRO`.
        if ((videoCodec == VideoCodec.WMV)
                && ((audioCodec == null) || (audioCodec == AudioCodec.WMA) || (audioCodec == AudioCodec.WMA_PRO))) {
            if ((width.intValue() <= 720) && (height.intValue() <= 576)) {
                if ((audioCodec == null) || (audioCodec == AudioCodec.WMA)) {
                    return Collections.singletonList(MediaFormatProfile.WMVMED_FULL);
                }
                return Collections.singletonList(MediaFormatProfile.WMVMED_PRO);
            }

            if ((audioCodec == null) || (audioCodec == AudioCodec.WMA)) {
                return Collections.singletonList(MediaFormatProfile.WMVHIGH_FULL);
            }
            return Collections.singletonList(MediaFormatProfile.WMVHIGH_PRO);
        }
        // Reached for WMV with other audio codecs too, and since WMV is neither VC-1 nor MPEG,
        // that case ends in the exception. VC-1 ignores audio and takes L1, L2 or L3 by size band,
        // and frames above 1920x1080 throw.
        if (videoCodec == VideoCodec.VC1) {
            if ((width.intValue() <= 720) && (height.intValue() <= 576))
                return Collections.singletonList(MediaFormatProfile.VC1_ASF_AP_L1_WMA);
            if ((width.intValue() <= 1280) && (height.intValue() <= 720))
                return Collections.singletonList(MediaFormatProfile.VC1_ASF_AP_L2_WMA);
            if ((width.intValue() <= 1920) && (height.intValue() <= 1080))
                return Collections.singletonList(MediaFormatProfile.VC1_ASF_AP_L3_WMA);
        } else if ((videoCodec == VideoCodec.MPEG2) || (videoCodec == VideoCodec.MPEG1)) {
            // MPEG-1 and MPEG-2 video in ASF always map to `DVR_MS`, regardless of audio and size.
            return Collections.singletonList(MediaFormatProfile.DVR_MS);
        }
        throw new UnsupportedDLNAMediaFileFormatException(String.format(
                "ASF video file %s does not match any supported DLNA profile", new Object[] { fileName }));
    }

    /**
     * Treats a missing timestamp type the same as an explicit `NONE`, so both select the ISO
     * profile variants.
     */
    private static boolean isNoTimestamp(TransportStreamTimestamp timestampType) {
        return (timestampType == null) || (timestampType == TransportStreamTimestamp.NONE);
    }
}
