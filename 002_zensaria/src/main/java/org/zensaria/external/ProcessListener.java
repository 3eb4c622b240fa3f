package org.zensaria.external;

/**
 * Callbacks for a running external process. The finished flag is never set here, only by
 * subclasses.
 */
public abstract class ProcessListener {

    protected boolean finished = false;

    /**
     * Stays null until setExecutor is called.
     */
    private ProcessExecutor processExecutor;
    
	public abstract void processEnded(boolean successful);

	public abstract void outputUpdated(String output);

	public abstract void releaseResources();

    /**
     * Get an instance of the executor that is executing the process
     */
	public ProcessExecutor getExecutor() {
		return processExecutor;
	}

    /**
     * Set an instance of the executor that is executing the process
     */
	public void setExecutor(ProcessExecutor executor) {
		this.processExecutor = executor;
	}

	public boolean isFinished() {
		return finished;
	}

}
