/*
 * Lets a type expose its access group ids, kept unique and in insertion order.
 */
package org.zensaria.ui.representation;

import java.util.LinkedHashSet;

public interface WithAccessGroups {

	public abstract LinkedHashSet<Long> getAccessGroupIds();

}
