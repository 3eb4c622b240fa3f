package org.zensaria.renderer;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.Header;
import org.zensaria.config.Configuration;
import org.zensaria.db.dao.DAOFactory;
import org.zensaria.profile.Profile;
import org.zensaria.profile.ProfileManager;
import org.zensaria.renderer.dao.RendererDAO;
import org.zensaria.renderer.entities.Renderer;
import org.zensaria.upnp.discovery.RendererSearchSender;
import org.zensaria.util.HttpClient;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.ZensariaThreadFactory;
import org.zensaria.util.XPathUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Manages the information about networked UPnP/DLNA capable players (renderers)
 * on the network. Discovers active renderers and stores information about them
 * in database.<br/>
 * Advertisement alive messages and advertisement unavailable messages are used to discover 
 * active devices and their capabilities.<br/>
 * Active devices report that they have some services available.
 */
public class RendererManager {
    private static final Logger log = LoggerFactory.getLogger(RendererManager.class);

    private static final String UNKNOWN_DEVICE_NAME = "Unrecognized device";
    
	private static RendererManager instance;
	private static final UPnPDeviceNamespaceContext nsContext = new UPnPDeviceNamespaceContext();

	private Map<String, ActiveRenderer> activeRenderers = Collections.synchronizedMap(new HashMap<String, ActiveRenderer>());

	private RendererExpirationChecker expirationChecker;
	private RendererSearchSender searchSender = new RendererSearchSender(4, 3);
	private RendererDAO rendererDao = DAOFactory.getRendererDAO();

	private RendererManager() {
	}

	public static synchronized RendererManager getInstance() {
		if (instance == null) {
			instance = new RendererManager();
		}
		return instance;
	}

	/**
	 * Add a new renderer as active UPnP devices. Depending on whether the renderer details are already present in the database either retrieve them from there
	 * or retrieve the device description from the <code>descriptionURL</code>.
	 * The device description is used to determine device profile needed for communication with this device over UPnP and DLNA standards.
	 */
	public void rendererAvailable(String uuid, String ipAddress, int timeToKeep, String descriptionURL, String server) {
		synchronized (activeRenderers) {
			boolean addRenderer = false;
			ActiveRenderer activeRenderer = activeRenderers.get(uuid);
			Renderer renderer = null;
			if (activeRenderer == null) {
				// if device is known from previous connect, just load it
				renderer = rendererDao.read(uuid);
				if (renderer != null) {
					updateRendererWithANewIPAddress(renderer, ipAddress);
				} else {
					// otherwise retrieve the profile of the renderer based on description reachable at <code>DescriptionURL</code>
					try {
						renderer = getProfileByRendererDescriptionFromURL(uuid, ipAddress, server, descriptionURL);
					} catch (CannotResolveRendererProfileException e) {
						log.warn(String.format("Error while retrieving renderer description: %s", e.getMessage()));
						return;
					}
				}
				addRenderer = true;
			} else {
				// renderer is already reachable under the uuid, just refresh it
				renderer = activeRenderer.getRenderer();
				if(updateRendererWithANewIPAddress(renderer, ipAddress)) {
					addRenderer = true;
				}
			}
			if (addRenderer) {
				log.debug(String.format("Adding renderer %s to list of active renderers", renderer));
			}
			activeRenderer = new ActiveRenderer(renderer, timeToKeep, new Date());
			activeRenderers.put(uuid, activeRenderer);
		}
	}

	/**
	 * Register a renderer connecting from the given IP address, determining its profile from the HTTP headers.
	 * A renderer already stored for that IP address is replaced if a different profile is detected and its profile is not forced.
	 */
	public synchronized void rendererAvailable(Header httpHeaders[], String ipAddress) {
		try {
			Renderer existingRenderer = getStoredRendererByIPAddress(Inet4Address.getByName(ipAddress));
			Renderer renderer;
			log.debug(String.format("Looking for a renderer profile for Http headers: %s", HttpUtils.headersToString(httpHeaders)));
			Profile profileByDescription = ProfileManager.findProfileByHeader(httpHeaders);
			renderer = new Renderer(UUID.randomUUID().toString(), ipAddress, null, null, true, false, Configuration.isRendererEnabledByDefault(),
				Configuration.getRendererDefaultAccessGroupId());
			if (profileByDescription != null) {
				renderer.setProfileId(profileByDescription.getId());
				renderer.setName(profileByDescription.getName());
			} else {
				renderer.setProfileId("1");
				renderer.setName(UNKNOWN_DEVICE_NAME);
			}
	
			if (existingRenderer == null) {
				// a new renderer appeared
				createRenderer(renderer);
			} else if (profileByDescription != null && (!existingRenderer.isForcedProfile() && !existingRenderer.getProfileId().equalsIgnoreCase(renderer.getProfileId()))) {
				// renderer changed its profile since last time
				log.debug(String.format("Updating renderer on IP %s (forced: %s, profile: %s) with profile %s", ipAddress, existingRenderer.isForcedProfile(),
					existingRenderer.getProfileId(), renderer.getProfileId()));
				removeRendererWithIPAddress(ipAddress);
				createRenderer(renderer);
			}
		} catch (UnknownHostException e) {
			log.warn("Invalid ip address of renderer, it will not be registered: " + e.getMessage());
		}
	}

