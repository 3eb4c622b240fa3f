/*
 * Model that turns message keys into display text through Messages.
 */
package org.zensaria.ui.model;

import org.zensaria.ui.view.swing.Messages;

public class InitializationModel extends AbstractModel {
    
    public InitializationModel() {
    }
    
    public String getMessage(String messageKey) {
	return Messages.getMessage(messageKey);
    }

}
