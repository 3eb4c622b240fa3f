/*
 * Item built by DirectoryObjectBuilder for IMAGE_ITEM and PHOTO. It adds nothing.
 */
package org.zensaria.upnp.service.contentdirectory.classes;

/**
 * Image item element.
 */
public class ImageItem extends Item {

    public ImageItem(String id, String title) {
        super(id, title);
    }
}
