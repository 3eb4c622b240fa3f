package org.zensaria.external;

import java.io.File;

import org.zensaria.ApplicationSettings;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.Platform;

public abstract class AbstractCLBuilder {

    /**
     * A non-empty system property always wins. Otherwise the setting value is used. On non-Linux
     * systems it is prefixed with zensaria.home and the file separator, but only when that property
     * is set.
     */
    protected static String setupExecutablePath(String systemPropertyName, String builtInPropertyName) {
        if (ObjectValidator.isEmpty(System.getProperty(systemPropertyName))) {
	        if (Platform.isLinux())
	            // on Linux, use the value from the setting file as is
	        	return ApplicationSettings.getStringProperty(builtInPropertyName);
	        else {
	            if (System.getProperty("zensaria.home") == null)
	                // leave with whatever value provided in the setting file
	            	return ApplicationSettings.getStringProperty(builtInPropertyName);
	            else
	                // resolve the setting value relative to the Zensaria home directory
	            	return System.getProperty("zensaria.home") + File.separator + ApplicationSettings.getStringProperty(builtInPropertyName);
	        }
        } else
        	return System.getProperty(systemPropertyName);
    }
    
	/**
	 * Full argument list with the executable path always first.
	 */
	public abstract ProcessExecutorParameter[] build();
	
}
