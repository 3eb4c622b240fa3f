/*
 * Root type for all controllers; it is Serializable and adds no methods.
 */
package org.zensaria.ui.controller;

import java.io.Serializable;

public abstract interface Controller extends Serializable {
}
