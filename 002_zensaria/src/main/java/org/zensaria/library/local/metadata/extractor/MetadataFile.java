/*
 * Immutable record pairing an extractor type with a metadata source's identifier, last-modified
 * date and the object the metadata is extracted for.
 */
package org.zensaria.library.local.metadata.extractor;

import java.util.Date;

public class MetadataFile {

	private ExtractorType extractorType;
	private Date lastUpdatedDate;
	private String identifier;
	/**
	 * The shown extractors store the media File here, and AbstractLocalFileExtractor casts it back
	 * to File.
	 */
	private Object extractable;

	public MetadataFile(ExtractorType extractorType, Date lastUpdatedDate, String identifier, Object extractable) {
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
