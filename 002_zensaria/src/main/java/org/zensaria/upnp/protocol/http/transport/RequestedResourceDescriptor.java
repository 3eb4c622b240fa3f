/*
 * Parses a resource request URI into the path after /resource, a numeric id, a resource type and,
 * for non-segment types, a profile name, protocol-info index and quality. All parsing happens in
 * the constructor, and every failure becomes InvalidResourceRequestException.
 */
package org.zensaria.upnp.protocol.http.transport;

import java.util.regex.Pattern;

import org.zensaria.profile.DeliveryQuality;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;
import org.zensaria.upnp.webserver.AbstractRequestHandler;
import org.zensaria.util.StringUtils;

/**
 * Representation of a descriptor of the resource requested by the client
 */
public class RequestedResourceDescriptor {

	private static final Pattern URL_EXTENSION_REMOVAL_PATTERN = Pattern.compile("(\\.srt|\\.m3u8)");

	private Long resourceId;
	private Resource.ResourceType resourceType;
	private String targetProfileName;
	private Integer protocolInfoIndex;
	private DeliveryQuality.QualityType quality;
	private String path;

	public RequestedResourceDescriptor(String requestUri) throws InvalidResourceRequestException {
		try {
			String[] requestFields = AbstractRequestHandler.getRequestPathFields(requestUri, "/resource",
					URL_EXTENSION_REMOVAL_PATTERN);
			// The +1 skips the slash after "/resource"; the path keeps any .srt or .m3u8 suffix.
			path = requestUri.substring(requestUri.indexOf("/resource") + "/resource".length() + 1);
			resourceId = new Long(requestFields[0]);
			String resourceTypeParam = requestFields[1];
			resourceType = Resource.ResourceType.valueOf(StringUtils.localeSafeToUppercase(resourceTypeParam));
			// When only an id and type are given, or the type is SEGMENT, the profile, index and
			// quality stay null. A third field "P-1" gives profile P and index 1.
			if (requestFields.length > 2 && resourceType != Resource.ResourceType.SEGMENT) {
				String[] protocolFields = requestFields[2].split("\\-");
				targetProfileName = protocolFields[0];
				protocolInfoIndex = Integer.parseInt(protocolFields[1].trim());
				quality = DeliveryQuality.QualityType.valueOf(requestFields[3]);
			}
		} catch (Exception e) {
			throw new InvalidResourceRequestException(String.format("Invalid incoming request: %s", requestUri), e);
		}
	}

	public Long getResourceId() {
		return resourceId;
	}

	public Resource.ResourceType getResourceType() {
		return resourceType;
	}

	public String getTargetProfileName() {
		return targetProfileName;
	}

	public Integer getProtocolInfoIndex() {
		return protocolInfoIndex;
	}

	public DeliveryQuality.QualityType getQuality() {
		return quality;
	}

	public String getPath() {
		return path;
	}

}
