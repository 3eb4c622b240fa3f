/*
 * Swing panel that lists the repository folders from the model in a table, with one row per folder
 * and a checkbox column each for video, audio and image files, and that turns user actions into
 * calls on the repository controller. Checkbox edits in the table, the add and remove buttons, the
 * hidden-files checkbox and the save, reset and refresh buttons all call the controller, while
 * model changes arrive through modelChanged, which rebuilds the table or toggles buttons by event
 * id. Every widget but the file chooser is created lazily by its getter when initGUI first lays it
 * out, so initGUI must run before initComponents or modelChanged touch the button fields directly.
 * The refresh button is enabled only while no library update runs and the save button is off.
 */
package org.zensaria.ui.view.swing;

import java.io.File;
import java.util.HashSet;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.controller.RepositoryController;
import org.zensaria.ui.model.Model;
import org.zensaria.ui.model.RepositoryModel;
import org.zensaria.ui.view.ModelEvent;

/**
 * Listens on its own table model so that checkbox edits in the table reach tableChanged.
 */
public class RepositoryView extends JPanelView implements TableModelListener {

    private static final long serialVersionUID = 6340148880829576152L;

    /**
     * Set by getRepositoriesTable; the remove button's listener reads this field directly, and it
     * is non-null by then because initGUI builds the table before any click.
     */
    private JTable repositoriesTable;

    private JTextPane descriptionTextPane;

    private JFileChooser repositoryFileChooser;

    private JCheckBox includeHiddenFilesCheckbox;

    private JButton removeRepositoryButton;

    private JButton addRepositoryButton;

    private JScrollPane repositoriesTableScrollBar;

    /**
     * Read directly by modelChanged and initComponents, so it must be created by initGUI first.
     */
    private JButton resetButton;

    /**
     * Its enabled state also acts as the flag that keeps the refresh button off:
     * updateLibraryStatus enables refresh only while save is disabled.
     */
    private JButton saveButton;

    private JButton refreshLibraryButton;

    private JLabel libraryStatusLabel;

    private JPanel libraryStatusPanel;

    /**
     * initGUI creates and lays out every widget before initComponents loads the model's
     * repositories, hidden-files flag and library status, because initComponents uses the button
     * fields directly and they are null until initGUI runs.
     */
    public RepositoryView(Model model, Controller controller) {
        super(model, controller);

        initGUI();
        initComponents();
    }

    /**
     * Builds the layout only; no model data is loaded into the table or the checkbox.
     */
    public RepositoryView() {
        initGUI();
    }

    /**
     * Dispatches on the event id alone: 100 and 101 rebuild the table; 102 enables save and reset
     * and disables refresh; 103 reloads everything as at construction; 104 disables save and
     * reset, then recomputes the library status; 105 only recomputes the status; other ids are
     * ignored.
     */
    @Override
    public void modelChanged(ModelEvent event) {
        if (event.getId() == 100
            || event.getId() == 101) {
            updateTableWithData();
        } else if (event.getId() == 102) {
            saveButton.setEnabled(true);
            resetButton.setEnabled(true);
            // Refresh stays off from here on, because updateLibraryStatus will not turn it back on
            // while save is enabled.
            refreshLibraryButton.setEnabled(false);
        } else if (event.getId() == 103) {
            initComponents();
        } else if (event.getId() == 104) {
            saveButton.setEnabled(false);
            resetButton.setEnabled(false);
            // Save must be disabled before this call, since updateLibraryStatus re-enables refresh
            // only when the save button is off.
            updateLibraryStatus();
        } else if (event.getId() == 105) {
            updateLibraryStatus();
        }
    }

