package org.zensaria.ui.representation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for an action request: the action name and its parameters, in order.
 */
public class ActionRepresentation {
    private String name;
    /**
     * Starts as an empty list, so parameters can be added right after construction.
     */
    private List<String> parameters = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getParameters() {
        return parameters;
    }

    public void setParameters(List<String> parameters) {
        this.parameters = parameters;
    }

}
