/*
 * Server side of the empty about contract, adding nothing to its base class.
 */
package org.zensaria.ui.resources.server;

import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.ui.resources.AboutResource;

public class AboutServerResource extends AbstractServerResource implements AboutResource {

}
