/*
 * Derives a sort key from a name by removing articles, then accents, then surrounding whitespace;
 * a null name gives null.
 */
package org.zensaria.library.dao;

import org.zensaria.util.StringUtils;

public abstract class AbstractSortableItemDao extends AbstractAccessibleDao {

    protected String createSortName(String name) {
        if (name != null) {
            return StringUtils.removeAccents(StringUtils.removeArticles(name)).trim();
        } else {
            return null;
        }
    }
}
