/*
 * Builds the table of renderer profiles and answers lookups against it. loadProfiles reads the
 * profiles resource and parses the profile with id "1" first. It then parses every other profile
 * with that generic profile as the source of each element the profile leaves out. The parsed map
 * replaces the static map in one assignment, and the lookup and detection methods only read that
 * map. Until loadProfiles has run the map is empty, so getProfile returns null and the find
 * methods return null.
 */
package org.zensaria.profile;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathExpressionException;

import org.apache.http.Header;
import org.zensaria.delivery.resource.transcode.AudioTranscodingDefinition;
import org.zensaria.delivery.resource.transcode.AudioTranscodingMatch;
import org.zensaria.delivery.resource.transcode.ImageTranscodingDefinition;
import org.zensaria.delivery.resource.transcode.ImageTranscodingMatch;
import org.zensaria.delivery.resource.transcode.TranscodingConfiguration;
import org.zensaria.delivery.resource.transcode.VideoTranscodingDefinition;
import org.zensaria.delivery.resource.transcode.VideoTranscodingMatch;
import org.zensaria.delivery.subtitles.SubtitlesConfiguration;
import org.zensaria.dlna.AudioCodec;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.dlna.DisplayAspectRatio;
import org.zensaria.dlna.ImageContainer;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.SamplingMode;
import org.zensaria.dlna.ThumbnailResolution;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.zensaria.renderer.RendererManager;
import org.zensaria.renderer.entities.Renderer;
import org.zensaria.upnp.protocol.http.transport.ResourceTransportProtocolHandler;
import org.zensaria.upnp.service.contentdirectory.DLNAProtocolAdditionalInfo;
import org.zensaria.upnp.service.contentdirectory.ProtocolInfo;
import org.zensaria.upnp.service.contentdirectory.definition.ContentDirectoryDefinitionFilter;
import org.zensaria.util.CaseInsensitiveMap;
import org.zensaria.util.FileUtils;
import org.zensaria.util.XPathUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Loads the renderer profiles from the classpath file profiles.xml and finds the profile of a
 * renderer. The generic profile "1" is used for every renderer that has no other profile, and
 * every element a profile leaves out is taken from it.
 */
public class ProfileManager {
	private static final Logger log = LoggerFactory.getLogger(ProfileManager.class);

	private static final String PROFILES_FILE = "/profiles.xml";
	private static final String GENERIC_PROFILE_ID = "1";

	/**
	 * Keeps the file order, which is the order profiles are tried in when a renderer is identified.
	 */
	private static Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();

	/**
	 * Reads all profiles. Any error in the file is thrown as a RuntimeException.
	 */
	public static void loadProfiles() {
		log.info("Loading renderer profiles");
		// getResourceAsStream with a leading slash resolves the name from the classpath root, not
		// from this class's package.
		InputStream is = ProfileManager.class.getResourceAsStream(PROFILES_FILE);
		if (is == null) {
			throw new RuntimeException(String.format("Profiles file %s cannot be found", PROFILES_FILE));
		}
		try {
			Node root = XPathUtil.getRootNode(is);
			// The generic profile has to be parsed first because every other profile copies its
			// missing parts from it.
			Node genericNode = XPathUtil.getNode(root, String.format("Profiles/Profile[@id='%s']", GENERIC_PROFILE_ID));
			if (genericNode == null) {
				throw new RuntimeException(String.format("Generic profile %s is missing from the profiles file", GENERIC_PROFILE_ID));
			}
			// Profiles are gathered in a local map so a parse error part way through leaves the
			// previously loaded map untouched.
			Map<String, Profile> loadedProfiles = new LinkedHashMap<String, Profile>();
			Profile generic = parseProfile(genericNode, null);
			// The generic profile is inserted first, so the detection methods try it before every
			// profile that follows it in the file.
			loadedProfiles.put(generic.getId(), generic);
			// In XPath, a comparison such as @id!='1' is false when the attribute is absent, so a
			// Profile element with no id attribute is not selected here.
			for (Node node : XPathUtil.getListOfNodes(XPathUtil.getNodeSet(root, String.format("Profiles/Profile[@id!='%s']", GENERIC_PROFILE_ID)))) {
				Profile profile = parseProfile(node, generic);
				// A duplicate id replaces the earlier profile. The LinkedHashMap keeps the first
				// insertion position, so the later profile is tried at the earlier one's place.
				loadedProfiles.put(profile.getId(), profile);
			}
			// Readers of the static field see either the old map or the complete new one, never a
			// half-filled map.
			profiles = loadedProfiles;
			log.info(String.format("Loaded %s renderer profiles", profiles.size()));
		} catch (XPathExpressionException e) {
			throw new RuntimeException(String.format("Cannot read profiles file: %s", XPathUtil.getParseExceptionMessage(e)), e);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(String.format("Cannot create a class named in the profiles file: %s", e.getMessage()), e);
		} finally {
			// The stream is closed on success and on every thrown exception.
			FileUtils.closeQuietly(is);
		}
	}

