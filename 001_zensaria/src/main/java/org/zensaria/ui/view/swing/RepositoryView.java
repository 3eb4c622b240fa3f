/*
 * Runs the folders settings screen as a Swing panel with two tabs: one lists shared folders with
 * per-folder media flags, the other lists online repositories with feed and quality settings. Each
 * table model keeps a list of entities in step with its rows. Loads from RepositoryResource fill
 * both models, and the save button rebuilds a RepositoryRepresentation from cells, those lists and
 * the setting widgets before posting it. Edits call markChanged, which enables save and reset and
 * disables library refresh until markSaved or a reload restores them. Reference data is fetched in
 * the constructor before the layout is built, and a polling runnable started and stopped by the
 * owner feeds the status dialog's labels.
 */
package org.zensaria.ui.view.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import org.restlet.resource.ClientProxy;
import org.restlet.resource.ResourceException;
import org.zensaria.console.RestletClient;
import org.zensaria.console.ZensariaConsole;
import org.zensaria.console.i18n.Messages;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.OnlineRepository.OnlineRepositoryType;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.online.PreferredQuality;
import org.zensaria.ui.representation.DataValue;
import org.zensaria.ui.representation.LibraryStatusRepresentation;
import org.zensaria.ui.representation.OnlineRepository;
import org.zensaria.ui.representation.ReferenceDataRepresentation;
import org.zensaria.ui.representation.RepositoryRepresentation;
import org.zensaria.ui.representation.SharedFolder;
import org.zensaria.ui.representation.WithAccessGroups;
import org.zensaria.ui.resources.LibraryStatusResource;
import org.zensaria.ui.resources.ReferenceDataResource;
import org.zensaria.ui.resources.RepositoryResource;
import org.zensaria.ui.view.RestActionInvoker;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.ZensariaThreadFactory;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for managing the Folders tab. It displays folder content and manages all actions specific to this
 * tab.
 * 
 */
public class RepositoryView extends SaveableJPanelView {

    private static final long serialVersionUID = 6340148880829576152L;
    private final Logger log = LoggerFactory.getLogger(RepositoryView.class);

    // Column indexes of the tables
    private static final int COLUMN_REPO_NAME = 0;
    /**
     * Local table column order: folder path at 0, then the video, audio and image share flags, the
     * descriptive-metadata flag and the rescan flag. These indexes must match the row arrays built
     * in addFolder and the cells read back in buildRepresentation.
     */
    private static final int COLUMN_VIDEO = 1;
    private static final int COLUMN_AUDIO = 2;
    private static final int COLUMN_IMAGE = 3;
    private static final int COLUMN_METADATA = 4;
    private static final int COLUMN_RESCAN = 5;
    /**
     * Online table column order: type icon, source name, then three media flags of which at most
     * one is true per row. These indexes must match addRepository and updateRow.
     */
    private static final int ONLINE_COLUMN_REPO_TYPE = 0;
    private static final int ONLINE_COLUMN_REPO_NAME = 1;
    private static final int ONLINE_COLUMN_VIDEO = 2;
    private static final int ONLINE_COLUMN_AUDIO = 3;
    private static final int ONLINE_COLUMN_IMAGE = 4;

    // Page components and data fields
    // Panels
    private JTabbedPane tabPanel;
    /**
     * Panels, tables and most widgets below are created lazily by their getter methods, which
     * initGUI calls while building the layout.
     */
    private JPanel localRepositoriesPanel;
    private JPanel onlineRepositoriesPanel;
    private JPanel onlineSourcesPanel;

    // Tables
    private JTable localRepositoriesTable;
    private JTable onlineRepositoriesTable;

    // Text Panes
    private JTextPane localDescriptionTextPane;
    private JTextPane onlineDescriptionTextPane;

    // File chooser
    private JFileChooser repositoryFileChooser;

    // Checkboxes
    private JCheckBox includeHiddenFilesCheckbox;
    private JCheckBox scanForUpdatedFilesCheckbox;

    // Buttons
    private JButton removeRepositoryButton;
    private JButton addLocalRepositoryButton;
    private JButton addRemoteRepositoryButton;
    private JButton removeOnlineRepositoryButton;
    private JButton editOnlineRepositoryButton;
    private JButton addOnlineRepositoryButton;
    private JButton onlineRepositoryMoveUpButton;
    private JButton onlineRepositoryMoveDownButton;

    /**
     * Scroll panes that wrap the two tables; they, not the tables, are placed into the group
     * layouts.
     */
    private JScrollPane localRepositoriesTableScrollBar;
    private JScrollPane onlineRepositoriesTableScrollBar;
    private JButton refreshLibraryButton;
    private JButton showStatusButton;

    private JPanel libraryStatusPanel;
    private JCheckBox automaticUpdatesCheckbox;
    private JLabel refreshIntervalLabel;
    private JTextField refreshIntervalInputBox;
    private JPanel repositoriesPanel;

    /**
     * The quality combo holds ReferenceDataContainer items and the feed-items combo holds
     * DataValue items; buildRepresentation casts the selected item to these types, so the models
     * set in the prepare methods must keep them.
     */
    private JComboBox qualityTypesComboBox;
    private JLabel qualityTypesComboBoxLabel;
    private JComboBox onlineFeedItemsNumberComboBox;
    private JLabel onlineFeedItemsNumberComboBoxLabel;
    private JLabel onlineFeedExpiryIntervalLabel;
    private JTextField onlineFeedExpiryIntervalInputBox;

    // JLabels used for status dialog
    private JLabel additionsValueLabel = new JLabel();
    /**
     * Both status value labels are created eagerly so the polling thread can update them whether
     * or not the status dialog is open; showStatusDialog places these same instances into each new
     * dialog.
     */
    private JLabel updatesValueLabel = new JLabel();
    
    // Helper variables
    private Thread checkerThread;
    /**
     * Owner of the dialogs opened from this view, and the source of the system tray view refreshed
     * after a successful save.
     */
    private ZensariaFrameView parentView;
    /**
     * Read at the top of every loop pass in LibraryStatusCheckerThread.run; it is set back to true
     * before each new thread starts.
     */
    private boolean libraryStatusCheckingActive = true;                                 // the flag to instruct the library checking thread about quit
    /**
     * When set at save time, the tables are refilled from the server's saved state right after the
     * save succeeds.
     */
    private boolean includesNonsavedRepositories = false;                                // flag an entry that can cause whole list reloading was added
    /**
     * Mirrors the enabled state of the save button; isChanged reads it to disable the
     * per-repository refresh item while edits are pending.
     */
    private boolean changed = false;
    /**
     * Filled by prepareRepositoryTypeCombo; the array order defines the combo indexes used by
     * isLiveStreamRepositorySelected and getIndexOfRepositoryType.
     */
    private ReferenceDataContainer[] allRepositoryTypes;
    /**
     * Backs the quality combo model and is also the lookup list when initComponents selects the
     * stored quality.
     */
    private ReferenceDataContainer[] allQualityTypes;
    /**
     * Each DataValue's name holds a numeric group id parsed with Long.parseLong, and its value is
     * appended to "access_group_" to form the menu label key.
     */
    private List<DataValue> allAccessGroups;
    /**
     * Fixed option list built in prepareOnlineFeedItemsNumberComboBox; each entry's name is the
     * number that gets saved.
     */
    private DataValue[] allFeedItemNumbers;

    /**
     * Green and red dots show whether a library checker is running, tick and cross show the stream
     * check result, and the blank icon is the validation label's initial icon.
     */
    private ImageIcon greenDotIcon = new ImageIcon(getClass().getResource("resources/bullet_green.png"));
    private ImageIcon redDotIcon = new ImageIcon(getClass().getResource("resources/bullet_red.png"));
    private ImageIcon crossIcon = new ImageIcon(getClass().getResource("resources/cross.png"));
    private ImageIcon tickIcon = new ImageIcon(getClass().getResource("resources/tick.png"));
    private ImageIcon blankIcon = new ImageIcon(getClass().getResource("resources/blank_16x16.png"));

    /**
     * Marks the view dirty on any cell edit in the local table and keeps the metadata flag in step
     * with the video flag. Row inserts and deletes are ignored here, so the add and remove
     * handlers call markChanged themselves.
     */
    private class LocalRepositoriesTableListener implements TableModelListener {

        @Override
        public void tableChanged(TableModelEvent e) {
            // Only UPDATE events count; addRow and removeRow fire INSERT and DELETE events, so
            // filling the table from the server does not mark the view dirty.
            if (e.getType() == TableModelEvent.UPDATE) {
                markChanged();

                // update descriptive metadata flag based on the video check
                if (e.getColumn() == COLUMN_VIDEO) {
                    // The new video value is copied into the metadata cell of the same row, which
                    // fires a second UPDATE event for the metadata column that only calls
                    // markChanged again. Example: unchecking video on row 2 also unchecks metadata
                    // on row 2, and isCellEditable then keeps metadata locked until video is
                    // checked again.
                    Boolean selected = (Boolean) ((LocalRepositoriesTableModel) e.getSource()).getValueAt(e.getFirstRow(), COLUMN_VIDEO);
                    localRepositoriesTable.getModel().setValueAt(selected, e.getFirstRow(), COLUMN_METADATA);
                }
            }
        }

    }

    /**
     * The basic Folders tab model which is governed by the Shared folder entity.
     * 
     */
    private class LocalRepositoriesTableModel extends DefaultTableModel {

        private static final long serialVersionUID = -6353103413008037136L;

        /**
         * Entity list parallel to the table rows: entry i belongs to row i. addFolder,
         * removeFolder and removeAllRows change both sides together so the pairing holds.
         */
        private List<SharedFolder> folders = new ArrayList<SharedFolder>();

        /**
         * Built with an empty data array and blank titles; getLocalRepositoriesTable later sets
         * the real header values and renderers.
         */
        LocalRepositoriesTableModel(Object[][] data, Object[] titles) {
            super(data, titles);
        }

        /**
         * A folder whose path matches an existing one, ignoring case, is dropped without notice.
         * Otherwise the row is derived from the entity: a folder supporting only VIDEO becomes
         * [path, true, false, false, metadata flag, scan flag].
         */
        public void addFolder(SharedFolder folder) {
            if (folderUnique(folder)) {
                folders.add(folder);
                Object[] row = new Object[] { folder.getFolderPath(), folder.getSupportedFileTypes().contains(MediaFileType.VIDEO),
                        folder.getSupportedFileTypes().contains(MediaFileType.AUDIO), folder.getSupportedFileTypes().contains(MediaFileType.IMAGE),
                        folder.isDescriptiveMetadataSupported(), folder.isScanForUpdates() };
                addRow(row);
            }
        }

        /**
         * An index of -1, which getSelectedRow returns when nothing is selected, is ignored; any
         * other index removes the entity and the row together.
         */
        public void removeFolder(int index) {
            if (index > -1) {
                folders.remove(index);
                removeRow(index);
            }
        }

        public List<SharedFolder> getFolders() {
            return folders;
        }

        /**
         * The path column is never editable; the metadata column is editable only while the same
         * row's video flag is checked; every other flag column is editable.
         */
        @Override
        public boolean isCellEditable(int row, int col) {

            // folder path column cannot be edited
            if (col < 1) {
                return false;
            }

            // descriptive metadata can be set only when video is shared
            if (col >= COLUMN_METADATA && col <= COLUMN_METADATA) {
                // The flag cells hold Boolean values because addFolder builds them from contains()
                // results and boolean getters.
                if ((Boolean) getValueAt(row, COLUMN_VIDEO)) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        }

        /**
         * The column type is taken from the value in row 0, so the Boolean flag columns get
         * JTable's checkbox renderer and editor and the path column is shown as text. It reads row
         * 0, so it relies on at least one row existing when JTable asks.
         */
        @Override
        public Class<?> getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        /**
         * Removes all rows of the table
         */
        protected void removeAllRows() {
            // Rows are removed from the last index down so the indexes still to be removed stay
            // valid; DefaultTableModel.removeRow is used directly, and the entity list is cleared
            // once afterwards.
            int rowCount = getRowCount();
            if (rowCount > 0) {
                for (int i = rowCount; i > 0; i--) {
                    super.removeRow(i - 1);
                }
            }
            folders.clear();
        }

        /**
         * Row is a model row index; callers pass table row indexes, so the table's row order must
         * match the model order.
         */
        private SharedFolder findRepoByRow(int row) {
            return folders.get(row);
        }

        /**
         * Paths are compared ignoring case, so "/Media/Films" and "/media/films" count as the same
         * folder.
         */
        private boolean folderUnique(SharedFolder folder) {
            for (SharedFolder sf : folders) {
                if (sf.getFolderPath().equalsIgnoreCase(folder.getFolderPath())) {
                    return false;
                }
            }
            return true;
        }

    }

    /**
     * Table model for online repositories, using the same parallel-list scheme as the local model.
     * Its cells are read-only; changes come from the entry dialog, the move buttons and the popup
     * menu, all working on the entity list.
     */
    private class OnlineRepositoriesTableModel extends DefaultTableModel {

        private static final long serialVersionUID = 5957974955873326329L;
        /**
         * buildRepresentation hands this very list to the representation it saves, so changes made
         * to these entity objects through the popup menu are saved as they are.
         */
        private List<OnlineRepository> repositories = new ArrayList<OnlineRepository>();

