/*
 * Extends the base item metadata with a file size, a file path, a list of metadata files and a
 * cover image. merge fills only the fields that are empty or zero here from another instance, and
 * always appends that instance's metadata files. validateMetadata runs the base checks first, then
 * also rejects a zero size or an empty path.
 */
package org.zensaria.library.local.metadata;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.library.local.metadata.extractor.MetadataFile;
import org.zensaria.library.metadata.InvalidMetadataException;
import org.zensaria.library.metadata.ItemMetadata;
import org.zensaria.util.ObjectValidator;

public abstract class LocalItemMetadata extends ItemMetadata {
	
	protected long fileSize;
	protected String filePath;
	/**
	 * Created with the object and handed out directly by getMetadataFiles, so callers that add to
	 * the returned list change this object's list.
	 */
	protected List<MetadataFile> metadataFiles = new ArrayList<MetadataFile>();
    private ImageDescriptor coverImage;

    // merges additionalMetadata into current object, overwriting current object's values only if those are empty
	public void merge(LocalItemMetadata additionalMetadata) {
		if (ObjectValidator.isEmpty(title)) {
            setTitle(additionalMetadata.getTitle());
        }
		if (ObjectValidator.isEmpty(author)) {
            setAuthor(additionalMetadata.getAuthor());
        }
		if (date == null) {
            setDate(additionalMetadata.getDate());
        }
		// A size of 0 counts as unset, so 0 here and 1024 in additionalMetadata gives 1024.
		if (fileSize == 0) {
            setFileSize(additionalMetadata.getFileSize());
        }
		if (ObjectValidator.isEmpty(filePath)) {
            setFilePath(additionalMetadata.getFilePath());
        }
		if (ObjectValidator.isEmpty(description)) {
            setDescription(additionalMetadata.getDescription());
        }
		if (coverImage == null) {
            setCoverImage(additionalMetadata.getCoverImage());
		}
        // Entries are appended even if they are already present, so merging the same source twice
        // lists its files twice.
        metadataFiles.addAll(additionalMetadata.getMetadataFiles());
	}

	public void validateMetadata() throws InvalidMetadataException {
		super.validateMetadata();
		// Only zero is rejected; a negative size passes this check.
		if (fileSize == 0) {
			throw new InvalidMetadataException("Filesize is zero.");
		}
		if (ObjectValidator.isEmpty(filePath)) {
			throw new InvalidMetadataException("Filepath is empty.");
		}
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

    public List<MetadataFile> getMetadataFiles() {
        return metadataFiles;
    }

    public ImageDescriptor getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(ImageDescriptor coverImage) {
        this.coverImage = coverImage;
    }
}
