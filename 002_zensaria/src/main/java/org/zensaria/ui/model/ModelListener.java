/*
 * Declares no callbacks and, unlike LocalModelListener, does not extend Serializable.
 */
package org.zensaria.ui.model;

public interface ModelListener
{
 
}
