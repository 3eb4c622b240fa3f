package org.zensaria.util;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stream of a ShoutCast server, which answers a GET with an "ICY 200 OK" status line that plain HTTP
 * connections reject. The status and header lines are read here; the stream then holds the audio data.
 */
public class IcyInputStream extends FilterInputStream {
    private static final Logger log = LoggerFactory.getLogger(IcyInputStream.class);

    private final Socket socket;

    private IcyInputStream(Socket socket) throws IOException {
        super(socket.getInputStream());
        this.socket = socket;
    }

    /**
     * Returns the stream of the URL, or <code>null</code> when the server does not answer with status 200.
     */
    public static InputStream create(String urlString) throws IOException {
        URL url = new URL(urlString);
        Socket socket = new Socket(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
        try {
            IcyInputStream stream = new IcyInputStream(socket);
            String path = url.getFile().isEmpty() ? "/" : url.getFile();
            OutputStream out = socket.getOutputStream();
            out.write(String.format("GET %s HTTP/1.0\r\nHost: %s\r\nAccept: */*\r\nConnection: close\r\n\r\n", path, url.getHost())
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.flush();

            String status = stream.readLine();
            if (status == null || !status.matches("\\S+ 200.*")) {
                log.debug(String.format("ShoutCast server '%s' answered '%s'", urlString, status));
                stream.close();
                return null;
            }
            String header;
            do {
                header = stream.readLine();
            } while (header != null && !header.isEmpty());
            return stream;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return (b == -1 && line.size() == 0) ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
