/*
 * Names of the Lucene document fields, matching the literals SearchIndexer writes. id, fileType,
 * category and onlineRepoId are indexed as exact terms, value is tokenized, and the rest are only
 * stored.
 */
package org.zensaria.library.search;

public abstract interface IndexFields
{
  public static final String ID = "id";
  public static final String ENTITY_ID = "entityId";
  public static final String CDS_OBJECT_ID = "cdsObjectId";
  public static final String CDS_PARENT_ID = "cdsParentId";
  public static final String FILE_TYPE = "fileType";
  public static final String CATEGORY = "category";
  public static final String VALUE = "value";
  public static final String OBJECT_TYPE = "objectType";
  public static final String THUMBNAIL_ID = "thumbnailId";
  public static final String CONTEXT = "context";
  public static final String ONLINE_REPOSITORY_ID = "onlineRepoId";
}
