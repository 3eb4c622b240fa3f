/*
 * Describes one shared folder: a path, the media file types it serves, flags for descriptive
 * metadata and for update scanning, and ordered access group ids exposed through WithAccessGroups.
 * The full constructor sets every field except the id, which setId fills in later. The path has no
 * setter, and the type set and both flags have only protected setters, so code outside this
 * package and its subclasses cannot change them after construction.
 */
package org.zensaria.ui.representation;

import java.util.LinkedHashSet;
import java.util.Set;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.CollectionUtils;

public class SharedFolder implements WithAccessGroups {
    private Long id;
    private String folderPath;
    private Set<MediaFileType> supportedFileTypes;
    private boolean descriptiveMetadataSupported;
    private boolean scanForUpdates;
    private LinkedHashSet<Long> accessGroupIds;

    public SharedFolder() {
    }

    public SharedFolder(String folderPath, Set<MediaFileType> supportedFileTypes, boolean descMetadataEnabled, boolean scanForUpdates, LinkedHashSet<Long> accessGroupIds) {
        this.folderPath = folderPath;
        // The caller's set is stored by reference, so later changes to it also show up here.
        this.supportedFileTypes = supportedFileTypes;
        this.descriptiveMetadataSupported = descMetadataEnabled;
        this.scanForUpdates = scanForUpdates;
        this.accessGroupIds = accessGroupIds;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public Set<MediaFileType> getSupportedFileTypes() {
        return supportedFileTypes;
    }

    protected void setSupportedFileTypes(Set<MediaFileType> supportedFileTypes) {
        this.supportedFileTypes = supportedFileTypes;
    }

    public boolean isDescriptiveMetadataSupported() {
        return descriptiveMetadataSupported;
    }

    protected void setDescriptiveMetadataSupported(boolean descriptiveMetadataSupported) {
        this.descriptiveMetadataSupported = descriptiveMetadataSupported;
    }

    public boolean isScanForUpdates() {
        return scanForUpdates;
    }

    protected void setScanForUpdates(boolean scanForUpdates) {
        this.scanForUpdates = scanForUpdates;
    }

    @Override
    public LinkedHashSet<Long> getAccessGroupIds() {
        // Returns the stored set itself, so edits by the caller change this folder's groups.
        return accessGroupIds;
    }

    public void setAccessGroupIds(LinkedHashSet<Long> accessGroupIds) {
        this.accessGroupIds = accessGroupIds;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Supported types use the set's own string form, while group ids are joined by listToCSV
        // with a comma separator.
        builder.append("SharedFolder [id=").append(id).append(", folderPath=").append(folderPath).append(", scanForUpdates=").append(scanForUpdates).append(", supportedFileTypes=")
                .append(supportedFileTypes).append(", descriptiveMetadataSupported=").append(descriptiveMetadataSupported).append(", accessGroupIds=")
                .append(CollectionUtils.listToCSV(accessGroupIds, ",", true)).append("]");
        return builder.toString();
    }

}
