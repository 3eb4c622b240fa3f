/*
 * Builds an ffmpeg command line from option lists that callers fill in any order through chained
 * calls. build lays them out in the order ffmpeg expects, with input options before -i and output
 * options before the output target. Calls only add to the lists and never clear them, so a reused
 * builder keeps earlier options.
 */
package org.zensaria.external;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FFmpegCLBuilder extends AbstractCLBuilder {
    
    /**
     * Resolved once at class load from the ffmpeg.location system property or else the
     * ffmpeg_executable setting.
     */
    static String executablePath = setupExecutablePath("ffmpeg.location", "ffmpeg_executable");

    private final List<ProcessExecutorParameter> globalOptions = new ArrayList<ProcessExecutorParameter>();

    private final List<ProcessExecutorParameter> inFileOptions = new ArrayList<ProcessExecutorParameter>();

    private final List<ProcessExecutorParameter> outFileOptions = new ArrayList<ProcessExecutorParameter>();

    private ProcessExecutorParameter inFile;

    private ProcessExecutorParameter outFile;


    public ProcessExecutorParameter[] build() {
        List<ProcessExecutorParameter> args = new ArrayList<ProcessExecutorParameter>();
        args.add(new ProcessExecutorParameter(executablePath));
        args.addAll(globalOptions);

        // Input options appear only with an input file, and output options only with an output
        // file; globalOptions("-y"), inFileOptions("-ss","10"), inFile("a.mkv"),
        // outFileOptions("-f","mpegts") and outFile("out.ts") give ffmpeg -y -ss 10 -i a.mkv -f
        // mpegts out.ts.
        if (inFile != null) {
            args.addAll(inFileOptions);
            args.add(new ProcessExecutorParameter("-i"));
            args.add(inFile);
        }

        if (outFile != null) {
            args.addAll(outFileOptions);
            args.add(outFile);
        }

        ProcessExecutorParameter[] ffmpegArgs = new ProcessExecutorParameter[args.size()];
        return args.toArray(ffmpegArgs);
    }

    public FFmpegCLBuilder globalOptions(String... options) {
        Collections.addAll(globalOptions, ProcessExecutorParameter.parameters(options));
        return this;
    }

    public FFmpegCLBuilder inFileOptions(String... options) {
        Collections.addAll(inFileOptions, ProcessExecutorParameter.parameters(options));
        return this;
    }

    public FFmpegCLBuilder outFileOptions(String... options) {
        Collections.addAll(outFileOptions, ProcessExecutorParameter.parameters(options));
        return this;
    }

    /**
     * Adds one output option with the given quoted flag, which the string-based adders always
     * leave false.
     */
    public FFmpegCLBuilder outFileOption(String option, boolean isQuoted) {
        Collections.addAll(outFileOptions, new ProcessExecutorParameter[] { new ProcessExecutorParameter(option, isQuoted) });
        return this;
    }

    public FFmpegCLBuilder inFile(String inFile) {
    	this.inFile = new ProcessExecutorParameter(inFile);
        return this;
    }

    public FFmpegCLBuilder outFile(String outFile) {
    	this.outFile = new ProcessExecutorParameter(outFile);
        return this;
    }
    
    /**
     * Returns read-only string copies of the current options, without any quoted flag.
     */
    List<String> getOutFileOptions() {
    	return Collections.unmodifiableList(ProcessExecutorParameter.stringParameters(outFileOptions));
    }
    
    List<String> getInFileOptions() {
    	return Collections.unmodifiableList(ProcessExecutorParameter.stringParameters(inFileOptions));
    }
    
}
