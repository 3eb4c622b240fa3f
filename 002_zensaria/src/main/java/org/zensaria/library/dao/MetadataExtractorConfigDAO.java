package org.zensaria.library.dao;

import java.util.List;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.MetadataExtractorConfig;
import org.zensaria.library.metadata.MediaFileType;

/**
 * Metadata extractors configured per media file type.
 */
public abstract interface MetadataExtractorConfigDAO extends GenericDAO<MetadataExtractorConfig>
{
  /**
   * Returns the configs of the file type ordered by their order number, so list position is the
   * extractor priority.
   */
  public abstract List<MetadataExtractorConfig> retrieveByMediaFileType(MediaFileType fileType);
}
