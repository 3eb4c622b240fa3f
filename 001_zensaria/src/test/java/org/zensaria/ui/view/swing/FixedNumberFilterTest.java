/*
 * Installs a three-digit FixedNumberFilter on a text field's document, then checks which inserts
 * and setText calls get through to the text.
 */
package org.zensaria.ui.view.swing;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

import org.junit.Test;

/** The number boxes of the Folders and Presentation tabs take digits only, up to a fixed count. */
public class FixedNumberFilterTest {

	@Test
	public void keepsOnlyEditsOfDigitsWithinTheLimit() throws Exception {
		JTextField box = new JTextField();
		((AbstractDocument) box.getDocument()).setDocumentFilter(new FixedNumberFilter(3));
		box.setText("12");
		box.getDocument().insertString(2, "x", null);
		assertEquals("a letter is refused", "12", box.getText());
		box.getDocument().insertString(2, "34", null);
		assertEquals("a fourth digit is refused whole", "12", box.getText());
		box.getDocument().insertString(0, "9", null);
		// Four digits are refused, so the text stays "912", left by inserting "9" at offset 0
		// above; setText goes through the same filter as insertString.
		box.setText("4567");
		assertEquals("912", box.getText());
		box.setText("45");
		assertEquals("setText replaces the whole text", "45", box.getText());
		box.setText("");
		assertEquals("clearing is allowed", "", box.getText());
	}
}