	/**
	 * Remove a network player from a list of active renderers
	 */
	public void rendererUnavailable(String uuid) {
		synchronized (activeRenderers) {
			if (activeRenderers.containsKey(uuid)) {
				log.debug(String.format("Removing renderer %s from list of active renderers", uuid));
				activeRenderers.remove(uuid);
			}
		}
	}

	/**
	 * Use SSDP protocol to broadcast a search for MediaRenderers on the network
	 */
	public void searchForActiveRenderers() {
		try {
			searchSender.searchForRenderers();
		} catch (IOException e) {
			log.warn(String.format("Exception during searching for active renderers: %s", e.getMessage()));
		}
	}

	/**
	 * Get a renderer that has been used on a specified IP address.
	 * @return a renderer or <b>null</b> if there is no such renderer
	 */
	public Renderer getStoredRendererByIPAddress(InetAddress ipAddress) {
		List<Renderer> renderers = rendererDao.findByIPAddress(ipAddress.getHostAddress());
		if (renderers.size() > 0) {
			return renderers.get(0);
		}
		return null;
	}

	/**
	 * Check if a renderer on a specified IP address is allowed to access the server
	 * 
	 * @return <b>false</b> if a stored renderer on that IP address is disabled, <b>true</b> otherwise.
	 */
	public boolean rendererHasAccess(InetAddress callerIp) {
		Renderer renderer = getStoredRendererByIPAddress(callerIp);
		if (renderer == null || renderer.isEnabled()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get a list of all renderers in the database
	 * 
	 * @return a list of renderers
	 */
	public List<Renderer> getStoredRenderers() {
		return rendererDao.findAll();
	}

	/**
	 * Remove renderer by its uuid
	 */
	public void removeRenderer(String uuid) {
		rendererDao.delete(uuid);
		rendererUnavailable(uuid);
	}

	/**
	 * Persist a new renderer to database
	 */
	public void createRenderer(Renderer renderer) {
		rendererDao.create(renderer);
		log.info(String.format("Stored a new renderer: uuid='%s', name = '%s', ipAddress='%s', profile = '%s'", new Object[] { renderer.getUuid(), renderer.getName(), renderer.getIpAddress(), renderer.getProfileId() }));
	}

	/**
	 * Get a renderer based on its UUID
	 * 
	 * @return a renderer or <code>null</code> if there is no renderer with the specified uuid
	 */
	public Renderer getStoredRendererByUuid(String uuid) {
		return rendererDao.read(uuid);
	}

	/**
	 * Update a renderer in database.
	 */
	public void updateRenderer(Renderer renderer) {
		rendererDao.update(renderer);
	}

	/**
	 * Start checker for active renderers. See {@link RendererExpirationChecker}
	 */
	public void startExpirationChecker() {
		if (expirationChecker == null) {
			expirationChecker = new RendererExpirationChecker();
			Thread expirationCheckerThread = ZensariaThreadFactory.getInstance().newThread(expirationChecker, "RendererExpirationChecker", true);
			expirationCheckerThread.setPriority(Thread.MAX_PRIORITY);
			expirationCheckerThread.start();
		}
	}

	/**
	 * Stop checker for active renderers. See {@link RendererExpirationChecker}
	 */
	public void stopExpirationChecker() {
		if (expirationChecker != null) {
			expirationChecker.stopWorker();
			expirationChecker = null;
		}
	}

	/**
	 * Get a list of active renderers discovered on the network
	 */
	public Map<String, ActiveRenderer> getActiveRenderers() {
		return activeRenderers;
	}

	/**
	 * Load device description, determine the profile and populate a renderer
	 * 
	 * @param uuid			device UUID
	 * @param ipAddress	 	device IP address
	 * @param serverName	name of the server provided in the SSDP header
	 * @param descriptionURL
	 *            url location of the renderer description
	 * @return a renderer
	 * @throws CannotResolveRendererProfileException
	 *             if the device description cannot be retrieved, parsed or profile cannot be determined
	 */
	protected Renderer getProfileByRendererDescriptionFromURL(String uuid, String ipAddress, String serverName, String descriptionURL) throws CannotResolveRendererProfileException {
		log.debug(String.format("Retrieve device description from %s", descriptionURL));
		try {
			String descriptionXML = HttpClient.retrieveTextFileFromURL(descriptionURL, "UTF-8");
			Renderer renderer = getRendererByRendererDescription(uuid, ipAddress, serverName, descriptionXML);
			removeRendererWithIPAddress(ipAddress);
			createRenderer(renderer);
			return renderer;
		} catch (IOException e) {
			throw new CannotResolveRendererProfileException(String.format("Cannot retrieve device description from %s", descriptionURL), e);
		}
	}

	/**
	 * Parse the device description, determine device profile and populate a renderer
	 * 
	 * @param uuid			device UUID
	 * @param ipAddress	 	device IP address
	 * @param serverName	name of the server provided in the SSDP header
	 * @param descriptionXML
	 *            device description
	 * @return A renderer
	 * @throws CannotResolveRendererProfileException if the device description cannot be parsed or profile cannot be determined
	 */
	protected Renderer getRendererByRendererDescription(String uuid, String ipAddress, String serverName, String descriptionXML) throws CannotResolveRendererProfileException {
		// The device profile is determined based on model name, model number, product code, friendly name, manufacturer and server name
		try {
			// this part checks if there is "d:" namespace in the xpath or not
			// some devices have no namespace and the expression would then not work
			Node rootNode = XPathUtil.getRootNode(descriptionXML);
			Node deviceNode = XPathUtil.getNode(rootNode, "d:root/d:device", nsContext);
			String nameSpacePrefix = "d:";
			if (deviceNode == null) {
				deviceNode = XPathUtil.getNode(rootNode, "root/device", nsContext);
				nameSpacePrefix = "";
			}

			String modelName = XPathUtil.getNodeValue(deviceNode, String.format("%smodelName", new Object[] { nameSpacePrefix }), nsContext);
			String modelNumber = XPathUtil.getNodeValue(deviceNode, String.format("%smodelNumber", new Object[] { nameSpacePrefix }), nsContext);
			String productCode = XPathUtil.getNodeValue(deviceNode, String.format("%sUPC", new Object[] { nameSpacePrefix }), nsContext);
			String friendlyName = XPathUtil.getNodeValue(deviceNode, String.format("%sfriendlyName", new Object[] { nameSpacePrefix }), nsContext);
			String manufacturer = XPathUtil.getNodeValue(deviceNode, String.format("%smanufacturer", new Object[] { nameSpacePrefix }), nsContext);
			log.debug(String.format("Looking for a renderer profile for: friendly name = '%s', model name= '%s', model number = '%s', manufacturer = '%s', product code = '%s', server name = '%s'", new Object[] { friendlyName, modelName, modelNumber, manufacturer, productCode, serverName }));
			Profile profileByDescription = ProfileManager.findProfileByDescription(friendlyName, modelName, modelNumber, productCode, serverName, manufacturer);
			Renderer renderer = new Renderer(uuid, ipAddress, modelName, null, false, false, Configuration.isRendererEnabledByDefault(), Configuration.getRendererDefaultAccessGroupId());
			if (profileByDescription != null) {
				renderer.setProfileId(profileByDescription.getId());
			} else {
				renderer.setProfileId("1");
			}
			return renderer;
		} catch (XPathExpressionException e) {
			throw new CannotResolveRendererProfileException("Cannot parse device description", e);
		}
	}

	private boolean updateRendererWithANewIPAddress(Renderer renderer, String ipAddress) {
		if (!ipAddress.equals(renderer.getIpAddress())) {
			removeRendererWithIPAddress(ipAddress);
			renderer.setIpAddress(ipAddress);
			rendererDao.update(renderer);
			return true;
		}
		return false;
	}

	private void removeRendererWithIPAddress(String ipAddress) {
		List<Renderer> existingRenderers = rendererDao.findByIPAddress(ipAddress);
		for (Renderer existingRenderer : existingRenderers) {
			removeRenderer(existingRenderer.getUuid());
		}
	}

	private static class UPnPDeviceNamespaceContext implements NamespaceContext {
		@Override
        public String getNamespaceURI(String prefix) {
			if (prefix.equals("d")) {
				return "urn:schemas-upnp-org:device-1-0";
			}
			return "";
		}

		@Override
        public String getPrefix(String uri) {
			throw new UnsupportedOperationException();
		}

		@Override
        public Iterator<String> getPrefixes(String uri) {
			throw new UnsupportedOperationException();
		}
	}
}
