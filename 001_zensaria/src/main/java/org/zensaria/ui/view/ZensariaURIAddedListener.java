/*
 * Callback contract whose single method receives a URI string.
 */
package org.zensaria.ui.view;

public abstract interface ZensariaURIAddedListener
{
  public abstract void onURIAdded(String uri);
}
