/*
 * Lists the three lifecycle states a server can report: initializing, started, stopped.
 */
package org.zensaria;

public enum ServerStatus {
	INITIALIZING, 
	STARTED, 
	STOPPED;
}
