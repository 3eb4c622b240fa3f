/*
 * Abstract JDialog subtype that adds no behaviour, so only subclasses can be instantiated.
 */
package org.zensaria.ui.view.swing;

import javax.swing.JDialog;

public abstract class JDialogView extends JDialog {

    /**
     * Fixed serialization version for this Serializable Swing component.
     */
    private static final long serialVersionUID = -3777518360280306990L;
}
