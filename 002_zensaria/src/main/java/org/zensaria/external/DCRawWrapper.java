/*
 * Runs the dcraw program to learn whether it is installed and to extract the embedded thumbnail of
 * a camera raw file. In both cases it builds the command with DCRawCLBuilder and waits for the
 * process to finish.
 */
package org.zensaria.external;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DCRawWrapper extends AbstractExecutableWrapper {

    private static final Logger log = LoggerFactory.getLogger(DCRawWrapper.class);

    /**
     * Null until the first dcrawPresent call, then holds the cached probe result for all later
     * calls.
     */
    protected static AtomicReference<Boolean> present = new AtomicReference<Boolean>();


    public static boolean dcrawPresent() {
        if (present.get() == null) {
			DCRawCLBuilder builder = new DCRawCLBuilder();

            log.debug(String.format("Invoking DCRAW to check if it exists of path %s", DCRawCLBuilder.executablePath));
            ProcessExecutor executor = processExecutorForTextOutput(builder);
            executeSynchronously(executor);

            // dcraw is run with no file and counts as present only when the run succeeds and
            // yields more than five result entries.
            present.set(executor.isSuccess() && executor.getResults().size() > 5);
        }
        return present.get();
    }

    public static byte[] retrieveThumbnailFromRawFile(String filePath) throws IOException {
        DCRawCLBuilder builder = new DCRawCLBuilder();
        builder.inFile(filePath);
        builder.inFileOptions("-c"); // (use stdout)
        builder.inFileOptions("-e"); // (extract embedded thumbnail image)
        
        log.debug(String.format("Invoking DCRAW to retrieve thumbnail from file: %s", filePath));
        ProcessExecutor executor = new ProcessExecutor(builder.build(), false, new Long(10000));
        executeSynchronously(executor);
        
        // The thumbnail bytes come from the process output stream; null is returned when the
        // executor holds no stream.
        ByteArrayOutputStream out = (ByteArrayOutputStream) executor.getOutputStream();
        if (out != null)
            return out.toByteArray();
        else
            return null;
    }

    private static ProcessExecutor processExecutorForTextOutput(DCRawCLBuilder builder) {
        return new ProcessExecutor(builder.build(), false, null, false, true);
    }

}
