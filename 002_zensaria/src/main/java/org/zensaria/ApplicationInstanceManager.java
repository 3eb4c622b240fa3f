package org.zensaria;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single-instance guard of the server. The first server process binds a loopback port and listens
 * on it. A later process fails to bind, sends the first one a one-line message (a new instance, or
 * a stop request), and its caller then exits. The port differs from the console's, so a console
 * and a server never take each other for a running instance.
 */
public class ApplicationInstanceManager {
    private static final Logger log = LoggerFactory.getLogger(ApplicationInstanceManager.class);
    private static ApplicationInstanceListener subListener;
    public static final int SINGLE_INSTANCE_NETWORK_SOCKET = 44333;
    public static final String SINGLE_INSTANCE_SHARED_KEY = "$$NewInstance$$\n";
    public static final String CLOSE_INSTANCE_SHARED_KEY = "$$CloseInstance$$\n";
    private static ServerSocket socket;

    /**
     * Returns false only after a running instance was notified. Returns true when this process
     * became the listener, and also when the check could not be completed.
     */
    public static boolean registerInstance(final boolean stopInstance) {
        boolean returnValueOnError = true;

        try {
            // Only one process can hold the bind at a time; a second bind throws IOException,
            // which means another instance is running.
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
                                try (Socket conn = client;
                                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                                String line = in.readLine();
                                // A connection that sends nothing matches neither key and is just
                                // closed.
                                String message = line != null ? line.trim() : "";
                                if (ApplicationInstanceManager.SINGLE_INSTANCE_SHARED_KEY.trim().equals(message)) {
                                    log.debug("Shared key matched - new application instance found");
                                    ApplicationInstanceManager.fireNewInstance(false);
                                } else if (ApplicationInstanceManager.CLOSE_INSTANCE_SHARED_KEY.trim().equals(message)) {
                                    log.debug("Close key matched - close request found");
                                    ApplicationInstanceManager.fireNewInstance(true);
                                }
                                } catch (IOException e) {
                                    // A failed client connection is dropped; the listener keeps running.
                                    log.debug("Error reading from instance client", e);
                                }
                            } catch (IOException e) {
                                // accept throws once stopInstance closes the server socket, which
                                // ends this loop.
                                socketClosed = true;
                            }
                }
            }, "Instance checker");
            // Daemon, so this thread never keeps the JVM alive on its own.
            instanceListenerThread.setDaemon(true);
            instanceListenerThread.start();
            return true;
        } catch (IOException e) {
            // Binding failed, so another instance owns the port: notify it as a client.
            try {
                Socket clientSocket = new Socket(InetAddress.getLoopbackAddress(), SINGLE_INSTANCE_NETWORK_SOCKET);
                OutputStream out = clientSocket.getOutputStream();
                if (stopInstance) {
                    log.debug("Notifying first instance to stop.");
                    out.write(CLOSE_INSTANCE_SHARED_KEY.getBytes());
                } else {
                    log.info("Zensaria server instance is already running. Notifying it.");
                    out.write(SINGLE_INSTANCE_SHARED_KEY.getBytes());
                }
                out.close();
                clientSocket.close();
                log.debug("Successfully notified first instance.");
                return false;
            } catch (IOException e1) {
                log.error("Error connecting to local port for single instance notification");
                log.error(e1.getMessage(), e1);
                return returnValueOnError;
            }
        }
    }

    /**
     * Closing the socket makes the blocked accept throw, which ends the listener thread. The
     * socket is null if this process never bound it.
     */
    public static void stopInstance() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
        }
    }

    public static void setApplicationInstanceListener(ApplicationInstanceListener listener) {
        subListener = listener;
    }

    private static void fireNewInstance(boolean closeRequest) {
        if (subListener != null)
            subListener.newInstanceCreated(closeRequest);
    }
}
