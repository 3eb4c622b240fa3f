/*
 * Serves the server status screen. load reports the bound network interface, the server status,
 * the renderer defaults, and a merged list of stored and active renderers, each with a status.
 * save validates and applies renderer changes first, then records the interface and the renderer
 * defaults. It restarts the server when renderers or the interface changed and the server is not
 * stopped. Access-group IDs pass a licensing check, so outside the pro version every renderer
 * group becomes the no-limit group.
 */
package org.zensaria.ui.resources.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zensaria.MediaServer;
import org.zensaria.UPnPServerStatus;
import org.zensaria.config.Configuration;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.licensing.LicensingManager;
import org.zensaria.renderer.ActiveRenderer;
import org.zensaria.renderer.RendererManager;
import org.zensaria.renderer.entities.Renderer;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.restlet.ValidationException;
import org.zensaria.ui.representation.RendererRepresentation;
import org.zensaria.ui.representation.RendererRepresentation.RendererStatus;
import org.zensaria.ui.representation.StatusRepresentation;
import org.zensaria.ui.resources.StatusResource;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.ThreadUtils;

public class StatusServerResource extends AbstractServerResource implements StatusResource {
    static final Pattern ipAddressPattern = Pattern
            .compile("\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");


    public StatusRepresentation load() {
        StatusRepresentation rep = new StatusRepresentation();

        rep.setBoundNICName(Configuration.getBoundNICName());
        rep.setServerStatus(MediaServer.getStatus());
        rep.setRendererEnabledByDefault(Configuration.isRendererEnabledByDefault());
        rep.setDefaultAccessGroupId(Configuration.getRendererDefaultAccessGroupId());

        initRenderers(rep);
        return rep;
    }

    public ResultRepresentation save(final StatusRepresentation rep) {
        boolean restartRequired = false;
        boolean cacheCleanupRequired = false;

        if (updateRenderers(rep)) {
            restartRequired = true;
            cacheCleanupRequired = true;
        }

        if (updateBoundIPAddress(rep)) {
            restartRequired = true;
        }

        // This runs after updateRenderers, so a renderer submitted with a null access group took
        // the previously stored default, not the one in this request.
        Configuration.setRendererEnabledByDefault(rep.isRendererEnabledByDefault());
        if (rep.getDefaultAccessGroupId() != null) {
            Configuration.setRendererDefaultAccessGroupId(getAccessGroupId(rep.getDefaultAccessGroupId()));
        }

        // The stop and the start are handed together to ThreadUtils.runAsynchronously; a stopped
        // server is not started. The cache update ID is bumped only for renderer changes.
        if (restartRequired && MediaServer.getStatus() != UPnPServerStatus.STOPPED) {
            ThreadUtils.runAsynchronously(new Runnable() {
                @Override
                public void run() {
                    MediaServer.stopServer();
                    MediaServer.startServer();
                }
            });
        }

        if (cacheCleanupRequired) {
            getCDS().incrementUpdateID();
        }

        return responseOk();
    }

    /**
     * Reports a change when the stored and submitted names differ, with null counted as a value:
     * null to "eth0" counts, "eth0" to "eth0" does not. The submitted name, even null, is always
     * stored.
     */
    private boolean updateBoundIPAddress(StatusRepresentation rep) {
        boolean addressUpdated = false;
        String originalNICName = Configuration.getBoundNICName();
        String newNICName = rep.getBoundNICName();
        if (originalNICName == null && newNICName != null || originalNICName != null && !originalNICName.equals(newNICName)) {
            addressUpdated = true;
        }

        // set the bound NIC
        log.debug("Storing bound NIC: " + newNICName);
        Configuration.setBoundNICName(newNICName);
        return addressUpdated;
    }

    private boolean validateIPAddress(String ipAddress) {
        if (ObjectValidator.isNotEmpty(ipAddress)) {
            Matcher m = ipAddressPattern.matcher(ipAddress);
            return m.matches();
        } else {
            return false;
        }
    }

