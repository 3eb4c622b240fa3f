/*
 * Assembles the dcraw command line, with the executable path first and then any input options
 * followed by the input file.
 */
package org.zensaria.external;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DCRawCLBuilder extends AbstractCLBuilder {

    /**
     * Resolved once when the class loads, from the dcraw.location system property or else the
     * dcraw_executable setting.
     */
    static String executablePath = setupExecutablePath("dcraw.location", "dcraw_executable");
    
    private final List<ProcessExecutorParameter> inFileOptions = new ArrayList<ProcessExecutorParameter>();

    private ProcessExecutorParameter inFile;


    public ProcessExecutorParameter[] build() {
        List<ProcessExecutorParameter> args = new ArrayList<ProcessExecutorParameter>();
        args.add(new ProcessExecutorParameter(executablePath));

        // Options are emitted only together with a file, so options set without inFile are
        // dropped; inFileOptions("-c","-e") plus inFile("a.nef") builds [path, -c, -e, a.nef].
        if (inFile != null) {
            args.addAll(inFileOptions);
            args.add(inFile);
        }

        ProcessExecutorParameter[] dcrawArgs = new ProcessExecutorParameter[args.size()];
        return args.toArray(dcrawArgs);
    }

    public DCRawCLBuilder inFileOptions(String... options) {
        Collections.addAll(inFileOptions, ProcessExecutorParameter.parameters(options));
        return this;
    }
    
    public DCRawCLBuilder inFile(String inFile) {
    	this.inFile = new ProcessExecutorParameter(inFile);
        return this;
    }
    
}
