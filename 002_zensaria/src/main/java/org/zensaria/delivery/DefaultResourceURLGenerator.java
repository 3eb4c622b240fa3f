/*
 * Builds resource URLs as "<context>/<id>/<type>", adding
 * "/<version>-<protocolInfoIndex>/<quality>" for media items and manifests and a ".srt" or ".m3u8"
 * suffix where it applies. generatePath prefixes the host context and appends the query string
 * from the host's URL parameters. generateUrl turns the result into an absolute http URL when a
 * host is known and otherwise returns the path. Validation runs first, so a missing id, type or
 * required media fields stops generation with InvalidResourceException.
 */
package org.zensaria.delivery;

import java.net.MalformedURLException;
import java.net.URL;

import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.zensaria.upnp.service.contentdirectory.classes.InvalidResourceException;
import org.zensaria.upnp.service.contentdirectory.classes.Resource.ResourceType;
import org.zensaria.util.ObjectValidator;

/**
 * URL generator implementation for the resources we deliver
 */
public class DefaultResourceURLGenerator implements ResourceURLGenerator {

	/**
	 * Sits between the version and the protocol info index in the path, for example "<version>-2".
	 */
	public static final String RESOURCE_SEPARATOR = "-";

	@Override
	public String getGeneratedURL(HostInfo hostInfo, ResourceType resourceType, Long resourceId, MediaFormatProfile version, Integer protocolInfoIndex, QualityType quality)
			throws InvalidResourceException {
		validate(resourceType, resourceId, version, protocolInfoIndex, quality);
		StringBuffer file = new StringBuffer();
		file.append(resourceId.toString());
		file.append("/").append(resourceType.toString());
		// Only these two types carry version, index and quality, which validate has already
		// checked for non-null.
		if ((resourceType == ResourceType.MEDIA_ITEM) || (resourceType == ResourceType.MANIFEST)) {
			file.append("/").append(version.toString());
			file.append(RESOURCE_SEPARATOR).append(protocolInfoIndex);
			file.append("/").append(quality.toString());
		}
		// Subtitles get ".srt"; manifests, or any type whose version is a manifest format, get
		// ".m3u8".
		if (ResourceType.SUBTITLE == resourceType)
			file.append(".srt");
		else if ((ResourceType.MANIFEST == resourceType) || ((version != null) && (version.isManifestFormat())))
			file.append(".m3u8");
		return generateUrl(hostInfo, generatePath(hostInfo, file.toString()));
	}

	@Override
	public String getGeneratedURL(HostInfo hostInfo, ResourceType resourceType, Long resourceId, String path) throws InvalidResourceException {
		validate(resourceType, resourceId, null, null, null);
		StringBuffer file = new StringBuffer();
		file.append(resourceId.toString());
		file.append("/").append(resourceType.toString());
		// The caller's path is appended verbatim after the type, with no validation or encoding.
		file.append("/").append(path);
		return generateUrl(hostInfo, generatePath(hostInfo, file.toString()));
	}

	private String generatePath(HostInfo hostInfo, String path) {
		StringBuffer file = new StringBuffer();
		file.append(hostInfo.getContext()).append("/").append(path);
		if (hostInfo.getURLParameters() != null) {
			String queryString = hostInfo.getURLParameters().get();
			if (ObjectValidator.isNotEmpty(queryString)) {
				// If the path already contains a query, the parameters are joined with '&' rather
				// than starting a second '?'.
				if (path.indexOf('?') > -1) {
					file.append("&");
				} else
					file.append("?");
				file.append(queryString);
			}
		}
		return file.toString();
	}

	private String generateUrl(HostInfo hostInfo, String path) {
		// With a host the port is unboxed, so the host info must also carry a port.
		if (hostInfo.getHost() != null) {
			try {
				return new URL("http", hostInfo.getHost(), hostInfo.getPort().intValue(), path).toString();
			} catch (MalformedURLException e) {
				throw new RuntimeException("Cannot resolve Resource URL address.");
			}
		}
		// Without a host the result is a relative path that begins with the context.
		return path;
	}

	private void validate(ResourceType resourceType, Long resourceId, MediaFormatProfile version, Integer protocolInfoIndex, QualityType quality) throws InvalidResourceException {
		// MEDIA_ITEM and MANIFEST require version, quality and protocol info index; every type
		// needs an id and a type.
		if ((resourceId == null) || (resourceType == null)
				|| (((resourceType == ResourceType.MEDIA_ITEM) || (resourceType == ResourceType.MANIFEST)) && ((version == null) || (quality == null) || (protocolInfoIndex == null))))
			throw new InvalidResourceException("Resource is not valid.");
	}

}
