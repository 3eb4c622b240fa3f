package org.zensaria.restlet;

import java.util.List;

import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.zensaria.licensing.LicensingManager;

/**
 * Server resource whose restricted methods are available in the PRO edition only. Other editions
 * get 403 Forbidden for them.
 */
public abstract class AbstractProEditionServerResource extends AbstractServerResource {

	/**
	 * The methods available in the PRO edition only. Null, the default, restricts all methods.
	 */
	protected List<Method> getRestrictedMethods() {
		return null;
	}

	@Override
	protected Representation doConditionalHandle() {
		List<Method> restrictedMethods = getRestrictedMethods();
		if (!LicensingManager.getInstance().isProVersion() && (restrictedMethods == null || restrictedMethods.contains(getMethod()))) {
			throw new HttpCodeException(403);
		}
		return super.doConditionalHandle();
	}
}
