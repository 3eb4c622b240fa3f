/*
 * Declares no members of its own beyond those inherited from LocalModel.
 */
package org.zensaria.ui.model;

public interface AboutModel extends LocalModel {

}
