package org.zensaria.library.metadata.extractor;

import java.util.Date;

/**
 * Record required to use a particular metadata file to extract metadata from
 * 
 */
public class MetadataFile {

	private ExtractorType extractorType;
	/**
	 * For CoverImageInFolderExtractor this is the cover file's last modified date.
	 */
	private Date lastUpdatedDate;
	private String identifier;
	/**
	 * Typed as Object so each extractor decides what it holds. CoverImageInFolderExtractor stores
	 * the media File and casts it back in retrieveMetadata.
	 */
	private Object extractable;

	/**
	 * @param extractorType
	 * @param lastUpdatedDate
	 * @param identifier
	 * @param extractable
	 */
	public MetadataFile(ExtractorType extractorType, Date lastUpdatedDate, String identifier, Object extractable) {
		super();
		this.extractorType = extractorType;
		this.lastUpdatedDate = lastUpdatedDate;
		this.identifier = identifier;
		this.extractable = extractable;
	}

	public ExtractorType getExtractorType() {
		return extractorType;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public String getIdentifier() {
		return identifier;
	}

	public Object getExtractable() {
		return extractable;
	}

}
