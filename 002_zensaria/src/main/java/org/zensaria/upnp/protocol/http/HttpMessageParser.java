package org.zensaria.upnp.protocol.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.io.HttpRequestParser;
import org.apache.http.impl.io.HttpResponseParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicLineParser;
import org.apache.http.params.BasicHttpParams;

/**
 * Transforms serialized HTTP messages to object by parsing the messages
 * 
 */
public class HttpMessageParser {
    /**
     * Parse the provided text message into HttpRequest object
     * 
     * @param message
     *            text message containing HTTP request message headers
     * @return an object representing the requested HTTP message
     * @throws HttpException
     * @throws IOException
     */
    public static HttpRequest parseHttpRequest(String message) throws HttpException, IOException {
        // The message is encoded with the platform default charset. Only the message head is
        // parsed, and any body after it is not read.
        ByteArrayInputStream stream = new ByteArrayInputStream(message.getBytes());

        SessionInputBuffer inbuffer = new StreamSessionInputBuffer(stream, 1024);
        try {
            // The universal factory makes non-standard methods such as NOTIFY or M-SEARCH parse
            // instead of failing with MethodNotSupportedException.
            org.apache.http.io.HttpMessageParser requestParser = new HttpRequestParser(inbuffer, new BasicLineParser(),
                    new UniversalHttpRequestFactory(), new BasicHttpParams());

            HttpRequest request = (HttpRequest) requestParser.parse();
            return request;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Parse the provided text message into HttpResponse object
     * 
     * @param message
     *            text message containing HTTP response message headers
     * @return an object representing the requested HTTP message
     * @throws HttpException
     * @throws IOException
     */
    public static HttpResponse parseHttpResponse(String message) throws HttpException, IOException {
        ByteArrayInputStream stream = new ByteArrayInputStream(message.getBytes());

        SessionInputBuffer inbuffer = new StreamSessionInputBuffer(stream, 1024);
        try {
            // Any status code is accepted. Malformed status lines propagate as exceptions.
            org.apache.http.io.HttpMessageParser responseParser = new HttpResponseParser(inbuffer, new BasicLineParser(),
                    new DefaultHttpResponseFactory(), new BasicHttpParams());

            HttpResponse response = (HttpResponse) responseParser.parse();
            return response;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