	/**
	 * @return the profile or <code>null</code> if there is no profile with that id
	 */
	public static Profile getProfileById(String id) {
		return profiles.get(id);
	}

	/**
	 * Profile of the renderer, the generic profile when the renderer is null or its profile is
	 * unknown
	 */
	public static Profile getProfile(Renderer renderer) {
		// A stored renderer whose profile id no longer exists in the file falls back to the
		// generic profile, the same as a null renderer.
		Profile profile = renderer != null ? profiles.get(renderer.getProfileId()) : null;
		return profile != null ? profile : profiles.get(GENERIC_PROFILE_ID);
	}

	/**
	 * Profile of the renderer stored for the IP address, the generic profile when there is none
	 */
	public static Profile getProfile(InetAddress ipAddress) {
		// Returns the generic profile when RendererManager has no renderer stored for the address.
		return getProfile(RendererManager.getInstance().getStoredRendererByIPAddress(ipAddress));
	}

	/**
	 * @return the first profile whose HTTP header rules match, or <code>null</code>
	 */
	public static Profile findProfileByHeader(Header[] headers) {
		// The loop stops at the first match, so the map order decides which profile wins when
		// several match.
		for (Profile profile : profiles.values()) {
			if (profile.matchesHeaders(headers)) {
				return profile;
			}
		}
		return null;
	}

	/**
	 * @return the first profile whose UPnP description rules all match, or <code>null</code>
	 */
	public static Profile findProfileByDescription(String friendlyName, String modelName, String modelNumber, String productCode, String serverName,
			String manufacturer) {
		// The keys must equal the element names under Detection/UPnPSearch, which are stored by
		// exact, case-sensitive name. A value may be null when the device did not report that
		// field.
		Map<String, String> description = new HashMap<String, String>();
		description.put("FriendlyName", friendlyName);
		description.put("ModelName", modelName);
		description.put("ModelNumber", modelNumber);
		description.put("ProductCode", productCode);
		description.put("ServerName", serverName);
		description.put("Manufacturer", manufacturer);
		for (Profile profile : profiles.values()) {
			if (profile.matchesDescription(description)) {
				return profile;
			}
		}
		return null;
	}

	/**
	 * A new list each time, so callers may sort it.
	 */
	public static List<Profile> getAllSelectableProfiles() {
		// The list follows the map order, with the generic profile first if it is selectable.
		List<Profile> result = new ArrayList<Profile>();
		for (Profile profile : profiles.values()) {
			if (profile.isSelectable()) {
				result.add(profile);
			}
		}
		return result;
	}

