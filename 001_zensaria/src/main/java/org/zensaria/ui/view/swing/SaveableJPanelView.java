package org.zensaria.ui.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;

/**
 * Base class for views with the "save" and "reset" buttons
 */
public abstract class SaveableJPanelView extends JPanelView {

    private static final long serialVersionUID = -7186158995561990427L;

    protected JButton resetButton;

    protected JButton saveButton;


    protected abstract JButton getSaveButton();

    protected abstract JButton getResetButton();


    /**
     * Any edit enables both save and reset.
     */
    protected void markChanged() {
        getSaveButton().setEnabled(true);
        getResetButton().setEnabled(true);
    }

    /**
     * Called after a successful save, so there is nothing left to save or reset.
     */
    protected void markSaved() {
        getSaveButton().setEnabled(false);
        getResetButton().setEnabled(false);
    }


    /**
     * Initialize a simple combo box which marks the view as changed when an action occurs on it
     */
    protected JComboBox initializeSimpleComboBox() {
        // Every action event marks the view changed, including events from programmatic selection.
        JComboBox comboBox = new JComboBox();
        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                markChanged();
            }
        });
        return comboBox;
    }
}
