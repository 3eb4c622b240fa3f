/*
 * Builds HttpRequest objects for parsed request lines, including UPnP methods such as NOTIFY or
 * M-SEARCH that the default factory rejects. HttpMessageParser and UniversalHttpServerConnection
 * use it so those requests parse instead of failing.
 */
package org.zensaria.upnp.protocol.http;

import org.apache.http.HttpRequest;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.RequestLine;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.message.BasicHttpRequest;

/**
 * Wrapper extending the default http parser in order to deal with UPnP specific http extensions (M-Search, NOTIFY
 * etc.)
 * 
 */
public class UniversalHttpRequestFactory extends DefaultHttpRequestFactory {
    @Override
    public HttpRequest newHttpRequest(RequestLine requestline) throws MethodNotSupportedException {
        HttpRequest request = null;
        try {
            // Methods the default factory knows keep its behaviour; only a rejected method falls
            // back.
            request = super.newHttpRequest(requestline);
        } catch (MethodNotSupportedException e) {
            // BasicHttpRequest encloses no entity, so a fallback request carries only its request
            // line and headers.
            request = new BasicHttpRequest(requestline);
        }
        return request;
    }

    @Override
    public HttpRequest newHttpRequest(String method, String uri) throws MethodNotSupportedException {
        HttpRequest request = null;
        try {
            request = super.newHttpRequest(method, uri);
        } catch (MethodNotSupportedException e) {
            request = new BasicHttpRequest(method, uri);
        }
        return request;
    }
}
