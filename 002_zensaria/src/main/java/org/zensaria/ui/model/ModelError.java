/*
 * Numeric error ids of the kind passed as errorId to notifyError.
 */
package org.zensaria.ui.model;

public class ModelError
{
  public static final int ERROR_INVALID_IP_ADDRESS = 500;
  public static final int ERROR_INVALID_TRANSCODING_FOLDER = 501;
}
