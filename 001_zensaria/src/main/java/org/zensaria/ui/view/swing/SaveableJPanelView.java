package org.zensaria.ui.view.swing;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.zensaria.console.i18n.Messages;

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

    /**
     * Initialize a text field with the context menu which marks the view as changed on every text
     * change, including setText() calls
     */
    protected JTextField initializeTextField() {
        JTextField textField = new JTextField();
        textField.addMouseListener(new ContextMenuMouseListener());
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                markChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                markChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                markChanged();
            }
        });
        return textField;
    }

    /**
     * Initialize a read-only, transparent, unfocusable and margin-free text pane showing the given
     * message, so it reads like a multi-line label
     */
    protected JTextPane initializeNoneditableTextPane(String messageKey) {
        JTextPane textPane = new JTextPane();
        textPane.setText(Messages.getMessage(messageKey));
        textPane.setOpaque(false);
        textPane.setEditable(false);
        textPane.setFocusable(false);
        textPane.setMargin(new Insets(0, 0, 0, 0));
        return textPane;
    }
}
