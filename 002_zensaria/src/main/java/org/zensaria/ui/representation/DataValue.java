package org.zensaria.ui.representation;

/**
 * One name and value pair of a reference data list.
 */
public class DataValue {
    private String name;
    private String value;

    public DataValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the value, which is what combo boxes and tables holding a DataValue show.
     */
    @Override
    public String toString() {
        return value;
    }

}
