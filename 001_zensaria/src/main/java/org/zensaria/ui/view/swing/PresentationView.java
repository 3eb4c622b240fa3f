/*
 * Swing panel that loads presentation settings from a REST resource, shows the browsing categories
 * as an indented table with an editable visibility column, and saves the edits back. Construction
 * builds the layout through lazy getters, then loads the language list, then loads the settings.
 * Loading the settings also fetches the visibility types, because the table rows need them. Table
 * rows and the model's parallel Category list share indices, and visibility edits are written
 * straight into the loaded BrowsingCategory objects. buildRepresentation reassembles those objects
 * into a tree for saving, and Reset reloads everything through the same path as the first load.
 */
package org.zensaria.ui.view.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import org.restlet.resource.ClientProxy;
import org.restlet.resource.ResourceException;
import org.zensaria.console.RestletClient;
import org.zensaria.console.i18n.Messages;
import org.zensaria.ui.representation.BrowsingCategory;
import org.zensaria.ui.representation.DataValue;
import org.zensaria.ui.representation.PresentationRepresentation;
import org.zensaria.ui.representation.ReferenceDataRepresentation;
import org.zensaria.ui.resources.PresentationResource;
import org.zensaria.ui.resources.ReferenceDataResource;
import org.zensaria.upnp.service.contentdirectory.definition.ContainerVisibilityType;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PresentationView extends SaveableJPanelView {

    private static final long serialVersionUID = 5883916870012820916L;
    private static final Logger log = LoggerFactory.getLogger(PresentationView.class);

    private JTextPane presentationDescriptionPane;
    private JTable categoriesTable;
    private JScrollPane categoriesTableScrollBar;
    private JTextPane languageDescriptionPane;
    private JComboBox languageCombo;
    /**
     * Refilled on each load by prepareVisibilityCombo; addCategory looks up each row's visibility
     * in it, so it must be set before any rows are added.
     */
    private ReferenceDataContainer[] allVisibilityTypes;
    /**
     * Filled once in the constructor and used by every load to select the saved language.
     */
    private DataValue[] allLanguages;
    private JCheckBox showParentTitleCheckbox;
    private JLabel dynamicCategoryItemsCountLabel;
    private JTextField dynamicCategoryItemsCountInputBox;

    /**
     * The order matters: initGUI creates every component, prepareLanguagesCombo fills
     * allLanguages, and only then can initComponents pick the saved language out of it.
     */
    public PresentationView() {
        initGUI();
        prepareLanguagesCombo();
        initComponents();
    }

    /**
     * Loads the saved settings and fills every control; the Reset button runs it again. The
     * resource client is released in finally whether the load succeeds or fails.
     */
    private void initComponents() {
        PresentationResource res = RestletClient.getPresentationResource();
        try {
            PresentationRepresentation rep = res.load();
            // Must run before updateCategoriesTable, since each new row looks up its visibility in
            // allVisibilityTypes.
            prepareVisibilityCombo();
            updateCategoriesTable(rep);
            getLanguageCombo().setSelectedItem(findReferenceDataByName(rep.getLanguage(), allLanguages, null));
            showParentTitleCheckbox.setSelected(rep.isShowParentCategoryTitle());
            dynamicCategoryItemsCountInputBox.setText(Integer.toString(rep.getNumberOfFilesForDynamicCategories()));
        } catch (ResourceException e) {
            RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
        } finally {
            RestletClient.releaseClient(res);
        }

        // Filling the checkbox and the text field above fires their listeners, which call
        // markChanged, so the buttons are disabled afterwards and a fresh load starts with nothing
        // to save or reset.
        getSaveButton().setEnabled(false);
        getResetButton().setEnabled(false);
    }

    /**
     * Vertical order: description, table (preferred height 270), checkbox, a row holding the
     * language text and the dynamic count field, language combo, then a stretchable gap above the
     * buttons. In GroupLayout -2 is PREFERRED_SIZE and 32767 is Short.MAX_VALUE, so the gaps sized
     * 0 to 32767 act as springs that push the buttons to the bottom and the right.
     */
    private void initGUI() {
        GroupLayout thisLayout = new GroupLayout(this);
        this.setLayout(thisLayout);
        thisLayout.setAutoCreateContainerGaps(true);
        thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addComponent(getPresentationDescriptionPane(), -2, -2, -2).addGap(20)
                .addComponent(getCategoriesTableScrollBar(), -2, 270, -2).addGap(10).addComponent(getShowParentTitleCheckbox(), -2, -2, -2)
                .addGap(10)
                .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(getLanguageDescriptionPane(), -2, -2, -2)
                        .addComponent(getDynamicCategoryItemsCountLabel(), -2, -2, -2)
                        .addComponent(getDynamicCategoryItemsCountInputBox(), -2, 20, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(getLanguageCombo(), -2, -2, -2).addGap(0, 1, 32767)
                .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(getSaveButton(), GroupLayout.Alignment.BASELINE, -2, -2, -2)
                        .addComponent(getResetButton(), GroupLayout.Alignment.BASELINE, -2, -2, -2)));
        thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addGroup(thisLayout.createParallelGroup()
                .addComponent(getPresentationDescriptionPane(), GroupLayout.Alignment.LEADING, 0, -2, 32767)
                .addComponent(getCategoriesTableScrollBar(), 705, -2, -2).addComponent(getLanguageCombo(), -2, -2, -2)
                .addComponent(getShowParentTitleCheckbox(), -2, -2, -2)
                .addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup().addComponent(getLanguageDescriptionPane(), -2, -2, -2)
                        .addGap(0, 1, 32767).addComponent(getDynamicCategoryItemsCountLabel(), -2, -2, -2).addGap(10)
                        .addComponent(getDynamicCategoryItemsCountInputBox(), -2, 50, -2))
                .addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup().addGap(0, 1, 32767)
                        .addComponent(getResetButton(), -2, -2, -2).addComponent(getSaveButton(), -2, -2, -2))));
    }

    /**
     * Fetches the language reference data and keeps the array, so that initComponents can select
     * the saved language on every load.
     */
    private void prepareLanguagesCombo() {
        ReferenceDataResource res = RestletClient.getRefDataResource("browsingCategoriesLanguages");
        try {
            ReferenceDataRepresentation dataRep = res.load();
            List<DataValue> languages = dataRep.getValues();
            allLanguages = new DataValue[languages.size()];
            languages.toArray(allLanguages);
            DefaultComboBoxModel model = new DefaultComboBoxModel(allLanguages);
            getLanguageCombo().setModel(model);
        } catch (ResourceException e) {
            RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
        } finally {
            RestletClient.releaseClient(res);
        }
    }

    /**
     * Clears the rows and the parallel category list, then adds each top-level category followed
     * by all its descendants.
     */
    private void updateCategoriesTable(PresentationRepresentation rep) {
        ((CategoriesTableModel) getCategoriesTable().getModel()).removeAllRows();
        for (BrowsingCategory category : rep.getCategories()) {
            addCategoryToTable(category, null, 0);
        }
    }

    /**
     * Recursive pre-order walk, so a parent row is always added before its children, and level
     * sets the indentation. Example: root A with child B, which has child C, gives rows A (level
     * 0), B (1), C (2). buildRepresentation relies on this parent-before-child order.
     */
    private void addCategoryToTable(BrowsingCategory category, BrowsingCategory parent, int level) {
        ((CategoriesTableModel) getCategoriesTable().getModel()).addCategory(category, parent, level);
        if (category.getSubCategories() != null) {
            for (BrowsingCategory subCategory : category.getSubCategories()) {
                addCategoryToTable(subCategory, category, level + 1);
            }
        }
    }

    /**
     * Builds a combo of the visibility types and installs it as the editor of column 1. It runs on
     * every load, so a Reset replaces the editor with one holding freshly fetched types.
     */
    private void prepareVisibilityCombo() {
        ReferenceDataResource res = RestletClient.getRefDataResource("categoryVisibilityTypes");
        try {
            ReferenceDataRepresentation dataRep = res.load();
            allVisibilityTypes = wrapDataValues(dataRep.getValues(), "tab_presentation_visibility_");

            JComboBox visibilitiesComboBox = new JComboBox();
            DefaultComboBoxModel model = new DefaultComboBoxModel(allVisibilityTypes);
            visibilitiesComboBox.setModel(model);

            DefaultCellEditor visibilityCellEditor = new DefaultCellEditor(visibilitiesComboBox);
            getCategoriesTable().getColumnModel().getColumn(1).setCellEditor(visibilityCellEditor);
        } catch (ResourceException e) {
            RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
        } finally {
            RestletClient.releaseClient(res);
        }
    }

    private JScrollPane getCategoriesTableScrollBar() {
        if (categoriesTableScrollBar == null) {
            categoriesTableScrollBar = new JScrollPane();
            categoriesTableScrollBar.setViewportView(getCategoriesTable());
        }
        return categoriesTableScrollBar;
    }

    /**
     * Both renderers are registered by column class, and getColumnClass takes the class from the
     * row 0 values: String titles in column 0 and ReferenceDataContainer visibilities in column 1.
     */
    private JTable getCategoriesTable() {
        if (categoriesTable == null) {

            TableModel categoriesTableModel = new CategoriesTableModel(new Object[0][], new String[] {
                    Messages.getMessage("tab_presentation_categories_table_category_name"),
                    Messages.getMessage("tab_presentation_categories_table_category_visibility") });
            categoriesTable = new JTable();
            categoriesTable.setModel(categoriesTableModel);
            categoriesTable.getModel().addTableModelListener(new CategoriesModelListener());
            categoriesTable.setDefaultRenderer(String.class, new CategoriesTableCellRenderer());
            categoriesTable.setDefaultRenderer(ReferenceDataContainer.class, new CategoriesTableCellRenderer());
            categoriesTable.setShowVerticalLines(false);
            categoriesTable.setFillsViewportHeight(true);
            categoriesTable.setRowHeight(20);
            // Equal preferred, maximum and minimum widths fix the visibility column at 200 pixels.
            categoriesTable.getColumnModel().getColumn(1).setPreferredWidth(200);
            categoriesTable.getColumnModel().getColumn(1).setMaxWidth(200);
            categoriesTable.getColumnModel().getColumn(1).setMinWidth(200);
            // 0 is ListSelectionModel.SINGLE_SELECTION.
            categoriesTable.setSelectionMode(0);
            categoriesTable.getTableHeader().setResizingAllowed(false);
            categoriesTable.getTableHeader().setReorderingAllowed(false);
        }
        return categoriesTable;
    }

    /**
     * Sends the rebuilt representation and calls markSaved only if save throws no
     * ResourceException; on failure the exception goes to manageResourceException and markSaved is
     * skipped.
     */
    protected JButton getSaveButton() {
        if (saveButton == null) {
            saveButton = new JButton();
            saveButton.setText(Messages.getMessage("button_save"));
            saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    PresentationResource res = RestletClient.getPresentationResource();
                    try {
                        res.save(buildRepresentation());
                        markSaved();
                    } catch (ResourceException e) {
                        RestletClient.manageResourceException(e, getClass(), PresentationView.this,
                                ((ClientProxy) res).getClientResource(), false);
                    } finally {
                        RestletClient.releaseClient(res);
                    }
                }
            });
        }
        return saveButton;
    }

    /**
     * Rebuilds the category tree from the flat table rows. A child is attached to its already
     * added parent, found by id. If no parent is found, a warning is logged and the
     * category is left out.
     */
    private PresentationRepresentation buildRepresentation() {
        PresentationRepresentation rep = new PresentationRepresentation();
        for (Category cat : ((CategoriesTableModel) getCategoriesTable().getModel()).getCategories()) {
            // Child lists still hold the children from the last load. Clearing them before
            // children are re-attached prevents duplicates, and a parent row, which comes earlier
            // in table order, is cleared before any of its children are added.
            if (cat.getCategory().getSubCategories() != null) {
                cat.getCategory().getSubCategories().clear();
            }
            if (cat.getParent() != null) {
                // Looks up the parent by id in the tree built so far, so a parent that was left
                // out leaves its children out too.
                BrowsingCategory parent = findCategoryInRepresentation(rep, cat.getParent());
                if (parent != null) {
                    parent.getSubCategories().add(cat.getCategory());
                } else {
                    log.warn("Cannot find parent of browsing category for saving");
                }
            } else {
                rep.getCategories().add(cat.getCategory());
            }
        }
        rep.setLanguage(((DataValue) getLanguageCombo().getSelectedItem()).getName());
        rep.setShowParentCategoryTitle(getShowParentTitleCheckbox().isSelected());
        // An empty field saves null; otherwise the text is parsed as an int.
        rep.setNumberOfFilesForDynamicCategories(ObjectValidator.isEmpty(getDynamicCategoryItemsCountInputBox().getText()) ? null
                : Integer.parseInt(getDynamicCategoryItemsCountInputBox().getText()));
        return rep;
    }

    private BrowsingCategory findCategoryInRepresentation(PresentationRepresentation rep, BrowsingCategory category) {
        return findCategoryInList(rep.getCategories(), category);
    }

    /**
     * Depth-first search by id through the list and all nested subcategories; returns the first
     * match, or null if nothing matches.
     */
    private BrowsingCategory findCategoryInList(List<BrowsingCategory> categories, BrowsingCategory category) {
        for (BrowsingCategory cat : categories) {
            if (cat.getId().equals(category.getId())) {
                return cat;
            }
            if (cat.getSubCategories() != null) {
                BrowsingCategory subCat = findCategoryInList(cat.getSubCategories(), category);
                if (subCat != null) {
                    return subCat;
                }
            }
        }
        return null;
    }

    /**
     * Discards unsaved edits by reloading everything from the server through initComponents.
     */
    protected JButton getResetButton() {
        if (resetButton == null) {
            resetButton = new JButton();
            resetButton.setText(Messages.getMessage("button_reset"));
            resetButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    initComponents();
                }
            });
        }
        return resetButton;
    }

    private JTextPane getPresentationDescriptionPane() {
        if (presentationDescriptionPane == null) {
            presentationDescriptionPane = new JTextPane();
            presentationDescriptionPane.setText(Messages.getMessage("tab_presentation_description"));
            presentationDescriptionPane.setEditable(false);
            presentationDescriptionPane.setOpaque(false);
        }
        return presentationDescriptionPane;
    }

    private JTextPane getLanguageDescriptionPane() {
        if (languageDescriptionPane == null) {
            languageDescriptionPane = new JTextPane();
            languageDescriptionPane.setText(Messages.getMessage("tab_presentation_languages_description"));
            languageDescriptionPane.setEditable(false);
            languageDescriptionPane.setOpaque(false);
        }
        return languageDescriptionPane;
    }

    private JComboBox getLanguageCombo() {
        if (languageCombo == null) {
            languageCombo = initializeSimpleComboBox();
        }
        return languageCombo;
    }

    private JCheckBox getShowParentTitleCheckbox() {
        if (showParentTitleCheckbox == null) {
            showParentTitleCheckbox = new JCheckBox();
            showParentTitleCheckbox.setText(Messages.getMessage("tab_presentation_include_category_title_for_content_only_content"));
            showParentTitleCheckbox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    markChanged();
                }
            });
        }
        return showParentTitleCheckbox;
    }

    private JTextField getDynamicCategoryItemsCountInputBox() {
        if (dynamicCategoryItemsCountInputBox == null) {
            dynamicCategoryItemsCountInputBox = new JTextField();
            // 4 is SwingConstants.RIGHT.
            dynamicCategoryItemsCountInputBox.setHorizontalAlignment(4);

            // The filter is installed only when the document is an AbstractDocument, the type that
            // provides setDocumentFilter.
            Document doc = dynamicCategoryItemsCountInputBox.getDocument();
            if ((doc instanceof AbstractDocument)) {
                ((AbstractDocument) doc).setDocumentFilter(new FixedNumberFilter(2));
            }

            // Every insert, removal or attribute change counts as an edit, including the setText
            // run during a load.
            dynamicCategoryItemsCountInputBox.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    markChanged();
                }

                public void removeUpdate(DocumentEvent e) {
                    markChanged();
                }

                public void changedUpdate(DocumentEvent e) {
                    markChanged();
                }
            });
        }
        return dynamicCategoryItemsCountInputBox;
    }

    private JLabel getDynamicCategoryItemsCountLabel() {
        if (dynamicCategoryItemsCountLabel == null) {
            dynamicCategoryItemsCountLabel = new JLabel();
            dynamicCategoryItemsCountLabel.setText(Messages.getMessage("tab_presentation_dynamic_categories_items_count"));
        }
        return dynamicCategoryItemsCountLabel;
    }

    /**
     * Keeps a Category list parallel to the table rows, where the same index refers to the same
     * category in both. Rows must therefore be added only through addCategory and removed only
     * through removeAllRows.
     */
    private class CategoriesTableModel extends DefaultTableModel {

        private static final long serialVersionUID = -2200676183917874811L;
        List<Category> categories = new ArrayList<Category>();

        CategoriesTableModel(Object[][] data, Object[] titles) {
            super(data, titles);
        }

        /**
         * The row holds the indented title and the ReferenceDataContainer whose name matches the
         * category's visibility.
         */
        public void addCategory(BrowsingCategory category, BrowsingCategory parent, int level) {
            Object[] row = {
                    getTitleForLevel(category.getTitle(), level),
                    findReferenceDataByName(category.getVisibility().toString(), allVisibilityTypes, null)};
            addRow(row);
            categories.add(new Category(category, parent));
        }

        /**
         * Walks up the ancestor chain through findCategory and returns true as soon as any
         * ancestor is DISABLED. The walk stops above a top-level category because
         * findCategory(null) matches nothing. Example: C under B under A, with A disabled, gives
         * true for B and C and false for A.
         */
        public boolean isParentCategoryDisabled(int row) {
            Category curentCategory = categories.get(row);
            BrowsingCategory parent = curentCategory.getParent();
            if (parent == null) {
                return false;
            }

            Category parentCat = findCategory(parent);
            while (parentCat != null) {
                if (parentCat.getCategory().getVisibility() == ContainerVisibilityType.DISABLED) {
                    return true;
                }
                parentCat = findCategory(parentCat.getParent());
            }
            return false;
        }

        public List<Category> getCategories() {
            return categories;
        }

        /**
         * Only the visibility column is editable, and only on rows with no disabled ancestor.
         */
        public boolean isCellEditable(int row, int col) {
            if (col == 1 && !((CategoriesTableModel) getCategoriesTable().getModel()).isParentCategoryDisabled(row)) {
                return true;
            }
            return false;
        }

        public Class<?> getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        /**
         * Removes rows from the last index down so the indices still to be removed stay valid,
         * then clears the parallel list.
         */
        protected void removeAllRows() {
            int rowCount = getRowCount();
            if (rowCount > 0) {
                for (int i = rowCount; i > 0; i--) {
                    super.removeRow(i - 1);
                }
            }
            categories.clear();
        }

        /**
         * super.setValueAt fires a single-cell update, which CategoriesModelListener handles. The
         * extra fireTableDataChanged event covers all rows with column -1, so the listener ignores
         * it, but the table repaints every row and descendants pick up their new greyed state.
         */
        public void setValueAt(Object aValue, int row, int column) {
            super.setValueAt(aValue, row, column);
            fireTableDataChanged();
        }

        /**
         * Adds four spaces per level, plus "- " below the top level. Example: level 2 and "Music"
         * give eight spaces followed by "- Music", while level 0 leaves "Music" unchanged.
         */
        private String getTitleForLevel(String title, int level) {
            String displayTitle = "";
            for (int i = 0; i < level; i++) {
                displayTitle = displayTitle + "    ";
            }
            if (level > 0) {
                displayTitle = displayTitle + "- ";
            }
            displayTitle = displayTitle + title;
            return displayTitle;
        }

        /**
         * Matches with equals on BrowsingCategory rather than by id; returns null when nothing
         * matches, including for a null argument.
         */
        private Category findCategory(BrowsingCategory bc) {
            for (Category cat : categories) {
                if (cat.getCategory().equals(bc)) {
                    return cat;
                }
            }
            return null;
        }
    }

    /**
     * Handles only UPDATE events (type 0) for a single cell. addRow fires inserts and removeRow
     * fires deletes, which have other types, and whole-table updates carry column -1.
     */
    private class CategoriesModelListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            if (e.getType() == 0 && e.getFirstRow() > -1 && e.getColumn() > -1) {
                PresentationView.CategoriesTableModel model = (PresentationView.CategoriesTableModel) e.getSource();
                ReferenceDataContainer selectedVisibility = (ReferenceDataContainer) model.getValueAt(e.getFirstRow(), e.getColumn());
                BrowsingCategory originalCategory = model.categories.get(e.getFirstRow()).getCategory();
                // Compares the selected name with the enum's toString, ignoring case. A real
                // change is written into the loaded BrowsingCategory itself, upper-cased to match
                // the enum constant, and buildRepresentation later saves that same object.
                if (!selectedVisibility.getDataValue().getName().equalsIgnoreCase(originalCategory.getVisibility().toString())) {
                    originalCategory.setVisibility(ContainerVisibilityType.valueOf(selectedVisibility.getDataValue().getName().toUpperCase()));
                    markChanged();
                }
            }
        }
    }

    /**
     * Greys out the text of rows that have a disabled ancestor.
     */
    public class CategoriesTableCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 2360516610715364490L;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (((CategoriesTableModel) getCategoriesTable().getModel()).isParentCategoryDisabled(row)) {
                comp.setForeground(Color.LIGHT_GRAY);
            } else {
                // The renderer component is reused for every cell, so the colour is reset on each
                // call; otherwise the grey would carry over into other rows.
                comp.setForeground(null);
            }
            return comp;
        }
    }

    /**
     * Pairs a category with the parent it had when loaded; the parent is null for top-level rows.
     */
    private class Category {
        private BrowsingCategory category;
        private BrowsingCategory parent;

        public Category(BrowsingCategory category, BrowsingCategory parent) {
            this.category = category;
            this.parent = parent;
        }

        public BrowsingCategory getCategory() {
            return category;
        }

        public BrowsingCategory getParent() {
            return parent;
        }
    }
}
