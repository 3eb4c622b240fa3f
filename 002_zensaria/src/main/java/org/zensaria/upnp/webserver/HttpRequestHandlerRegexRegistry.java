/*
 * Resolves a request URI to a handler by regular expression. register compiles the pattern and
 * stores it and the handler under the same pattern string, and unregister removes both. lookup
 * returns the handler of the first pattern that matches the whole URI, or null.
 */
package org.zensaria.upnp.webserver;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerResolver;

/**
 * The HTTP request handler resolver that maps request URLs onto corresponding handlers using regular expressions.
 */
public class HttpRequestHandlerRegexRegistry implements HttpRequestHandlerResolver {
	private Map<String, HttpRequestHandler> handlers;
	private Map<String, Pattern> patterns;

	public HttpRequestHandlerRegexRegistry() {
		handlers = new HashMap<String, HttpRequestHandler>();
		patterns = new HashMap<String, Pattern>();
	}

	public HttpRequestHandler lookup(String uri) {
		// Patterns are tried in HashMap iteration order, so when several match, registration order
		// does not decide which handler wins.
		for(String pattern: patterns.keySet()){
			if(patterns.get(pattern).matcher(Matcher.quoteReplacement(uri)).matches())
				return handlers.get(pattern);
		}
		return null;
	}

	public void register(final String pattern, final HttpRequestHandler handler) {
		if (pattern == null)
            throw new IllegalArgumentException("URI request pattern may not be null");
        if (handler == null)
            throw new IllegalArgumentException("Request handler may not be null");
        
        // Registering an existing pattern string replaces its handler and its compiled pattern.
        handlers.put(pattern, handler);
        patterns.put(pattern, Pattern.compile(pattern));
	}

	public void unregister(final String pattern) {
		handlers.remove(pattern);
		patterns.remove(pattern);
	}
}