	/**
	 * generic is null while the generic profile itself is read.
	 */
	private static Profile parseProfile(Node node, Profile generic) throws XPathExpressionException, ReflectiveOperationException {
		String id = XPathUtil.getNodeValue(node, "@id");
		String name = XPathUtil.getNodeValue(node, "@name");
		// The comparisons are exact and case-sensitive. selectable="FALSE" leaves the profile
		// selectable, and alwaysEnableTranscoding is on only for exactly "true".
		boolean selectable = !"false".equals(XPathUtil.getNodeValue(node, "@selectable"));
		boolean alwaysEnableTranscoding = "true".equals(XPathUtil.getNodeValue(node, "@alwaysEnableTranscoding"));

		String builderName = getTrimmedValue(node, "ContentDirectoryMessageBuilder");
		// The message builder is kept as a Class and not instantiated here, unlike the handler and
		// the filter below.
		Class<?> messageBuilder = builderName != null ? Class.forName(builderName) : (generic != null ? generic.getContentDirectoryMessageBuilder() : null);

		String handlerName = getTrimmedValue(node, "ResourceTransportProtocolHandler");
		// The class needs a no-argument constructor. Otherwise the ReflectiveOperationException
		// reaches loadProfiles and is wrapped there. A class of the wrong type fails the cast with
		// a ClassCastException instead.
		ResourceTransportProtocolHandler protocolHandler = handlerName != null ? (ResourceTransportProtocolHandler) Class.forName(handlerName).getDeclaredConstructor()
				.newInstance() : (generic != null ? generic.getResourceTransportProtocolHandler() : null);

		String filterName = getTrimmedValue(node, "ContentDirectoryDefinitionFilter");
		ContentDirectoryDefinitionFilter definitionFilter = filterName != null ? (ContentDirectoryDefinitionFilter) Class.forName(filterName).getDeclaredConstructor()
				.newInstance() : (generic != null ? generic.getContentDirectoryDefinitionFilter() : null);

		String resolution = getTrimmedValue(node, "ThumbnailsResolution");
		// The text must be an exact ThumbnailResolution constant name, or valueOf throws
		// IllegalArgumentException. Only the generic profile falls back to DLNA.
		ThumbnailResolution thumbnailsResolution = resolution != null ? ThumbnailResolution.valueOf(resolution) : (generic != null ? generic
				.getThumbnailsResolution() : ThumbnailResolution.DLNA);

		Node descriptionNode = XPathUtil.getNode(node, "DeviceDescription");
		// The device description is taken or inherited as one unit. A profile that gives only
		// DeviceDescription/FriendlyName gets null for every other field instead of the generic
		// values.
		DeviceDescription deviceDescription = descriptionNode != null ? parseDeviceDescription(descriptionNode) : (generic != null ? generic.getDeviceDescription()
				: null);

		Node formatsNode = XPathUtil.getNode(node, "MediaFormatProfiles");
		// The format list is also replaced whole. A profile listing one MediaFormatProfile
		// supports only that one, not the generic list plus it.
		Map<MediaFormatProfile, ProtocolInfo> protocolInfo = formatsNode != null ? parseMediaFormatProfiles(formatsNode) : (generic != null ? generic
				.getProtocolInfo() : new LinkedHashMap<MediaFormatProfile, ProtocolInfo>());

		// Unlike alternative qualities, the default quality is read from the Profile element
		// itself and merges Transcoding and OnlineTranscoding separately with the generic default.
		DeliveryQuality defaultQuality = parseDeliveryQuality(node, QualityType.ORIGINAL, generic != null ? generic.getDefaultDeliveryQuality() : null);

		List<DeliveryQuality> alternativeQualities = new ArrayList<DeliveryQuality>();
		Node alternativesNode = XPathUtil.getNode(node, "AlternativeQualities");
		if (alternativesNode != null) {
			for (Node qualityNode : XPathUtil.getListOfNodes(XPathUtil.getNodeSet(alternativesNode, "Quality"))) {
				// Alternative qualities get no generic fallback. A Quality element without a type
				// attribute makes valueOf throw NullPointerException, and an unknown type makes it
				// throw IllegalArgumentException.
				alternativeQualities.add(parseDeliveryQuality(qualityNode, QualityType.valueOf(XPathUtil.getNodeValue(qualityNode, "@type")), null));
			}
		} else if (generic != null) {
			// Only a profile with no AlternativeQualities element inherits the generic list. An
			// empty AlternativeQualities element gives an empty list.
			alternativeQualities = generic.getAlternativeDeliveryQualities();
		}

		Node subtitlesNode = XPathUtil.getNode(node, "Subtitles");
		// The generic fallback uses the same argument order as parseSubtitles: no soft subtitle
		// MIME type, null requiredFor list, hard subtitles supported.
		SubtitlesConfiguration subtitlesConfiguration = subtitlesNode != null ? parseSubtitles(subtitlesNode) : (generic != null ? generic
				.getSubtitlesConfiguration() : new SubtitlesConfiguration(null, null, true));

		// Detection rules are never inherited, so a profile without a Detection element cannot be
		// found by the find methods through rules of its own.
		Map<String, Pattern> descriptionRules = new HashMap<String, Pattern>();
		Node searchNode = XPathUtil.getNode(node, "Detection/UPnPSearch");
		if (searchNode != null) {
			for (Node ruleNode : XPathUtil.getListOfNodes(XPathUtil.getNodeSet(searchNode, "*"))) {
				// The key is the child element's own name and the pattern is its trimmed text. A
				// repeated element name keeps the last pattern, and an invalid regex throws
				// PatternSyntaxException.
				descriptionRules.put(ruleNode.getNodeName(), Pattern.compile(ruleNode.getTextContent().trim()));
			}
		}
		// A case-insensitive map lets header rules match regardless of how the header name is
		// capitalised.
		Map<String, Pattern> headerRules = new CaseInsensitiveMap<Pattern>();
		for (Node headerNode : XPathUtil.getListOfNodes(XPathUtil.getNodeSet(node, "Detection/HttpHeaders/Header"))) {
			headerRules.put(XPathUtil.getNodeValue(headerNode, "@name"), Pattern.compile(headerNode.getTextContent().trim()));
		}

		return new Profile(id, name, selectable, alwaysEnableTranscoding, messageBuilder, protocolHandler, definitionFilter, thumbnailsResolution, deviceDescription,
				protocolInfo, defaultQuality, alternativeQualities, subtitlesConfiguration, descriptionRules, headerRules);
	}

