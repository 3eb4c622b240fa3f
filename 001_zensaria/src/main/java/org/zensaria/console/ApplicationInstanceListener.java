/*
 * Callback contract: implementers receive an activate flag and a string argument.
 */
package org.zensaria.console;

public abstract interface ApplicationInstanceListener
{
  public abstract void newInstanceCreated(boolean activate, String argument);
}
