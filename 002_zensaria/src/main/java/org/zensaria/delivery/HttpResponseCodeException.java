package org.zensaria.delivery;

/**
 * Exception that informs of returned HTTP code other than 200 OK
 * 
 */
public class HttpResponseCodeException extends Exception {

    private static final long serialVersionUID = -8008193408723387271L;

    /**
     * The status to send instead of 200, for example 406 when a time seek cannot be mapped to
     * bytes.
     */
    int httpCode;

    public HttpResponseCodeException(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
