/*
 * Exposes a thumbnail id; MediaItem implements it by returning its thumbnailId field.
 */
package org.zensaria.library.entities;

public abstract interface CoverImageEntity
{
  public abstract Long getThumbnailId();
}
