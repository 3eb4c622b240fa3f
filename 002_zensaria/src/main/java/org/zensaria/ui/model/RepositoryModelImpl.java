/*
 * Keeps an editable copy of the library repository list and the refresh settings, plus the running
 * state of the two library checker threads. initDefault registers the model as a library updater
 * listener and reads the settings from Configuration. It also loads repositories as RepositoryVO
 * rows, each holding a path and media type ordinals. Edits change only this copy until save writes
 * the settings and rebuilds Repository entities while library updates are paused. The four
 * listener callbacks flip the running flags and emit a status-changed event through notifyChanged.
 */
package org.zensaria.ui.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zensaria.config.Configuration;
import org.zensaria.library.LibraryManager;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.LibraryUpdaterListener;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.service.RepositoryService;
import org.zensaria.util.CollectionUtils;

public class RepositoryModelImpl extends AbstractModel implements RepositoryModel, LibraryUpdaterListener
{
  
  private static final long serialVersionUID = 6007500961223982163L;
  
  /**
   * Null until initDefault runs, so add, remove, setSupportedFileType and getTableData all need it
   * loaded first.
   */
  private List<RepositoryVO> repositories;
  private boolean searchHiddenFiles;
  /**
   * Seeded from the library manager at construction so both flags are correct before any start or
   * finish callback arrives; the callbacks keep them current afterwards.
   */
  private boolean libraryUpdatesCheckerRunning = LibraryManager.getInstance().isUpdatesInProcess();
  private boolean libraryAdditionsCheckerRunning = LibraryManager.getInstance().isAdditionsInProcess();
  private boolean automaticLibraryUpdate;
  private int automaticLibraryUpdateInterval;

  @Override
  public void initDefault()
  {
    // Repositories and settings are reloaded from storage on every call, which drops any unsaved
    // edits.
    LibraryManager.getInstance().addLibraryUpdaterListener(this);
    initRepositories();
    searchHiddenFiles = Configuration.isSearchHiddenFiles();
    automaticLibraryUpdate = Configuration.isAutomaticLibraryRefresh();
    automaticLibraryUpdateInterval = Configuration.getAutomaticLibraryRefreshInterval();
    ModelEvent me = new ModelEvent(this, ModelEvent.REPOSITORY_MODEL_RESET, "model reset", null);
    notifyChanged(me);
  }

  @Override
  public void addRepository(RepositoryVO repository)
  {
    // Paths are compared as File objects, not strings, so the platform's path equality rules
    // apply. A duplicate folder returns silently without adding a row or sending an event.
    File folder = new File(repository.getFolderPath());
    for (RepositoryVO existingRepository : repositories) {
      if (folder.equals(new File(existingRepository.getFolderPath()))) {
        return;
      }
    }
    repositories.add(repository);
    ModelEvent me = new ModelEvent(this, ModelEvent.REPOSITORY_MODEL_TABLE_ROW_ADDED, "repository added", null);
    notifyChanged(me);
  }

  @Override
  public void removeRepository(int repositoryIndex)
  {
    // The index must be in range, otherwise List.remove throws before any event is sent.
    repositories.remove(repositoryIndex);
    ModelEvent me = new ModelEvent(this, ModelEvent.REPOSITORY_MODEL_TABLE_ROW_REMOVED, "repository removed", null);
    notifyChanged(me);
  }

  @Override
  public void setSupportedFileType(int repositoryIndex, int fileType, boolean selected)
  {
    // Changes the row object in place and emits no event; the change reaches storage only when
    // save runs.
    RepositoryVO originalRepo = repositories.get(repositoryIndex);

    if (selected) {
      // The helper's result replaces the row's array rather than editing the old one.
      originalRepo.setSupportedFileTypes(CollectionUtils.addUniqueIntToArray(originalRepo.getSupportedFileTypes(), fileType));
    } else {
      originalRepo.setSupportedFileTypes(CollectionUtils.removeIntFromArray(originalRepo.getSupportedFileTypes(), fileType));
    }
  }

  @Override
  public void setSearchHiddenFiles(boolean search)
  {
    searchHiddenFiles = search;
  }

  @Override
  public boolean isSearchHiddenFiles()
  {
    return searchHiddenFiles;
  }

  @Override
  public boolean isLibraryUpdatesCheckerRunning()
  {
    return libraryUpdatesCheckerRunning;
  }

  @Override
  public boolean isLibraryAdditionsCheckerRunning()
  {
    return libraryAdditionsCheckerRunning;
  }

  @Override
  public int getAutomaticLibraryRefreshInterval()
  {
    return automaticLibraryUpdateInterval;
  }

  @Override
  public boolean isAutomaticLibraryRefresh()
  {
    return automaticLibraryUpdate;
  }

  @Override
  public void setAutomaticLibraryRefresh(boolean autoRefresh)
  {
    this.automaticLibraryUpdate = autoRefresh;
  }

  @Override
  public void setAutomaticLibraryRefreshInterval(int interval)
  {
    this.automaticLibraryUpdateInterval = interval;
  }

  @Override
  public void markAsChanged()
  {
    ModelEvent me = new ModelEvent(this, ModelEvent.REPOSITORY_MODEL_CHANGED, "model changed", null);
    notifyChanged(me);
  }

