/*
 * Three quality levels, declared lowest to highest, so ordinal order follows quality.
 */
package org.zensaria.library.online;

public enum PreferredQuality {
    LOW, 
    MEDIUM, 
    HIGH;
}
