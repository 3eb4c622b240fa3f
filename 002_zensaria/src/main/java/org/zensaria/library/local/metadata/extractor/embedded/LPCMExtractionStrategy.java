/*
 * Reuses the base audio metadata extraction and marks each result with the LPCM container.
 */
package org.zensaria.library.local.metadata.extractor.embedded;

import org.zensaria.dlna.AudioContainer;

public class LPCMExtractionStrategy extends AudioExtractionStrategy {

	@Override
    protected AudioContainer getContainer() {
		return AudioContainer.LPCM;
    }
}
