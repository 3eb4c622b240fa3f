/*
 * Lists the media format profiles as enum constants, each tagged with the broad kind of media it
 * belongs to. Every constant has its own getFileType body returning AUDIO, IMAGE or VIDEO, so a
 * constant's kind is fixed by that body and not worked out from its name. isManifestFormat is
 * false by default, and only HLS overrides it to return true. getSupportedMediaFormatProfiles
 * returns every constant as a list in declaration order. No state is kept or shared, so each
 * answer depends only on which constant is asked.
 */
package org.zensaria.dlna;

import java.util.Arrays;
import java.util.List;

import org.zensaria.library.metadata.MediaFileType;

/**
 * Each constant has its own class body, so calling getClass() on it gives an anonymous subclass
 * rather than MediaFormatProfile itself. Code that compares classes should use getDeclaringClass()
 * instead. Comparing with ==, switch cases, EnumSet and EnumMap all work on the constants
 * directly.
 */
public enum MediaFormatProfile {
    /**
     * The audio constants run from MP3 to OGG, fourteen in all, and each returns AUDIO. A new
     * audio profile needs its own constant with its own override, because getFileType is abstract
     * and a constant without a body will not compile.
     */
    MP3{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    MP2_MPS{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    WMA_BASE{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    WMA_FULL{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    /**
     * The four LPCM16 constants differ only in their names, and all four return AUDIO. A caller
     * that needs to tell them apart must test for the constant itself, because getFileType gives
     * the same answer for each.
     */
    LPCM16_44_MONO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    LPCM16_44_STEREO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    LPCM16_48_MONO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    LPCM16_48_STEREO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    /**
     * AAC_ISO, AAC_ISO_320, AAC_ADTS and AAC_ADTS_320 are four separate constants. valueOf needs
     * the exact name, so a name put together from parts must match one of them exactly, or valueOf
     * throws IllegalArgumentException.
     */
    AAC_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    AAC_ISO_320{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    AAC_ADTS{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    AAC_ADTS_320{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    FLAC{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    }, 

    /**
     * OGG returns AUDIO, while OGV further down returns VIDEO, so the two give different results
     * when filtering by kind.
     */
    OGG{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.AUDIO;
        }
    },

    // IMAGES
    JPEG_SM{
        @Override
        public MediaFileType getFileType() {
            // JPEG_SM starts the image group. It and the next seven constants, up to and including
            // RAW, return IMAGE, eight in all.
            return MediaFileType.IMAGE;
        }
    }, 

    JPEG_MED{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.IMAGE;
        }
    }, 

    JPEG_LRG{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.IMAGE;
        }
    }, 

    JPEG_TN{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.IMAGE;
        }
    }, 

    PNG_LRG{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.IMAGE;
        }
    }, 

    PNG_TN{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.IMAGE;
        }
    }, 

    GIF_LRG{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.IMAGE;
        }
    }, 

    RAW{
        @Override
        public MediaFileType getFileType() {
            // RAW counts as an image only because of this return value; nothing else in the enum
            // marks it as one.
            return MediaFileType.IMAGE;
        }
    }, 

