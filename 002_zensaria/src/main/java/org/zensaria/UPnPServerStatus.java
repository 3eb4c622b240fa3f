/*
 * Server lifecycle states, cycled by MediaServer.startServer and stopServer.
 */
package org.zensaria;

public enum UPnPServerStatus {
    INITIALIZING,
    STARTED,
    STOPPED;
}
