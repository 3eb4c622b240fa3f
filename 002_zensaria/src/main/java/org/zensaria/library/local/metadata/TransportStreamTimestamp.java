/*
 * Three timestamp states with no fields or methods.
 */
package org.zensaria.library.local.metadata;

public enum TransportStreamTimestamp {
    NONE, ZERO, VALID
}