  @Override
  public void save()
  {
    // Settings and repositories are written between pauseUpdates and resumeUpdates, so the library
    // is paused while its configuration changes.
    LibraryManager.getInstance().pauseUpdates();
    Configuration.setSearchHiddenFiles(searchHiddenFiles);
    Configuration.setAutomaticLibraryRefresh(automaticLibraryUpdate);
    // The interval is stored only when automatic refresh is on; with refresh off and the interval
    // edited to 30, Configuration keeps its old interval.
    if (automaticLibraryUpdate) {
      Configuration.setAutomaticLibraryRefreshInterval(automaticLibraryUpdateInterval);
    }
    saveRepositories();
    LibraryManager.getInstance().resumeUpdates();
    ModelEvent me = new ModelEvent(this, ModelEvent.REPOSITORY_MODEL_SAVED, "model saved", null);
    notifyChanged(me);
  }

  @Override
  public RepositoryVO[] getTableData()
  {
    // Fills a new array sized to the list, so the rows returned are the same objects the model
    // edits.
    RepositoryVO[] reps = new RepositoryVO[repositories.size()];
    return repositories.toArray(reps);
  }
  
  /**
   * Synchronized so two refresh requests on this model cannot interleave; both checkers are
   * stopped before either is started again.
   */
  @Override
  public synchronized void forceLibraryRefresh() {
	  LibraryManager.getInstance().stopLibraryAdditionsCheckerThread();
	  LibraryManager.getInstance().stopLibraryUpdatesCheckerThread();	  
	  LibraryManager.getInstance().startLibraryAdditionsCheckerThread();
	  LibraryManager.getInstance().startLibraryUpdatesCheckerThread();
	}

  /**
   * Listener callback. All four callbacks send the same event id, so listeners must re-read both
   * running flags to learn which one changed.
   */
  public void libraryUpdateCheckingFinished() {
    libraryUpdatesCheckerRunning = false;
    ModelEvent me = new ModelEvent(this, ModelEvent.REPOSITORY_MODEL_LIBRARY_UPDATER_STATUS_CHANGED, "library thread changed status", null);
    notifyChanged(me);
  }

  public void libraryUpdateCheckingStarted() {
    libraryUpdatesCheckerRunning = true;
    ModelEvent me = new ModelEvent(this, ModelEvent.REPOSITORY_MODEL_LIBRARY_UPDATER_STATUS_CHANGED, "library thread changed status", null);
    notifyChanged(me);
  }

  public void libraryAdditionsCheckingFinished() {
    libraryAdditionsCheckerRunning = false;
    ModelEvent me = new ModelEvent(this, ModelEvent.REPOSITORY_MODEL_LIBRARY_UPDATER_STATUS_CHANGED, "library thread changed status", null);
    notifyChanged(me);
  }

  public void libraryAdditionsCheckingStarted() {
    libraryAdditionsCheckerRunning = true;
    ModelEvent me = new ModelEvent(this, ModelEvent.REPOSITORY_MODEL_LIBRARY_UPDATER_STATUS_CHANGED, "library thread changed status", null);
    notifyChanged(me);
  }

  /**
   * Loads repositories from the database and keep them in the model
   */
  private void initRepositories() {
    // Starts from a fresh list, and copies each database id onto its row so save can pass it back.
    repositories = new ArrayList<RepositoryVO>();
    List<Repository> allRepositories = RepositoryService.getAllRepositories();
    for (Repository repository : allRepositories) {
      // Supported types become an int array of ordinals, which getMediaFileTypeSet later turns
      // back into enum constants.
      RepositoryVO repoVO = new RepositoryVO(repository.getFolder().getPath(), CollectionUtils.enumSetToOrdinalArray(repository.getSupportedFileTypes()));
      repoVO.setId(repository.getId());
      repositories.add(repoVO);
    }
  }

  /**
   * Persists the changes made to repositories in the model to the database
   */
  private void saveRepositories() {
    List<Repository> reposToSave = new ArrayList<Repository>();
    for (RepositoryVO repository : repositories) {
      // Rows added through addRepository carry no id, so their id stays null on the entity passed
      // to the service.
      Repository repoToSave = new Repository(new File(repository.getFolderPath()), getMediaFileTypeSet(repository.getSupportedFileTypes()));
      repoToSave.setId(repository.getId());
      reposToSave.add(repoToSave);
    }
    RepositoryService.saveRepositories(reposToSave);
  }

  /**
   * Maps ordinals back through MediaFileType.values(). For example, [0, 0, 1] yields the first two
   * constants, because the set drops the repeat. An ordinal outside the range throws
   * ArrayIndexOutOfBoundsException.
   */
  private Set<MediaFileType> getMediaFileTypeSet(int[] ordinals) {
    Set<MediaFileType> result = new HashSet<MediaFileType>();
    for (int i : ordinals) {
      result.add(MediaFileType.values()[i]);
    }
    return result;
  }

  /**
   * Serializable table row: a database id (null until one is set), a folder path and the supported
   * type ordinals.
   */
  public static class RepositoryVO implements Serializable {
    
    private static final long serialVersionUID = 3955968792804511705L;
    private Long id;
    private String folderPath;
    private int[] supportedFileTypes;

    public RepositoryVO(String folderPath, int[] supportedFileTypes) {
      this.folderPath = folderPath;
      this.supportedFileTypes = supportedFileTypes;
    }

    public void setId(Long id) {
      this.id = id;
    }

    public Long getId() {
      return this.id;
    }

    public String getFolderPath() {
      return folderPath;
    }

    public int[] getSupportedFileTypes() {
      return supportedFileTypes;
    }

    /**
     * Protected, so only this package and subclasses can replace the array.
     */
    protected void setSupportedFileTypes(int[] supportedFileTypes) {
      this.supportedFileTypes = supportedFileTypes;
    }

  }

}
