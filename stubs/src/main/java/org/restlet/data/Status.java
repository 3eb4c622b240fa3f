// Stand-in for Restlet 2.x org.restlet.data.Status (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

/**
 * Immutable status: code, description and an optional throwable. Codes 1000-1099 are connector
 * errors (no HTTP answer was received).
 */
public final class Status {

    public static final Status SUCCESS_OK = new Status(200, "OK");
    public static final Status SUCCESS_NO_CONTENT = new Status(204, "No Content");
    public static final Status SUCCESS_PARTIAL_CONTENT = new Status(206, "Partial Content");
    public static final Status REDIRECTION_TEMPORARY = new Status(307, "Temporary Redirect");
    public static final Status CLIENT_ERROR_BAD_REQUEST = new Status(400, "Bad Request");
    public static final Status CLIENT_ERROR_UNAUTHORIZED = new Status(401, "Unauthorized");
    public static final Status CLIENT_ERROR_NOT_FOUND = new Status(404, "Not Found");
    public static final Status CLIENT_ERROR_METHOD_NOT_ALLOWED = new Status(405, "Method Not Allowed");
    public static final Status CLIENT_ERROR_REQUESTED_RANGE_NOT_SATISFIABLE = new Status(416, "Requested Range Not Satisfiable");
    public static final Status SERVER_ERROR_INTERNAL = new Status(500, "Internal Server Error");
    public static final Status SERVER_ERROR_SERVICE_UNAVAILABLE = new Status(503, "Service Unavailable");
    public static final Status CONNECTOR_ERROR_CONNECTION = new Status(1000, "Connection error");
    public static final Status CONNECTOR_ERROR_COMMUNICATION = new Status(1001, "Communication error");
    public static final Status CONNECTOR_ERROR_INTERNAL = new Status(1002, "Internal connector error");

    private final int code;
    private final String description;
    private final Throwable throwable;

    public Status(int code) {
        this(code, null, null);
    }

    public Status(int code, String description) {
        this(code, description, null);
    }

    public Status(int code, Throwable throwable) {
        this(code, null, throwable);
    }

    public Status(Status status, Throwable throwable) {
        this(status.getCode(), status.getDescription(), throwable);
    }

    public Status(int code, String description, Throwable throwable) {
        this.code = code;
        this.description = description != null ? description : defaultDescription(code);
        this.throwable = throwable;
    }

    private static String defaultDescription(int code) {
        switch (code) {
        case 200: return "OK";
        case 201: return "Created";
        case 204: return "No Content";
        case 206: return "Partial Content";
        case 301: return "Moved Permanently";
        case 302: return "Found";
        case 303: return "See Other";
        case 304: return "Not Modified";
        case 307: return "Temporary Redirect";
        case 400: return "Bad Request";
        case 401: return "Unauthorized";
        case 403: return "Forbidden";
        case 404: return "Not Found";
        case 405: return "Method Not Allowed";
        case 416: return "Requested Range Not Satisfiable";
        case 500: return "Internal Server Error";
        case 503: return "Service Unavailable";
        case 1000: return "Connection error";
        case 1001: return "Communication error";
        case 1002: return "Internal connector error";
        default: return null;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * The description here is the short reason phrase, such as "Not Found". Restlet keeps that
     * phrase in getReasonPhrase and gives a longer explanation from getDescription.
     */
    public String getDescription() {
        return description;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public boolean isSuccess() {
        return code >= 200 && code <= 299;
    }

    public boolean isRedirection() {
        return code >= 300 && code <= 399;
    }

    /**
     * Connector codes 1000-1099 are not counted as errors here, so isError is false for
     * CONNECTOR_ERROR_CONNECTION, unlike Restlet, where isError also covers connector errors.
     */
    public boolean isError() {
        return code >= 400 && code < 1000;
    }

    public boolean isConnectorError() {
        return isConnectorError(code);
    }

    public static boolean isConnectorError(int code) {
        return code >= 1000 && code <= 1099;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Status) && ((Status) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return description != null ? description + " (" + code + ")" : String.valueOf(code);
    }
}
