/*
 * Holds the technical description of one media file: size, dimensions, duration, audio and video
 * codecs and containers, stream indexes, bitrates, frame rate, H.264 profile and levels, aspect
 * ratio and chroma subsampling. Each property is a plain field with its own getter and setter that
 * do no checking, so callers fill in what they know and leave the rest null. clone builds a
 * separate copy whose scalar fields and level map can be changed without touching the original.
 */
package org.zensaria.library.online.metadata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.zensaria.dlna.AudioCodec;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.dlna.H264Profile;
import org.zensaria.dlna.ImageContainer;
import org.zensaria.dlna.SamplingMode;
import org.zensaria.dlna.SourceAspectRatio;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.library.local.H264LevelType;

public class TechnicalMetadata implements Serializable, Cloneable
{
    /**
     * Fixed stream version for Java serialization; changing it makes instances serialized earlier
     * fail to deserialize.
     */
    private static final long serialVersionUID = 3657481392836745888L;

    /**
     * Scalar properties use wrapper types so that null can be stored, and every field except
     * h264Levels starts out null.
     */
    private Long fileSize;

    private Integer width;

    private Integer height;

    private Long duration;

    private Integer samplingRate;

    private ImageContainer imageContainer;

    private AudioContainer audioContainer;

    private AudioCodec audioCodec;

    private VideoCodec videoCodec;

    private VideoContainer videoContainer;

    private Integer channels;

    private String fps;
    private Integer videoStreamIndex;
    private Integer audioStreamIndex;
    private Integer videoBitrate;
    private Integer audioBitrate;

    private Integer bitrate;
    private String ftyp;
    private H264Profile h264Profile;
    /**
     * Unlike the other fields this starts as an empty map, so getH264Levels returns a map to add
     * to rather than null unless setH264Levels replaces it.
     */
    private HashMap<H264LevelType, String> h264Levels = new HashMap<H264LevelType, String>();
    private SourceAspectRatio sar;
    private SamplingMode chromaSubsampling;

    public ImageContainer getImageContainer()
    {
        return imageContainer;
    }

    public void setImageContainer(ImageContainer imageContainer)
    {
        this.imageContainer = imageContainer;
    }

    public Long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(Long fileSize)
    {
        this.fileSize = fileSize;
    }

    public Integer getWidth()
    {
        return width;
    }

    public void setWidth(Integer width)
    {
        this.width = width;
    }

    public Integer getHeight()
    {
        return height;
    }

    public void setHeight(Integer height)
    {
        this.height = height;
    }

    public Long getDuration()
    {
        return duration;
    }

    public void setDuration(Long duration)
    {
        this.duration = duration;
    }

    public Integer getSamplingRate()
    {
        return samplingRate;
    }

    public void setSamplingRate(Integer samplingRate)
    {
        this.samplingRate = samplingRate;
    }

    public AudioContainer getAudioContainer()
    {
        return audioContainer;
    }

    public void setAudioContainer(AudioContainer audioContainer)
    {
        this.audioContainer = audioContainer;
    }

    public VideoContainer getVideoContainer()
    {
        return videoContainer;
    }

    public void setVideoContainer(VideoContainer videoContainer)
    {
        this.videoContainer = videoContainer;
    }

    public AudioCodec getAudioCodec()
    {
        return audioCodec;
    }

    public void setAudioCodec(AudioCodec audioCodec)
    {
        this.audioCodec = audioCodec;
    }

    public VideoCodec getVideoCodec()
    {
        return videoCodec;
    }

    public void setVideoCodec(VideoCodec videoCodec)
    {
        this.videoCodec = videoCodec;
    }

    public Integer getChannels()
    {
        return channels;
    }

    public void setChannels(Integer channels)
    {
        this.channels = channels;
    }

    /**
     * Returns the live map, not a copy, so entries put into the result change this object
     * directly.
     */
    public Map<H264LevelType, String> getH264Levels()
    {
        return h264Levels;
    }

    /**
     * Takes a HashMap rather than any Map because the field type is HashMap, which clone relies on
     * to call HashMap.clone.
     */
    public void setH264Levels(HashMap<H264LevelType, String> h264Levels)
    {
        this.h264Levels = h264Levels;
    }

    public String getFps()
    {
        return fps;
    }