	private static DeviceDescription parseDeviceDescription(Node node) throws XPathExpressionException {
		return new DeviceDescription(getTrimmedValue(node, "FriendlyName"), getTrimmedValue(node, "ModelName"), getTrimmedValue(node, "ModelNumber"), getTrimmedValue(
				node, "ModelDescription"), getTrimmedValue(node, "Manufacturer"), getTrimmedValue(node, "ManufacturerURL"), getTrimmedValue(node, "ModelURL"),
				getTrimmedValue(node, "ExtraElements"));
	}

	/**
	 * Each name in the names attribute gives one protocol info entry with that DLNA.ORG_PN; without
	 * the attribute the format gets one entry without it.
	 */
	private static Map<MediaFormatProfile, ProtocolInfo> parseMediaFormatProfiles(Node node) throws XPathExpressionException {
		Map<MediaFormatProfile, ProtocolInfo> result = new LinkedHashMap<MediaFormatProfile, ProtocolInfo>();
		for (Node formatNode : XPathUtil.getListOfNodes(XPathUtil.getNodeSet(node, "MediaFormatProfile"))) {
			// The element text must be an exact MediaFormatProfile constant name. A repeated
			// format replaces the earlier entry but keeps its position.
			MediaFormatProfile format = MediaFormatProfile.valueOf(formatNode.getTextContent().trim());
			String names = XPathUtil.getNodeValue(formatNode, "@names");
			List<DLNAProtocolAdditionalInfo> additionalInfos = new ArrayList<DLNAProtocolAdditionalInfo>();
			if (names != null) {
				// For example names="A, B" gives two entries with the names "A" and "B", and each
				// part is trimmed.
				for (String pn : names.split(",")) {
					additionalInfos.add(new DLNAProtocolAdditionalInfo(pn.trim()));
				}
			} else {
				additionalInfos.add(new DLNAProtocolAdditionalInfo(null));
			}
			// A missing mimeType attribute passes null to ProtocolInfo.
			result.put(format, new ProtocolInfo(XPathUtil.getNodeValue(formatNode, "@mimeType"), additionalInfos));
		}
		return result;
	}

