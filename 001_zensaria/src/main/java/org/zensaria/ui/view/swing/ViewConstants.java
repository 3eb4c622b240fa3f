/*
 * Shared fonts: the look-and-feel text pane font and a 12-point bold variant of its face.
 */
package org.zensaria.ui.view.swing;

import java.awt.Font;

import javax.swing.UIManager;

public class ViewConstants
{
  public static final Font DEFAULT_FONT = UIManager.getDefaults().getFont("TextPane.font");
  public static final Font TITLE_FONT_BOLD = new Font(DEFAULT_FONT.getFontName(), 1, 12);
}
