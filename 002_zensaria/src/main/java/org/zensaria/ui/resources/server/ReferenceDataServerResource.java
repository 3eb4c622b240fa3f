/*
 * Serves named lookup lists to the UI, each a ReferenceDataRepresentation of key and label pairs.
 * doInit captures the "name" request attribute, and load passes it to getData, which matches it
 * case-insensitively against fixed names and calls one builder. Several lists come from enum
 * constants with fixed English labels. Others are read at call time from ProfileManager, language
 * registries, the access-group DAO, the JVM, or the host's network interfaces. An empty or unknown
 * name gives HTTP 400 with a null body.
 */
package org.zensaria.ui.resources.server;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.zensaria.db.dao.DAOFactory;
import org.zensaria.i18n.Language;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.local.metadata.extractor.video.MetadataLanguages;
import org.zensaria.library.online.PreferredQuality;
import org.zensaria.profile.DeliveryQuality;
import org.zensaria.profile.Profile;
import org.zensaria.profile.ProfileManager;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.ui.representation.ReferenceDataRepresentation;
import org.zensaria.ui.resources.ReferenceDataResource;
import org.zensaria.upnp.service.contentdirectory.definition.ContainerVisibilityType;
import org.zensaria.upnp.service.contentdirectory.definition.i18n.BrowsingCategoriesLanguages;
import org.zensaria.util.MultiCastUtils;
import org.zensaria.util.NetworkInterfaceComparator;
import org.zensaria.util.NicIP;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;

public class ReferenceDataServerResource extends AbstractServerResource implements ReferenceDataResource {

	/**
	 * Set per request in doInit before load runs, and null when the route supplies no "name"
	 * attribute.
	 */
	private String name;

	@Override
	public ReferenceDataRepresentation load() {
		return getData();
	}

	/**
	 * Restlet calls doInit while initialising the resource, before the request method is handled,
	 * so name is ready when load runs.
	 */
	protected void doInit() throws ResourceException {
		name = (String) getRequestAttributes().get("name");
	}

	private ReferenceDataRepresentation getData() {
		// A null or empty name falls through to the final return, producing 400 with no entity.
		if (ObjectValidator.isEmpty(name)) {
			setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		} else if (name.equalsIgnoreCase("cpu-cores")) {
			// Unlike the other lists, this is a single entry keyed "numberOfCPUCores" whose value
			// is the count as a string, for example "8".
			return new ReferenceDataRepresentation("numberOfCPUCores", String.valueOf(getNumberOfCPUCores()));
		} else if (name.equalsIgnoreCase("profiles")) {
			return getProfiles();
		} else if (name.equalsIgnoreCase("metadataLanguages")) {
			return getMetadataLanguages();
		} else if (name.equalsIgnoreCase("browsingCategoriesLanguages")) {
			return getBrowsingCategoriesLanguages();
		} else if (name.equalsIgnoreCase("descriptiveMetadataExtractors")) {
			return getDescriptionMetadataExtractors();
		} else if (name.equalsIgnoreCase("categoryVisibilityTypes")) {
			return getCategoryVisibilityTypes();
		} else if (name.equalsIgnoreCase("onlineRepositoryTypes")) {
			return getOnlineRepositoryTypes();
		} else if (name.equalsIgnoreCase("onlineContentQualities")) {
			return getOnlineContentQualities();
		} else if (name.equalsIgnoreCase("accessGroups")) {
			return getAccessGroups();
		} else if (name.equalsIgnoreCase("remoteDeliveryQualities")) {
			return getRemoteDeliveryQualities();
		} else if (name.equalsIgnoreCase("networkInterfaces")) {
			return getNetworkInterfaces();
		} else {
			setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		}
		// Reached only after one of the two 400 branches has set the status.
		return null;
	}

	private int getNumberOfCPUCores() {
		// Reports the processors the JVM sees at call time, which can change while it runs.
		return Runtime.getRuntime().availableProcessors();
	}

	private ReferenceDataRepresentation getProfiles() {
		ReferenceDataRepresentation rep = new ReferenceDataRepresentation();
		List<Profile> allProfiles = ProfileManager.getAllSelectableProfiles();
		// Collections.sort orders the list by Profile's natural ordering in place, so that list
		// must be modifiable.
		Collections.sort(allProfiles);
		for (Profile pd : allProfiles) {
			rep.addValue(pd.getId(), pd.getName());
		}
		return rep;
	}

	private ReferenceDataRepresentation getMetadataLanguages() {
		ReferenceDataRepresentation rep = new ReferenceDataRepresentation();
		for (Language l : MetadataLanguages.getLanguages()) {
			rep.addValue(l.getCode(), l.getName());
		}
		return rep;
	}

