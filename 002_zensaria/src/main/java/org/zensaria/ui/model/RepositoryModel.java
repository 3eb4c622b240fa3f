package org.zensaria.ui.model;

/**
 * Editing model for library folders and refresh settings. Repositories are addressed by their
 * index in the list returned by getTableData. Adding or removing one shifts those indices, so
 * callers should re-read the table after each row event. A folder whose path is already listed is
 * ignored on add. The supported type values are MediaFileType ordinals. Nothing reaches the
 * database or configuration before save(), and the refresh interval is written only while
 * automatic refresh is on.
 */
public abstract interface RepositoryModel extends LocalModel
{
  
  /**
   * Inits default configuration
   */
  public abstract void initDefault();

  /**
   * Adds a repository to the list <br>
   * NOTE: Does not save the repository list to database. It operates on the model, not yet saved configuration
   * 
   * @param repository
   *          Repository entity to add
   */
  public abstract void addRepository(RepositoryModelImpl.RepositoryVO repository);

  /**
   * Removes a repository from the list at the specified index <br>
   * NOTE: Does not save the repository list to database. It operates on the model, not yet saved configuration
   * 
   * @param repositoryIndex
   *          Index of the repository to remove
   */
  public abstract void removeRepository(int repositoryIndex);

  /**
   * Adds a supported media type to already added repository. Modifies the repository in the list <br>
   * NOTE: Does not save the repository list to database. It operates on the model, not yet saved configuration
   * 
   * @param repositoryIndex
   *          Index of the repository in the list
   * @param type
   *          Supported media file type
   * @param selected
   *          If true, media type is added as supported for the repository, otherwise it's removed
   */
  public abstract void setSupportedFileType(int repositoryIndex, int type, boolean selected);

  /**
   * Sets whether the server should search for hidden files during library refresh. This changes the model and does not
   * update the configuration on the disk
   * 
   * @param search
   *          True if the hidden files should be searched for, false otherwise
   */
  public abstract void setSearchHiddenFiles(boolean search);

  /**
   * Returns whether the server is set to search for hidden files during library refresh
   * 
   * @return True if the hidden files will be searched for, false otherwise
   */
  public abstract boolean isSearchHiddenFiles();

  /**
   * Returns whether the library updates checker is running at the moment (checking for file updates)
   * 
   * @return True if running, false otherwise
   */
  public abstract boolean isLibraryUpdatesCheckerRunning();

  /**
   * Returns whether the library additions checker is running at the moment (checking for new files)
   * 
   * @return True if running, false otherwise
   */
  public abstract boolean isLibraryAdditionsCheckerRunning();

  /**
   * Marks the model as in changed state
   */
  public abstract void markAsChanged();

  /**
   * Persists changes made to the model
   */
  public abstract void save();

  /**
   * Returns representation of all repositories as table data.
   * 
   * @return Table row data
   */
  public abstract RepositoryModelImpl.RepositoryVO[] getTableData();

  /**
   * Stops and starts (in that order) both threads responsible for updating library
   */
  public abstract void forceLibraryRefresh();
  
  /**
   * Returns whether automatic library refresh is enabled
   */
  public abstract boolean isAutomaticLibraryRefresh();

  /**
   * Sets whether automatic library refresh is enabled
   */
  public abstract void setAutomaticLibraryRefresh(boolean automaticLibraryRefresh);
  
  /**
   * Returns the frequency of automatic library refresh. Only relevant if {@link #isAutomaticLibraryRefresh()}
   * returns true
   */
  public abstract int getAutomaticLibraryRefreshInterval();
  
  /**
   * Sets the frequency of automatic library refresh
   */
  public abstract void setAutomaticLibraryRefreshInterval(int automaticLibraryRefreshInterval);

}
