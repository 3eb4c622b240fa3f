package org.zensaria.delivery;

/**
 * Parameters added to the URLs generated for resources
 */
public interface URLParameters {

	/**
	 * @return the query string, without the leading '?'
	 */
	String get();

}
