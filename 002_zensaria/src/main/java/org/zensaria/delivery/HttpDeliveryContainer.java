/*
 * Value holder, with no setters, for what a method processor returns: the response headers and,
 * when there is a body, the content stream, HTTP version, transfer mode, partial and transcoded
 * flags, and the length to read.
 */
package org.zensaria.delivery;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.ProtocolVersion;
import org.zensaria.upnp.protocol.http.transport.TransferMode;

public class HttpDeliveryContainer {
    private Map<String, Object> responseHeaders;

    private InputStream contentStream;

    private boolean partialContent;

    private ProtocolVersion requestHttpVersion;

    /**
     * As filled by GET, this is the number of bytes to read: 0 when no body is sent and -1 when a
     * transcoded entity is read to its end. HEAD passes the file size through unchanged.
     */
    private Long fileSize;

    private TransferMode transferMode;

    private boolean transcoded;

    /**
     * In this headers-only form, the stream, version, transfer mode and fileSize stay null and
     * both flags are false.
     */
    public HttpDeliveryContainer(Map<String, Object> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public HttpDeliveryContainer(Map<String, Object> responseHeaders, InputStream contentStream,
            boolean partialContent, ProtocolVersion requestHttpVersion, TransferMode transferMode, boolean transcoded,
            Long fileSize) {
        this.responseHeaders = responseHeaders;
        this.contentStream = contentStream;
        this.partialContent = partialContent;
        this.requestHttpVersion = requestHttpVersion;
        this.fileSize = fileSize;
        this.transcoded = transcoded;
        this.transferMode = transferMode;
    }

    public Map<String, Object> getResponseHeaders() {
        return this.responseHeaders;
    }

    public InputStream getContentStream() {
        return this.contentStream;
    }

    public boolean isPartialContent() {
        return this.partialContent;
    }

    public ProtocolVersion getRequestHttpVersion() {
        return this.requestHttpVersion;
    }

    public Long getFileSize() {
        return this.fileSize;
    }

    public TransferMode getTransferMode() {
        return this.transferMode;
    }

    public boolean isTranscoded() {
        return this.transcoded;
    }
}
