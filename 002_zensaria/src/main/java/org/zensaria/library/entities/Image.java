/*
 * Adds image data to the shared MediaItem entry: the constructor passes the common file details
 * and the IMAGE type up to MediaItem and keeps the container, while the remaining properties are
 * filled in later through setters.
 */
package org.zensaria.library.entities;

import java.util.Date;

import org.zensaria.dlna.ImageContainer;
import org.zensaria.dlna.SamplingMode;
import org.zensaria.library.metadata.MediaFileType;

/**
 * Image entry of the library. The container is fixed at construction and the media file type is
 * always IMAGE. The other properties stay null until set.
 */
public class Image extends MediaItem {
	private ImageContainer container;
	/**
	 * Boxed so a missing dimension or depth stays null rather than reading as zero.
	 */
	private Integer width;
	private Integer height;
	private Integer colorDepth;
	private Integer rotation;
	private SamplingMode chromaSubsampling;

	/**
	 * The container comes second among the parameters but is not forwarded; the other seven go to
	 * MediaItem in order, so swapping the adjacent fileName and filePath strings would still
	 * compile.
	 */
	public Image(String title, ImageContainer container, String fileName, String filePath, Long fileSize, Long folderId, Long repositoryId, Date date) {
		super(title, fileName, filePath, fileSize, folderId, repositoryId, date, MediaFileType.IMAGE);
		this.container = container;
	}

	public ImageContainer getContainer() {
		return container;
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

	public Integer getColorDepth() {
		return colorDepth;
	}

	public void setColorDepth(Integer colorDepth) {
		this.colorDepth = colorDepth;
	}

	public Integer getRotation() {
		return rotation;
	}

	public void setRotation(Integer rotation) {
		this.rotation = rotation;
	}

	public SamplingMode getChromaSubsampling() {
		return chromaSubsampling;
	}

	public void setChromaSubsampling(SamplingMode chromaSubsampling) {
		this.chromaSubsampling = chromaSubsampling;
	}

}
