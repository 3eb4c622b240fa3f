package org.zensaria.library.online.metadata;

import org.zensaria.library.metadata.AbstractCDSLibraryIndexingListener;

/**
 * Listener that will update the CDS after a library change.
 */
public class OnlineCDSLibraryIndexingListener extends AbstractCDSLibraryIndexingListener {

    /**
     * After an online library change, only the CDS update ID is incremented.
     */
    @Override
    protected void performCDSUpdate() {
        cds.incrementUpdateID(false);
    }

}