	/**
	 * A quality reads its Transcoding and OnlineTranscoding elements; the default quality takes
	 * those it leaves out from the generic profile.
	 */
	private static DeliveryQuality parseDeliveryQuality(Node node, QualityType type, DeliveryQuality generic) throws XPathExpressionException {
		Node transcodingNode = XPathUtil.getNode(node, "Transcoding");
		Node onlineTranscodingNode = XPathUtil.getNode(node, "OnlineTranscoding");
		TranscodingConfiguration transcoding = transcodingNode != null ? parseTranscoding(transcodingNode) : (generic != null ? generic
				.getTranscodingConfiguration() : null);
		TranscodingConfiguration onlineTranscoding = onlineTranscodingNode != null ? parseTranscoding(onlineTranscodingNode) : (generic != null ? generic
				.getOnlineTranscodingConfiguration() : null);
		return new DeliveryQuality(type, transcoding, onlineTranscoding);
	}

	private static TranscodingConfiguration parseTranscoding(Node node) throws XPathExpressionException {
		TranscodingConfiguration config = new TranscodingConfiguration();
		// Streams are kept open unless the attribute is exactly "false".
		config.setKeepStreamOpen(!"false".equals(XPathUtil.getNodeValue(node, "@keepStreamOpen")));

		for (Node videoNode : XPathUtil.getListOfNodes(XPathUtil.getNodeSet(node, "Video"))) {
			String dar = XPathUtil.getNodeValue(videoNode, "@DAR");
			// Only attributes that are present are parsed. DAR is parsed only when present, and a
			// missing numeric attribute stays null through getInteger.
			VideoTranscodingDefinition definition = new VideoTranscodingDefinition(config, VideoContainer.getByFFmpegValue(XPathUtil.getNodeValue(videoNode,
					"@targetContainer"), null), VideoCodec.getByFFmpegValue(XPathUtil.getNodeValue(videoNode, "@targetVCodec")), AudioCodec.getByFFmpegDecoderName(
					XPathUtil.getNodeValue(videoNode, "@targetACodec"), null), getInteger(videoNode, "@maxVBitrate"), getInteger(videoNode, "@maxHeight"),
					getInteger(videoNode, "@aBitrate"), getInteger(videoNode, "@aSamplerate"), getBoolean(videoNode, "@forceStereo"), dar != null ? DisplayAspectRatio
							.fromString(dar) : null, getBoolean(videoNode, "@forceSquarePixels"), getBoolean(videoNode, "@forceInheritance"));
			// Each Matches child is appended to the definition in document order, after the
			// definition has been created with the config it belongs to.
			for (Node matchNode : XPathUtil.getListOfNodes(XPathUtil.getNodeSet(videoNode, "Matches"))) {
				definition.getMatches().add(
						new VideoTranscodingMatch(VideoContainer.getByFFmpegValue(XPathUtil.getNodeValue(matchNode, "@container"), null), VideoCodec
								.getByFFmpegValue(XPathUtil.getNodeValue(matchNode, "@vCodec")), AudioCodec.getByFFmpegDecoderName(XPathUtil.getNodeValue(matchNode,
								"@aCodec"), null), getOnlineContentType(matchNode)));
			}
			// Video, Audio and Image definitions are added to the config in document order within
			// each media type.
			config.addDefinition(MediaFileType.VIDEO, definition);
		}

		for (Node audioNode : XPathUtil.getListOfNodes(XPathUtil.getNodeSet(node, "Audio"))) {
			AudioTranscodingDefinition definition = new AudioTranscodingDefinition(config, AudioContainer.getByName(XPathUtil.getNodeValue(audioNode,
					"@targetContainer")), getInteger(audioNode, "@aBitrate"), getInteger(audioNode, "@aSamplerate"), getBoolean(audioNode, "@forceInheritance"));
			for (Node matchNode : XPathUtil.getListOfNodes(XPathUtil.getNodeSet(audioNode, "Matches"))) {
				definition.getMatches().add(
						new AudioTranscodingMatch(AudioContainer.getByName(XPathUtil.getNodeValue(matchNode, "@container")), getOnlineContentType(matchNode)));
			}
			config.addDefinition(MediaFileType.AUDIO, definition);
		}

		for (Node imageNode : XPathUtil.getListOfNodes(XPathUtil.getNodeSet(node, "Image"))) {
			ImageTranscodingDefinition definition = new ImageTranscodingDefinition(config, getBoolean(imageNode, "@forceInheritance"));
			for (Node matchNode : XPathUtil.getListOfNodes(XPathUtil.getNodeSet(imageNode, "Matches"))) {
				String subsampling = XPathUtil.getNodeValue(matchNode, "@subsampling");
				definition.getMatches().add(
						new ImageTranscodingMatch(ImageContainer.getByName(XPathUtil.getNodeValue(matchNode, "@container")), subsampling != null ? SamplingMode
								.valueOf(subsampling) : null));
			}
			config.addDefinition(MediaFileType.IMAGE, definition);
		}
		return config;
	}