    /**
     * A renderer known both as stored and as active appears once only if Renderer equality treats
     * the two objects as equal. Status is ACTIVE when the UUID is a key in the active map.
     * Otherwise it is UNKNOWN for manually added renderers and INACTIVE for the rest. The list is
     * sorted by the representation's natural order.
     */
    private void initRenderers(StatusRepresentation rep) {
        List<RendererRepresentation> renderers = new ArrayList<RendererRepresentation>();
        List<Renderer> storedRenderers = RendererManager.getInstance().getStoredRenderers();
        Map<String, ActiveRenderer> activeRenderers = RendererManager.getInstance().getActiveRenderers();

        // merge stored and active renderers together
        Set<Renderer> mergedRenderers = new HashSet<Renderer>();
        mergedRenderers.addAll(storedRenderers);
        for (ActiveRenderer ar : activeRenderers.values()) {
            mergedRenderers.add(ar.getRenderer());
        }

        for (Renderer renderer : mergedRenderers) {
            RendererRepresentation rr = new RendererRepresentation();

            rr.setUuid(renderer.getUuid());
            rr.setIpAddress(renderer.getIpAddress());
            rr.setName(renderer.getName());
            rr.setProfileId(renderer.getProfileId());
            rr.setEnabled(renderer.isEnabled());
            rr.setAccessGroupId(getAccessGroupId(renderer.getAccessGroupId()));

            if (activeRenderers.containsKey(renderer.getUuid())) {
                rr.setStatus(RendererStatus.ACTIVE);
            } else if (renderer.isManuallyAdded()) {
                rr.setStatus(RendererStatus.UNKNOWN);
            } else {
                rr.setStatus(RendererStatus.INACTIVE);
            }
            renderers.add(rr);
        }

        Collections.sort(renderers);
        rep.setRenderers(renderers);
    }

    /**
     * Outside the pro version any provided ID, null included, becomes the no-limit group.
     */
    private Long getAccessGroupId(Long providedAccessGroupId) {
        return LicensingManager.getInstance().isProVersion() ? providedAccessGroupId : AccessGroup.NO_LIMIT_ACCESS_GROUP_ID;
    }

    /**
     * Returns true when any existing renderer's profile, enabled flag, name or access group
     * changed. Validation runs first, so an invalid address throws before any renderer is removed.
     * Stored renderers missing from the submission are removed, but removals alone do not set the
     * flag. Unknown UUIDs are logged and skipped.
     */
    private boolean updateRenderers(StatusRepresentation rep) {
        boolean restartRequired = false;

        // validate first and if there are any invalid values, fail at the beginning
        validateRenderers(rep);

        // remove stored renderers that are no longer submitted
        List<Renderer> storedRenderers = RendererManager.getInstance().getStoredRenderers();
        for (Renderer existingRenderer : storedRenderers) {
            if (findRendererRepresentationByUuid(rep.getRenderers(), existingRenderer.getUuid()) == null) {
                RendererManager.getInstance().removeRenderer(existingRenderer.getUuid());
            }
        }

        for (RendererRepresentation rr : rep.getRenderers()) {
            Renderer storedRenderer = RendererManager.getInstance().getStoredRendererByUuid(rr.getUuid());
            if (storedRenderer != null) {
                boolean profileUpdated = false;
                // Profile IDs are compared ignoring case, and a changed profile is marked as
                // forced.
                if (!storedRenderer.getProfileId().equalsIgnoreCase(rr.getProfileId())) {
                    storedRenderer.setProfileId(rr.getProfileId());
                    storedRenderer.setForcedProfile(true);
                    profileUpdated = true;
                }
                if (storedRenderer.isEnabled() != rr.isEnabled()) {
                    storedRenderer.setEnabled(rr.isEnabled());
                    profileUpdated = true;
                }
                // An empty name keeps the stored one, and a change only in letter case is ignored.
                if (ObjectValidator.isNotEmpty(rr.getName()) && !rr.getName().equalsIgnoreCase(storedRenderer.getName())) {
                    storedRenderer.setName(rr.getName());
                    profileUpdated = true;
                }
                if (!Objects.equals(storedRenderer.getAccessGroupId(), fixAccessGroupId(rr.getAccessGroupId()))) {
                    storedRenderer.setAccessGroupId(fixAccessGroupId(rr.getAccessGroupId()));
                    profileUpdated = true;
                }

                if (profileUpdated) {
                    restartRequired = true;
                    RendererManager.getInstance().updateRenderer(storedRenderer);
                }
            } else {
                log.warn("Adding new renderers is not supported. Ignoring the data.");
            }
        }
        return restartRequired;
    }

    /**
     * A null ID falls back to the configured renderer default; any other ID goes through the
     * licensing check.
     */
    private Long fixAccessGroupId(Long accessGroupId) {
        return accessGroupId == null ? Configuration.getRendererDefaultAccessGroupId() : getAccessGroupId(accessGroupId);
    }

    /**
     * Every submitted renderer needs an address that matches the IPv4 pattern, and an empty or
     * null address fails. The first failure throws ValidationException.
     */
    private void validateRenderers(StatusRepresentation rep) {
        for (RendererRepresentation rr : rep.getRenderers()) {
            if (!validateIPAddress(rr.getIpAddress())) {
                throw new ValidationException(500);
            }
        }
    }

    /**
     * Returns the first representation whose UUID matches ignoring case, or null when none does.
     */
    public RendererRepresentation findRendererRepresentationByUuid(List<RendererRepresentation> reps, String uuid) {
        for (RendererRepresentation rr : reps) {
            if (rr.getUuid().equalsIgnoreCase(uuid)) {
                return rr;
            }
        }
        return null;
    }
}
