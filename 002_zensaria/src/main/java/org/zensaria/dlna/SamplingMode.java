package org.zensaria.dlna;

/**
 * JPEG chroma subsampling. The names are stored in the database and used in profiles.
 */
public enum SamplingMode {
    YUV444, YUV422, YUV420, UNKNOWN;
}
