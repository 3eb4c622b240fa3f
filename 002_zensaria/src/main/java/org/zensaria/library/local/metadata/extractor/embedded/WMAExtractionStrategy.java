/*
 * Reuses the base audio extraction unchanged and reports its files under the ASF container.
 */
package org.zensaria.library.local.metadata.extractor.embedded;

import org.zensaria.dlna.AudioContainer;

public class WMAExtractionStrategy extends AudioExtractionStrategy {

	@Override
	protected AudioContainer getContainer() {
		return AudioContainer.ASF;
	}

}
