/*
 * Lists the three visibility states DISPLAYED, CONTENT_DISPLAYED and DISABLED as constants.
 */
package org.zensaria.upnp.service.contentdirectory.definition;

public enum ContainerVisibilityType {
	DISPLAYED, CONTENT_DISPLAYED,DISABLED

}