        OnlineRepositoriesTableModel(Object[][] data, Object[] titles) {
            super(data, titles);
        }

        /**
         * Content URLs are compared ignoring case; -1 means no row is excluded from the check. A
         * duplicate URL is dropped without notice. The three media flags come from comparing the
         * file type with each constant, so at most one of them is true.
         */
        public void addRepository(OnlineRepository repo) {
            if (repositoryUnique(repo, -1)) {
                repositories.add(repo);
                Object[] row = new Object[] { repo.getRepositoryType(), getSourceName(repo), repo.getFileType() == MediaFileType.VIDEO,
                        repo.getFileType() == MediaFileType.AUDIO, repo.getFileType() == MediaFileType.IMAGE };
                addRow(row);
            }
        }

        /**
         * The row being edited is excluded from the duplicate check, so keeping its own URL
         * passes. Fields are copied into the existing entity rather than replacing it, so anything
         * not copied here, such as its enabled state and access group set, stays as before. A
         * duplicate URL leaves the entry unchanged.
         */
        public void updateRepository(OnlineRepository repo, int tableRow) {
            if (repositoryUnique(repo, tableRow)) {
                OnlineRepository existingRepo = findRepoByRow(tableRow);
                existingRepo.setContentUrl(repo.getContentUrl());
                existingRepo.setFileType(repo.getFileType());
                existingRepo.setRepositoryName(repo.getRepositoryName());
                existingRepo.setRepositoryType(repo.getRepositoryType());
                existingRepo.setThumbnailUrl(repo.getThumbnailUrl());
                updateRow(tableRow, repo);
            }
        }

        /**
         * Swaps the entity at tableRow with its neighbour at tableRow + step and rewrites both
         * rows from the swapped objects. Example: rows [A, B, C] and moveRepo(2, -1) give [A, C,
         * B], rows 1 and 2 are rewritten and it returns true; moveRepo(0, -1) or a step of 0
         * returns false.
         */
        public boolean moveRepo(int tableRow, int step) {
            if ((step < 0 && tableRow > 0) || (step > 0 && tableRow < getRowCount() - 1)) {
                OnlineRepository toMove = repositories.get(tableRow);
                repositories.set(tableRow, repositories.get(tableRow + step));
                repositories.set(tableRow + step, toMove);
                updateRow(tableRow, repositories.get(tableRow));
                updateRow(tableRow + step, repositories.get(tableRow + step));

                return true;
            } else {
                return false;
            }
        }

        /**
         * Same -1 guard as the local model; the entity and its row go together.
         */
        public void removeRepository(int index) {
            if (index > -1) {
                repositories.remove(index);
                removeRow(index);
            }
        }

        public List<OnlineRepository> getRepositories() {
            return repositories;
        }

        /**
         * Also used by the name-column renderer to read each row's enabled state while painting.
         */
        private OnlineRepository findRepoByRow(int row) {
            return repositories.get(row);
        }

        /**
         * All three flags are cleared before one is set, so a row moved or edited from audio to
         * video does not keep its old flag. Any file type other than VIDEO or AUDIO, null
         * included, lands in the image column.
         */
        private void updateRow(int tableRow, OnlineRepository repo) {
            setValueAt(repo.getRepositoryType(), tableRow, ONLINE_COLUMN_REPO_TYPE);
            setValueAt(getSourceName(repo), tableRow, ONLINE_COLUMN_REPO_NAME);
            setValueAt(false, tableRow, ONLINE_COLUMN_VIDEO);
            setValueAt(false, tableRow, ONLINE_COLUMN_AUDIO);
            setValueAt(false, tableRow, ONLINE_COLUMN_IMAGE);
            if (repo.getFileType() == MediaFileType.VIDEO) {
                setValueAt(true, tableRow, ONLINE_COLUMN_VIDEO);
            } else if (repo.getFileType() == MediaFileType.AUDIO) {
                setValueAt(true, tableRow, ONLINE_COLUMN_AUDIO);
            } else {
                setValueAt(true, tableRow, ONLINE_COLUMN_IMAGE);
            }

        }

        /**
         * Returning false keeps the checkbox columns display-only; edits go through the dialog.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * Same row-0 type lookup as the local model, giving the flag columns a checkbox look.
         */
        @Override
        public Class<?> getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        /**
         * Removes all rows of the table
         */
        protected void removeAllRows() {
            // Removes rows from the last to the first, then clears the entity list once, as in the
            // local model.
            int rowCount = getRowCount();
            if (rowCount > 0) {
                for (int i = rowCount; i > 0; i--) {
                    super.removeRow(i - 1);
                }
            }
            repositories.clear();
        }

        /**
         * i tracks the list position so the entry at tableRow can be skipped. Example: while
         * editing row 1, a URL equal to row 1's own passes, and one equal to row 0's, ignoring
         * case, fails.
         */
        private boolean repositoryUnique(OnlineRepository repository, int tableRow) {
            int i = 0;
            for (OnlineRepository r : repositories) {
                if (i != tableRow) {
                    if (r.getContentUrl().equalsIgnoreCase(repository.getContentUrl())) {
                        return false;
                    }
                }
                i++;
            }
            return true;
        }

        /**
         * Shows the display name when one is set and falls back to the content URL, so a row is
         * never left without a visible label.
         */
        private String getSourceName(OnlineRepository repository) {
            if (ObjectValidator.isNotEmpty(repository.getRepositoryName())) {
                return repository.getRepositoryName();
            } else {
                return repository.getContentUrl();
            }
        }

    }

    /**
     * JTable for local folders whose tooltip on the path column is the whole cell text; other
     * columns keep the default tooltip.
     */
    private class RepositoryTable extends JTable {

        private static final long serialVersionUID = 7202289177544457215L;

        @Override
        public String getToolTipText(MouseEvent e) {
            // get text cursor
            Point p = e.getPoint();
            int rowIndex = rowAtPoint(p);
            int colIndex = columnAtPoint(p);
            // The column constants are model indexes, so the view column is converted before the
            // comparison.
            int realColumnIndex = convertColumnIndexToModel(colIndex);

            if ((rowIndex >= 0) && (colIndex >= 0)) {
                if (realColumnIndex == COLUMN_REPO_NAME) {
                    // getValueAt on the table takes view indexes, so rowIndex and colIndex are
                    // passed unconverted.
                    Object value = getValueAt(rowIndex, colIndex);
                    return value.toString();
                } else {
                    return super.getToolTipText(e);
                }
            }
            return super.getToolTipText(e);
        }
    }

    /**
     * JTable for online repositories; over the name column the tooltip shows the content URL,
     * which the cell may hide when a display name is shown instead.
     */
    private class OnlineRepositoryTable extends JTable {

        private static final long serialVersionUID = 7202289177544457215L;

        @Override
        public String getToolTipText(MouseEvent e) {
            // get text cursor
            Point p = e.getPoint();
            int rowIndex = rowAtPoint(p);
            int colIndex = columnAtPoint(p);
            int realColumnIndex = convertColumnIndexToModel(colIndex);

            if ((rowIndex >= 0) && (colIndex >= 0)) {
                OnlineRepositoriesTableModel model = (OnlineRepositoriesTableModel) getModel();
                // The view row is used directly as an index into the entity list, matching the
                // model's row order.
                OnlineRepository repo = model.getRepositories().get(rowIndex);
                if (realColumnIndex == ONLINE_COLUMN_REPO_NAME) {
                    return repo.getContentUrl();
                } else {
                    return super.getToolTipText(e);
                }
            }
            return super.getToolTipText(e);
        }
    }

    /**
     * A constructor of the View. It requires injecting the ZensariaFrameView as the parent in order to be able to properly display
     * the dialog.
     * 
     * @param parent
     */
    public RepositoryView(ZensariaFrameView parent) {
        // Reference data is fetched first: the quality and feed-item combos get their models here,
        // and initComponents later looks up items in these arrays. initGUI must run before
        // initComponents because its getters create the tables and fields that initComponents
        // fills.
        parentView = parent;
        prepareRepositoryTypeCombo();
        prepareAccessGroups();
        prepareQualityTypeCombo();
        prepareOnlineFeedItemsNumberComboBox();
        initGUI();
        initComponents();
    }

    /**
     * Initializes all components on the Folders tab based on the data retrieved from the server.
     */
    public void initComponents() {
        // Loads the stored settings and fills both tables and all setting widgets. Failures go to
        // RestletClient.manageResourceException, and the client is released in every case. The
        // constructor and the reset button both call this, so reset discards local edits.
        RepositoryResource res = RestletClient.getRepositoryResource();
        try {
            RepositoryRepresentation rep = res.load();
            updateTablesWithData(rep);

            includeHiddenFilesCheckbox.setSelected(rep.isSearchHiddenFiles());
            scanForUpdatedFilesCheckbox.setSelected(rep.isSearchForUpdates());

            automaticUpdatesCheckbox.setSelected(rep.isAutomaticLibraryUpdate());
            refreshIntervalInputBox.setText(Integer.toString(rep.getAutomaticLibraryUpdateInterval()));
            // The stored item count is turned into text and matched against the entries of
            // allFeedItemNumbers to pick the combo selection.
            getOnlineFeedItemsNumberComboBox().setSelectedItem(findReferenceDataByName(rep.getMaxNumberOfItemsForOnlineFeeds().toString(), allFeedItemNumbers, null));
            getQualityTypesComboBox().setSelectedItem(
                    findReferenceDataByName(rep.getOnlineContentPreferredQuality().toString(), allQualityTypes, null));
            onlineFeedExpiryIntervalInputBox.setText(Integer.toString(rep.getOnlineFeedExpiryInterval()));
            // Needed because setSelected fires no item event when the checkbox already has that
            // state, so the listener alone would leave the interval field out of step.
            setupRefreshIntervalComponents(rep.isAutomaticLibraryUpdate());
        } catch (ResourceException e) {
            RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
        } finally {
            // Releasing in finally frees the client whether the load succeeded or failed.
            RestletClient.releaseClient(res);
        }

        // Setting checkboxes and text fields above fires their listeners, which call markChanged;
        // these lines undo that so a fresh load starts in the saved state.
        saveButton.setEnabled(false);
        resetButton.setEnabled(false);
        refreshLibraryButton.setEnabled(true);
        changed = false;
    }

    /**
     * Instructs {@link LibraryStatusCheckerThread} to stop updating the view
     */
    public void stopLibraryCheckingThread() {
        // The flag is cleared before the interrupt so that, when the interrupt wakes the sleeping
        // thread, the loop condition already reads false and the thread exits and releases its
        // client. startLibraryCheckingThread must have been called first so checkerThread is set.
        log.debug("Instructing LibraryCheckingThread to stop");
        libraryStatusCheckingActive = false;
        checkerThread.interrupt();
    }

    /**
     * Instructs {@link LibraryStatusCheckerThread} to start updating the view
     */
    public void startLibraryCheckingThread() {
        // The flag is set before start so the new thread enters its loop; each call creates a new
        // thread.
        libraryStatusCheckingActive = true;
        checkerThread = ZensariaThreadFactory.getInstance().newThread(new LibraryStatusCheckerThread(), "Library status checker", true);
        checkerThread.start();
    }

    /**
     * Enables save and reset and disables the library refresh button while edits are unsaved;
     * isChanged exposes the same state to the online popup menu.
     */
    @Override
    protected void markChanged() {
        saveButton.setEnabled(true);
        resetButton.setEnabled(true);
        refreshLibraryButton.setEnabled(false);
        changed = true;
    }

    /**
     * Inverse of markChanged, called after a successful save.
     */
    @Override
    protected void markSaved() {
        saveButton.setEnabled(false);
        resetButton.setEnabled(false);
        refreshLibraryButton.setEnabled(true);
        changed = false;
    }

    /**
     * Reload folders from the server and update the tables accordingly
     */
    private void reloadFolders() {
        // Refills only the two tables from the server; the setting widgets keep their current
        // values. Save calls this when new entries were added before the save.
        RepositoryResource res = RestletClient.getRepositoryResource();
        try {
            RepositoryRepresentation rep = res.load();
            updateTablesWithData(rep);
        } catch (ResourceException e) {
            RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
        } finally {
            RestletClient.releaseClient(res);
        }
    }

    /**
     * Update the local and online data table based on the data that in repo representation
     * 
     * @param rep
     *        the repository representation
     */
    private void updateTablesWithData(RepositoryRepresentation rep) {
        ((LocalRepositoriesTableModel) getLocalRepositoriesTable().getModel()).removeAllRows();
        // The table is emptied before refilling; addFolder's duplicate check drops repeated paths.
        for (SharedFolder folder : rep.getSharedFolders()) {
            addRowToTable(folder);
        }

        ((OnlineRepositoriesTableModel) getOnlineRepositoriesTable().getModel()).removeAllRows();
        // Same clear-and-refill for online repositories, where duplicate content URLs are dropped.
        for (OnlineRepository repo : rep.getOnlineRepositories()) {
            addRowToTable(repo);
        }

        // Cleared because the tables now hold only entries that came from the server.
        includesNonsavedRepositories = false;
    }

