/*
 * Wraps a reference data value for display in combos and table cells. toString looks up a message
 * keyed by the bundle prefix followed by the value's lower-cased name, and getDataValue returns
 * the wrapped value.
 */
package org.zensaria.ui.view.swing;

import org.zensaria.console.i18n.Messages;
import org.zensaria.ui.representation.DataValue;
import org.zensaria.util.StringUtils;

public class ReferenceDataContainer {
    private DataValue dataValue;
    private String bundlePrefix;

    public ReferenceDataContainer(DataValue dataValue, String bundlePrefix) {
        this.dataValue = dataValue;
        this.bundlePrefix = bundlePrefix;
    }

    public DataValue getDataValue() {
        return dataValue;
    }

    public String toString() {
        return Messages.getMessage(String.format("%s%s", bundlePrefix, StringUtils.localeSafeToLowercase(dataValue.getName())));
    }

}