    /**
     * Called when cell in the repository table is modified and the change is detected. The new value is then propagated
     * to the model
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // Only UPDATE events are forwarded; the INSERT and DELETE events fired while
        // updateTableWithData and removeAllRows rebuild the table are ignored, so repopulating
        // does not echo values back to the controller.
        if (e.getType() == TableModelEvent.UPDATE) {
            int row = e.getFirstRow();
            int column = e.getColumn();
            // The source is the RepositoriesTableModel, and the value read back is the new Boolean
            // from the edited checkbox cell.
            TableModel model = (TableModel) e.getSource();
            Object data = model.getValueAt(row, column);

            MediaFileType fileType = null;
            // Column index maps to file type: 1 is video, 2 is audio, anything else is image;
            // column 0 cannot be edited, so it never sends an UPDATE. For example, toggling row 2,
            // column 2 calls setSupportedFileType(2, AUDIO, newValue), and row 2 is entry 2 of the
            // model's table data.
            if (column == 1) {
                fileType = MediaFileType.VIDEO;
            } else if (column == 2) {
                fileType = MediaFileType.AUDIO;
            } else {
                fileType = MediaFileType.IMAGE;
            }
            ((RepositoryController) getController()).setSupportedFileType(row, fileType, (Boolean) data);
        }
    }

    /**
     * Loads the full initial state: table rows, save and reset disabled, the hidden-files flag,
     * then library status last so it sees save already off and can enable refresh. Setting the
     * checkbox fires its item listener if the state changes, which passes the same flag on to the
     * controller.
     */
    private void initComponents() {
        updateTableWithData();
        saveButton.setEnabled(false);
        resetButton.setEnabled(false);
        includeHiddenFilesCheckbox.setSelected(((RepositoryModel) getModel()).isSearchHiddenFiles());
        updateLibraryStatus();
    }

    /**
     * Rebuilds the table from scratch: clears all rows, then appends one row per repository in the
     * model's array order, so table row i is entry i of getTableData, the index the controller
     * receives from remove and type edits. Nothing happens when no model is set.
     */
    private void updateTableWithData() {
        RepositoryModel m = (RepositoryModel) getModel();
        if (m != null) {
            Repository[] repositories = m.getTableData();
            ((RepositoriesTableModel) getRepositoriesTable().getModel()).removeAllRows();
            for (int i = 0; i < repositories.length; i++) {
                Repository rep = repositories[i];
                // Row layout is the folder followed by three Booleans; for example, a repository
                // that supports only audio gives {folder, false, true, false}. The Boolean values
                // make getColumnClass report Boolean, so JTable shows those columns as checkboxes.
                Object[] row = { rep.getFolder(),
                        rep.getSupportedFileTypes().contains(MediaFileType.VIDEO),
                        rep.getSupportedFileTypes().contains(MediaFileType.AUDIO),
                        rep.getSupportedFileTypes().contains(MediaFileType.IMAGE) };
                ((RepositoriesTableModel) getRepositoriesTable().getModel()).addRow(row);
            }
        }
    }

    /**
     * While the model reports a library update, shows the updating message and disables refresh.
     * Otherwise it clears the label and enables refresh only if save is disabled, so a refresh
     * disabled by event 102 stays off until save turns off.
     */
    private void updateLibraryStatus() {
        boolean running = ((RepositoryModel) getModel()).isLibraryBeingUpdated();
        if (running) {
            getLibraryStatusLabel().setText(Messages.getMessage("tab_folders_library_status_updating"));
            getRefreshLibraryButton().setEnabled(false);
        } else {
            getLibraryStatusLabel().setText("");
            if (!getSaveButton().isEnabled()) {
                getRefreshLibraryButton().setEnabled(true);
            }
        }
    }

