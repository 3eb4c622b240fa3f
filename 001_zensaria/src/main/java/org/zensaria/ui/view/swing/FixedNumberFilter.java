package org.zensaria.ui.view.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets a document hold only the digits 0-9, at most maxDigits of them. An edit that would break either
 * rule is dropped as a whole; removals are always allowed.
 */
public class FixedNumberFilter extends DocumentFilter {

    private int maxDigits;

    public FixedNumberFilter(int maxDigits) {
        this.maxDigits = maxDigits;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        replace(fb, offset, 0, string, attr);
    }

    /**
     * setText() on a text field comes here too, with the whole document as the replaced range and
     * a null or empty text to clear it.
     */
    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
        String newText = text != null ? text : "";
        if (isDigits(newText) && fb.getDocument().getLength() - length + newText.length() <= maxDigits) {
            super.replace(fb, offset, length, text, attrs);
        }
    }

    private boolean isDigits(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
