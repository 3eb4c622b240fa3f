/*
 * Callback for receiving refreshed application data, with a flag telling whether the edition
 * changed.
 */
package org.zensaria.ui.view;

import org.zensaria.ui.representation.ApplicationRepresentation;

public abstract interface ApplicationDataListener {
	public abstract void onApplicationDataUpdate(ApplicationRepresentation rep, boolean editionChanged);
}