    /**
     * Routes to the model's add method, which ignores a path already listed.
     */
    private void addRowToTable(SharedFolder sf) {
        ((LocalRepositoriesTableModel) getLocalRepositoriesTable().getModel()).addFolder(sf);
    }

    /**
     * Routes to the model's add method, which ignores a content URL already listed.
     */
    private void addRowToTable(OnlineRepository repo) {
        ((OnlineRepositoriesTableModel) getOnlineRepositoriesTable().getModel()).addRepository(repo);
    }

    /**
     * Any table other than the local one is treated as the online table.
     */
    private void removeRowFromTable(int index, JTable table) {
        if (table.equals(localRepositoriesTable)) {
            ((LocalRepositoriesTableModel) localRepositoriesTable.getModel()).removeFolder(index);
        } else {
            ((OnlineRepositoriesTableModel) onlineRepositoriesTable.getModel()).removeRepository(index);
        }
    }

    /**
     * Fill the repository type combo with the supported values retrieved from the endpoint
     */
    private void prepareRepositoryTypeCombo() {
        // Only stores the wrapped repository types; each online repository dialog builds its own
        // combo model from allRepositoryTypes.
        ReferenceDataResource res = RestletClient.getRefDataResource("onlineRepositoryTypes");
        try {
            ReferenceDataRepresentation dataRep = res.load();
            // Values are wrapped with the given message-key prefix before storing.
            allRepositoryTypes = wrapDataValues(dataRep.getValues(), "tab_folders_online_repository_source_type_");
        } catch (ResourceException e) {
            RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
        } finally {
            RestletClient.releaseClient(res);
        }
    }

    /**
     * Prepare access group menu item based on the supported values retrieved from the endpoint
     */
    private void prepareAccessGroups() {
        // Stored as received; prepareAccessGroupMenuItems walks this list each time a popup menu
        // is built.
        ReferenceDataResource res = RestletClient.getRefDataResource("accessGroups");
        try {
            ReferenceDataRepresentation dataRep = res.load();
            allAccessGroups = dataRep.getValues();
        } catch (ResourceException e) {
            RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
        } finally {
            RestletClient.releaseClient(res);
        }
    }

    /**
     * Fill the quality type combo with the supported values retrieved from the endpoint
     */
    private void prepareQualityTypeCombo() {
        // Loads quality levels and installs them as the quality combo's model; calling
        // getQualityTypesComboBox here creates the combo before initGUI lays it out.
        ReferenceDataResource res = RestletClient.getRefDataResource("onlineContentQualities");
        try {
            ReferenceDataRepresentation dataRep = res.load();
            allQualityTypes = wrapDataValues(dataRep.getValues(), "tab_folders_online_quality_");
            DefaultComboBoxModel model = new DefaultComboBoxModel<ReferenceDataContainer>(allQualityTypes);
            getQualityTypesComboBox().setModel(model);
        } catch (ResourceException e) {
            RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
        } finally {
            RestletClient.releaseClient(res);
        }
    }

    /**
     * Builds the fixed feed-item choices and installs them as the combo model; this also creates
     * the combo lazily.
     */
    private void prepareOnlineFeedItemsNumberComboBox() {
        // Names are the numbers buildRepresentation parses with Integer.parseInt: choosing "30"
        // saves 30, and the entry named "-1" saves -1 under the unlimited label.
        allFeedItemNumbers = new DataValue[] { new DataValue("-1", Messages.getMessage("tab_folders_online_max_number_of_feed_items_unlimited")),
                new DataValue("10", "10"), new DataValue("20", "20"), new DataValue("30", "30"), new DataValue("40", "40"),
                new DataValue("50", "50") };

        DefaultComboBoxModel model = new DefaultComboBoxModel<DataValue>(allFeedItemNumbers);
        getOnlineFeedItemsNumberComboBox().setModel(model);
    }

    /**
     * Initialize basic layout of the page
     */
    private void initGUI() {
        // Builds the top-level layout: the tab panel above a right-aligned reset and save pair.
        // The getters called here create the whole component tree, so this is where the panels,
        // tables and widgets first exist.
        try {
            GroupLayout thisLayout = new GroupLayout(this);
            this.setLayout(thisLayout);
            // Vertically the tab panel keeps its preferred height and a flexible gap pushes the
            // buttons to the bottom.
            thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(getTabPanel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 1, Short.MAX_VALUE)
                    .addGroup(
                            thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(getSaveButton(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                            GroupLayout.PREFERRED_SIZE)
                                    .addComponent(getResetButton(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                            GroupLayout.PREFERRED_SIZE)).addContainerGap());
            // Horizontally the tab panel stretches from 700, and a gap that can grow from 783
            // pushes reset and save to the right edge.
            thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                            thisLayout.createParallelGroup()
                                    .addComponent(getTabPanel(), GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 700, Short.MAX_VALUE)
                                    .addGroup(
                                            GroupLayout.Alignment.LEADING,
                                            thisLayout
                                                    .createSequentialGroup()
                                                    .addGap(0, 783, Short.MAX_VALUE)
                                                    .addComponent(getResetButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(getSaveButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE))).addContainerGap());
        } catch (Exception e) {
            // Layout errors are printed and the panel is left as far as it got.
            e.printStackTrace();
        }

    }

    /**
     * Stacks the shared folders panel above the library status panel, both stretching from 849
     * wide.
     */
    private JPanel getLocalRepositoriesPanel() {
        if (localRepositoriesPanel == null) {
            localRepositoriesPanel = new JPanel();
            GroupLayout localRepositoriesPanelLayout = new GroupLayout(localRepositoriesPanel);
            localRepositoriesPanel.setLayout(localRepositoriesPanelLayout);
            localRepositoriesPanelLayout.setVerticalGroup(localRepositoriesPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(getSharedFoldersPanel(), 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addComponent(getLibraryStatusPanel(), GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE).addContainerGap());
            localRepositoriesPanelLayout.setHorizontalGroup(localRepositoriesPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                            localRepositoriesPanelLayout
                                    .createParallelGroup()
                                    .addComponent(getSharedFoldersPanel(), GroupLayout.Alignment.LEADING, 0, 849, Short.MAX_VALUE)
                                    .addComponent(getLibraryStatusPanel(), GroupLayout.Alignment.LEADING, 0, 849, Short.MAX_VALUE))
                    .addContainerGap());
        }
        return localRepositoriesPanel;
    }

    /**
     * Wraps the online sources panel with container gaps so it matches the local tab's margins.
     */
    private JPanel getOnlineRepositoriesPanel() {
        if (onlineRepositoriesPanel == null) {
            onlineRepositoriesPanel = new JPanel();
            GroupLayout panelLayout = new GroupLayout(onlineRepositoriesPanel);
            onlineRepositoriesPanel.setLayout(panelLayout);
            panelLayout.setVerticalGroup(panelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addComponent(getOnlineSourcesPanel(), 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap());
            panelLayout.setHorizontalGroup(panelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                            panelLayout.createParallelGroup().addComponent(getOnlineSourcesPanel(), GroupLayout.Alignment.LEADING, 0, 849, Short.MAX_VALUE))
                    .addContainerGap());
        }
        return onlineRepositoriesPanel;
    }

    /**
     * Lays out the online tab: description text on top, the table at 550 wide with a column of
     * action buttons beside it, then three label and field rows for item count, expiry interval
     * and quality.
     */
    private JPanel getOnlineSourcesPanel() {
        if (onlineSourcesPanel == null) {
            onlineSourcesPanel = new JPanel();
            GroupLayout panelLayout = new GroupLayout(onlineSourcesPanel);
            onlineSourcesPanel.setLayout(panelLayout);
            // The horizontal group puts the label column and the field column side by side, and
            // the table and button column in a sequence.
            panelLayout
                    .setHorizontalGroup(panelLayout
                            .createParallelGroup()
                            .addGroup(
                                    GroupLayout.Alignment.LEADING,
                                    panelLayout
                                            .createParallelGroup()
                                            .addGroup(
                                                    GroupLayout.Alignment.LEADING,
                                                    panelLayout
                                                            .createSequentialGroup()
                                                            .addComponent(getOnlineRepositoriesTableScrollBar(), GroupLayout.PREFERRED_SIZE, 550,
                                                                    GroupLayout.PREFERRED_SIZE)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                            .addGroup(
                                                                    panelLayout
                                                                            .createParallelGroup()
                                                                            .addComponent(getRemoveOnlineRepositoryButton(),
                                                                                    GroupLayout.Alignment.LEADING,
                                                                                    GroupLayout.PREFERRED_SIZE, 116,
                                                                                    GroupLayout.PREFERRED_SIZE)
                                                                            .addComponent(getEditOnlineRepositoryButton(),
                                                                                    GroupLayout.Alignment.LEADING,
                                                                                    GroupLayout.PREFERRED_SIZE, 116,
                                                                                    GroupLayout.PREFERRED_SIZE)
                                                                            .addComponent(getAddOnlineRepositoryButton(),
                                                                                    GroupLayout.PREFERRED_SIZE, 116,
                                                                                    GroupLayout.PREFERRED_SIZE)
                                                                            .addComponent(getOnlineRepositoryMoveUpButton(),
                                                                                    GroupLayout.PREFERRED_SIZE, 116,
                                                                                    GroupLayout.PREFERRED_SIZE)
                                                                            .addComponent(getOnlineRepositoryMoveDownButton(),
                                                                                    GroupLayout.PREFERRED_SIZE, 116,
                                                                                    GroupLayout.PREFERRED_SIZE))))
                            .addComponent(getOnlineDescriptionTextPane(), GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 600, Short.MAX_VALUE)
                            .addGroup(
                                    GroupLayout.Alignment.LEADING,
                                    panelLayout
                                            .createParallelGroup()
                                            .addGroup(
                                                    GroupLayout.Alignment.LEADING,
                                                    panelLayout
                                                            .createSequentialGroup()
                                                            .addGroup(
                                                                    panelLayout
                                                                            .createParallelGroup()
                                                                            .addComponent(getOnlineFeedItemsNumberLabel(),
                                                                                    GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 260,
                                                                                    GroupLayout.PREFERRED_SIZE)
                                                                            .addComponent(getOnlineFeedExpiryIntervalLabel(),
                                                                                    GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 260,
                                                                                    GroupLayout.PREFERRED_SIZE)
                                                                            .addComponent(getQualityTypesComboBoxLabel(),
                                                                                    GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 260,
                                                                                    GroupLayout.PREFERRED_SIZE))
                                                            .addGap(10)
                                                            .addGroup(
                                                                    panelLayout
                                                                            .createParallelGroup()
                                                                            .addComponent(getOnlineFeedItemsNumberComboBox(),
                                                                                    GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                                                                    GroupLayout.PREFERRED_SIZE)
                                                                            .addComponent(getOnlineFeedExpiryIntervalInputBox(),
                                                                                    GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                                                            .addComponent(getQualityTypesComboBox(), GroupLayout.PREFERRED_SIZE,
                                                                                    GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))));
            // Add, remove and edit share one width, and the three setting labels share another so
            // their fields line up.
            panelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { getAddOnlineRepositoryButton(), getRemoveOnlineRepositoryButton(),
                    getEditOnlineRepositoryButton() });
            panelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { getOnlineFeedItemsNumberLabel(), getOnlineFeedExpiryIntervalLabel(),
                    getQualityTypesComboBoxLabel() });

            // Vertically the button stack sits beside the 190-high table, followed by the three
            // setting rows separated by gaps of 6.
            panelLayout.setVerticalGroup(panelLayout
                    .createSequentialGroup()
                    .addComponent(getOnlineDescriptionTextPane(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addGroup(
                            panelLayout
                                    .createParallelGroup()
                                    .addGroup(
                                            GroupLayout.Alignment.LEADING,
                                            panelLayout
                                                    .createSequentialGroup()
                                                    .addComponent(getAddOnlineRepositoryButton(), GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(getEditOnlineRepositoryButton(), GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(getRemoveOnlineRepositoryButton(), GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(getOnlineRepositoryMoveUpButton(), GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(getOnlineRepositoryMoveDownButton(), GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addComponent(getOnlineRepositoriesTableScrollBar(), GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE))
                    .addGap(10)
                    .addGroup(
                            panelLayout
                                    .createParallelGroup()
                                    .addComponent(getOnlineFeedItemsNumberLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                            Short.MAX_VALUE)
                                    .addComponent(getOnlineFeedItemsNumberComboBox(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                            Short.MAX_VALUE)).addGap(6)
                    .addGroup(
                            panelLayout
                                    .createParallelGroup()
                                    .addComponent(getOnlineFeedExpiryIntervalLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                            Short.MAX_VALUE)
                                    .addComponent(getOnlineFeedExpiryIntervalInputBox(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                            Short.MAX_VALUE)).addGap(6)
                    .addGroup(
                            panelLayout.createParallelGroup()
                                    .addComponent(getQualityTypesComboBoxLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                                    .addComponent(getQualityTypesComboBox(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)));
            // Expiry label and field share a height, as do the three main buttons.
            panelLayout.linkSize(SwingConstants.VERTICAL, new Component[] { getOnlineFeedExpiryIntervalLabel(), getOnlineFeedExpiryIntervalInputBox() });
            panelLayout.linkSize(SwingConstants.VERTICAL, new Component[] { getAddOnlineRepositoryButton(), getRemoveOnlineRepositoryButton(),
                    getEditOnlineRepositoryButton() });
        }
        return onlineSourcesPanel;
    }

    /**
     * Creates the local table with six blank titles; the real headers come from header values and
     * a shared header renderer. The model listener carries dirty tracking and the
     * video-to-metadata rule, and the mouse listener opens the access group popup.
     */
    private JTable getLocalRepositoriesTable() {
        if (localRepositoriesTable == null) {
            TableModel repositoriesTableModel = new LocalRepositoriesTableModel(new Object[][] {}, new String[] { "", "", "", "", "", "" });
            localRepositoriesTable = new RepositoryTable();
            localRepositoriesTable.setModel(repositoriesTableModel);
            localRepositoriesTable.getModel().addTableModelListener(new LocalRepositoriesTableListener());
            localRepositoriesTable.addMouseListener(new LocalRepositoriesTablePopupListener());
            localRepositoriesTable.setShowVerticalLines(false);
            localRepositoriesTable.setFillsViewportHeight(true);
            localRepositoriesTable.setRowHeight(20);
            // One renderer instance wraps the header's default renderer and serves every column.
            TableHeaderCellRenderer headerRenderer = new TableHeaderCellRenderer(localRepositoriesTable.getTableHeader().getDefaultRenderer());
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_REPO_NAME).setHeaderRenderer(headerRenderer);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_VIDEO).setHeaderRenderer(headerRenderer);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_AUDIO).setHeaderRenderer(headerRenderer);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_IMAGE).setHeaderRenderer(headerRenderer);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_METADATA).setHeaderRenderer(headerRenderer);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_RESCAN).setHeaderRenderer(headerRenderer);
            // Only the path column gets a plain text header; the flag columns get TextAndIcon
            // values, which the header renderer shows as an icon with the text as tooltip.
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_REPO_NAME).setHeaderValue(Messages.getMessage("tab_folders_respository_table_folder"));
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_VIDEO)
                    .setHeaderValue(new TextAndIcon(Messages.getMessage("tab_folders_repository_table_share_video"), new ImageIcon(getClass().getResource("resources/film.png"))));
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_AUDIO)
                    .setHeaderValue(new TextAndIcon(Messages.getMessage("tab_folders_repository_table_share_audio"), new ImageIcon(getClass().getResource("resources/music-beam.png"))));
            localRepositoriesTable.getColumnModel()
                    .getColumn(COLUMN_IMAGE)
                    .setHeaderValue(
                            new TextAndIcon(Messages.getMessage("tab_folders_repository_table_share_images"), new ImageIcon(getClass().getResource("resources/camera-black.png"))));
            localRepositoriesTable
                    .getColumnModel()
                    .getColumn(COLUMN_METADATA)
                    .setHeaderValue(
                            new TextAndIcon(Messages.getMessage("tab_folders_repository_table_retrieve_descriptive_metadata"), new ImageIcon(getClass()
                                    .getResource("resources/document-attribute-m.png"))));
            localRepositoriesTable
                    .getColumnModel()
                    .getColumn(COLUMN_RESCAN)
                    .setHeaderValue(
                            new TextAndIcon(Messages.getMessage("tab_folders_repository_table_scan_for_updates"), new ImageIcon(getClass().getResource(
                                    "resources/arrow-circle.png"))));
            // Preferred, maximum and minimum widths of 30 fix each flag column at 30 pixels so the
            // path column takes the remaining width.
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_VIDEO).setPreferredWidth(30);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_AUDIO).setPreferredWidth(30);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_IMAGE).setPreferredWidth(30);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_METADATA).setPreferredWidth(30);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_RESCAN).setPreferredWidth(30);

