package org.zensaria.upnp.service.contentdirectory.rest.resources.server;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.zensaria.config.Configuration;
import org.zensaria.delivery.CDSUrlParameters;
import org.zensaria.restlet.AuthenticationException;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.resources.LoginResource;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;

/**
 * Logs a remote client in with the web password and hands it a session token, which the other CDS
 * resources require as the authToken parameter.
 */
public class LoginServerResource extends AbstractCDSServerResource implements LoginResource {

	private static final String AUTHORIZATION_HEADER = "Authorization";
	private static final String BASIC_PREFIX = "Basic ";

	/**
	 * Tokens of the logged in clients. They are kept until logout, a password change or shutdown.
	 */
	private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * The password comes in an HTTP Basic Authorization header; the user name is ignored. It must
	 * equal the configured web password, which must not be empty.
	 */
	@Override
	public ResultRepresentation login() {
		String password = getPassword();
		String webPassword = Configuration.getWebPassword();
		if (ObjectValidator.isEmpty(password) || ObjectValidator.isEmpty(webPassword) || !webPassword.equals(password)) {
			throw new AuthenticationException("Invalid password");
		}
		String token = StringUtils.generateRandomToken();
		tokens.add(token);
		return new ResultRepresentation(null, Collections.singletonList(token));
	}

	/**
	 * Accepts the token of a logged in client or the shared token carried by generated media URLs.
	 */
	public static void validateToken(String token) {
		if ((token == null) || (!token.equals(CDSUrlParameters.getSharedSecurityToken()) && !tokens.contains(token))) {
			throw new AuthenticationException("Invalid authentication token");
		}
	}

	public static void removeToken(String token) {
		tokens.remove(token);
	}

	public static void removeAllTokens() {
		tokens.clear();
	}

	public static void shutdownTokenCache() {
		tokens.clear();
	}

	/**
	 * Returns null when there is no Basic Authorization header or it holds no password.
	 */
	private String getPassword() {
		String authorization = getHeaderStringValue(AUTHORIZATION_HEADER, getRequestHeaders(getRequest()));
		if ((authorization != null) && (authorization.startsWith(BASIC_PREFIX))) {
			// user:password, Base64 encoded
			String credentials = new String(Base64.decodeBase64(authorization.substring(BASIC_PREFIX.length()).trim()), StandardCharsets.UTF_8);
			int separator = credentials.indexOf(':');
			if (separator > -1) {
				return credentials.substring(separator + 1);
			}
		}
		return null;
	}
}
