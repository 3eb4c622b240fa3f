package org.zensaria.delivery;

import java.io.IOException;

/**
 * A stream delegator that is composite and contains a parent delegator that needs to be closed manually
 */
public interface ClosableStreamDelegator {

	/**
	 * Close the parent delegator
	 * 
	 * @throws IOException
	 */
	void closeParent() throws IOException;

}