    /**
     * Lays out the panel with GroupLayout, calling each component's getter, which also constructs
     * the widget on first use. Vertically, from the top: the description at a fixed 48 px, the
     * table scroll pane at a fixed 173 px, a row with the status panel beside add and remove, a 14
     * px gap, the hidden-files checkbox, a stretchable gap (0 min, 120 preferred) that absorbs
     * extra height, and last save and reset aligned on their baselines.
     */
    private void initGUI() {
        try {
            GroupLayout thisLayout = new GroupLayout(this);
            this.setLayout(thisLayout);
            thisLayout.setVerticalGroup(thisLayout
                .createSequentialGroup()
                .addContainerGap()
                .addComponent(getDescriptionTextPane(), GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(getRepositoriesTableScrollBar(), GroupLayout.PREFERRED_SIZE, 173,
                    GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(
                    thisLayout
                        .createParallelGroup()
                        .addComponent(getLibraryStatusPanel(), GroupLayout.Alignment.LEADING,
                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(getAddRepositoryButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(getRemoveRepositoryButton(), GroupLayout.PREFERRED_SIZE,
                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(14)
                .addComponent(getIncludeHiddenFilesCheckbox(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE).addGap(0, 120, Short.MAX_VALUE)
                .addGroup(
                    thisLayout
                        .createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(getSaveButton(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(getResetButton(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap());
            // Horizontally, the description and table have 0 min and 697 preferred width and grow
            // with the panel; add and remove share a column with the checkbox, and the status
            // panel shares one with reset and save, which a stretchable gap (565 preferred) pushes
            // to the right. GroupLayout needs each component in both the vertical and horizontal
            // groups, so any new widget must be added to both.
            thisLayout
                .setHorizontalGroup(thisLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                        thisLayout
                            .createParallelGroup()
                            .addGroup(
                                GroupLayout.Alignment.LEADING,
                                thisLayout
                                    .createSequentialGroup()
                                    .addGroup(
                                        thisLayout
                                            .createParallelGroup()
                                            .addGroup(
                                                GroupLayout.Alignment.LEADING,
                                                thisLayout
                                                    .createSequentialGroup()
                                                    .addComponent(getAddRepositoryButton(), GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(getRemoveRepositoryButton(),
                                                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.PREFERRED_SIZE))
                                            .addGroup(
                                                GroupLayout.Alignment.LEADING,
                                                thisLayout.createSequentialGroup().addComponent(
                                                    getIncludeHiddenFilesCheckbox(), GroupLayout.PREFERRED_SIZE,
                                                    GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))
                                    .addGroup(
                                        thisLayout
                                            .createParallelGroup()
                                            .addComponent(getLibraryStatusPanel(), GroupLayout.Alignment.LEADING,
                                                GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                                                Short.MAX_VALUE)
                                            .addGroup(
                                                GroupLayout.Alignment.LEADING,
                                                thisLayout
                                                    .createSequentialGroup()
                                                    .addGap(0, 565, Short.MAX_VALUE)
                                                    .addComponent(getResetButton(), GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                    .addComponent(getSaveButton(), GroupLayout.PREFERRED_SIZE,
                                                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))))
                            .addComponent(getDescriptionTextPane(), GroupLayout.Alignment.LEADING, 0, 697,
                                Short.MAX_VALUE)
                            .addComponent(getRepositoriesTableScrollBar(), GroupLayout.Alignment.LEADING, 0, 697,
                                Short.MAX_VALUE)).addContainerGap());
        } catch (Exception e) {
            // A layout failure is only printed, leaving the panel partly laid out.
            e.printStackTrace();
        }
    }

    /**
     * Creates the table over an empty RepositoriesTableModel with four headers from Messages.
     * Columns 1 to 3 get minimum, maximum and preferred width 80, which fixes them, and header
     * resizing is off, so the folder column takes all the remaining width. Single selection
     * matches the remove button, which acts on one selected row.
     */
    private JTable getRepositoriesTable() {
        if (repositoriesTable == null) {
            TableModel jTable1Model = new RepositoriesTableModel(new Object[][] {}, new String[] {
                    Messages.getMessage("tab_folders_respository_table_folder"),
                    Messages.getMessage("file_type_video"), Messages.getMessage("file_type_audio"),
                    Messages.getMessage("file_type_image") });
            repositoriesTable = new JTable();
            repositoriesTable.setModel(jTable1Model);
            repositoriesTable.getModel().addTableModelListener(this);
            repositoriesTable.setShowVerticalLines(false);
            repositoriesTable.setFillsViewportHeight(true);
            repositoriesTable.getColumnModel().getColumn(1).setPreferredWidth(80);
            repositoriesTable.getColumnModel().getColumn(2).setPreferredWidth(80);
            repositoriesTable.getColumnModel().getColumn(3).setPreferredWidth(80);
            repositoriesTable.getColumnModel().getColumn(1).setMaxWidth(80);
            repositoriesTable.getColumnModel().getColumn(2).setMaxWidth(80);
            repositoriesTable.getColumnModel().getColumn(3).setMaxWidth(80);
            repositoriesTable.getColumnModel().getColumn(1).setMinWidth(80);
            repositoriesTable.getColumnModel().getColumn(2).setMinWidth(80);
            repositoriesTable.getColumnModel().getColumn(3).setMinWidth(80);
            repositoriesTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
            repositoriesTable.getTableHeader().setResizingAllowed(false);
            repositoriesTable.getTableHeader().setReorderingAllowed(false);
        }
        return repositoriesTable;
    }

    /**
     * The scroll pane also shows the table header, and fillsViewportHeight lets the table cover
     * the whole viewport when it has few rows.
     */
    private JScrollPane getRepositoriesTableScrollBar() {
        if (repositoriesTableScrollBar == null) {
            repositoriesTableScrollBar = new JScrollPane();
            repositoriesTableScrollBar.setViewportView(getRepositoriesTable());
        }
        return repositoriesTableScrollBar;
    }

    private JButton getAddRepositoryButton() {
        if (addRepositoryButton == null) {
            addRepositoryButton = new JButton();
            addRepositoryButton.setText(Messages.getMessage("tab_folders_button_add"));
            addRepositoryButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // Opens the directory chooser over this panel. On approval, the chosen folder
                    // becomes a new repository with an empty type set, so all three of its type
                    // columns show unchecked; cancel or error does nothing.
                    int returnVal = getRepositoryFileChooser().showOpenDialog(RepositoryView.this);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File file = getRepositoryFileChooser().getSelectedFile();
                        ((RepositoryController) getController()).addRepository(new Repository(file,
                                new HashSet<MediaFileType>()));
                    }
                }
            });
        }
        return addRepositoryButton;
    }

    private JButton getRemoveRepositoryButton() {
        if (removeRepositoryButton == null) {
            removeRepositoryButton = new JButton();
            removeRepositoryButton.setText(Messages.getMessage("tab_folders_button_remove"));
            removeRepositoryButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // getSelectedRow returns -1 when nothing is selected, and then nothing is
                    // removed. The view row index is passed as is, which equals the model row
                    // because no sorter is installed.
                    int selectedRowIndex = repositoriesTable.getSelectedRow();
                    if (selectedRowIndex > -1) {
                        ((RepositoryController) getController()).removeRepository(selectedRowIndex);
                    }
                }
            });
        }
        return removeRepositoryButton;
    }

    private JCheckBox getIncludeHiddenFilesCheckbox() {
        if (includeHiddenFilesCheckbox == null) {
            includeHiddenFilesCheckbox = new JCheckBox();
            includeHiddenFilesCheckbox.setText(Messages.getMessage("tab_folders_include_hidden"));
            // ItemEvent state 1 is SELECTED, so the controller receives true when the box is
            // checked and false when it is cleared.
            includeHiddenFilesCheckbox.addItemListener(new java.awt.event.ItemListener() {
                @Override
                public void itemStateChanged(java.awt.event.ItemEvent evt) {
                    ((RepositoryController) getController()).setSearchHiddenFiles(evt.getStateChange() == 1);
                }
            });
        }
        return includeHiddenFilesCheckbox;
    }

    /**
     * Created once and reused across dialogs; directory-only mode means the approved selection is
     * a folder, not a file.
     */
    private JFileChooser getRepositoryFileChooser() {
        if (repositoryFileChooser == null) {
            repositoryFileChooser = new JFileChooser();
            repositoryFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        return repositoryFileChooser;
    }

    /**
     * Read-only and non-opaque, so the description shows like wrapped label text on the panel
     * background.
     */
    private JTextPane getDescriptionTextPane() {
        if (descriptionTextPane == null) {
            descriptionTextPane = new JTextPane();
            descriptionTextPane.setText(Messages.getMessage("tab_folders_description"));
            descriptionTextPane.setEditable(false);
            descriptionTextPane.setOpaque(false);
        }
        return descriptionTextPane;
    }

    /**
     * Save, reset and refresh only forward the click to the controller; their enabled states are
     * set by modelChanged and updateLibraryStatus, not by the click itself.
     */
    private JButton getSaveButton() {
        if (saveButton == null) {
            saveButton = new JButton();
            saveButton.setText(Messages.getMessage("button_save"));
            saveButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    ((RepositoryController) getController()).save();
                }
            });
        }
        return saveButton;
    }

    private JButton getResetButton() {
        if (resetButton == null) {
            resetButton = new JButton();
            resetButton.setText(Messages.getMessage("button_reset"));
            resetButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    ((RepositoryController) getController()).reset();
                }
            });
        }
        return resetButton;
    }

    private JButton getRefreshLibraryButton() {
        if (refreshLibraryButton == null) {
            refreshLibraryButton = new JButton();
            refreshLibraryButton.setText(Messages.getMessage("tab_folders_button_refresh_library"));
            refreshLibraryButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    ((RepositoryController) getController()).forceLibraryRefresh();
                }
            });
        }
        return refreshLibraryButton;
    }

    private JLabel getLibraryStatusLabel() {
        if (libraryStatusLabel == null) {
            libraryStatusLabel = new JLabel();
            // Right-aligned so the status message sits next to the refresh button.
            libraryStatusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return libraryStatusLabel;
    }

    /**
     * Status row: a stretchable leading gap (0 min, 100 preferred) pushes a 200 px label and the
     * refresh button to the right, and vertically the two share a baseline.
     */
    private JPanel getLibraryStatusPanel() {
        if (libraryStatusPanel == null) {
            libraryStatusPanel = new JPanel();
            GroupLayout libraryStatusPanelLayout = new GroupLayout(libraryStatusPanel);
            libraryStatusPanel.setLayout(libraryStatusPanelLayout);
            libraryStatusPanelLayout.setHorizontalGroup(libraryStatusPanelLayout.createSequentialGroup()
                .addGap(0, 100, Short.MAX_VALUE)
                .addComponent(getLibraryStatusLabel(), GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(getRefreshLibraryButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE));
            libraryStatusPanelLayout.setVerticalGroup(libraryStatusPanelLayout.createParallelGroup(
                GroupLayout.Alignment.BASELINE)
                .addComponent(getLibraryStatusLabel(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(getRefreshLibraryButton(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        return libraryStatusPanel;
    }

    /**
     * Table model whose first column is read-only and whose column classes come from the values in
     * row 0.
     */
    private class RepositoriesTableModel extends DefaultTableModel {

        private static final long serialVersionUID = -6353103413008037136L;

        RepositoriesTableModel(Object[][] data, Object[] titles) {
            super(data, titles);
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            if (col < 1) {
                // don't edit folders column
                return false;
            } else {
                // for file type columns - make them editable
                return true;
            }
        }

        @Override
        public Class<?> getColumnClass(int c) {
            // Each column's class comes from its value in row 0, so columns 1 to 3 report Boolean
            // and JTable renders and edits them as checkboxes. The table needs at least one row
            // whenever this is called.
            return getValueAt(0, c).getClass();
        }

        /**
         * Removes rows from last to first so each call targets the current last index; with 3 rows
         * it removes 2, then 1, then 0. Each removal fires a DELETE event, which tableChanged
         * ignores.
         */
        protected void removeAllRows() {
            int rowCount = getRowCount();
            if (rowCount > 0) {
                for (int i = rowCount; i > 0; i--) {
                    super.removeRow(i - 1);
                }
            }
        }
    }

}