            localRepositoriesTable.getColumnModel().getColumn(COLUMN_VIDEO).setMaxWidth(30);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_AUDIO).setMaxWidth(30);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_IMAGE).setMaxWidth(30);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_METADATA).setMaxWidth(30);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_RESCAN).setMaxWidth(30);

            localRepositoriesTable.getColumnModel().getColumn(COLUMN_VIDEO).setMinWidth(30);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_AUDIO).setMinWidth(30);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_IMAGE).setMinWidth(30);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_METADATA).setMinWidth(30);
            localRepositoriesTable.getColumnModel().getColumn(COLUMN_RESCAN).setMinWidth(30);

            // Single selection matters because the remove button, the popup menu and the selection
            // getters all act on getSelectedRow.
            localRepositoriesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Resizing and reordering are off, so view columns stay at their model positions and
            // the fixed widths hold.
            localRepositoriesTable.getTableHeader().setResizingAllowed(false);
            localRepositoriesTable.getTableHeader().setReorderingAllowed(false);
        }
        return localRepositoriesTable;
    }

    /**
     * Builds the online table the same way as the local one, with five columns, a 20-pixel type
     * column and custom renderers for type and name.
     */
    private JTable getOnlineRepositoriesTable() {
        if (onlineRepositoriesTable == null) {
            // Five blank titles, matching the five ONLINE_COLUMN indexes.
            TableModel repositoriesTableModel = new OnlineRepositoriesTableModel(new Object[][] {}, new String[] { "", "", "", "", "" });
            onlineRepositoriesTable = new OnlineRepositoryTable();
            onlineRepositoriesTable.setModel(repositoriesTableModel);
            // No model listener is attached here, so the buttons and menu actions call markChanged
            // themselves.
            onlineRepositoriesTable.addMouseListener(new OnlineRepositoriesTablePopupListener());
            onlineRepositoriesTable.setShowVerticalLines(false);
            onlineRepositoriesTable.setFillsViewportHeight(true);
            onlineRepositoriesTable.setRowHeight(20);
            TableHeaderCellRenderer headerRenderer = new TableHeaderCellRenderer(onlineRepositoriesTable.getTableHeader().getDefaultRenderer());
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_REPO_TYPE).setHeaderRenderer(headerRenderer);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_REPO_NAME).setHeaderRenderer(headerRenderer);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_VIDEO).setHeaderRenderer(headerRenderer);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_AUDIO).setHeaderRenderer(headerRenderer);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_IMAGE).setHeaderRenderer(headerRenderer);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_REPO_NAME)
                    .setHeaderValue(Messages.getMessage("tab_folders_respository_table_source_name"));
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_VIDEO)
                    .setHeaderValue(new TextAndIcon(Messages.getMessage("file_type_video"), new ImageIcon(getClass().getResource("resources/film.png"))));
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_AUDIO)
                    .setHeaderValue(new TextAndIcon(Messages.getMessage("file_type_audio"), new ImageIcon(getClass().getResource("resources/music-beam.png"))));
            onlineRepositoriesTable
                    .getColumnModel()
                    .getColumn(ONLINE_COLUMN_IMAGE)
                    .setHeaderValue(new TextAndIcon(Messages.getMessage("file_type_image"), new ImageIcon(getClass().getResource("resources/camera-black.png"))));

            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_REPO_TYPE).setPreferredWidth(20);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_VIDEO).setPreferredWidth(30);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_AUDIO).setPreferredWidth(30);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_IMAGE).setPreferredWidth(30);

            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_REPO_TYPE).setMaxWidth(20);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_VIDEO).setMaxWidth(30);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_AUDIO).setMaxWidth(30);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_IMAGE).setMaxWidth(30);

            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_REPO_TYPE).setMinWidth(20);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_VIDEO).setMinWidth(30);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_AUDIO).setMinWidth(30);
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_IMAGE).setMinWidth(30);

            onlineRepositoriesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            onlineRepositoriesTable.getTableHeader().setResizingAllowed(false);
            onlineRepositoriesTable.getTableHeader().setReorderingAllowed(false);

            // Renders the type column as an icon and the name column greyed and struck through for
            // disabled repositories.
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_REPO_TYPE).setCellRenderer(new OnlineRepoTypeRenderer());
            onlineRepositoriesTable.getColumnModel().getColumn(ONLINE_COLUMN_REPO_NAME).setCellRenderer(new OnlineRepositoryTableDefaultCellRenderer());
        }
        return onlineRepositoriesTable;
    }

    /**
     * Created once and reused; the table is created through its getter if needed.
     */
    private JScrollPane getLocalRepositoriesTableScrollBar() {
        if (localRepositoriesTableScrollBar == null) {
            localRepositoriesTableScrollBar = new JScrollPane();
            localRepositoriesTableScrollBar.setViewportView(getLocalRepositoriesTable());
        }
        return localRepositoriesTableScrollBar;
    }

    private JScrollPane getOnlineRepositoriesTableScrollBar() {
        if (onlineRepositoriesTableScrollBar == null) {
            onlineRepositoriesTableScrollBar = new JScrollPane();
            onlineRepositoriesTableScrollBar.setViewportView(getOnlineRepositoriesTable());
        }
        return onlineRepositoriesTableScrollBar;
    }

    /**
     * The first tab holds local folders and library status, the second online repositories.
     */
    private JTabbedPane getTabPanel() {
        if (tabPanel == null) {
            tabPanel = new JTabbedPane();
            tabPanel.addTab(Messages.getMessage("tab_folders_repositories_panel"), null, getLocalRepositoriesPanel(), null);
            tabPanel.addTab(Messages.getMessage("tab_folders_online_repositories_panel"), null, getOnlineRepositoriesPanel(), null);
        }
        return tabPanel;
    }

    /**
     * Opens a directory chooser and adds the chosen folder with no media types, metadata off,
     * rescan on and only the no-limit access group. markChanged is called because the model
     * listener ignores the INSERT event; a duplicate path is dropped by the model but still marks
     * the view dirty.
     */
    private JButton getAddLocalRepositoryButton() {
        if (addLocalRepositoryButton == null) {
            addLocalRepositoryButton = new JButton();
            addLocalRepositoryButton.setText(Messages.getMessage("tab_folders_button_add_local"));
            addLocalRepositoryButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    // The chooser is shared, so it reopens in the directory used last.
                    int returnVal = getRepositoryFileChooser().showOpenDialog(RepositoryView.this);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File file = getRepositoryFileChooser().getSelectedFile();
                        addRowToTable(new SharedFolder(file.getPath(), new HashSet<MediaFileType>(), false, true, new LinkedHashSet<Long>(Collections
                                .singleton(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID))));
                        // Flags the save handler to reload the tables from the server after
                        // saving.
                        includesNonsavedRepositories = true;
                        markChanged();
                    }
                }

            });
        }
        return addLocalRepositoryButton;
    }

    /**
     * Asks for a folder path as text and adds it with the same defaults as a local folder.
     */
    private JButton getAddRemoteRepositoryButton() {
        if (addRemoteRepositoryButton == null) {
            addRemoteRepositoryButton = new JButton();
            addRemoteRepositoryButton.setText(Messages.getMessage("tab_folders_button_add_remote"));
            addRemoteRepositoryButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    String remoteFolder = JOptionPane.showInputDialog(RepositoryView.this, null, Messages.getMessage("tab_folders_dialog_title_add_remote"),
                            JOptionPane.QUESTION_MESSAGE);
                    // Only text that ObjectValidator.isNotEmpty accepts adds a row; anything else
                    // leaves the table unchanged.
                    if (ObjectValidator.isNotEmpty(remoteFolder)) {
                        addRowToTable(new SharedFolder(remoteFolder, new HashSet<MediaFileType>(), false, true, new LinkedHashSet<Long>(Collections
                                .singleton(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID))));
                        includesNonsavedRepositories = true;
                        markChanged();
                    }
                }

            });
        }
        return addRemoteRepositoryButton;
    }

    /**
     * Removes the selected local folder and marks the view dirty; with nothing selected the click
     * does nothing.
     */
    private JButton getRemoveRepositoryButton() {
        if (removeRepositoryButton == null) {
            removeRepositoryButton = new JButton();
            removeRepositoryButton.setText(Messages.getMessage("button_remove"));
            removeRepositoryButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    int selectedRowIndex = localRepositoriesTable.getSelectedRow();
                    if (selectedRowIndex > -1) {
                        removeRowFromTable(selectedRowIndex, localRepositoriesTable);
                        markChanged();
                    }
                }

            });
        }
        return removeRepositoryButton;
    }

    /**
     * Opens the entry dialog in add mode: row -1, FEED type, VIDEO media type, empty text fields
     * and only the no-limit access group.
     */
    private JButton getAddOnlineRepositoryButton() {
        if (addOnlineRepositoryButton == null) {
            addOnlineRepositoryButton = new JButton();
            addOnlineRepositoryButton.setText(Messages.getMessage("button_add"));
            addOnlineRepositoryButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    showAddOnlineRepositoryDialog(-1, OnlineRepositoryType.FEED, null, null, null, MediaFileType.VIDEO, new LinkedHashSet<Long>(Collections.singleton(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID)));
                }

            });
        }
        return addOnlineRepositoryButton;
    }

    /**
     * Removes the selected online repository and marks the view dirty; with nothing selected the
     * click does nothing.
     */
    private JButton getRemoveOnlineRepositoryButton() {
        if (removeOnlineRepositoryButton == null) {
            removeOnlineRepositoryButton = new JButton();
            removeOnlineRepositoryButton.setText(Messages.getMessage("button_remove"));
            removeOnlineRepositoryButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    int selectedRowIndex = onlineRepositoriesTable.getSelectedRow();
                    if (selectedRowIndex > -1) {
                        removeRowFromTable(selectedRowIndex, onlineRepositoriesTable);
                        markChanged();
                    }
                }

            });
        }
        return removeOnlineRepositoryButton;
    }

    /**
     * Opens the entry dialog prefilled from the selected repository, passing its row so the dialog
     * updates that entry.
     */
    private JButton getEditOnlineRepositoryButton() {
        if (editOnlineRepositoryButton == null) {
            editOnlineRepositoryButton = new JButton();
            editOnlineRepositoryButton.setText(Messages.getMessage("button_edit"));
            editOnlineRepositoryButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    int selectedRow = getOnlineRepositoriesTable().getSelectedRow();
                    if (selectedRow > -1) {
                        // The entity is read from the parallel list at the selected row, and its
                        // own access group set is handed to the dialog.
                        OnlineRepository selectedRepo = ((OnlineRepositoriesTableModel) getOnlineRepositoriesTable().getModel()).getRepositories().get(selectedRow);
                        showAddOnlineRepositoryDialog(selectedRow, selectedRepo.getRepositoryType(), selectedRepo.getContentUrl(), selectedRepo.getRepositoryName(),
                                selectedRepo.getThumbnailUrl(), selectedRepo.getFileType(), selectedRepo.getAccessGroupIds());
                    }
                }

            });
        }
        return editOnlineRepositoryButton;
    }

    /**
     * Moves the selected repository one row up; the selection and scroll position follow it, and
     * the view is marked dirty only when a move happened.
     */
    private JButton getOnlineRepositoryMoveUpButton() {
        if (onlineRepositoryMoveUpButton == null) {
            onlineRepositoryMoveUpButton = new JButton();
            onlineRepositoryMoveUpButton.setText(Messages.getMessage("button_up"));
            onlineRepositoryMoveUpButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    int selectedRow = getOnlineRepositoriesTable().getSelectedRow();
                    if (selectedRow > -1) {
                        // moveRepo returns false on the first row, so selectedRow - 1 below is
                        // never negative.
                        boolean moved = ((OnlineRepositoriesTableModel) getOnlineRepositoriesTable().getModel()).moveRepo(selectedRow, -1);
                        if (moved) {
                            getOnlineRepositoriesTable().setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
                            getOnlineRepositoriesTable().scrollRectToVisible(
                                    getOnlineRepositoriesTable().getCellRect(selectedRow - 1, 0, true));
                            markChanged();
                        }
                    }
                }

            });
        }
        return onlineRepositoryMoveUpButton;
    }

    /**
     * Moves the selected repository one row down; the last row cannot move, and the selection
     * follows on success.
     */
    private JButton getOnlineRepositoryMoveDownButton() {
        if (onlineRepositoryMoveDownButton == null) {
            onlineRepositoryMoveDownButton = new JButton();
            onlineRepositoryMoveDownButton.setText(Messages.getMessage("button_down"));
            onlineRepositoryMoveDownButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    int selectedRow = getOnlineRepositoriesTable().getSelectedRow();
                    if (selectedRow > -1) {
                        boolean moved = ((OnlineRepositoriesTableModel) getOnlineRepositoriesTable().getModel()).moveRepo(selectedRow, 1);
                        if (moved) {
                            getOnlineRepositoriesTable().setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
                            getOnlineRepositoriesTable().scrollRectToVisible(
                                    getOnlineRepositoriesTable().getCellRect(selectedRow + 1, 0, true));
                            markChanged();
                        }
                    }
                }

            });
        }
        return onlineRepositoryMoveDownButton;
    }

    /**
     * Any state change marks the view dirty, including the programmatic setSelected in
     * initComponents, which is why initComponents resets the buttons afterwards.
     */
    private JCheckBox getIncludeHiddenFilesCheckbox() {
        if (includeHiddenFilesCheckbox == null) {
            includeHiddenFilesCheckbox = new JCheckBox();
            includeHiddenFilesCheckbox.setText(Messages.getMessage("tab_folders_include_hidden"));
            includeHiddenFilesCheckbox.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent evt) {
                    markChanged();
                }

            });
        }
        return includeHiddenFilesCheckbox;
    }

    /**
     * Same dirty marking as the hidden-files checkbox.
     */
    private JCheckBox getScanForUpdatedFilesCheckbox() {
        if (scanForUpdatedFilesCheckbox == null) {
            scanForUpdatedFilesCheckbox = new JCheckBox();
            scanForUpdatedFilesCheckbox.setText(Messages.getMessage("tab_folders_search_for_files_updates"));
            scanForUpdatedFilesCheckbox.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent evt) {
                    markChanged();
                }

            });
        }
        return scanForUpdatedFilesCheckbox;
    }

    /**
     * Restricted to directories because each choice becomes a shared folder path.
     */
    private JFileChooser getRepositoryFileChooser() {
        if (repositoryFileChooser == null) {
            repositoryFileChooser = new JFileChooser();
            repositoryFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        return repositoryFileChooser;
    }

    /**
     * Read-only, transparent text pane used as a wrapping label above the local table.
     */
    private JTextPane getLocalDescriptionTextPane() {
        if (localDescriptionTextPane == null) {
            localDescriptionTextPane = new JTextPane();
            localDescriptionTextPane.setText(Messages.getMessage("tab_folders_description"));
            localDescriptionTextPane.setEditable(false);
            localDescriptionTextPane.setOpaque(false);
        }
        return localDescriptionTextPane;
    }

    /**
     * Same read-only label style for the online tab description.
     */
    private JTextPane getOnlineDescriptionTextPane() {
        if (onlineDescriptionTextPane == null) {
            onlineDescriptionTextPane = new JTextPane();
            onlineDescriptionTextPane.setText(Messages.getMessage("tab_folders_online_description"));
            onlineDescriptionTextPane.setEditable(false);
            onlineDescriptionTextPane.setOpaque(false);
        }
        return onlineDescriptionTextPane;
    }

    /**
     * Save sends the representation built from the widgets; after success it reloads the tables if
     * new entries were added, marks the view saved and refreshes the system tray view.
     */
    @Override
    protected JButton getSaveButton() {
        if (saveButton == null) {
            saveButton = new JButton();
            saveButton.setText(Messages.getMessage("button_save"));
            saveButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    RepositoryResource res = RestletClient.getRepositoryResource();
                    try {
                        res.save(buildRepresentation());
                        // The reload runs after the save, so the tables show the server's stored
                        // entries rather than the locally built ones.
                        if (includesNonsavedRepositories) {
                            reloadFolders();
                        }
                        // markSaved is reached only when save succeeded; on a ResourceException
                        // the view stays dirty and the user can retry.
                        markSaved();
                        try {
                            // A missing system tray is ignored so a successful save still
                            // completes.
                            parentView.getSystemTrayView().initComponents();
                        } catch (SystemTrayNotSupportedException e) {
                            // do nothing
                        }
                    } catch (ResourceException e) {
                        RestletClient.manageResourceException(e, getClass(), RepositoryView.this, ((ClientProxy) res).getClientResource(), false);
                    } finally {
                        RestletClient.releaseClient(res);
                    }
                }

            });
        }
        return saveButton;
    }

    /**
     * Reset reloads everything from the server through initComponents, dropping unsaved edits.
     */
    @Override
    protected JButton getResetButton() {
        if (resetButton == null) {
            resetButton = new JButton();
            resetButton.setText(Messages.getMessage("button_reset"));
            resetButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    initComponents();
                }

            });
        }
        return resetButton;
    }

    /**
     * Asks the server to refresh the library; markChanged disables this button while edits are
     * unsaved.
     */
    private JButton getRefreshLibraryButton() {
        if (refreshLibraryButton == null) {
            refreshLibraryButton = new JButton();
            refreshLibraryButton.setText(Messages.getMessage("tab_folders_button_refresh_library"));
            refreshLibraryButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    RestActionInvoker.forceLibraryRefresh(getClass(), RepositoryView.this);
                }

            });
        }
        return refreshLibraryButton;
    }

    /**
     * Opens the status dialog whose labels the polling thread keeps up to date.
     */
    private JButton getShowStatusButton() {
        if (showStatusButton == null) {
            showStatusButton = new JButton();
            showStatusButton.setText(Messages.getMessage("tab_folders_button_show_status"));
            showStatusButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    showStatusDialog();
                }

            });
        }
        return showStatusButton;
    }

    /**
     * Lays out the automatic update row (checkbox, interval label, 50-wide interval field) above
     * the refresh and status buttons, inside a titled border.
     */
    private JPanel getLibraryStatusPanel() {
        if (libraryStatusPanel == null) {
            libraryStatusPanel = new JPanel();
            GroupLayout libraryStatusPanelLayout = new GroupLayout(libraryStatusPanel);
            libraryStatusPanel.setLayout(libraryStatusPanelLayout);
            libraryStatusPanel.setBorder(BorderFactory.createTitledBorder(Messages.getMessage("tab_folders_library_refresh_panel")));
            libraryStatusPanelLayout.setHorizontalGroup(libraryStatusPanelLayout.createSequentialGroup()
                    .addGroup(
                            libraryStatusPanelLayout.createParallelGroup()
                                    .addGroup(
                                            GroupLayout.Alignment.LEADING,
                                            libraryStatusPanelLayout
                                                    .createSequentialGroup()
                                                    .addComponent(getAutomaticUpdatesCheckbox(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE).addGap(20)
                                                    .addComponent(getRefreshIntervalLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addGap(10)
                                                    .addComponent(getRefreshIntervalInputBox(), GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(
                                            GroupLayout.Alignment.LEADING,
                                            libraryStatusPanelLayout
                                                    .createSequentialGroup()
                                                    .addComponent(getRefreshLibraryButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(getShowStatusButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))));
            libraryStatusPanelLayout.setVerticalGroup(libraryStatusPanelLayout
                    .createSequentialGroup()
                    .addGroup(
                            libraryStatusPanelLayout
                                    .createParallelGroup()
                                    .addGroup(
                                            GroupLayout.Alignment.LEADING,
                                            libraryStatusPanelLayout
                                                    .createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                    .addComponent(getAutomaticUpdatesCheckbox(), GroupLayout.Alignment.BASELINE,
                                                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(getRefreshIntervalLabel(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 20,
                                                            GroupLayout.PREFERRED_SIZE))
                                    .addComponent(getRefreshIntervalInputBox(), GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE,
                                            GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(
                            libraryStatusPanelLayout.createParallelGroup()
                                    .addComponent(getRefreshLibraryButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(getShowStatusButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(48, Short.MAX_VALUE));
            // The interval label and field share a height so they align in the row.
            libraryStatusPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] { getRefreshIntervalLabel(), getRefreshIntervalInputBox() });
        }
        return libraryStatusPanel;
    }

    /**
     * Builds the local folders block: description text, the table at 550 by 120 with add local,
     * add remote and remove beside it, then the two scan checkboxes.
     */
    private JPanel getSharedFoldersPanel() {
        if (repositoriesPanel == null) {
            repositoriesPanel = new JPanel();
            GroupLayout sharedFoldersPanelLayout = new GroupLayout(repositoriesPanel);
            repositoriesPanel.setLayout(sharedFoldersPanelLayout);
            sharedFoldersPanelLayout.setHorizontalGroup(sharedFoldersPanelLayout
                    .createParallelGroup()
                    .addGroup(
                            GroupLayout.Alignment.LEADING,
                            sharedFoldersPanelLayout
                                    .createParallelGroup()
                                    .addGroup(
                                            GroupLayout.Alignment.LEADING,
                                            sharedFoldersPanelLayout
                                                    .createSequentialGroup()
                                                    .addComponent(getLocalRepositoriesTableScrollBar(), GroupLayout.PREFERRED_SIZE, 550,
                                                            GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addGroup(
                                                            sharedFoldersPanelLayout
                                                                    .createParallelGroup()
                                                                    .addComponent(getRemoveRepositoryButton(), GroupLayout.Alignment.LEADING,
                                                                            GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                                                                    .addComponent(getAddLocalRepositoryButton(), GroupLayout.PREFERRED_SIZE, 116,
                                                                            GroupLayout.PREFERRED_SIZE)
                                                                    .addComponent(getAddRemoteRepositoryButton(), GroupLayout.PREFERRED_SIZE, 116,
                                                                            GroupLayout.PREFERRED_SIZE))))
                    .addComponent(getLocalDescriptionTextPane(), GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 600, Short.MAX_VALUE)
                    .addComponent(getIncludeHiddenFilesCheckbox(), GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(getScanForUpdatedFilesCheckbox(), GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE));
            // The three buttons share a width so the button column is even.
            sharedFoldersPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { getAddLocalRepositoryButton(), getRemoveRepositoryButton(),
                    getAddRemoteRepositoryButton() });
            sharedFoldersPanelLayout.setVerticalGroup(sharedFoldersPanelLayout
                    .createSequentialGroup()
                    .addComponent(getLocalDescriptionTextPane(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(10)
                    .addGroup(
                            sharedFoldersPanelLayout
                                    .createParallelGroup()
                                    .addGroup(
                                            GroupLayout.Alignment.LEADING,
                                            sharedFoldersPanelLayout
                                                    .createSequentialGroup()
                                                    .addComponent(getAddLocalRepositoryButton(), GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(getAddRemoteRepositoryButton(), GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(getRemoveRepositoryButton(), GroupLayout.PREFERRED_SIZE,
                                                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addComponent(getLocalRepositoriesTableScrollBar(), GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, 1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(getScanForUpdatedFilesCheckbox(), GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(getIncludeHiddenFilesCheckbox(), GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE));
            sharedFoldersPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] { getAddLocalRepositoryButton(), getRemoveRepositoryButton(),
                    getAddRemoteRepositoryButton() });
        }
        return repositoriesPanel;
    }

    /**
     * Enables or disables the interval widgets to match the new state, then marks the view dirty.
     */
    private JCheckBox getAutomaticUpdatesCheckbox() {
        if (automaticUpdatesCheckbox == null) {
            automaticUpdatesCheckbox = new JCheckBox();
            automaticUpdatesCheckbox.setText(Messages.getMessage("tab_folders_automatic_update"));
            automaticUpdatesCheckbox.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent evt) {
                    // DESELECTED gives false, which greys out the interval label and field.
                    boolean selected = (evt.getStateChange() == ItemEvent.SELECTED);
                    setupRefreshIntervalComponents(selected);
                    markChanged();
                }
            });
        }
        return automaticUpdatesCheckbox;
    }

    /**
     * Right-aligned numeric field for the automatic update interval. The document filter is
     * installed only when the document is an AbstractDocument, the type that supports filters.
     */
    private JTextField getRefreshIntervalInputBox() {
        if (refreshIntervalInputBox == null) {
            refreshIntervalInputBox = new JTextField();
            refreshIntervalInputBox.setHorizontalAlignment(SwingConstants.RIGHT);
            Document doc = refreshIntervalInputBox.getDocument();
            if (doc instanceof AbstractDocument) {
                ((AbstractDocument) doc).setDocumentFilter(new FixedNumberFilter(4));
            }
            // Insert, remove and attribute changes all mark the view dirty; setText in
            // initComponents fires these too, and initComponents resets the buttons afterwards.
            refreshIntervalInputBox.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    markChanged();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    markChanged();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    markChanged();
                }
            });
        }
        return refreshIntervalInputBox;
    }

    /**
     * Expiry interval field built like the refresh interval field, with a FixedNumberFilter of
     * argument 3.
     */
    private JTextField getOnlineFeedExpiryIntervalInputBox() {
        if (onlineFeedExpiryIntervalInputBox == null) {
            onlineFeedExpiryIntervalInputBox = new JTextField();
            onlineFeedExpiryIntervalInputBox.setHorizontalAlignment(SwingConstants.RIGHT);
            Document doc = onlineFeedExpiryIntervalInputBox.getDocument();
            if (doc instanceof AbstractDocument) {
                ((AbstractDocument) doc).setDocumentFilter(new FixedNumberFilter(3));
            }
            onlineFeedExpiryIntervalInputBox.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    markChanged();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    markChanged();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    markChanged();
                }
            });
        }
        return onlineFeedExpiryIntervalInputBox;
    }

    /**
     * Label enabled and disabled together with the interval field.
     */
    private JLabel getRefreshIntervalLabel() {
        if (refreshIntervalLabel == null) {
            refreshIntervalLabel = new JLabel();
            refreshIntervalLabel.setText(Messages.getMessage("tab_folders_automatic_update_interval"));
        }
        return refreshIntervalLabel;
    }

    /**
     * Label and field follow the automatic-update flag together.
     */
    private void setupRefreshIntervalComponents(boolean selected) {
        if (selected) {
            getRefreshIntervalInputBox().setEnabled(true);
            getRefreshIntervalLabel().setEnabled(true);
        } else {
            getRefreshIntervalInputBox().setEnabled(false);
            getRefreshIntervalLabel().setEnabled(false);
        }
    }

    /**
     * Builds the representation to save from current widget and table state. Local folders are
     * rebuilt from cell values plus the id and access groups of the matching entity; online
     * repositories are sent as the model's own list.
     */
    private RepositoryRepresentation buildRepresentation() {
        RepositoryRepresentation rep = new RepositoryRepresentation();
        // An empty interval field saves 0; otherwise the text is parsed, so "15" saves 15.
        rep.setAutomaticLibraryUpdateInterval(ObjectValidator.isEmpty(getRefreshIntervalInputBox().getText()) ? 0 : Integer
                .parseInt(getRefreshIntervalInputBox().getText()));
        rep.setAutomaticLibraryUpdate(getAutomaticUpdatesCheckbox().isSelected());
        rep.setSearchHiddenFiles(getIncludeHiddenFilesCheckbox().isSelected());
        rep.setSearchForUpdates(getScanForUpdatedFilesCheckbox().isSelected());

        // Each row's media set comes from its flag cells: video and image checked with audio
        // unchecked give {VIDEO, IMAGE}.
        List<SharedFolder> folders = new ArrayList<SharedFolder>();
        LocalRepositoriesTableModel localModel = (LocalRepositoriesTableModel) localRepositoriesTable.getModel();
        for (int i = 0; i < localModel.getRowCount(); i++) {
            // The entity at the same index supplies the access group set, which popup menu actions
            // may have changed.
            SharedFolder sfRep = localModel.findRepoByRow(i);
            Set<MediaFileType> types = new HashSet<MediaFileType>();
            if ((Boolean) localModel.getValueAt(i, COLUMN_VIDEO)) {
                types.add(MediaFileType.VIDEO);
            }
            if ((Boolean) localModel.getValueAt(i, COLUMN_AUDIO)) {
                types.add(MediaFileType.AUDIO);
            }
            if ((Boolean) localModel.getValueAt(i, COLUMN_IMAGE)) {
                types.add(MediaFileType.IMAGE);
            }
            // Path, metadata and rescan come from the cells, since those are what the user edited
            // in the table.
            SharedFolder sf = new SharedFolder((String) localModel.getValueAt(i, COLUMN_REPO_NAME), types, (Boolean) localModel.getValueAt(i, COLUMN_METADATA),
                    (Boolean) localModel.getValueAt(i, COLUMN_RESCAN), sfRep.getAccessGroupIds());
            // The id is copied from the parallel entity so the server can match existing folders;
            // the entity here is the same object as sfRep.
            sf.setId(localModel.getFolders().get(i).getId());
            folders.add(sf);
        }
        rep.setSharedFolders(folders);

        OnlineRepositoriesTableModel onlineModel = (OnlineRepositoriesTableModel) onlineRepositoriesTable.getModel();
        // Passing the list itself means enabled flags, order and access group changes made on
        // these objects are all included.
        rep.setOnlineRepositories(onlineModel.getRepositories());

        // Unlike the refresh interval, an empty expiry field saves null rather than 0.
        rep.setOnlineFeedExpiryInterval(ObjectValidator.isEmpty(getOnlineFeedExpiryIntervalInputBox().getText()) ? null : Integer.parseInt(getOnlineFeedExpiryIntervalInputBox().getText()));
        // The selected entry's name is parsed, so the unlimited entry saves -1.
        rep.setMaxNumberOfItemsForOnlineFeeds(Integer.parseInt(((DataValue) onlineFeedItemsNumberComboBox.getSelectedItem()).getName()));
        // The selected quality's name must exactly equal a PreferredQuality constant, because
        // valueOf matches names exactly.
        rep.setOnlineContentPreferredQuality(PreferredQuality.valueOf(((ReferenceDataContainer) getQualityTypesComboBox().getSelectedItem()).getDataValue().getName()));
        return rep;
    }

    /**
     * Label for the feed item count combo.
     */
    private JLabel getOnlineFeedItemsNumberLabel() {
        if (onlineFeedItemsNumberComboBoxLabel == null) {
            onlineFeedItemsNumberComboBoxLabel = new JLabel();
            onlineFeedItemsNumberComboBoxLabel.setText(Messages.getMessage("tab_folders_online_max_number_of_feed_items"));
        }
        return onlineFeedItemsNumberComboBoxLabel;
    }

    private JLabel getQualityTypesComboBoxLabel() {
        if (qualityTypesComboBoxLabel == null) {
            qualityTypesComboBoxLabel = new JLabel();
            qualityTypesComboBoxLabel.setText(Messages.getMessage("tab_folders_online_preferred_quality"));
        }
        return qualityTypesComboBoxLabel;
    }

    private JLabel getOnlineFeedExpiryIntervalLabel() {
        if (onlineFeedExpiryIntervalLabel == null) {
            onlineFeedExpiryIntervalLabel = new JLabel();
            onlineFeedExpiryIntervalLabel.setText(Messages.getMessage("tab_folders_online_feed_expiry_interval"));
        }
        return onlineFeedExpiryIntervalLabel;
    }

    /**
     * Created lazily; the constructor's prepare methods reach this getter first and install the
     * model before initGUI places the combo.
     */
    private JComboBox getOnlineFeedItemsNumberComboBox() {
        if (onlineFeedItemsNumberComboBox == null) {
            onlineFeedItemsNumberComboBox = initializeSimpleComboBox();

        }
        return onlineFeedItemsNumberComboBox;
    }

    /**
     * Created lazily in the same way; prepareQualityTypeCombo installs its model.
     */
    private JComboBox getQualityTypesComboBox() {
        if (qualityTypesComboBox == null) {
            qualityTypesComboBox = initializeSimpleComboBox();
        }
        return qualityTypesComboBox;
    }

    /**
     * Built fresh each time the popup opens, so checkbox states reflect the entity as it is now.
     */
    private JPopupMenu buildOnlineRepositoriestablePopupMenu(OnlineRepository or) {
        JPopupMenu onlineRepositoriesTablePopupMenu = new JPopupMenu();

        // The check mark shows the current enabled state; the adapter flips it on click.
        JMenuItem enabledMenuItem = new JCheckBoxMenuItem(Messages.getMessage("enabled"), or.isEnabled());
        enabledMenuItem.addActionListener(new OnlineRepositoryEnabledSwitcherAdapter());
        onlineRepositoriesTablePopupMenu.add(enabledMenuItem);
        onlineRepositoriesTablePopupMenu.addSeparator();

        JMenuItem menuItem = new JMenuItem(Messages.getMessage("tab_folders_button_refresh_library"));
        // Refresh is offered only when nothing is unsaved and the repository is enabled: a dirty
        // view or a disabled entry both grey it out.
        menuItem.setEnabled(!isChanged() && or.isEnabled());
        menuItem.addActionListener(new ForceRefreshOnlineResourceAdapter());
        onlineRepositoriesTablePopupMenu.add(menuItem);
        onlineRepositoriesTablePopupMenu.addSeparator();

        // Access group submenu with one checkbox per group.
        JMenu accessGroupSubmenu = new JMenu(Messages.getMessage("tab_folders_repository_table_access_groups"));
        Map<DataValue, JMenuItem> items = prepareAccessGroupMenuItems(or);
        for (Entry<DataValue, JMenuItem> itemEntry : items.entrySet()) {
            JMenuItem item2 = itemEntry.getValue();
            item2.addActionListener(new OnlineAccessGroupSelectorAdapter(itemEntry.getKey()));
            // Items already disabled by edition or the no-limit rule stay disabled, and all are
            // disabled for a disabled repository.
            item2.setEnabled(item2.isEnabled() && or.isEnabled());
            accessGroupSubmenu.add(item2);
        }
        onlineRepositoriesTablePopupMenu.add(accessGroupSubmenu);
        return onlineRepositoriesTablePopupMenu;
    }

    /**
     * Binds the shared popup listener to the online table: it builds the menu for the selected
     * repository.
     */
    private class OnlineRepositoriesTablePopupListener extends AbstractTablePopupMenuListener<OnlineRepository> {

        @Override
        protected JPopupMenu getPopupMenu(OnlineRepository or) {
            return buildOnlineRepositoriestablePopupMenu(or);
        }

        @Override
        protected OnlineRepository getSelectedRowEntity() {
            return getSelectedOnlineRepository();
        }
    }

    /**
     * Local popup menu with only access group checkboxes; unlike the online menu, their enabled
     * state is not tied to the folder.
     */
    private JPopupMenu buildLocalRepositoryPopupMenu(SharedFolder sf) {
        JPopupMenu popupMenu = new JPopupMenu();

        Map<DataValue, JMenuItem> items = prepareAccessGroupMenuItems(sf);
        for (Entry<DataValue, JMenuItem> itemEntry : items.entrySet()) {
            JMenuItem item = itemEntry.getValue();
            item.addActionListener(new LocalAccessGroupSelectorAdapter(itemEntry.getKey()));
            popupMenu.add(item);
        }

        return popupMenu;
    }

    /**
     * Returns one checkbox item per access group in server order (LinkedHashMap), checked when the
     * entity's set holds the group id. Example: a group named "5" is checked when the set contains
     * 5L.
     */
    private Map<DataValue, JMenuItem> prepareAccessGroupMenuItems(WithAccessGroups entity) {
        Map<DataValue, JMenuItem> items = new LinkedHashMap<DataValue, JMenuItem>();
        for (DataValue accessGroup : allAccessGroups) {
            // The label key is "access_group_" followed by the group's value.
            String itemName = Messages.getMessage("access_group_" + accessGroup.getValue());
            Long accessGroupId = Long.parseLong(accessGroup.getName());
            JMenuItem menuItem = new JCheckBoxMenuItem(itemName, entity.getAccessGroupIds().contains(accessGroupId));
            // Items are usable only in the pro edition, and never for the no-limit group, so that
            // membership cannot be toggled from the menu.
            menuItem.setEnabled(ZensariaConsole.isProEdition() && !accessGroupId.equals(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID));
            items.put(accessGroup, menuItem);
        }

        return items;
    }

    /**
     * True between markChanged and the next markSaved or initComponents.
     */
    private boolean isChanged() {
        return changed;
    }

    /**
     * Display a dialog to add special online repositories
     */
    private void showAddOnlineRepositoryDialog(final int tableRow, OnlineRepositoryType repoType, String sourceUrl, String displayName, String thumbnailUrl, MediaFileType fileType,
            final LinkedHashSet<Long> accesGroupIds) {
        // Shows a 550 by 290 dialog to add or edit one online repository: tableRow -1 adds, any
        // other value updates that row. The grid rows are overview, type, URL with check, name,
        // media type, thumbnail URL and the confirm button.
        int width = 550;
        int height = 290;
        final JDialog dlg = prepareJDialogWindow(parentView, Messages.getMessage("tab_folders_online_repository_entry_window_title"), width, height);
        // GridBagLayout with one constraints object reused for every component below.
        JPanel dialogPanel = new JPanel(new GridBagLayout());
        dialogPanel.setMaximumSize(new Dimension(width, height));
        dialogPanel.setPreferredSize(new Dimension(width, height));

        GridBagConstraints c = new GridBagConstraints();

        // Read-only, transparent explanation spanning all five grid columns.
        JTextPane overview = new JTextPane();
        overview.setText(Messages.getMessage("tab_folders_online_repository_entry_overview"));
        overview.setEditable(false);
        overview.setOpaque(false);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipady = 10;
        c.gridwidth = 5;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(10, 5, 5, 5);
        dialogPanel.add(overview, c);

        final JLabel repositoryTypeLabel = new JLabel(Messages.getMessage("tab_folders_online_repository_entry_source_type"), SwingConstants.TRAILING);
        JLabel repoUrlLabel = new JLabel(Messages.getMessage("tab_folders_online_repository_entry_source_url"), SwingConstants.TRAILING);
        // Text fields start from the passed values; null gives an empty field.
        final JTextField repoUrlTextField = new JTextField(sourceUrl, 15);
        repoUrlTextField.addMouseListener(new ContextMenuMouseListener());
        JLabel repoNameLabel = new JLabel(Messages.getMessage("tab_folders_online_repository_entry_name"), SwingConstants.TRAILING);
        final JTextField repoNameTextField = new JTextField(displayName, 15);
        repoNameTextField.addMouseListener(new ContextMenuMouseListener());
        final JLabel thumbnailUrlLabel = new JLabel(Messages.getMessage("tab_folders_online_repository_entry_thumbnail_url"), SwingConstants.TRAILING);
        final JTextField thumbnailUrlTextField = new JTextField(thumbnailUrl, 15);
        thumbnailUrlTextField.addMouseListener(new ContextMenuMouseListener());

        JLabel fileTypeLabel = new JLabel(Messages.getMessage("tab_folders_online_repository_entry_media_type"), SwingConstants.TRAILING);
        // The button group makes the three media choices exclusive.
        ButtonGroup radioGroup = new ButtonGroup();
        final JRadioButton fileTypeImageCheckbox = new JRadioButton(Messages.getMessage("file_type_image"));
        fileTypeImageCheckbox.setSelected(fileType == MediaFileType.IMAGE);
        radioGroup.add(fileTypeImageCheckbox);
        final JRadioButton fileTypeAudioCheckbox = new JRadioButton(Messages.getMessage("file_type_audio"));
        fileTypeAudioCheckbox.setSelected(fileType == MediaFileType.AUDIO);
        radioGroup.add(fileTypeAudioCheckbox);
        final JRadioButton fileTypeVideoCheckbox = new JRadioButton(Messages.getMessage("file_type_video"));
        // Video is preselected when no file type is given, so one choice is always active at
        // start.
        fileTypeVideoCheckbox.setSelected(fileType == null || fileType == MediaFileType.VIDEO);
        radioGroup.add(fileTypeVideoCheckbox);

        repoUrlLabel.setLabelFor(repoUrlTextField);
        repoNameLabel.setLabelFor(repoNameTextField);
        // The validation label starts with the blank icon and receives a tick or cross after a
        // check.
        final JLabel validationResult = new JLabel(blankIcon);

        final JButton checkStreamButton = new JButton(Messages.getMessage("tab_folders_online_check_stream_url"));
        // Checks the URL as a stream for video or audio only. With image selected the click does
        // nothing; an empty URL shows an error; otherwise the result sets the icon and tooltip of
        // the validation label.
        checkStreamButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                String contentUrl = repoUrlTextField.getText();
                MediaFileType fileType = null;
                if (fileTypeVideoCheckbox.isSelected()) {
                    fileType = MediaFileType.VIDEO;
                } else if (fileTypeAudioCheckbox.isSelected()) {
                    fileType = MediaFileType.AUDIO;
                } else {
                    return;
                }
                if (ObjectValidator.isEmpty(contentUrl)) {
                    displayErrorDialog("error_mandatory_fields_empty");
                } else {
                    // The dialog is the owner of any message the check shows, keeping it above the
                    // dialog.
                    boolean valid = RestActionInvoker.checkStreamUrl(RepositoryView.class, dlg, fileType.toString(), contentUrl);
                    TextAndIcon validData = new TextAndIcon(null, valid ? tickIcon : crossIcon);
                    updateStatusLabel(validationResult, validData,
                            valid ? Messages.getMessage("tab_folders_online_stream_url_valid") : Messages.getMessage("tab_folders_online_stream_url_invalid"));
                }
            }

        });

        // A combo built per dialog from allRepositoryTypes, preselected with the index matching
        // repoType.
        final JComboBox repositoryTypesComboBox = new JComboBox();
        DefaultComboBoxModel model = new DefaultComboBoxModel<ReferenceDataContainer>(allRepositoryTypes);
        repositoryTypesComboBox.setModel(model);
        repositoryTypesComboBox.setSelectedIndex(getIndexOfRepositoryType(repoType));
        // Switching to a live stream enables the thumbnail field and the check button and disables
        // the image choice; other types reverse this.
        repositoryTypesComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                boolean liveStream = isLiveStreamRepositorySelected(repositoryTypesComboBox);
                thumbnailUrlTextField.setEnabled(liveStream);
                checkStreamButton.setEnabled(liveStream);
                fileTypeImageCheckbox.setEnabled(!liveStream);
            }

        });

        repositoryTypeLabel.setLabelFor(repositoryTypesComboBox);

        // initial live stream components setting
        boolean liveStream = isLiveStreamRepositorySelected(repositoryTypesComboBox);
        // Applies the live-stream rules to the initial selection, since the action listener fires
        // only on later changes.
        thumbnailUrlTextField.setEnabled(liveStream);
        fileTypeImageCheckbox.setEnabled(!liveStream);
        checkStreamButton.setEnabled(liveStream);

        // The constraints object is mutated and reused; GridBagLayout copies it on each add, so
        // every field that differs from the previous component must be set again before adding.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(3, 5, 3, 5);
        c.gridwidth = 1;
        c.weighty = 0;
        c.weightx = 0.1;
        c.ipady = 0;
        c.gridx = 0;
        c.gridy = 1;
        dialogPanel.add(repositoryTypeLabel, c);

        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 4;
        c.insets = new Insets(3, 5, 3, 25);
        c.gridx = 1;
        // ipadx widens the type combo by 20 pixels and is reset to 0 before the next component.
        c.ipadx = 20;
        c.weightx = 0.7;
        dialogPanel.add(repositoryTypesComboBox, c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(3, 5, 3, 5);
        c.ipadx = 0;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.1;
        dialogPanel.add(repoUrlLabel, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(3, 5, 3, 5);
        c.gridwidth = 2;
        c.gridx = 1;
        c.weightx = 0.7;
        dialogPanel.add(repoUrlTextField, c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(3, 0, 3, 0);
        // EAST pushes the validation icon next to the check button; the anchor goes back to
        // LINE_START before the name row.
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        c.gridx = 3;
        c.weightx = 0.1;
        dialogPanel.add(validationResult, c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(3, 5, 3, 25);
        c.gridwidth = 1;
        c.gridx = 4;
        c.weightx = 0.1;
        dialogPanel.add(checkStreamButton, c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(3, 5, 3, 5);
        c.ipadx = 0;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.LINE_START;
        dialogPanel.add(repoNameLabel, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(3, 5, 3, 25);
        c.gridwidth = 4;
        c.gridx = 1;
        c.weightx = 0.7;
        dialogPanel.add(repoNameTextField, c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(3, 5, 3, 5);
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 4;
        c.weightx = 0.1;
        dialogPanel.add(fileTypeLabel, c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(3, 5, 3, 5);
        c.gridx = 1;
        c.weightx = 0.1;
        dialogPanel.add(fileTypeVideoCheckbox, c);

        c.gridx = 2;
        dialogPanel.add(fileTypeAudioCheckbox, c);

        c.gridx = 3;
        c.gridwidth = 2;
        c.weightx = 0.1;
        dialogPanel.add(fileTypeImageCheckbox, c);

        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(3, 5, 3, 5);
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 5;
        c.weightx = 0.1;
        dialogPanel.add(thumbnailUrlLabel, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(3, 5, 3, 25);
        c.gridwidth = 4;
        c.gridx = 1;
        c.weightx = 0.7;
        dialogPanel.add(thumbnailUrlTextField, c);

        // Confirms the entry; the button keeps the "add" label in edit mode too.
        JButton okButton = new JButton(Messages.getMessage("button_add"));
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // The selected type name is upper-cased and passed to
                // OnlineRepositoryType.valueOf, so it must name a constant.
                ReferenceDataContainer feedtype = (ReferenceDataContainer) repositoryTypesComboBox.getSelectedItem();
                String contentUrl = repoUrlTextField.getText();
                String thumbnailUrl = thumbnailUrlTextField.getText();
                String repoName = repoNameTextField.getText();
                MediaFileType fileType = null;
                if (fileTypeVideoCheckbox.isSelected()) {
                    fileType = MediaFileType.VIDEO;
                } else if (fileTypeAudioCheckbox.isSelected()) {
                    fileType = MediaFileType.AUDIO;
                } else {
                    // With neither video nor audio selected the type is IMAGE, since the button
                    // group keeps one choice active.
                    fileType = MediaFileType.IMAGE;
                }
                // An empty URL shows an error and leaves the dialog open for correction.
                if (ObjectValidator.isEmpty(contentUrl)) {
                    displayErrorDialog("error_mandatory_fields_empty");
                } else {
                    // New entries are created enabled and flag the next save to reload the tables
                    // from the server; edits copy fields into the existing entity.
                    if (tableRow == -1) {
                        ((OnlineRepositoriesTableModel) onlineRepositoriesTable.getModel()).addRepository(new OnlineRepository(
                                OnlineRepositoryType.valueOf(StringUtils.localeSafeToUppercase(feedtype.getDataValue().getName())), contentUrl, fileType,
                                thumbnailUrl, repoName, true, accesGroupIds));
                        includesNonsavedRepositories = true;
                    } else {
                        OnlineRepository updatedRepo = new OnlineRepository(OnlineRepositoryType.valueOf(StringUtils
                                .localeSafeToUppercase(feedtype.getDataValue().getName())), contentUrl, fileType, thumbnailUrl, repoName, true, accesGroupIds);
                        ((OnlineRepositoriesTableModel) onlineRepositoriesTable.getModel()).updateRepository(updatedRepo, tableRow);
                    }

                    // The dialog is hidden before the view is marked dirty, even when the model
                    // dropped a duplicate URL.
                    dlg.setVisible(false);
                    markChanged();
                }
            }

        });

        // Weighty 1 lets this last row take spare height, and LAST_LINE_START puts the button at
        // its bottom left.
        c.fill = GridBagConstraints.NONE;
        c.weighty = 1;
        c.anchor = GridBagConstraints.LAST_LINE_START;
        c.insets = new Insets(10, 5, 10, 5);
        c.gridwidth = 1;
        c.weightx = 0;
        c.gridx = 0;
        c.gridy = 6;

        dialogPanel.add(okButton, c);

        // pack sizes the dialog from the panel's preferred size before showing it.
        dlg.setContentPane(dialogPanel);
        dlg.pack();
        dlg.setVisible(true);
    }

    /**
     * Looks up the selected type by combo index in allRepositoryTypes, which works because the
     * combo model was built from that array. The name is used as is with valueOf.
     */
    private boolean isLiveStreamRepositorySelected(JComboBox repositoryTypesComboBox) {
        String repoName = allRepositoryTypes[repositoryTypesComboBox.getSelectedIndex()].getDataValue().getName();
        try {
            return OnlineRepositoryType.valueOf(repoName) == OnlineRepositoryType.LIVE_STREAM;
        } catch (Exception e) {
            // Any failure, such as a name that is no constant, counts as not live stream.
            return false;
        }
    }

    /**
     * Finds the combo index for a type by comparing names; null or an unknown type falls back to
     * index 0.
     */
    private int getIndexOfRepositoryType(OnlineRepositoryType type) {
        if (type == null) {
            return 0;
        }

        int i = 0;
        for (ReferenceDataContainer data : allRepositoryTypes) {
            if (data.getDataValue().getName().equals(type.toString())) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Shows a 400 by 70 dialog with two label and value rows; the values are the shared labels
     * that the polling thread updates, so they show current data while the dialog is open.
     */
    private void showStatusDialog() {
        int width = 400;
        int height = 70;
        JDialog dlg = prepareJDialogWindow(parentView, Messages.getMessage("tab_folders_library_status_window_title"), width, height);
        JPanel dialogPanel = new JPanel(new GridBagLayout());
        dialogPanel.setMaximumSize(new Dimension(width, height));
        dialogPanel.setPreferredSize(new Dimension(width, height));

        // Static captions; only the value labels change over time.
        JLabel additionsLabel = new JLabel(Messages.getMessage("tab_folders_library_status_additions_in_progress"));
        JLabel updatesLabel = new JLabel(Messages.getMessage("tab_folders_library_status_updates_in_progress"));

        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(20, 20, 5, 10);
        c.weightx = 0;
        dialogPanel.add(additionsLabel, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        // REMAINDER lets the value label span the rest of the row and, with weightx 1, take its
        // spare width.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(20, 0, 5, 5);
        dialogPanel.add(additionsValueLabel, c);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        c.gridwidth = 1;
        c.insets = new Insets(5, 20, 10, 10);
        dialogPanel.add(updatesLabel, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(5, 0, 10, 5);
        dialogPanel.add(updatesValueLabel, c);

        // Adding the shared labels to this new panel takes them out of any earlier dialog's panel,
        // since a Swing component has one parent.
        dlg.setContentPane(dialogPanel);
        dlg.pack();
        dlg.setVisible(true);
    }

    /**
     * Thread that periodically queries library status and updates UI components accordingly
     */
    private class LibraryStatusCheckerThread implements Runnable {

        /**
         * Separate logger named after this runnable.
         */
        private final Logger log = LoggerFactory.getLogger(LibraryStatusCheckerThread.class);

        /**
         * Polls the library status every 5 seconds until libraryStatusCheckingActive is false,
         * using one status client for the whole loop and releasing it on exit. Load errors and
         * other exceptions are logged and polling continues.
         */
        @Override
        public void run() {
            log.debug("Starting library status checking thread");
            // The client is fetched once and reused for every poll.
            LibraryStatusResource res = RestletClient.getLibraryStatusResource();
            while (libraryStatusCheckingActive) {
                try {
                    LibraryStatusRepresentation rep = res.load();
                    updateLibraryStatus(rep);
                } catch (ResourceException e) {
                    // Load errors are logged and the loop keeps going, after the same sleep.
                    log.warn(String.format("Error retrieving library update status: %s", e.getStatus()));
                } catch (Exception exc) {
                    // Unexpected exceptions are logged with their stack so one bad response does
                    // not end polling.
                    log.warn(String.format("Error retrieving library update status: %s", exc.getMessage()), exc);
                }

                // put the thread to sleep for some time
                try {
                    // 5000 ms between polls; the interrupt from stopLibraryCheckingThread ends the
                    // wait early.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // thread was interrupted as part of stopping the view
                    log.debug("Interrupting thread");
                }
            }
            log.debug("Leaving library status checking thread");
            // Runs only after the loop exits, once the flag has been cleared.
            RestletClient.releaseClient(res);
        }

        /**
         * Turns one status response into label data off the event thread, then hands the label
         * updates to the Swing event thread.
         */
        private void updateLibraryStatus(LibraryStatusRepresentation rep) {
            boolean additionsRunning = rep.isLibraryAdditionsCheckerRunning();
            boolean updatesRunning = rep.isLibraryUpdatesCheckerRunning();
            String lastAddedFile = rep.getLastAddedFileName();
            Integer numberOfAddedFiles = rep.getNumberOfAddedFiles();

            // Updates show only a dot: green when that checker runs, red otherwise.
            final TextAndIcon updatesData = new TextAndIcon(null, updatesRunning ? greenDotIcon : redDotIcon);
            // Text appears only for a non-null, non-zero count. Example: 12 files with last file
            // "a.mp4" gives "12 (a.mp4)"; 0 or null gives no text.
            final TextAndIcon additionsData = new TextAndIcon(numberOfAddedFiles != null && numberOfAddedFiles != 0 ? String.format("%s (%s)", numberOfAddedFiles,
                    lastAddedFile) : null, additionsRunning ? greenDotIcon : redDotIcon);

            // invokeLater keeps Swing label changes on the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    updateStatusLabel(additionsValueLabel, additionsData, null);
                    updateStatusLabel(updatesValueLabel, updatesData, null);
                }
            });

        }

    }

    /**
     * Sets icon and text and uses the explicit tooltip when given, otherwise the data text.
     */
    private void updateStatusLabel(JLabel label, TextAndIcon data, String tooltip) {
        label.setIcon(data.icon);
        // Null text becomes an empty string so the label clears instead of keeping old text.
        label.setText(data.text == null ? "" : data.text);
        // With no tooltip and no text the tooltip is null, which turns it off.
        label.setToolTipText(tooltip != null ? tooltip : data.text);
    }

    /**
     * Holder for text and icon, used both for status labels and as header values; the header
     * renderer treats it specially.
     */
    private class TextAndIcon {

        String text;
        Icon icon;

        TextAndIcon(String text, Icon icon) {
            this.text = text;
            this.icon = icon;
        }
    }

    /**
     * Header renderer that wraps the header's default renderer and adjusts its label: TextAndIcon
     * headers show only a centered icon with the text as tooltip, other headers show left-aligned
     * text with the same text as tooltip.
     */
    private class TableHeaderCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = -2768411370824425538L;
        /**
         * The wrapped default renderer that produces the base header look.
         */
        private TableCellRenderer tableCellRenderer;

        public TableHeaderCellRenderer(TableCellRenderer tableCellRenderer) {
            this.tableCellRenderer = tableCellRenderer;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (table != null) {
                JTableHeader header = table.getTableHeader();
                if (header != null) {
                    // The default header renderer's component is cast to JLabel so icon, text and
                    // alignment can be set.
                    JLabel c = (JLabel) tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                    // Each branch sets icon, text, alignment and tooltip, because the wrapped
                    // renderer may reuse one label for every header cell.
                    if (value instanceof TextAndIcon) {
                        c.setIcon(((TextAndIcon) value).icon);
                        c.setToolTipText(((TextAndIcon) value).text);
                        c.setText("");
                        c.setHorizontalAlignment(SwingConstants.CENTER);
                    } else {
                        c.setText(value == null ? "" : value.toString());
                        c.setIcon(null);
                        c.setHorizontalAlignment(SwingConstants.LEFT);
                        c.setToolTipText(value == null ? "" : value.toString());
                    }

                    return c;
                }
            }
            // Without a table or header this renderer returns itself unchanged.
            return this;
        }
    }

    /**
     * Name cell renderer that greys out and strikes through disabled repositories.
     */
    class OnlineRepositoryTableDefaultCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 700973907503600331L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Starts from the default rendering so selection colours and text are set.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // The row passed in indexes the entity list directly, matching the model order.
            boolean repoEnabled = ((OnlineRepositoriesTableModel) table.getModel()).findRepoByRow(row).isEnabled();
            c.setEnabled(repoEnabled);

            // strikeout text
            Map attributes = c.getFont().getAttributes();
            // STRIKETHROUGH is set on every call, true or false, since the renderer component is
            // reused across rows.
            attributes.put(TextAttribute.STRIKETHROUGH, !repoEnabled);
            c.setFont(new Font(attributes));

            return c;
        }
    }

    /**
     * Type column renderer that shows one icon per repository type on a single reused label.
     */
    class OnlineRepoTypeRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 6846734208583417588L;

        /**
         * One label serves every cell of the column.
         */
        JLabel lbl = new JLabel();
        ImageIcon iconFeed = new ImageIcon(getClass().getResource("resources/feed.png"));
        ImageIcon iconLive = new ImageIcon(getClass().getResource("resources/satelite.png"));
        ImageIcon iconWebResource = new ImageIcon(getClass().getResource("resources/script-globe.png"));

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The cell value is the OnlineRepositoryType that addRepository and updateRow store.
            OnlineRepositoryType type = (OnlineRepositoryType) value;

            lbl.setText("");
            // Opaque with the table's selection or normal background so the cell looks selected
            // like the rest of the row.
            lbl.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            lbl.setOpaque(true);

            // FEED gets the feed icon, LIVE_STREAM the live icon, and any other type the web
            // resource icon.
            if (type == OnlineRepositoryType.FEED) {
                lbl.setIcon(iconFeed);
            } else if (type == OnlineRepositoryType.LIVE_STREAM) {
                lbl.setIcon(iconLive);
            } else {
                lbl.setIcon(iconWebResource);
            }
            lbl.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
            return lbl;
        }

    }

    /**
     * Returns the entity of the selected online row; callers rely on a row being selected.
     */
    private OnlineRepository getSelectedOnlineRepository() {
        int row = getOnlineRepositoriesTable().getSelectedRow();
        OnlineRepository or = ((OnlineRepositoriesTableModel) getOnlineRepositoriesTable().getModel()).findRepoByRow(row);
        return or;
    }

    /**
     * Asks the server to refresh the selected repository by its id.
     */
    private class ForceRefreshOnlineResourceAdapter implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            OnlineRepository or = getSelectedOnlineRepository();
            RestActionInvoker.forceOnlineResourceRefresh(getClass(), RepositoryView.this, or.getId());
        }

    }

    /**
     * Flips the selected repository's enabled flag on the entity itself and marks the view dirty;
     * the saved list carries the change.
     */
    private class OnlineRepositoryEnabledSwitcherAdapter implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            OnlineRepository or = getSelectedOnlineRepository();
            or.setEnabled(!or.isEnabled());
            markChanged();
        }
    }

    /**
     * Access group toggler bound to the selected online repository.
     */
    private class OnlineAccessGroupSelectorAdapter extends AbstractAccessGroupSelectorAdapter<OnlineRepository> {

        public OnlineAccessGroupSelectorAdapter(DataValue accessGroup) {
            super(accessGroup);
        }

        @Override
        protected OnlineRepository getSelectedRepository() {
            return getSelectedOnlineRepository();
        }

    }

    /**
     * Returns the entity of the selected local row; callers rely on a row being selected.
     */
    private SharedFolder getSelectedLocalRepository() {
        int row = getLocalRepositoriesTable().getSelectedRow();
        SharedFolder sf = ((LocalRepositoriesTableModel) getLocalRepositoriesTable().getModel()).findRepoByRow(row);
        return sf;
    }

    /**
     * Binds the shared popup listener to the local table: it builds the access group menu for the
     * selected folder.
     */
    private class LocalRepositoriesTablePopupListener extends AbstractTablePopupMenuListener<SharedFolder> {

        @Override
        protected JPopupMenu getPopupMenu(SharedFolder sf) {
            return buildLocalRepositoryPopupMenu(sf);
        }

        @Override
        protected SharedFolder getSelectedRowEntity() {
            return getSelectedLocalRepository();
        }
    }

    /**
     * Access group toggler bound to the selected local folder; buildRepresentation later reads the
     * changed set from the entity.
     */
    private class LocalAccessGroupSelectorAdapter extends AbstractAccessGroupSelectorAdapter<SharedFolder> {

        public LocalAccessGroupSelectorAdapter(DataValue accessGroup) {
            super(accessGroup);
        }

        @Override
        protected SharedFolder getSelectedRepository() {
            return getSelectedLocalRepository();
        }

    }

    /**
     * Adds or removes one access group id in the selected entity's set when its menu checkbox is
     * clicked, then marks the view dirty.
     */
    private abstract class AbstractAccessGroupSelectorAdapter<T extends WithAccessGroups> implements ActionListener {

        /**
         * The group this menu item stands for; its name is the numeric id.
         */
        private DataValue accessGroup;

        public AbstractAccessGroupSelectorAdapter(DataValue accessGroup) {
            this.accessGroup = accessGroup;
        }

        /**
         * Supplies the entity whose access group set is changed.
         */
        protected abstract T getSelectedRepository();

        @Override
        public void actionPerformed(ActionEvent e) {
            T sf = getSelectedRepository();
            Long selectedGroupId = Long.parseLong(accessGroup.getName());
            // A JCheckBoxMenuItem has already toggled its state when the action fires, so
            // isSelected gives the new choice.
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) e.getSource();
            updateAccessGroupIds(sf, selectedGroupId, item.isSelected());
            markChanged();
        }

        /**
         * Changes the entity's own set: adding an id already present or removing an absent one
         * leaves it unchanged.
         */
        private void updateAccessGroupIds(T sf, Long accessGroupId, boolean selected) {
            if (selected) {
                sf.getAccessGroupIds().add(accessGroupId);
            } else {
                sf.getAccessGroupIds().remove(accessGroupId);
            }
        }

    }

}
