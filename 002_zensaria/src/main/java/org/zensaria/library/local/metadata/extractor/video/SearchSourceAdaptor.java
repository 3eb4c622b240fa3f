package org.zensaria.library.local.metadata.extractor.video;

import java.io.IOException;

import org.zensaria.library.local.metadata.VideoMetadata;
import org.zensaria.library.local.metadata.extractor.MetadataSourceNotAccessibleException;

/**
 * Base interface that all video sourcing websites should implement if they wish to be available in video metadata web search
 */
public interface SearchSourceAdaptor {

    /**
     * Returns the identifier later passed to retrieveMetadata, or null when nothing matched.
     */
    public abstract String search(VideoDescription videoDescription)
            throws IOException, MetadataSourceNotAccessibleException;

    public abstract void retrieveMetadata(String identifier, VideoMetadata metadata)
            throws IOException, MetadataSourceNotAccessibleException;
}
