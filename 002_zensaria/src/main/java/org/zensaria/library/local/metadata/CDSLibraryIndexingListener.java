/*
 * Responds to library indexing by incrementing the update ID on the inherited cds object, so the
 * content directory reports a change.
 */
package org.zensaria.library.local.metadata;

import org.zensaria.library.metadata.AbstractCDSLibraryIndexingListener;

public class CDSLibraryIndexingListener extends AbstractCDSLibraryIndexingListener {

	@Override
	protected void performCDSUpdate() {
		cds.incrementUpdateID();
	}

}
