package org.zensaria.ui.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Right-click menu with cut, copy, paste and select all for the text component it listens to.
 */
public class ContextMenuMouseListener extends MouseAdapter {

    /**
     * The popup trigger comes with the press on some platforms and with the release on others, so
     * both are checked.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        showPopupMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopupMenu(e);
    }

    /**
     * Cut and paste are offered only while the component is editable and enabled.
     */
    private void showPopupMenu(MouseEvent e) {
        if (e.isPopupTrigger() && e.getSource() instanceof JTextComponent) {
            final JTextComponent textComponent = (JTextComponent) e.getSource();
            boolean editable = textComponent.isEditable() && textComponent.isEnabled();

            JPopupMenu popupMenu = new JPopupMenu();
            JMenuItem cutItem = new JMenuItem("Cut");
            cutItem.setEnabled(editable);
            cutItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    textComponent.cut();
                }
            });
            popupMenu.add(cutItem);

            JMenuItem copyItem = new JMenuItem("Copy");
            copyItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    textComponent.copy();
                }
            });
            popupMenu.add(copyItem);

            JMenuItem pasteItem = new JMenuItem("Paste");
            pasteItem.setEnabled(editable);
            pasteItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    textComponent.paste();
                }
            });
            popupMenu.add(pasteItem);

            popupMenu.addSeparator();

            JMenuItem selectAllItem = new JMenuItem("Select All");
            selectAllItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    textComponent.selectAll();
                }
            });
            popupMenu.add(selectAllItem);

            popupMenu.show(textComponent, e.getX(), e.getY());
        }
    }
}
