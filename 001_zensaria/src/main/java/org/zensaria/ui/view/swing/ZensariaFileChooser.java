/*
 * File chooser that asks for confirmation before a save dialog overwrites an existing file.
 */
package org.zensaria.ui.view.swing;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.zensaria.console.i18n.Messages;

public class ZensariaFileChooser extends JFileChooser
{
  private static final long serialVersionUID = 5501340609458933075L;

  public void approveSelection()
  {
    File f = getSelectedFile();
    if ((f.exists()) && (getDialogType() == 1)) {
      int result = JOptionPane.showConfirmDialog(this, Messages.getMessage("file_exists_do_you_want_to_overwrite"), Messages.getMessage("file_exists"), 1);
      // A result of -1 (dialog closed) or 1 (No) keeps the chooser open, 0 (Yes) approves, and 2
      // (Cancel) dismisses the chooser.
      switch (result) {
      case -1:
        return;
      case 0:
        super.approveSelection();
        return;
      case 1:
        return;
      case 2:
        cancelSelection();
        return;
      }
    }
    // Open dialogs and files that do not exist yet are approved without asking.
    super.approveSelection();
  }
}
