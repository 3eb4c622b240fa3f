/*
 * Reports library checker state: two running flags, the name of the last added file and a count of
 * added files. The setters store each value as given with no link between fields, so the count and
 * the name can disagree unless the caller updates both together.
 */
package org.zensaria.ui.representation;

public class LibraryStatusRepresentation {
    private boolean libraryUpdatesCheckerRunning;
    private boolean libraryAdditionsCheckerRunning;
    private String lastAddedFileName;
    /**
     * Starts at zero explicitly, but the setter accepts any int, negatives included.
     */
    private int numberOfAddedFiles = 0;

    public boolean isLibraryUpdatesCheckerRunning() {
        return libraryUpdatesCheckerRunning;
    }

    public boolean isLibraryAdditionsCheckerRunning() {
        return libraryAdditionsCheckerRunning;
    }

    public String getLastAddedFileName() {
        return lastAddedFileName;
    }

    public int getNumberOfAddedFiles() {
        return numberOfAddedFiles;
    }

    public void setLibraryUpdatesCheckerRunning(boolean libraryUpdatesCheckerRunning) {
        this.libraryUpdatesCheckerRunning = libraryUpdatesCheckerRunning;
    }

    public void setLibraryAdditionsCheckerRunning(boolean libraryAdditionsCheckerRunning) {
        this.libraryAdditionsCheckerRunning = libraryAdditionsCheckerRunning;
    }

    public void setLastAddedFileName(String lastAddedFileName) {
        this.lastAddedFileName = lastAddedFileName;
    }

    public void setNumberOfAddedFiles(int numberOfAddedFiles) {
        this.numberOfAddedFiles = numberOfAddedFiles;
    }

}
