package org.zensaria.ui.view.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Mouse listener of a table that shows a popup menu for the row under the pointer. The row is
 * selected first, because the subclasses find the entity through the table's selected row.
 */
public abstract class AbstractTablePopupMenuListener<T> extends MouseAdapter {

    protected abstract JPopupMenu getPopupMenu(T entity);

    protected abstract T getSelectedRowEntity();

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
     * A click outside the rows shows nothing.
     */
    private void showPopupMenu(MouseEvent e) {
        if (e.isPopupTrigger()) {
            JTable table = (JTable) e.getSource();
            int row = table.rowAtPoint(e.getPoint());
            if (row >= 0) {
                table.setRowSelectionInterval(row, row);
                getPopupMenu(getSelectedRowEntity()).show(table, e.getX(), e.getY());
            }
        }
    }
}
