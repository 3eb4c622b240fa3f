package org.zensaria.delivery;

import org.zensaria.util.StringUtils;

/**
 * Parameters used in URLs through the ContentDirectoryService
 */
public class CDSUrlParameters implements URLParameters {

	public static final String AUTH_PARAM_NAME = "authToken";
	public static final String PROFILE_PARAM_NAME = "profile";
	public static final String IGNORE_PRESENTATION_SETTINGS_PARAM_NAME = "ignorePresentationSettings";
	/**
	 * Generated once when the class loads and shared by every instance, so all URLs issued during
	 * one run carry the same token.
	 */
	private static final String sharedSecurityToken = StringUtils.generateRandomToken();

	private final boolean useSharedSecurity;
	private final String profileId;

	/**
	 * Constructor
	 * 
	 * @param useSharedSecurity
	 *            whether shared security tokens should be used for resource URLs
	 * @param profileId
	 *            Id of the profile used as the RendererProfile
	 */
	public CDSUrlParameters(boolean useSharedSecurity, String profileId) {
		this.useSharedSecurity = useSharedSecurity;
		this.profileId = profileId;
	}

	public static String getSharedSecurityToken() {
		return sharedSecurityToken;
	}

	@Override
	public String get() {
		StringBuffer sb = new StringBuffer();
		if (profileId != null) {
			sb.append(PROFILE_PARAM_NAME).append("=").append(profileId);
		}
		if (this.useSharedSecurity) {
			sb.append(sb.length() > 0 ? "&" : "").append(AUTH_PARAM_NAME).append("=").append(sharedSecurityToken);
		}
		return sb.toString();
	}

}
