/*
 * Loads and saves remote-access settings: the password, external address, preferred delivery
 * quality and port forwarding. save checks the password first and stores it only if it differs,
 * dropping every login token when it does. It then stores the host name taken from the external
 * address, updates the quality, and switches port mapping on or off through PortMapper. Only a
 * quality change increments the update ID of getCDS(). PUT is reported as the restricted method to
 * the base resource.
 */
package org.zensaria.ui.resources.server;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;

import org.restlet.data.Method;
import org.zensaria.config.Configuration;
import org.zensaria.restlet.AbstractProEditionServerResource;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.restlet.ValidationException;
import org.zensaria.ui.representation.RemoteAccessRepresentation;
import org.zensaria.ui.resources.RemoteAccessResource;
import org.zensaria.upnp.service.contentdirectory.rest.access.PortMapper;
import org.zensaria.upnp.service.contentdirectory.rest.resources.server.LoginServerResource;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;

public class RemoteAccessServerResource extends AbstractProEditionServerResource implements RemoteAccessResource {

	@Override
	public ResultRepresentation save(RemoteAccessRepresentation representation) {
		boolean cleanCache = false;
		if (ObjectValidator.isEmpty(representation.getRemoteUserPassword())) {
			// The empty-password check runs before any setting is written, so a rejected request
			// changes nothing.
			throw new ValidationException(504);
		}

		if ((Configuration.getWebPassword() == null) || (!Configuration.getWebPassword().equals(representation.getRemoteUserPassword()))) {
			log.debug("Remote access password updated");
			Configuration.setWebPassword(StringUtils.trim(representation.getRemoteUserPassword()));
			// Called only when the password changed, so saving the same password keeps current
			// logins.
			LoginServerResource.removeAllTokens();
		}

		try {
			// Runs after the password step, so if the address then fails to parse, a new password
			// is already stored and tokens are already gone.
			Configuration.setRemoteExternalAddress(HttpUtils.getHostName(StringUtils.trim(representation.getExternalAddress())));
		} catch (URISyntaxException e) {
			// The raw input is passed back in the error so the UI can show it.
			throw new ValidationException(503, Collections.singletonList(representation.getExternalAddress()));
		}

		if (Configuration.getRemotePreferredDeliveryQuality() != representation.getPreferredRemoteDeliveryQuality()) {
			Configuration.setRemotePreferredDeliveryQuality(representation.getPreferredRemoteDeliveryQuality());
			cleanCache = true;
		}

		updatePortMapping(representation);

		// Password, address and port-forwarding changes do not increment the update ID; only a
		// quality change does.
		if (cleanCache) {
			getCDS().incrementUpdateID();
		}
		return responseOk();
	}

	@Override
	public RemoteAccessRepresentation load() {
		RemoteAccessRepresentation rar = new RemoteAccessRepresentation();
		rar.setRemoteUserPassword(Configuration.getWebPassword());
		rar.setPreferredRemoteDeliveryQuality(Configuration.getRemotePreferredDeliveryQuality());
		rar.setPortMappingEnabled(Configuration.isRemotePortForwardingEnabled());
		rar.setExternalAddress(Configuration.getRemoteExternalAddress());
		return rar;
	}

	@Override
	protected List<Method> getRestrictedMethods() {
		return Collections.singletonList(Method.PUT);
	}

	/**
	 * Acts only when the flag flips. Enabling adds the mapping and then starts lease renewal;
	 * disabling stops renewal and then removes the mapping.
	 */
	private void updatePortMapping(RemoteAccessRepresentation representation) {
		boolean changed = Configuration.isRemotePortForwardingEnabled() != representation.isPortMappingEnabled();
		if (changed) {
			Configuration.setRemotePortForwardingEnabled(representation.isPortMappingEnabled());
			if (representation.isPortMappingEnabled()) {
				PortMapper.getInstance().addPortMapping();
				PortMapper.getInstance().startLeaserRenewer();
			} else {
				PortMapper.getInstance().shutdownLeaseRenewer();
				PortMapper.getInstance().removePortMapping();
			}
		}
	}

}
