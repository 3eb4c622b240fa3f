package org.zensaria.library.metadata;

/**
 * Representation of a MPEG-2 transport stream timestamp types
 * 
 */
public enum TransportStreamTimestamp {

	/*
	 * No timestamp
	 */
	NONE,
	/*
	 * Zero timestamp
	 */
	ZERO,
	/*
	 * Valid timestamp
	 */
	VALID;
}
