/*
 * Reports UPnP server state to the interface: the server status value, the bound network interface
 * name, whether renderers are enabled by default, a default access group id and a list of renderer
 * representations. All fields are stored as given with no checks; the renderer list and the group
 * id are null until set.
 */
package org.zensaria.ui.representation;

import java.util.List;

import org.zensaria.UPnPServerStatus;

public class StatusRepresentation {
    private UPnPServerStatus serverStatus;
    private String boundNICName;
    private boolean rendererEnabledByDefault;
    /**
     * A boxed Long, so null is a possible value distinct from any id.
     */
    private Long defaultAccessGroupId;
    private List<RendererRepresentation> renderers;

    public UPnPServerStatus getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(UPnPServerStatus uPnPServerStatus) {
        this.serverStatus = uPnPServerStatus;
    }

    public String getBoundNICName() {
        return boundNICName;
    }

    public void setBoundNICName(String boundNICName) {
        this.boundNICName = boundNICName;
    }

    public List<RendererRepresentation> getRenderers() {
        return renderers;
    }

    public void setRenderers(List<RendererRepresentation> renderers) {
        this.renderers = renderers;
    }

    public boolean isRendererEnabledByDefault() {
        return rendererEnabledByDefault;
    }

    public void setRendererEnabledByDefault(boolean rendererEnabledByDefault) {
        this.rendererEnabledByDefault = rendererEnabledByDefault;
    }

    public Long getDefaultAccessGroupId() {
        return defaultAccessGroupId;
    }

    public void setDefaultAccessGroupId(Long defaultAccessGroupId) {
        this.defaultAccessGroupId = defaultAccessGroupId;
    }

}