    public void setFps(String fps)
    {
        this.fps = fps;
    }

    public Integer getVideoStreamIndex()
    {
        return videoStreamIndex;
    }

    public void setVideoStreamIndex(Integer videoStreamIndex)
    {
        this.videoStreamIndex = videoStreamIndex;
    }

    public Integer getAudioStreamIndex()
    {
        return audioStreamIndex;
    }

    public void setAudioStreamIndex(Integer audioStreamIndex)
    {
        this.audioStreamIndex = audioStreamIndex;
    }

    public Integer getVideoBitrate()
    {
        return videoBitrate;
    }

    public void setVideoBitrate(Integer videoBitrate)
    {
        this.videoBitrate = videoBitrate;
    }

    public Integer getAudioBitrate()
    {
        return audioBitrate;
    }

    public void setAudioBitrate(Integer audioBitrate)
    {
        this.audioBitrate = audioBitrate;
    }

    public Integer getBitrate()
    {
        return bitrate;
    }

    public void setBitrate(Integer bitrate)
    {
        this.bitrate = bitrate;
    }

    public String getFtyp()
    {
        return ftyp;
    }

    public void setFtyp(String ftyp)
    {
        this.ftyp = ftyp;
    }

    public H264Profile getH264Profile()
    {
        return h264Profile;
    }

    public void setH264Profile(H264Profile h264Profile)
    {
        this.h264Profile = h264Profile;
    }

    public SourceAspectRatio getSar()
    {
        return sar;
    }

    public void setSar(SourceAspectRatio sar)
    {
        this.sar = sar;
    }

    public SamplingMode getChromaSubsampling()
    {
        return chromaSubsampling;
    }

    public void setChromaSubsampling(SamplingMode chromaSubsampling)
    {
        this.chromaSubsampling = chromaSubsampling;
    }

    /**
     * Builds the copy field by field through the setters instead of calling Object.clone, so the
     * Cloneable marker plays no part, and a field added to the class is not copied unless a line
     * is added here.
     */
    protected TechnicalMetadata clone()
    {
        TechnicalMetadata copy = new TechnicalMetadata();
        // Numeric and string values are reboxed into new objects with the same value, and a null
        // stays null instead of failing on unboxing; for example an audioBitrate of 128 gives the
        // copy a distinct Integer equal to 128.
        copy.setAudioBitrate(audioBitrate != null ? new Integer(audioBitrate) : null);
        // Codec, container, profile, aspect ratio and sampling objects are passed by reference, so
        // original and copy share them.
        copy.setAudioCodec(audioCodec);
        copy.setAudioContainer(audioContainer);
        copy.setAudioStreamIndex(audioStreamIndex != null ? new Integer(audioStreamIndex) : null);
        copy.setBitrate(bitrate != null ? new Integer(bitrate) : null);
        copy.setChannels(channels != null ? new Integer(channels) : null);
        copy.setDuration(duration != null ? new Long(duration) : null);
        copy.setFileSize(fileSize != null ? new Long(fileSize) : null);
        copy.setFps(fps != null ? new String(fps) : null);
        copy.setHeight(height != null ? new Integer(height) : null);
        copy.setImageContainer(imageContainer);
        copy.setSamplingRate(samplingRate != null ? new Integer(samplingRate) : null);
        copy.setVideoBitrate(videoBitrate != null ? new Integer(videoBitrate) : null);
        copy.setVideoCodec(videoCodec);
        copy.setVideoContainer(videoContainer);
        copy.setVideoStreamIndex(videoStreamIndex != null ? new Integer(videoStreamIndex) : null);
        copy.setWidth(width != null ? new Integer(width) : null);
        // ftyp is handed over as the same String reference, unlike fps, which is rebuilt with new
        // String.
        copy.setFtyp(ftyp);
        // HashMap.clone is shallow: the copy gets its own map, so adding or removing levels on one
        // object leaves the other unchanged, but keys and values are shared. The cast is unchecked
        // because clone returns Object.
        copy.setH264Levels((HashMap<H264LevelType, String>) h264Levels.clone());
        copy.setH264Profile(h264Profile);
        copy.setSar(sar);
        copy.setChromaSubsampling(chromaSubsampling);
        return copy;
    }

}