	private ReferenceDataRepresentation getBrowsingCategoriesLanguages() {
		ReferenceDataRepresentation rep = new ReferenceDataRepresentation();
		for (Language l : BrowsingCategoriesLanguages.getLanguages()) {
			rep.addValue(l.getCode(), l.getName());
		}
		return rep;
	}

	private ReferenceDataRepresentation getDescriptionMetadataExtractors() {
		ReferenceDataRepresentation rep = new ReferenceDataRepresentation();
		// "NONE" is a literal key, not an ExtractorType constant, standing for no descriptive
		// extractor.
		rep.addValue("NONE", "No descriptive metadata");
		rep.addValue(ExtractorType.ONLINE_VIDEO_SOURCES.toString(), "Online metadata sources");
		rep.addValue(ExtractorType.SWISSCENTER.toString(), "Swisscenter");
		rep.addValue(ExtractorType.XBMC.toString(), "XBMC .nfo files");
		rep.addValue(ExtractorType.MYMOVIES.toString(), "MyMovies");
		return rep;
	}

	private ReferenceDataRepresentation getCategoryVisibilityTypes() {
		ReferenceDataRepresentation rep = new ReferenceDataRepresentation();
		// These keys are the same toString values that PresentationServerResource stores per
		// category, where DISPLAYED is the default and is never stored.
		rep.addValue(ContainerVisibilityType.DISPLAYED.toString(), "Display category");
		rep.addValue(ContainerVisibilityType.CONTENT_DISPLAYED.toString(), "Display content only");
		rep.addValue(ContainerVisibilityType.DISABLED.toString(), "Disabled");
		return rep;
	}

	private ReferenceDataRepresentation getOnlineRepositoryTypes() {
		ReferenceDataRepresentation rep = new ReferenceDataRepresentation();
		rep.addValue(OnlineRepository.OnlineRepositoryType.FEED.toString(), "RSS/Atom feed");
		rep.addValue(OnlineRepository.OnlineRepositoryType.LIVE_STREAM.toString(), "Live stream");
		rep.addValue(OnlineRepository.OnlineRepositoryType.WEB_RESOURCE.toString(), "Web Resource");
		return rep;
	}

	private ReferenceDataRepresentation getOnlineContentQualities() {
		ReferenceDataRepresentation rep = new ReferenceDataRepresentation();
		rep.addValue(PreferredQuality.LOW.toString(), "Low");
		rep.addValue(PreferredQuality.MEDIUM.toString(), "Medium");
		rep.addValue(PreferredQuality.HIGH.toString(), "High");
		return rep;
	}

	private ReferenceDataRepresentation getRemoteDeliveryQualities() {
		ReferenceDataRepresentation rep = new ReferenceDataRepresentation();
		rep.addValue(DeliveryQuality.QualityType.LOW.toString(), "Low");
		rep.addValue(DeliveryQuality.QualityType.MEDIUM.toString(), "Medium");
		// The ORIGINAL quality is offered under the label "High".
		rep.addValue(DeliveryQuality.QualityType.ORIGINAL.toString(), "High");
		return rep;
	}

	private ReferenceDataRepresentation getAccessGroups() {
		ReferenceDataRepresentation rep = new ReferenceDataRepresentation();
		List<AccessGroup> groups = DAOFactory.getAccessGroupDAO().findAll();
		for (AccessGroup group : groups) {
			// The numeric id becomes a string key, so the UI sends it back as text.
			rep.addValue(group.getId().toString(), group.getName());
		}
		return rep;
	}

	private ReferenceDataRepresentation getNetworkInterfaces() {
		ReferenceDataRepresentation rep = new ReferenceDataRepresentation();
		try {
			// The result is copied into an ArrayList so it can be sorted whatever collection type
			// is returned.
			List<NetworkInterface> nics = new ArrayList<>(MultiCastUtils.findAllAvailableInterfaces());
			Collections.sort(nics, new NetworkInterfaceComparator());
			for (NetworkInterface nic : nics) {
				List<NicIP> ips = MultiCastUtils.findIPAddresses(nic);
				for (NicIP ip : ips) {
					// Addresses whose interface name is empty are left out of the list.
					if (ObjectValidator.isNotEmpty(ip.getNicName())) {
						// The key comes from nameWithIndex and the label is the host address
						// followed by the interface display name cut to 40 characters with an
						// ellipsis.
						rep.addValue(ip.nameWithIndex(), String.format("%s (%s)", ip.getIp().getHostAddress(),
								StringUtils.trimWithEllipsis(nic.getDisplayName(), 40)));
					}
				}
			}
		} catch (SocketException e) {
			// Any entries added before the failure are still returned, and the status is not
			// changed.
			log.warn("Could not get list of all available NICs", e);
		}
		return rep;
	}

}
