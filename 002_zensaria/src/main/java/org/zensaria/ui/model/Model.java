/*
 * Root serializable marker for the UI model interfaces; declares no methods.
 */
package org.zensaria.ui.model;

import java.io.Serializable;

public interface Model
  extends Serializable
{
}
