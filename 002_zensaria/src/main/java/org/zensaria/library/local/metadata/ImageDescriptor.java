/*
 * Carries one image either as in-memory bytes or as a URL, along with an optional MIME type and
 * pixel size. Each constructor fills a different subset of these fields and leaves the rest null.
 * Only the bytes-only constructor derives size and type itself, by parsing the data with Apache
 * Commons Imaging. Setters allow any field to be changed afterwards.
 */
package org.zensaria.library.local.metadata;

import java.net.URL;

import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.Imaging;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A handle to access image data, either as binary data or as a URL.
 */
public class ImageDescriptor {
	private static final Logger log = LoggerFactory.getLogger(ImageDescriptor.class);
	private byte[] imageData;
	private URL imageUrl;
	private String mimeType;
	private Integer width;
	private Integer height;
	
	/**
	 * Size stays null here; callers that need it must set width and height themselves.
	 */
	public ImageDescriptor(byte[] imageData, String mimeType) {
		super();
		this.imageData = imageData;
		this.mimeType = mimeType;
	}

	/**
	 * MIME type stays null with this constructor.
	 */
	public ImageDescriptor(Integer width, Integer height, byte[] imageData) {
		super();
		this.width = width;
		this.height = height;
		this.imageData = imageData;
	}
	
	/**
	 * If parsing fails for any reason, the failure is only logged, so width, height and MIME type
	 * stay null while the bytes are still stored.
	 */
	public ImageDescriptor(byte[] imageData) {
		// we need to extract size information from binary data
		try {
			ImageInfo imageInfo = Imaging.getImageInfo(imageData);
			this.width = imageInfo.getWidth();
			this.height = imageInfo.getHeight();
			mimeType = imageInfo.getMimeType();
		} catch (Exception e) {
			log.warn("Error retrieving image data: " + e.getMessage());
		}
		this.imageData = imageData;
	}
	
	/**
	 * Only the location is kept: data, MIME type and size all remain null until set.
	 */
	public ImageDescriptor(URL imageUrl) {
		super();
		this.imageUrl = imageUrl;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public String getMimeType() {
		return mimeType;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public URL getImageUrl() {
		return imageUrl;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setImageUrl(URL imageUrl) {
		this.imageUrl = imageUrl;
	}

}
