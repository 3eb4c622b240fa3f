/*
 * Describes one online repository for the interface: an id, a repository type from the library
 * entity class, content and thumbnail URLs, a media file type, a name, an enabled flag and an
 * ordered set of access group ids exposed through WithAccessGroups. The full constructor sets
 * every field except the id, which stays null until setId is called. toString renders all fields,
 * with the group ids joined into comma-separated text by a helper.
 */
package org.zensaria.ui.representation;

import java.util.LinkedHashSet;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.CollectionUtils;

public class OnlineRepository implements WithAccessGroups {
    private Long id;
    /**
     * The fully qualified name is needed because this class has the same simple name as the
     * library entity type.
     */
    private org.zensaria.library.entities.OnlineRepository.OnlineRepositoryType repositoryType;
    private String contentUrl;
    private MediaFileType fileType;
    private String thumbnailUrl;
    private String repositoryName;
    private boolean enabled;
    /**
     * A LinkedHashSet keeps ids in the order they were added and drops duplicates; the constructor
     * and the setter store the caller's set by reference and do not copy it.
     */
    private LinkedHashSet<Long> accessGroupIds;

    public OnlineRepository() {
    }

    public OnlineRepository(org.zensaria.library.entities.OnlineRepository.OnlineRepositoryType repositoryType, String contentUrl, MediaFileType fileType, String thumbnailUrl, String repositoryName, boolean enabled,
            LinkedHashSet<Long> accessGroupIds) {
        super();
        this.repositoryType = repositoryType;
        this.contentUrl = contentUrl;
        this.fileType = fileType;
        this.thumbnailUrl = thumbnailUrl;
        this.repositoryName = repositoryName;
        this.enabled = enabled;
        this.accessGroupIds = accessGroupIds;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public org.zensaria.library.entities.OnlineRepository.OnlineRepositoryType getRepositoryType() {
        return repositoryType;
    }

    public void setRepositoryType(org.zensaria.library.entities.OnlineRepository.OnlineRepositoryType repositoryType) {
        this.repositoryType = repositoryType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public MediaFileType getFileType() {
        return fileType;
    }

    public void setFileType(MediaFileType fileType) {
        this.fileType = fileType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Satisfies WithAccessGroups by returning the stored set itself, so changes the caller makes
     * to it alter this object.
     */
    @Override
    public LinkedHashSet<Long> getAccessGroupIds() {
        return accessGroupIds;
    }

    public void setAccessGroupIds(LinkedHashSet<Long> accessGroupIds) {
        this.accessGroupIds = accessGroupIds;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Group ids are joined by listToCSV with a comma separator instead of using the set's own
        // string form; every other field is appended through its own string conversion.
        builder.append("OnlineRepository [id=").append(id).append(", repositoryType=").append(repositoryType).append(", contentUrl=").append(contentUrl).append(", fileType=")
                .append(fileType).append(", thumbnailUrl=").append(thumbnailUrl).append(", repositoryName=").append(repositoryName).append(", enabled=").append(enabled)
                .append(", accessGroupIds=").append(CollectionUtils.listToCSV(accessGroupIds, ",", true)).append("]");
        return builder.toString();
    }

}
