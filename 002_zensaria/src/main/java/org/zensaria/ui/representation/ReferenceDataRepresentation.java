/*
 * Holds an ordered list of name/value pairs; the two-argument constructor starts it with one pair,
 * and addValue appends more, with duplicates allowed.
 */
package org.zensaria.ui.representation;

import java.util.ArrayList;
import java.util.List;

public class ReferenceDataRepresentation {
    private List<DataValue> values = new ArrayList<DataValue>();

    public ReferenceDataRepresentation() {
    }

    public ReferenceDataRepresentation(String name, String value) {
        addValue(name, value);
    }

    public void addValue(String name, String value) {
        values.add(new DataValue(name, value));
    }

    public List<DataValue> getValues() {
        return values;
    }

    /**
     * After the list is replaced, later addValue calls append to the new list.
     */
    public void setValues(List<DataValue> values) {
        this.values = values;
    }

}
