/*
 * Film rating values whose toString gives display text.
 */
package org.zensaria.library.local.metadata;

public enum MPAARating {
    G,
	PG, 
    /**
     * PG13, NC17 and UNKNOWN override toString; G, PG and R print their constant names.
     */
    PG13 {
        @Override
        public String toString() {
            return "PG-13";
        }
    },
	R, 
	NC17 {
        @Override
        public String toString() {
            return "NC-17";
        }
    },
	UNKNOWN {
        @Override
        public String toString() {
            return "Unknown";
        }
    }
}
