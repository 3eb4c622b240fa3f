/*
 * Checked, message-less signal that a metadata object has no id for an action node.
 */
package org.zensaria.library.search;

public class CommandNotSuitableForSearchMetadataException
  extends Exception
{
  private static final long serialVersionUID = 7834835059389797308L;
}
