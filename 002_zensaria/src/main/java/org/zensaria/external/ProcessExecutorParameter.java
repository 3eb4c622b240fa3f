/*
 * Wraps one command-line argument with a flag saying it should be quoted, and converts between
 * arrays or lists of strings and of parameters.
 */
package org.zensaria.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessExecutorParameter {

    /**
     * Both stringParameters overloads keep the order and drop the quoted flag, returning only each
     * value.
     */
    public static String[] stringParameters(ProcessExecutorParameter[] params) {
    	List<String> list = stringParameters(Arrays.asList(params));
        return list.toArray(new String[list.size()]);
    }

    public static List<String> stringParameters(List<ProcessExecutorParameter> params) {
    	List<String> result = new ArrayList<String>();
        for (ProcessExecutorParameter p : params) {
            result.add(p.getValue());
        }
        return result;
    }

    /**
     * Every string becomes an unquoted parameter; a null array throws NullPointerException from
     * the loop.
     */
    public static ProcessExecutorParameter[] parameters(String[] params) {
        List<ProcessExecutorParameter> result = new ArrayList<ProcessExecutorParameter>();
        for (String p : params) {
            result.add(new ProcessExecutorParameter(p));
        }
        return result.toArray(new ProcessExecutorParameter[result.size()]);
    }
    
	private String value;
    /**
     * Stays false unless the two-argument constructor sets it.
     */
    private boolean quoted = false;
    
	public ProcessExecutorParameter(String value) {
		this.value = value;
	}
	
	public ProcessExecutorParameter(String value, boolean quoted) {
		this.value = value;
		this.quoted = quoted;
	}

	public String getValue() {
		return value;
	}

	public boolean isQuoted() {
		return quoted;
	}

	@Override
	public String toString() {
		return value;
	}

}
