/*
 * Empty marker interface that declares no methods or Restlet annotations.
 */
package org.zensaria.ui.resources;

public interface AboutResource {
}