    // VIDEO
    MPEG1{
        @Override
        public MediaFileType getFileType() {
            // Every profile from MPEG1 to the last constant returns VIDEO, so any filter on VIDEO
            // picks up all of them together.
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG_PS_PAL{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG_PS_NTSC{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    /**
     * The MPEG_TS_SD constants come in sets of three: a base name, an _ISO variant and a _T
     * variant. Each is a separate constant, so equality, switch cases and valueOf handle every
     * variant on its own, and a match on the base name does not cover its variants.
     */
    MPEG_TS_SD_EU{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 
 
    MPEG_TS_SD_EU_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG_TS_SD_EU_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 
    
    MPEG_TS_SD_NA{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 
 
    MPEG_TS_SD_NA_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG_TS_SD_NA_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 
    
    MPEG_TS_SD_KO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 
 
    MPEG_TS_SD_KO_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG_TS_SD_KO_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 
    
    /**
     * Unlike the EU, NA and KO groups above, MPEG_TS_JP_T has no base constant and no _ISO partner
     * in this enum.
     */
    MPEG_TS_JP_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    /**
     * From AVI through REAL_VIDEO, every constant except HLS keeps the default isManifestFormat of
     * false and differs only in its identity.
     */
    AVI{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MATROSKA{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 
    
    /**
     * HLS is the only constant that overrides two methods. Besides returning VIDEO, it returns
     * true from isManifestFormat.
     */
    HLS{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }

        // This override is the only way a constant gets true instead of the false default. A new
        // profile that needs true must add an override like this one.
        @Override
        public boolean isManifestFormat() {
            return true;
        }
    }, 

    FLV{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    DVR_MS{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    WTV{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    OGV{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    REAL_VIDEO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    /**
     * Names from here on contain audio codec fragments such as AAC, AC3, DTS or MPEG1_L3, yet
     * getFileType still returns VIDEO. The kind comes only from the override, so working it out
     * from the name would misclassify these constants.
     */
    AVC_MP4_MP_SD_AAC_MULT5{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_MP4_MP_SD_MPEG1_L3{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_MP4_MP_SD_AC3{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_MP4_MP_HD_720p_AAC{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_MP4_MP_HD_1080i_AAC{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_MP4_HP_HD_AAC{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_MP4_MP_SD_DTS{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_MP4_MP_SD_DTSHD{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_MP4_HP_HD_DTS{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_MP4_HP_HD_DTSHD{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    /**
     * The AVC_TS constants follow the same pattern of separate base, _T and _ISO constants, but
     * not every base has all three. For example, AVC_TS_HP_HD_MPEG1_L2 exists only in its _T and
     * _ISO forms.
     */
    AVC_TS_MP_HD_AAC_MULT5{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_HD_AAC_MULT5_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_HD_AAC_MULT5_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_HD_MPEG1_L3{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_HD_MPEG1_L3_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_HD_MPEG1_L3_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_HD_AC3{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_HD_AC3_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_HD_AC3_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_HP_HD_MPEG1_L2_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_HP_HD_MPEG1_L2_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_SD_AAC_MULT5{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_SD_AAC_MULT5_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_SD_AAC_MULT5_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_SD_MPEG1_L3{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_SD_MPEG1_L3_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_SD_MPEG1_L3_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_HP_SD_MPEG1_L2_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_HP_SD_MPEG1_L2_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_SD_AC3{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_SD_AC3_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_MP_SD_AC3_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    /**
     * The DTS and DTSHD_MA constants, under both AVC_TS and VC1_TS, exist only in _T and _ISO
     * forms, with no base constant.
     */
    AVC_TS_HD_DTS_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_HD_DTS_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_DTSHD_MA_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_DTSHD_MA_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    /**
     * All the WMVMED and WMVHIGH constants return VIDEO, while the similarly named WMA_BASE and
     * WMA_FULL near the top return AUDIO. WMVHIGH has FULL and PRO constants but no BASE.
     */
    WMVMED_BASE{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    WMVMED_FULL{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    WMVMED_PRO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    WMVHIGH_FULL{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    WMVHIGH_PRO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    /**
     * The three VC1_ASF constants behave identically; only their identity tells them apart.
     */
    VC1_ASF_AP_L1_WMA{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    VC1_ASF_AP_L2_WMA{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    VC1_ASF_AP_L3_WMA{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    VC1_TS_AP_L1_AC3_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    VC1_TS_AP_L2_AC3_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    VC1_TS_HD_DTS_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    VC1_TS_HD_DTS_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    VC1_TS_HD_DTSHD_MA_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    VC1_TS_HD_DTSHD_MA_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    /**
     * Among the MPEG4_P2 constants, the TS ASP ones come in sets of base, _T and _ISO for each of
     * AAC, MPEG1_L3, MPEG2_L2 and AC3. The MP4 ones below have no such variants.
     */
    MPEG4_P2_MP4_ASP_AAC{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_MP4_SP_L6_AAC{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_MP4_NDSD{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_TS_ASP_AAC{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_TS_ASP_AAC_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_TS_ASP_AAC_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_TS_ASP_MPEG1_L3{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_TS_ASP_MPEG1_L3_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_TS_ASP_MPEG1_L3_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_TS_ASP_MPEG2_L2{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_TS_ASP_MPEG2_L2_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_TS_ASP_MPEG2_L2_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_TS_ASP_AC3{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_TS_ASP_AC3_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_TS_ASP_AC3_ISO{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_TS_HD_50_LPCM_T{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    /**
     * AVC_MP4_LPCM shares the LPCM fragment with the LPCM16 audio constants but returns VIDEO, as
     * does AVC_TS_HD_50_LPCM_T above it.
     */
    AVC_MP4_LPCM{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_3GPP_SP_L0B_AAC{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_P2_3GPP_SP_L0B_AMR{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    AVC_3GPP_BL_QCIF15_AAC{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    MPEG4_H263_3GPP_P0_L10_AMR{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    }, 

    /**
     * The semicolon after this last constant ends the list of constants. A new constant belongs
     * before it, separated by a comma, and takes its place in values() and in the list from
     * getSupportedMediaFormatProfiles according to where it is written.
     */
    MPEG4_H263_MP4_P0_L10_AAC{
        @Override
        public MediaFileType getFileType() {
            return MediaFileType.VIDEO;
        }
    };

    /**
     * This method is abstract, so every constant must supply a body, and the compiler rejects a
     * constant that has none. This makes each new profile choose its kind explicitly.
     */
    public abstract MediaFileType getFileType();

    /**
     * Every constant except HLS uses this default.
     */
    public boolean isManifestFormat() {
        return false;
    }

    /**
     * values() builds a new array on every call, and Arrays.asList wraps that array. Each call
     * therefore returns a new fixed-size list in declaration order. set works on it, but add and
     * remove throw UnsupportedOperationException, and changes made through the list never affect
     * the enum or later calls.
     */
    public static List<MediaFormatProfile> getSupportedMediaFormatProfiles() {
        return Arrays.asList(values());
    }
}
