package org.zensaria.delivery;

/**
 * Information for deliveries of manifest resources
 * 
 */
public class ManifestInfo extends ResourceInfo {

    /**
     * fileSize is the generated manifest's length as computed by the caller, not the size of a
     * file.
     */
    public ManifestInfo(Long resourceId, Long fileSize, String mimeType) {
        super(resourceId);
        this.fileSize = fileSize;
        this.mimeType = mimeType;
    }

}
