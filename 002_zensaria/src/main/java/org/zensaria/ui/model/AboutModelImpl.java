/*
 * Concrete AboutModel that adds only a serialization id to AbstractModel.
 */
package org.zensaria.ui.model;

public class AboutModelImpl extends AbstractModel implements AboutModel {

	private static final long serialVersionUID = 7995483704466480229L;

	
	
}
