/*
 * Classpath resource paths of the FreeMarker templates that TemplateApplicator renders for device
 * and service descriptions and event notifications.
 */
package org.zensaria.upnp.protocol;

/**
 * List of the defined Freemarker templates
 * 
 */
public class Templates {
    public static final String DEVICE_DESCRIPTION = "org/zensaria/upnp/protocol/templates/deviceDescription.ftl";
    public static final String SERVICE_DESCRIPTION_CONNECTION_MANAGER = "org/zensaria/upnp/protocol/templates/serviceDescription-ConnectionManager.ftl";
    public static final String SERVICE_DESCRIPTION_CONTENT_DIRECTORY = "org/zensaria/upnp/protocol/templates/serviceDescription-ContentDirectory.ftl";
    public static final String SERVICE_DESCRIPTION_MEDIA_RECEIVER_REGISTRAR = "org/zensaria/upnp/protocol/templates/serviceDescription-MediaReceiverRegistrar.ftl";
    /**
     * EventDispatcher.sendEvents passes this same path as a literal string, so both must change
     * together.
     */
    public static final String EVENT_NOTIFICATION = "org/zensaria/upnp/protocol/templates/eventNotification.ftl";
}
