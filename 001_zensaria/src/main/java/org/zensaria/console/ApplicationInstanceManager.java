/*
 * Keeps one running instance per machine by binding a server socket on a fixed loopback port. The
 * first caller of registerInstance wins the bind and starts a daemon thread. That thread reads one
 * line from each client that connects. It passes the listener either a new-instance message, with
 * an optional BCodec-encoded URI after "#", or a close message. A later caller fails to bind,
 * connects as a client instead, sends its message and gets false. stopInstance closes the shared
 * static socket, which ends the listener thread.
 */
package org.zensaria.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.BCodec;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationInstanceManager {
    private static final Logger log = LoggerFactory.getLogger(ApplicationInstanceManager.class);
    /**
     * Only one listener is held; setting another replaces it, and while it is null incoming
     * messages are still read but dropped.
     */
    private static ApplicationInstanceListener subListener;
    public static final int SINGLE_INSTANCE_NETWORK_SOCKET = 44332;
    public static final String SINGLE_INSTANCE_SHARED_KEY = "$$NewInstance$$";
    /**
     * The close key carries its own newline so the receiver's readLine can end; the new-instance
     * message gets its newline from buildSharedMessage.
     */
    public static final String CLOSE_INSTANCE_SHARED_KEY = "$$CloseInstance$$\n";
    /**
     * Shared by registerInstance, the listener thread and stopInstance, and assigned only when the
     * bind succeeds.
     */
    private static ServerSocket socket;

    /**
     * Returns false only when another instance was reached and notified; owning the port or any
     * error gives true. When stopInstance is set, the close key is sent instead of the URI
     * message.
     */
    public static boolean registerInstance(final boolean stopInstance, final String zensariaURI) {
        boolean returnValueOnError = true;

        try {
            // A bind that fails because the port is taken surfaces as IOException and leads to the
            // client path below; binding to loopback limits callers to local processes.
            socket = new ServerSocket(SINGLE_INSTANCE_NETWORK_SOCKET, 10, InetAddress.getLoopbackAddress());
            log.debug("Listening for application instances on socket " + SINGLE_INSTANCE_NETWORK_SOCKET);
            Thread instanceListenerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean socketClosed = false;
                    while (!socketClosed)
                        if (socket.isClosed()) {
                            socketClosed = true;
                        } else
                            try {
                                Socket client = socket.accept();
                                try {
                                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                                // a connection that sends nothing yields no line
                                String line = in.readLine();
                                String message = line != null ? line.trim() : "";
                                // Matched with startsWith rather than equals because the key is
                                // followed by "#" and the encoded URI.
                                if (message.startsWith(ApplicationInstanceManager.SINGLE_INSTANCE_SHARED_KEY.trim())) {
                                    log.debug("Shared key matched - new application instance found");
                                    String zensariaURI = null;
                                    String[] messageFields = message.split("#");
                                    // "$$NewInstance$$#" splits to a single field, because split
                                    // drops trailing empty strings. In that case zensariaURI stays
                                    // null.
                                    if (messageFields.length > 1) {
                                        String zensariaURIEncoded = messageFields[1];
                                        try {
                                            log.info("Encoded url: " + zensariaURIEncoded);
                                            // On a decode failure zensariaURI stays null, but the
                                            // listener is still notified so the console is shown.
                                            zensariaURI = new BCodec().decode(zensariaURIEncoded);
                                        } catch (DecoderException e) {
                                            log.warn("Could not retrieve Zensaria URI from the incomming message.", e);
                                        }
                                    }
                                    ApplicationInstanceManager.fireNewInstance(false, zensariaURI);
                                } else if (ApplicationInstanceManager.CLOSE_INSTANCE_SHARED_KEY.trim().equals(message)) {
                                    log.debug("Close key matched - close request found");
                                    ApplicationInstanceManager.fireNewInstance(true, null);
                                }
                                in.close();
                                } catch (IOException e) {
                                    // A failed client connection is dropped; the listener keeps running.
                                    log.debug("Error reading from instance client", e);
                                } finally {
                                    // Runs whether reading succeeded or failed, so each accepted
                                    // connection is released.
                                    client.close();
                                }
                            } catch (IOException e) {
                                // accept throws once stopInstance closes the server socket, which
                                // ends this loop.
                                socketClosed = true;
                            }
                }
            }, "Instance checker");
            // A daemon thread, so this listener alone does not keep the JVM running at exit.
            instanceListenerThread.setDaemon(true);
            instanceListenerThread.start();
            return true;
        } catch (UnknownHostException e) {
            log.error(e.getMessage(), e);
            return returnValueOnError;
        } catch (IOException e) {
            // Any IOException from the bind is taken to mean another instance holds the port; if
            // nothing is listening, this connect fails too and true is returned.
            try {
                Socket clientSocket = new Socket(InetAddress.getLoopbackAddress(), SINGLE_INSTANCE_NETWORK_SOCKET);
                OutputStream out = clientSocket.getOutputStream();
                if (stopInstance) {
                    log.debug("Notifying first instance to stop.");
                    out.write(CLOSE_INSTANCE_SHARED_KEY.getBytes());
                } else {
                    log.debug("Port is already taken. Notifying first instance.");
                    // A null or empty URI gives "$$NewInstance$$#\n", which the receiver reads as
                    // having no URI; otherwise the URI follows "#" in B-encoded form.
                    out.write(buildSharedMessage(zensariaURI).getBytes());
                }
                out.close();
                clientSocket.close();
                log.debug("Successfully notified first instance.");
                return false;
            } catch (UnknownHostException e1) {
                log.error(e1.getMessage(), e1);
                return returnValueOnError;
            } catch (IOException e1) {
                log.error("Error connecting to local port for single instance notification");
                log.error(e1.getMessage(), e1);
                return returnValueOnError;
            } catch (Exception e1) {
                log.error(e1.getMessage(), e1);
            }
        }
        return returnValueOnError;
    }

    /**
     * Does nothing if registerInstance never bound the socket, and a failed close is ignored. Once
     * the socket is closed, the blocked accept throws and the listener thread exits.
     */
    public static void stopInstance() {
        try {
            if (socket != null)
                socket.close();
        }
        catch (IOException e) {
        }
    }

    public static void setApplicationInstanceListener(ApplicationInstanceListener listener) {
        subListener = listener;
    }

    /**
     * Called on the listener thread, so the listener's callback runs there rather than on the
     * thread that registered it.
     */
    private static void fireNewInstance(boolean closeRequest, String zensariaURI) {
        if (subListener != null)
            subListener.newInstanceCreated(closeRequest, zensariaURI);
    }

    /**
     * B-encoding wraps the URI in Base64, which contains no "#" or newline, so the receiver's
     * split on "#" and its readLine see the message intact.
     */
    private static String buildSharedMessage(String zensariaURI) throws EncoderException {
        return String.format("%s#%s\n", new Object[] { "$$NewInstance$$",
                ObjectValidator.isNotEmpty(zensariaURI) ? new BCodec().encode(zensariaURI) : "" });
    }
}
