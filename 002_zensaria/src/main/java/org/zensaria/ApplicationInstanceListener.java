/*
 * Callback for another instance's arrival; MediaServer's implementation exits when closeRequest is
 * true.
 */
package org.zensaria;

public abstract interface ApplicationInstanceListener
{
  public abstract void newInstanceCreated(boolean closeRequest);
}
