/*
 * Generic envelope for one page of content-directory objects: the object list plus the
 * returnedSize and totalMatched counts, which XStream writes as attributes rather than child
 * elements. Subclasses fix the element type.
 */
package org.zensaria.upnp.service.contentdirectory.rest.representation;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

/**
 * Abstract structure representing Media Server's Content Directory
 *
 */
public abstract class ContentDirectoryRepresentation<T> {
	private List<T> objects;

	@XStreamAsAttribute
	private Integer returnedSize;

	@XStreamAsAttribute
	private Integer totalMatched;

	public List<T> getObjects() {
		return objects;
	}

	public void setObjects(List<T> objects) {
		this.objects = objects;
	}

	public Integer getReturnedSize() {
		return returnedSize;
	}

	public void setReturnedSize(Integer returnedSize) {
		this.returnedSize = returnedSize;
	}

	public Integer getTotalMatched() {
		return totalMatched;
	}

	public void setTotalMatched(Integer totalMatched) {
		this.totalMatched = totalMatched;
	}
}
