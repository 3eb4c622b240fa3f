package org.zensaria.profile;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.zensaria.delivery.resource.transcode.TranscodingConfiguration;
import org.zensaria.delivery.subtitles.SubtitlesConfiguration;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.ThumbnailResolution;
import org.zensaria.upnp.protocol.http.transport.ResourceTransportProtocolHandler;
import org.zensaria.upnp.service.contentdirectory.ProtocolInfo;
import org.zensaria.upnp.service.contentdirectory.definition.ContentDirectoryDefinitionFilter;

/**
 * Renderer profile: what a kind of renderer plays, how the server talks to it and how media is
 * transcoded for it. Profiles are loaded once by {@link ProfileManager}, so two profiles are equal
 * only when they are the same instance.
 */
public class Profile implements Comparable<Profile> {

	private String id;
	private String name;
	private boolean selectable;
	private boolean alwaysEnableTranscoding;
	private Class<?> contentDirectoryMessageBuilder;
	private ResourceTransportProtocolHandler resourceTransportProtocolHandler;
	private ContentDirectoryDefinitionFilter contentDirectoryDefinitionFilter;
	private ThumbnailResolution thumbnailsResolution;
	private DeviceDescription deviceDescription;
	/**
	 * Kept in the order of the profiles file, which is the order of the renderer's protocol info.
	 */
	private Map<MediaFormatProfile, ProtocolInfo> protocolInfo;
	private DeliveryQuality defaultDeliveryQuality;
	private List<DeliveryQuality> alternativeDeliveryQualities;
	private SubtitlesConfiguration subtitlesConfiguration;
	/**
	 * Detection rules. Description rules are keyed by the UPnP search field name, header rules by
	 * the header name in a case-insensitive map.
	 */
	private Map<String, Pattern> descriptionRules;
	private Map<String, Pattern> headerRules;

	Profile(String id, String name, boolean selectable, boolean alwaysEnableTranscoding, Class<?> contentDirectoryMessageBuilder,
			ResourceTransportProtocolHandler resourceTransportProtocolHandler, ContentDirectoryDefinitionFilter contentDirectoryDefinitionFilter,
			ThumbnailResolution thumbnailsResolution, DeviceDescription deviceDescription, Map<MediaFormatProfile, ProtocolInfo> protocolInfo,
			DeliveryQuality defaultDeliveryQuality, List<DeliveryQuality> alternativeDeliveryQualities, SubtitlesConfiguration subtitlesConfiguration,
			Map<String, Pattern> descriptionRules, Map<String, Pattern> headerRules) {
		this.id = id;
		this.name = name;
		this.selectable = selectable;
		this.alwaysEnableTranscoding = alwaysEnableTranscoding;
		this.contentDirectoryMessageBuilder = contentDirectoryMessageBuilder;
		this.resourceTransportProtocolHandler = resourceTransportProtocolHandler;
		this.contentDirectoryDefinitionFilter = contentDirectoryDefinitionFilter;
		this.thumbnailsResolution = thumbnailsResolution;
		this.deviceDescription = deviceDescription;
		this.protocolInfo = protocolInfo;
		this.defaultDeliveryQuality = defaultDeliveryQuality;
		this.alternativeDeliveryQualities = alternativeDeliveryQualities;
		this.subtitlesConfiguration = subtitlesConfiguration;
		this.descriptionRules = descriptionRules;
		this.headerRules = headerRules;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Whether the profile can be chosen for a renderer in the console
	 */
	public boolean isSelectable() {
		return selectable;
	}

	/**
	 * Whether media is transcoded for this profile even when transcoding is switched off
	 */
	public boolean isAlwaysEnableTranscoding() {
		return alwaysEnableTranscoding;
	}

	public Class<?> getContentDirectoryMessageBuilder() {
		return contentDirectoryMessageBuilder;
	}

	/**
	 * Null when the renderer uses the standard DLNA handler.
	 */
	public ResourceTransportProtocolHandler getResourceTransportProtocolHandler() {
		return resourceTransportProtocolHandler;
	}

	/**
	 * Null when the content directory is shown as defined.
	 */
	public ContentDirectoryDefinitionFilter getContentDirectoryDefinitionFilter() {
		return contentDirectoryDefinitionFilter;
	}

	public ThumbnailResolution getThumbnailsResolution() {
		return thumbnailsResolution;
	}

	public DeviceDescription getDeviceDescription() {
		return deviceDescription;
	}

	public Map<MediaFormatProfile, ProtocolInfo> getProtocolInfo() {
		return protocolInfo;
	}

	/**
	 * Null when the profile does not list the format.
	 */
	public ProtocolInfo getResourceProtocolInfo(MediaFormatProfile formatProfile) {
		return protocolInfo.get(formatProfile);
	}

	/**
	 * MIME type of the format for this renderer, or null when the profile does not list the format.
	 */
	public String getMimeType(MediaFormatProfile formatProfile) {
		ProtocolInfo pi = protocolInfo.get(formatProfile);
		return pi != null ? pi.getMimeType() : null;
	}

	public DeliveryQuality getDefaultDeliveryQuality() {
		return defaultDeliveryQuality;
	}

	public List<DeliveryQuality> getAlternativeDeliveryQualities() {
		return alternativeDeliveryQualities;
	}

	public SubtitlesConfiguration getSubtitlesConfiguration() {
		return subtitlesConfiguration;
	}

	/**
	 * Whether any quality has a definition for transcoding local media
	 */
	public boolean hasAnyTranscodingDefinitions() {
		if (hasDefinitions(defaultDeliveryQuality.getTranscodingConfiguration())) {
			return true;
		}
		for (DeliveryQuality quality : alternativeDeliveryQualities) {
			if (hasDefinitions(quality.getTranscodingConfiguration())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether any quality has a definition for transcoding online media
	 */
	public boolean hasAnyOnlineTranscodingDefinitions() {
		if (hasDefinitions(defaultDeliveryQuality.getOnlineTranscodingConfiguration())) {
			return true;
		}
		for (DeliveryQuality quality : alternativeDeliveryQualities) {
			if (hasDefinitions(quality.getOnlineTranscodingConfiguration())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A profile without description rules never matches. Otherwise every rule must match the whole
	 * value of its field, and a missing value does not match.
	 */
	boolean matchesDescription(Map<String, String> description) {
		if (descriptionRules.isEmpty()) {
			return false;
		}
		for (Map.Entry<String, Pattern> rule : descriptionRules.entrySet()) {
			String value = description.get(rule.getKey());
			if (value == null || !rule.getValue().matcher(value).matches()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when any request header has a rule and its value matches the rule as a whole.
	 */
	boolean matchesHeaders(Header[] headers) {
		for (Header header : headers) {
			Pattern rule = headerRules.get(header.getName());
			if (rule != null && header.getValue() != null && rule.matcher(header.getValue()).matches()) {
				return true;
			}
		}
		return false;
	}

	private boolean hasDefinitions(TranscodingConfiguration config) {
		return config != null && !config.getDefinitions().isEmpty();
	}

	/**
	 * Profiles are listed by name.
	 */
	@Override
	public int compareTo(Profile o) {
		return name.compareTo(o.getName());
	}

	@Override
	public String toString() {
		return name;
	}

}
