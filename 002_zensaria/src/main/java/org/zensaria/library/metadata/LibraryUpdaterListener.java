/*
 * Callbacks that mark the start and finish of two library checks, one for updates and one for
 * additions.
 */
package org.zensaria.library.metadata;

public abstract interface LibraryUpdaterListener {
	public abstract void libraryUpdateCheckingStarted();

	public abstract void libraryUpdateCheckingFinished();

	public abstract void libraryAdditionsCheckingStarted();

	public abstract void libraryAdditionsCheckingFinished();
}