	/**
	 * Without SoftSubs soft subtitles are off. HardSubs requiredFor lists ffmpeg container names,
	 * "*" for all.
	 */
	private static SubtitlesConfiguration parseSubtitles(Node node) throws XPathExpressionException {
		String softSubsMimeType = XPathUtil.getNodeValue(node, "SoftSubs/@mimeType");
		// A missing HardSubs element or attribute counts as supported. Only exactly "false" turns
		// hard subtitles off.
		boolean hardSubsSupported = !"false".equals(XPathUtil.getNodeValue(node, "HardSubs/@supported"));
		List<VideoContainer> requiredFor = new ArrayList<VideoContainer>();
		String requiredForValue = XPathUtil.getNodeValue(node, "HardSubs/@requiredFor");
		if (requiredForValue != null) {
			// Blank parts are skipped, so "a, ,b" looks up the two names "a" and "b".
			for (String container : requiredForValue.split(",")) {
				if (container.trim().length() > 0) {
					requiredFor.add(VideoContainer.getByFFmpegValue(container.trim(), null));
				}
			}
		}
		return new SubtitlesConfiguration(softSubsMimeType, requiredFor, hardSubsSupported);
	}

	private static OnlineContentType getOnlineContentType(Node node) throws XPathExpressionException {
		String value = XPathUtil.getNodeValue(node, "@onlineContentType");
		// A match without the attribute applies to OnlineContentType.ANY.
		return value != null ? OnlineContentType.valueOf(value) : OnlineContentType.ANY;
	}

	private static Integer getInteger(Node node, String path) throws XPathExpressionException {
		String value = XPathUtil.getNodeValue(node, path);
		// The value is trimmed first, so " 128 " gives 128. Non-numeric text throws
		// NumberFormatException.
		return value != null ? Integer.valueOf(value.trim()) : null;
	}

	private static boolean getBoolean(Node node, String path) throws XPathExpressionException {
		// A missing attribute and any text other than exactly "true" give false.
		return "true".equals(XPathUtil.getNodeValue(node, path));
	}

	/**
	 * Null when the element is missing.
	 */
	private static String getTrimmedValue(Node node, String path) throws XPathExpressionException {
		String value = XPathUtil.getNodeValue(node, path);
		return value != null ? value.trim() : null;
	}
}
