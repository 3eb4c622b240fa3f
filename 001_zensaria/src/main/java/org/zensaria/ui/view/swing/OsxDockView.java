/*
 * initGUI installs the inherited popup menu as the dock menu through OSXAdaptor.
 */
package org.zensaria.ui.view.swing;

import org.zensaria.console.OSXAdaptor;

public class OsxDockView extends SystemTrayView
{
  public OsxDockView(ZensariaFrameView parentView)
  {
    super(parentView);
  }

  protected void initGUI()
  {
    OSXAdaptor.setDockMenu(getPopupMenu());
  }
}
