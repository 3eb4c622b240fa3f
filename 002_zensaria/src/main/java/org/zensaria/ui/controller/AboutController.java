/*
 * Local controller typed to AboutModel that adds no operations of its own.
 */
package org.zensaria.ui.controller;

import org.zensaria.ui.model.AboutModel;

public interface AboutController extends LocalController<AboutModel> {

}
