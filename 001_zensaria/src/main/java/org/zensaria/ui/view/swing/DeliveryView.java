/*
 * Provides a Swing settings panel with two tabs, one for transcoding and one for subtitles, that
 * reads and writes delivery settings through a REST resource. Construction first fills the
 * hard-subtitle strategy choices, then builds the layouts, which create every control lazily
 * through its getter, and then loads the current settings into the controls. Item listeners on the
 * checkboxes and radio buttons switch dependent controls on or off and call markChanged. Save
 * sends a representation built from the current control values and then calls markSaved, while
 * Reset reloads everything from the server. Each resource taken from RestletClient is released in
 * a finally block, and any ResourceException is passed to RestletClient.manageResourceException.
 */
package org.zensaria.ui.view.swing;

import static javax.swing.GroupLayout.PREFERRED_SIZE;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.restlet.resource.ClientProxy;
import org.restlet.resource.ResourceException;
import org.zensaria.console.RestletClient;
import org.zensaria.console.i18n.Messages;
import org.zensaria.ui.representation.DataValue;
import org.zensaria.ui.representation.DeliveryRepresentation;
import org.zensaria.ui.representation.ReferenceDataRepresentation;
import org.zensaria.ui.representation.SubtitlesRepresentation;
import org.zensaria.ui.representation.TranscodingRepresentation;
import org.zensaria.ui.resources.DeliveryResource;
import org.zensaria.ui.resources.ReferenceDataResource;

/**
 * The saveButton and resetButton fields and the markChanged, markSaved, initializeTextField,
 * initializeSimpleComboBox, initializeNoneditableTextPane and findReferenceDataByName members are
 * used here without being declared, so they come from SaveableJPanelView.
 */
public class DeliveryView extends SaveableJPanelView {
    private static final long serialVersionUID = -7801786717757763876L;
    /**
     * This localized text is both the first entry of the threads combo and a marker value.
     * buildRepresentation compares the selected item to it with equals and sends a null thread
     * count, and a null count from the server selects it again, so its translation must not equal
     * a plain number string.
     */
    private static final String THREADS_AUTO = Messages.getMessage("tab_transcoding_threads_optimal");

    private JTabbedPane tabPanel;
    private JPanel transcodingPanel;
    private JPanel subtitlesPanel;
    private JPanel genericTranscodingPanel;
    private JTextField transcodingFolderLocationTextField;
    private JPanel videoTranscodingPanel;
    private JButton folderSelectButton;
    private JLabel transcodingFolderLocationLabel;
    /**
     * Holds String entries only; updateThreadsWithData replaces its whole model on every load.
     */
    private JComboBox threadsComboBox;
    private JTextPane generalTranscodingDescription;
    private JLabel audioDownmixLabel;
    private JRadioButton audioDownmixStereoRadio;
    private JRadioButton audioDownmixOriginalRadio;
    private ButtonGroup audioDownmixingRadioGroup;
    private JLabel threadsLabel;
    private JCheckBox enableTranscodingCheckbox;
    private JCheckBox bestVideoQualityCheckbox;
    private JLabel bestVideoQualityLabel;
    private JFileChooser locationFileChooser;
    private JTextPane generalSubtitlesDescription;
    private JCheckBox enableSubtitlesCheckbox;
    private JCheckBox enableExtractEmbeddedSubsCheckbox;
    private JCheckBox enableHardSubsCheckbox;
    /**
     * Two entries, "false" at index 0 and "true" at index 1. The combo model wraps this same
     * array, and initComponents searches it to pick the selection, so the object found is an
     * element of the model.
     */
    private ReferenceDataContainer[] allHardsubsStrategies;
    private JComboBox hardsubsStrategiesComboBox;
    private JTextPane subPreferredLanguagesDescription;
    private JLabel subPreferredLanguageLabel;
    private JTextField subPreferredLanguageTextField;
    private JLabel hardsubsCharEncodingLabel;
    private JTextField hardsubsCharEncodingTextField;

    /**
     * The order is required. The strategy combo gets its model before the layout adds it, and
     * initGUI must run before initComponents, because initComponents reads several component
     * fields directly and those fields stay null until the layout getters have created them.
     */
    public DeliveryView() {
        super();
        prepareHardsubsStrategiesCombo();
        initGUI();
        initComponents();
    }

    /**
     * Called from the constructor and from Reset. It loads one DeliveryRepresentation, copies its
     * transcoding and subtitle parts into the controls, and ends with save and reset disabled.
     */
    protected void initComponents() {
        DeliveryResource res = RestletClient.getDeliveryResource();
        try {
            // load can throw ResourceException. In that case none of the controls below are
            // touched, and they keep whatever values they had before.
            DeliveryRepresentation delRep = res.load();
            TranscodingRepresentation rep = delRep.getTranscoding();
            SubtitlesRepresentation subRep = delRep.getSubtitles();

            // Goes through the field rather than the getter, which works only because initGUI has
            // already created the field.
            transcodingFolderLocationTextField.setText(rep.getTranscodingFolderLocation());
            enableTranscodingCheckbox.setSelected(rep.isTranscodingEnabled());
            // Makes a second request to fetch the CPU core count before it fills and selects the
            // threads combo.
            updateThreadsWithData(rep);
            selectAudioChannels(rep);
            // setSelected on the previous line fires the item listener only when the state
            // actually changes. On a first load with transcoding off, the checkbox is already
            // unselected and no event fires, so without this explicit call the dependent controls
            // would stay enabled.
            disableTranscodingComponents(rep.isTranscodingEnabled());
            getBestVideoQualityCheckbox().setSelected(rep.isBestVideoQuality());

            getEnableSubtitlesCheckbox().setSelected(subRep.isSubtitlesEnabled());
            getEnableHardSubsCheckbox().setSelected(subRep.isHardSubsEnabled());
            getEnableExtractEmbeddedSubsCheckbox().setSelected(subRep.isEmbeddedSubtitlesExtractionEnabled());
            // Turns the forced flag into the text "true" or "false" and looks it up by name in the
            // two-entry array. For example, forced true selects index 1.
            getHardsubsStrategiesComboBox().setSelectedItem(
                    findReferenceDataByName(Boolean.toString(subRep.isHardSubsForced()), allHardsubsStrategies, null));
            getSubPreferredLanguageTextField().setText(subRep.getPreferredLanguage());
            getHardsubsCharEncodingTextField().setText(subRep.getHardSubsCharacterEncoding());

            if (subRep.isSubtitlesEnabled()) {
                disableHardSubsComponents(subRep.isHardSubsEnabled());
                disableSubtitlesComponents(subRep.isSubtitlesEnabled());
            } else {
                disableHardSubsComponents(false);
                disableSubtitlesComponents(false);
            }
        } catch (ResourceException e) {
            // Ends the try with the client still released in finally; the true flag here is passed
            // differently from the false used by the save action.
            RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
        } finally {
            RestletClient.releaseClient(res);
        }

        // Loading the selections above can fire listeners that call markChanged. Disabling both
        // buttons afterwards shows the form as unchanged, and this also runs when the load failed.
        getSaveButton().setEnabled(false);
        getResetButton().setEnabled(false);
    }

    /**
     * Both entries pass the same prefix string, and each DataValue has the same name and value.
     * That name is what buildRepresentation later parses back into a boolean.
     */
    private void prepareHardsubsStrategiesCombo() {
        allHardsubsStrategies = new ReferenceDataContainer[2];
        allHardsubsStrategies[0] = new ReferenceDataContainer(new DataValue("false", "false"),
                "tab_subtitles_hardsubs_forced_");
        allHardsubsStrategies[1] = new ReferenceDataContainer(new DataValue("true", "true"),
                "tab_subtitles_hardsubs_forced_");

        // A DefaultComboBoxModel built from a non-empty array selects its first item, so "false"
        // is selected until initComponents sets the stored value.
        DefaultComboBoxModel model = new DefaultComboBoxModel(allHardsubsStrategies);
        getHardsubsStrategiesComboBox().setModel(model);
    }

    /**
     * Builds the thread choices from the reported core count. With 4 cores, for example, the
     * entries are THREADS_AUTO, "1", "2", "3" and "4", five in all, because index 0 is reserved
     * for the automatic choice.
     */
    private void updateThreadsWithData(TranscodingRepresentation rep) {
        ReferenceDataRepresentation repData = loadCpuCoresRefData();

        // If the core data could not be loaded, the count is 0 and the combo offers only the
        // automatic entry. Otherwise the count is taken from the first value of the reference
        // data.
        int availableCores = repData == null ? 0 : Integer.parseInt(repData.getValues().get(0).getValue());
        String[] possibleCores = new String[availableCores + 1];
        possibleCores[0] = THREADS_AUTO;
        for (int i = 1; i <= availableCores; i++) {
            possibleCores[i] = Integer.toString(i);
        }
        DefaultComboBoxModel model = new DefaultComboBoxModel(possibleCores);
        getThreadsComboBox().setModel(model);
        // Selecting through the model, not the combo, keeps a stored number even when it is not
        // among the entries. A stored 8 with 4 reported cores, for example, still shows as
        // selected.
        getThreadsComboBox().getModel().setSelectedItem(
                rep.getThreadsNumber() == null ? THREADS_AUTO : rep.getThreadsNumber().toString());
    }

    /**
     * Returns the loaded core data, or null after the failure has been reported. The finally block
     * releases the client on both paths, including the early return.
     */
    private ReferenceDataRepresentation loadCpuCoresRefData() {
        ReferenceDataResource res = RestletClient.getRefDataResource("cpu-cores");
        try {
            ReferenceDataRepresentation repData = res.load();
            return repData;
        } catch (ResourceException e) {
            RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
        } finally {
            RestletClient.releaseClient(res);
        }
        return null;
    }

    /**
     * The two radios share one ButtonGroup, so selecting one of them deselects the other and a
     * single call is enough.
     */
    private void selectAudioChannels(TranscodingRepresentation rep) {
        boolean stereo = rep.isAudioDownmixing();
        if (stereo) {
            getAudioDownmixStereoRadio().setSelected(true);
        } else {
            getAudioDownmixOriginalRadio().setSelected(true);
        }
    }

    /**
     * The argument enables the controls when true and disables them when false. The
     * enable-transcoding checkbox itself is never included, so the user can always switch
     * transcoding back on.
     */
    private void disableTranscodingComponents(boolean enabled) {
        transcodingFolderLocationTextField.setEnabled(enabled);
        folderSelectButton.setEnabled(enabled);
        threadsComboBox.setEnabled(enabled);
        audioDownmixStereoRadio.setEnabled(enabled);
        audioDownmixOriginalRadio.setEnabled(enabled);
        bestVideoQualityCheckbox.setEnabled(enabled);

    }

    /**
     * Covers only the controls that depend on the subtitles switch. The strategy combo and the
     * encoding field are handled by disableHardSubsComponents, so callers set both groups.
     */
    private void disableSubtitlesComponents(boolean enabled) {
        enableHardSubsCheckbox.setEnabled(enabled);
        subPreferredLanguageTextField.setEnabled(enabled);
        enableExtractEmbeddedSubsCheckbox.setEnabled(enabled);
    }

    /**
     * Enables or disables the hard-subs strategy combo and the character-encoding field together.
     */
    private void disableHardSubsComponents(boolean enabled) {
        hardsubsStrategiesComboBox.setEnabled(enabled);
        hardsubsCharEncodingTextField.setEnabled(enabled);
    }

    /**
     * Lays out the tabbed pane above the Reset and Save buttons. Calling getTabPanel here is what
     * creates the two tab panels and all their controls.
     */
    private void initGUI() {
        try {
            GroupLayout thisLayout = new GroupLayout(this);
            this.setLayout(thisLayout);
            // Vertically, a gap that can grow without limit sits between the tabs and the buttons,
            // which pushes the buttons to the bottom when the panel is taller than needed.
            thisLayout.setVerticalGroup(thisLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addComponent(getTabPanel(), PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE)
                    .addGap(0, 1, Short.MAX_VALUE)
                    .addGroup(
                            thisLayout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(getSaveButton(), Alignment.BASELINE, PREFERRED_SIZE,
                                            PREFERRED_SIZE, PREFERRED_SIZE).addComponent(getResetButton(),
                                            Alignment.BASELINE, PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE))
                    .addContainerGap());
            // Horizontally, the tabs prefer a width of 700 and may grow. A flexible gap with a
            // preferred width of 783 comes before Reset and then Save, which keeps both buttons
            // against the right edge.
            thisLayout.setHorizontalGroup(thisLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                            thisLayout.createParallelGroup()
                                    .addComponent(getTabPanel(), Alignment.LEADING, PREFERRED_SIZE, 700, Short.MAX_VALUE)
                                    .addGroup(
                                            Alignment.LEADING,
                                            thisLayout.createSequentialGroup()
                                                    .addGap(0, 783, Short.MAX_VALUE)
                                                    .addComponent(getResetButton(), PREFERRED_SIZE, PREFERRED_SIZE,
                                                            PREFERRED_SIZE)
                                                    .addComponent(getSaveButton(), PREFERRED_SIZE, PREFERRED_SIZE,
                                                            PREFERRED_SIZE))).addContainerGap());
        } catch (Exception e) {
            // Any exception thrown while building the layout is only printed, and the constructor
            // then goes on to initComponents.
            e.printStackTrace();
        }
    }

    /**
     * Adds the Transcoding tab first and the Subtitles tab second. Each panel getter creates its
     * own controls on the first call.
     */
    private JTabbedPane getTabPanel() {
        if (tabPanel == null) {
            tabPanel = new JTabbedPane();
            tabPanel.addTab(Messages.getMessage("tab_transcoding"), null, getTranscodingPanel(), null);
            tabPanel.addTab(Messages.getMessage("tab_subtitles"), null, getSubtitlesPanel(), null);
        }
        return tabPanel;
    }

    /**
     * Stacks the description (46 high), the enable checkbox (20 high), the general settings box
     * (92 high) and the video box (85 high). Horizontally they share one column with a preferred
     * width of 687, which may shrink to 0 or grow.
     */
    private JPanel getTranscodingPanel() {
        if (transcodingPanel == null) {
            transcodingPanel = new JPanel();
            GroupLayout transcodingPanelLayout = new GroupLayout(transcodingPanel);
            transcodingPanel.setLayout(transcodingPanelLayout);
            transcodingPanelLayout.setVerticalGroup(transcodingPanelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addComponent(getGeneralTranscodingDescription(), PREFERRED_SIZE, 46, PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(getEnableTranscodingCheckbox(), PREFERRED_SIZE, 20, PREFERRED_SIZE)
                    .addGap(14, 14, 14)
                    .addComponent(getGenericTranscodingPanel(), PREFERRED_SIZE, 92, PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(getVideoTranscodingPanel(), PREFERRED_SIZE, 85, PREFERRED_SIZE).addContainerGap());

            transcodingPanelLayout.setHorizontalGroup(transcodingPanelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                            transcodingPanelLayout
                                    .createParallelGroup()
                                    .addComponent(getGeneralTranscodingDescription(), Alignment.LEADING, 0, 687,
                                            Short.MAX_VALUE)
                                    .addComponent(getEnableTranscodingCheckbox(), PREFERRED_SIZE, 220, PREFERRED_SIZE)
                                    .addComponent(getGenericTranscodingPanel(), Alignment.LEADING, 0, 687,
                                            Short.MAX_VALUE)
                                    .addComponent(getVideoTranscodingPanel(), Alignment.LEADING, 0, 687, Short.MAX_VALUE))
                    .addContainerGap());
        }
        return transcodingPanel;
    }

    /**
     * Stacks the rows top to bottom: description; enable subtitles; extract embedded subtitles;
     * hard-subs checkbox with the strategy combo; encoding label with its field; a 30 pixel gap;
     * the language description; and the language label with its field. The language field is 200
     * wide and the encoding field 50.
     */
    private JPanel getSubtitlesPanel() {
        if (subtitlesPanel == null) {
            subtitlesPanel = new JPanel();
            GroupLayout subtitlesPanelLayout = new GroupLayout(subtitlesPanel);
            subtitlesPanel.setLayout(subtitlesPanelLayout);
            subtitlesPanelLayout
                    .setVerticalGroup(subtitlesPanelLayout
                            .createSequentialGroup()
                            .addContainerGap()
                            .addComponent(getGeneralSubtitlesDescription(), PREFERRED_SIZE, 46, PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(getEnableSubtitlesCheckbox(), PREFERRED_SIZE, 20, PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(getEnableExtractEmbeddedSubsCheckbox(), PREFERRED_SIZE, 20, PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(
                                    subtitlesPanelLayout
                                            .createParallelGroup(Alignment.BASELINE)
                                            .addComponent(getEnableHardSubsCheckbox(), PREFERRED_SIZE, 20, PREFERRED_SIZE)
                                            .addComponent(getHardsubsStrategiesComboBox(), PREFERRED_SIZE, 20,
                                                    PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(
                                    subtitlesPanelLayout
                                            .createParallelGroup(Alignment.BASELINE)
                                            .addComponent(getHardsubsCharEncodingLabel(), PREFERRED_SIZE,
                                                    PREFERRED_SIZE, PREFERRED_SIZE)
                                            .addComponent(getHardsubsCharEncodingTextField(), PREFERRED_SIZE, 20,
                                                    PREFERRED_SIZE)).addGap(30)
                            .addComponent(getSubPreferredLanguagesDescription(), PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(
                                    subtitlesPanelLayout
                                            .createParallelGroup(Alignment.BASELINE)
                                            .addComponent(getSubPreferredLanguageLabel(), PREFERRED_SIZE, PREFERRED_SIZE,
                                                    PREFERRED_SIZE)
                                            .addComponent(getSubPreferredLanguageTextField(), PREFERRED_SIZE, 20,
                                                    PREFERRED_SIZE)).addContainerGap());
            subtitlesPanelLayout.setHorizontalGroup(subtitlesPanelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                            subtitlesPanelLayout
                                    .createParallelGroup()
                                    .addComponent(getGeneralSubtitlesDescription(), Alignment.LEADING, 0, 687,
                                            Short.MAX_VALUE)
                                    .addComponent(getEnableSubtitlesCheckbox(), PREFERRED_SIZE, PREFERRED_SIZE,
                                            PREFERRED_SIZE)
                                    .addComponent(getEnableExtractEmbeddedSubsCheckbox(), PREFERRED_SIZE, PREFERRED_SIZE,
                                            PREFERRED_SIZE)
                                    .addGroup(
                                            Alignment.LEADING,
                                            subtitlesPanelLayout
                                                    .createSequentialGroup()
                                                    .addComponent(getEnableHardSubsCheckbox(), 0, PREFERRED_SIZE,
                                                            PREFERRED_SIZE)
                                                    .addPreferredGap(ComponentPlacement.RELATED)
                                                    .addComponent(getHardsubsStrategiesComboBox(), PREFERRED_SIZE,
                                                            PREFERRED_SIZE, PREFERRED_SIZE))
                                    .addComponent(getSubPreferredLanguagesDescription(), Alignment.LEADING, 0, 687,
                                            Short.MAX_VALUE)
                                    .addGroup(
                                            Alignment.LEADING,
                                            subtitlesPanelLayout
                                                    .createSequentialGroup()
                                                    .addComponent(getSubPreferredLanguageLabel(), 0, PREFERRED_SIZE,
                                                            PREFERRED_SIZE).addGap(10)
                                                    .addComponent(getSubPreferredLanguageTextField(), PREFERRED_SIZE, 200,
                                                            PREFERRED_SIZE))
                                    .addGroup(
                                            Alignment.LEADING,
                                            subtitlesPanelLayout
                                                    .createSequentialGroup()
                                                    .addComponent(getHardsubsCharEncodingLabel(), 0, PREFERRED_SIZE,
                                                            PREFERRED_SIZE).addGap(10)
                                                    .addComponent(getHardsubsCharEncodingTextField(), PREFERRED_SIZE, 50,
                                                            PREFERRED_SIZE))).addContainerGap());
        }
        return subtitlesPanel;
    }

    /**
     * Lays out two rows in a titled box. The labels sit in one column 224 wide, the threads combo
     * (100 wide) and folder field (300 wide) in the next, and a flexible gap then pushes the
     * folder select button to the right.
     */
    private JPanel getGenericTranscodingPanel() {
        if (genericTranscodingPanel == null) {
            genericTranscodingPanel = new JPanel();
            GroupLayout genericTranscodingPanelLayout = new GroupLayout(genericTranscodingPanel);
            genericTranscodingPanel.setLayout(genericTranscodingPanelLayout);
            genericTranscodingPanel.setBorder(BorderFactory.createTitledBorder(null,
                    Messages.getMessage("tab_transcoding_general_settings"), TitledBorder.LEADING, TitledBorder.TOP));
            genericTranscodingPanelLayout.setHorizontalGroup(genericTranscodingPanelLayout
                    .createSequentialGroup()
                    .addGroup(
                            genericTranscodingPanelLayout
                                    .createParallelGroup()
                                    .addComponent(getThreadsLabel(), Alignment.LEADING, PREFERRED_SIZE, 224,
                                            PREFERRED_SIZE)
                                    .addComponent(getTranscodingFolderLocationLabel(), Alignment.LEADING,
                                            PREFERRED_SIZE, 224, PREFERRED_SIZE)).addGap(10)
                    .addGroup(
                            genericTranscodingPanelLayout
                                    .createParallelGroup()
                                    .addComponent(getThreadsComboBox(), PREFERRED_SIZE, 100, PREFERRED_SIZE)
                                    .addComponent(getTranscodingFolderLocationTextField(), Alignment.LEADING,
                                            PREFERRED_SIZE, 300, PREFERRED_SIZE)).addGap(0, 50, Short.MAX_VALUE)
                    .addComponent(getFolderSelectButton(), PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE).addContainerGap());
            // Gives both labels the same width, so the combo and the text field start at the same
            // x position.
            genericTranscodingPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {
                    getTranscodingFolderLocationLabel(), getThreadsLabel() });
            genericTranscodingPanelLayout.setVerticalGroup(genericTranscodingPanelLayout
                    .createSequentialGroup()
                    .addGroup(
                            genericTranscodingPanelLayout.createParallelGroup()
                                    .addGroup(
                                            Alignment.LEADING,
                                            genericTranscodingPanelLayout
                                                    .createParallelGroup(Alignment.BASELINE)
                                                    .addComponent(getTranscodingFolderLocationTextField(),
                                                            Alignment.BASELINE, PREFERRED_SIZE, PREFERRED_SIZE,
                                                            Short.MAX_VALUE)
                                                    .addComponent(getFolderSelectButton(), Alignment.BASELINE,
                                                            PREFERRED_SIZE, PREFERRED_SIZE, Short.MAX_VALUE))
                                    .addGroup(
                                            Alignment.LEADING,
                                            genericTranscodingPanelLayout
                                                    .createSequentialGroup()
                                                    .addComponent(getTranscodingFolderLocationLabel(), PREFERRED_SIZE,
                                                            PREFERRED_SIZE, PREFERRED_SIZE).addGap(6)))
                    .addGroup(
                            genericTranscodingPanelLayout
                                    .createParallelGroup()
                                    .addGroup(
                                            genericTranscodingPanelLayout
                                                    .createSequentialGroup()
                                                    .addComponent(getThreadsComboBox(), PREFERRED_SIZE,
                                                            PREFERRED_SIZE, PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE))
                                    .addGroup(
                                            Alignment.LEADING,
                                            genericTranscodingPanelLayout
                                                    .createSequentialGroup()
                                                    .addComponent(getThreadsLabel(), PREFERRED_SIZE, PREFERRED_SIZE,
                                                            PREFERRED_SIZE).addGap(0, 20, Short.MAX_VALUE)))
                    .addContainerGap(19, 19));
            // Makes the folder label as tall as the folder text field, so the two line up in the
            // first row.
            genericTranscodingPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {
                    getTranscodingFolderLocationLabel(), getTranscodingFolderLocationTextField() });
        }
        return genericTranscodingPanel;
    }

    /**
     * Overrides the superclass getter so that the button performs this view's save action. It is
     * created once, and the listener is attached only at that time.
     */
    protected JButton getSaveButton() {
        if (saveButton == null) {
            saveButton = new JButton();
            saveButton.setText(Messages.getMessage("button_save"));
            saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Each click takes a fresh resource and releases it in finally, whether the
                    // save succeeds or throws.
                    DeliveryResource res = RestletClient.getDeliveryResource();
                    try {
                        res.save(buildRepresentation());
                        // Reached only when save did not throw; after a failure markSaved is
                        // skipped.
                        markSaved();
                    } catch (ResourceException e) {
                        RestletClient.manageResourceException(e, getClass(), DeliveryView.this,
                                ((ClientProxy) res).getClientResource(), false);
                        return;
                    } finally {
                        RestletClient.releaseClient(res);
                    }
                }
            });
        }
        return saveButton;
    }

    /**
     * Reset discards unsaved edits by reloading from the server through initComponents, which then
     * disables both buttons again.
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

    /**
     * Reads every control whether it is enabled or not, so the values of disabled controls are
     * still sent.
     */
    private DeliveryRepresentation buildRepresentation() {
        TranscodingRepresentation rep = new TranscodingRepresentation();
        rep.setAudioDownmixing(getAudioDownmixStereoRadio().isSelected());
        String selectedCPUNumber = (String) getThreadsComboBox().getSelectedItem();
        // The automatic entry becomes a null thread count, while any other entry is parsed as a
        // number; the entry "4", for example, becomes 4.
        rep.setThreadsNumber(selectedCPUNumber.equals(THREADS_AUTO) ? null : new Integer(selectedCPUNumber));
        rep.setTranscodingEnabled(getEnableTranscodingCheckbox().isSelected());
        rep.setTranscodingFolderLocation(getTranscodingFolderLocationTextField().getText());
        rep.setBestVideoQuality(getBestVideoQualityCheckbox().isSelected());

        SubtitlesRepresentation subRep = new SubtitlesRepresentation();
        subRep.setSubtitlesEnabled(getEnableSubtitlesCheckbox().isSelected());
        subRep.setHardSubsEnabled(getEnableHardSubsCheckbox().isSelected());
        subRep.setEmbeddedSubtitlesExtractionEnabled(getEnableExtractEmbeddedSubsCheckbox().isSelected());
        // The selected container's name, "true" or "false", is parsed back into the forced flag.
        // Boolean.parseBoolean returns true only for "true", ignoring case.
        subRep.setHardSubsForced(Boolean.parseBoolean(((ReferenceDataContainer) getHardsubsStrategiesComboBox()
                .getSelectedItem()).getDataValue().getName()));
        subRep.setPreferredLanguage(getSubPreferredLanguageTextField().getText().trim());
        subRep.setHardSubsCharacterEncoding(getHardsubsCharEncodingTextField().getText().trim());

        DeliveryRepresentation delRep = new DeliveryRepresentation();
        delRep.setTranscoding(rep);
        delRep.setSubtitles(subRep);
        return delRep;
    }

    /**
     * Lays out two rows in a titled box: the best-quality label with its checkbox, then the audio
     * label with the Original and Stereo radios. The labels are 224 wide, which matches the label
     * column of the general settings box.
     */
    private JPanel getVideoTranscodingPanel() {
        if (videoTranscodingPanel == null) {
            videoTranscodingPanel = new JPanel();
            GroupLayout profilePanelLayout = new GroupLayout(videoTranscodingPanel);
            videoTranscodingPanel.setLayout(profilePanelLayout);
            videoTranscodingPanel.setBorder(BorderFactory.createTitledBorder(Messages
                    .getMessage("tab_transcoding_video_settings")));
            profilePanelLayout
                    .setHorizontalGroup(profilePanelLayout
                            .createSequentialGroup()
                            .addGroup(
                                    profilePanelLayout
                                            .createParallelGroup()
                                            .addGroup(
                                                    profilePanelLayout
                                                            .createSequentialGroup()
                                                            .addComponent(getBestVideoQualityLabel(), PREFERRED_SIZE, 224,
                                                                    PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED)
                                                            .addComponent(getBestVideoQualityCheckbox()))
                                            .addGroup(
                                                    profilePanelLayout
                                                            .createSequentialGroup()
                                                            .addComponent(getAudioDownmixLabel(), PREFERRED_SIZE, 224,
                                                                    PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED)
                                                            .addComponent(getAudioDownmixOriginalRadio(), 0, 182,
                                                                    Short.MAX_VALUE)
                                                            .addPreferredGap(ComponentPlacement.RELATED)
                                                            .addComponent(getAudioDownmixStereoRadio(), PREFERRED_SIZE,
                                                                    182, PREFERRED_SIZE).addContainerGap(84, 84))));
            // Gives both radio buttons equal width, so the Stereo option starts at the same place
            // whatever its text length.
            profilePanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { getAudioDownmixOriginalRadio(),
                    getAudioDownmixStereoRadio() });
            profilePanelLayout.setVerticalGroup(profilePanelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                            profilePanelLayout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(getBestVideoQualityLabel(), PREFERRED_SIZE, PREFERRED_SIZE, PREFERRED_SIZE)
                                    .addComponent(getBestVideoQualityCheckbox()))
                    .addGroup(
                            profilePanelLayout
                                    .createParallelGroup(Alignment.BASELINE)
                                    .addComponent(getAudioDownmixLabel(), Alignment.BASELINE, PREFERRED_SIZE, 21 , PREFERRED_SIZE)
                                    .addComponent(getAudioDownmixOriginalRadio(), Alignment.BASELINE, PREFERRED_SIZE, 21,
                                            PREFERRED_SIZE)
                                    .addComponent(getAudioDownmixStereoRadio(), Alignment.BASELINE, PREFERRED_SIZE,
                                            PREFERRED_SIZE, PREFERRED_SIZE)).addContainerGap(17, 17));
            // Gives the audio label and both radios the same height, so the row stays aligned on
            // its baseline.
            profilePanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] { getAudioDownmixLabel(),
                    getAudioDownmixOriginalRadio(), getAudioDownmixStereoRadio() });
        }
        return videoTranscodingPanel;
    }

    /**
     * Like the other getters here, this one creates its component on the first call and returns
     * the same instance afterwards. The layout code and the data code depend on that to refer to
     * one and the same control.
     */
    private JTextField getTranscodingFolderLocationTextField() {
        if (transcodingFolderLocationTextField == null)
            transcodingFolderLocationTextField = initializeTextField();
        return transcodingFolderLocationTextField;
    }

    private JCheckBox getEnableTranscodingCheckbox() {
        if (enableTranscodingCheckbox == null) {
            enableTranscodingCheckbox = new JCheckBox();
            enableTranscodingCheckbox.setText(Messages.getMessage("tab_transcoding_enable_transcoding"));
            // Runs for user clicks and also for setSelected calls that change the state. It
            // switches the dependent transcoding controls and marks the form changed.
            enableTranscodingCheckbox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent evt) {
                    boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
                    disableTranscodingComponents(selected);
                    markChanged();
                }
            });
        }
        return enableTranscodingCheckbox;
    }

    private JCheckBox getBestVideoQualityCheckbox() {
        if (bestVideoQualityCheckbox == null) {
            bestVideoQualityCheckbox = new JCheckBox();
            // The checkbox has no text of its own; its caption is the separate best-quality label.
            bestVideoQualityCheckbox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent evt) {
                    markChanged();
                }
            });
        }
        return bestVideoQualityCheckbox;
    }

    private JLabel getTranscodingFolderLocationLabel() {
        if (transcodingFolderLocationLabel == null) {
            transcodingFolderLocationLabel = new JLabel();
            transcodingFolderLocationLabel.setText(Messages.getMessage("tab_transcoding_folder_location"));
        }
        return transcodingFolderLocationLabel;
    }

    private JLabel getThreadsLabel() {
        if (threadsLabel == null) {
            threadsLabel = new JLabel();
            threadsLabel.setText(Messages.getMessage("tab_transcoding_threads"));
        }
        return threadsLabel;
    }

    private JLabel getBestVideoQualityLabel() {
        if (bestVideoQualityLabel == null) {
            bestVideoQualityLabel = new JLabel();
            bestVideoQualityLabel.setText(Messages.getMessage("tab_transcoding_best_video_quality"));
        }
        return bestVideoQualityLabel;
    }

    private JComboBox getThreadsComboBox() {
        if (threadsComboBox == null)
            threadsComboBox = initializeSimpleComboBox();
        return threadsComboBox;
    }

    private JButton getFolderSelectButton() {
        if (folderSelectButton == null) {
            folderSelectButton = new JButton();
            folderSelectButton.setText(Messages.getMessage("tab_transcoding_select_folder"));
            folderSelectButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Opens a modal dialog. Because the chooser is created once and reused, it
                    // keeps its current directory between openings.
                    int returnVal = getLocationFileChooser().showOpenDialog(DeliveryView.this);

                    // Cancelling leaves the folder field as it was and does not mark the form
                    // changed.
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File file = getLocationFileChooser().getSelectedFile();
                        transcodingFolderLocationTextField.setText(file.getAbsolutePath());
                        // The path is written straight into the text field, and the change is
                        // marked explicitly here.
                        markChanged();
                    }
                }
            });
        }
        return folderSelectButton;
    }

    /**
     * Both radio getters add their button to this one group; whichever getter runs first creates
     * it.
     */
    private ButtonGroup getAudioDownmixingRadioGroup() {
        if (audioDownmixingRadioGroup == null) {
            audioDownmixingRadioGroup = new ButtonGroup();
        }
        return audioDownmixingRadioGroup;
    }

    private JRadioButton getAudioDownmixOriginalRadio() {
        if (audioDownmixOriginalRadio == null) {
            audioDownmixOriginalRadio = new JRadioButton();
            audioDownmixOriginalRadio.setText(Messages.getMessage("tab_transcoding_audio_channels_original"));
            getAudioDownmixingRadioGroup().add(audioDownmixOriginalRadio);
            // Switching between the radios deselects one and selects the other, so this listener
            // and the Stereo listener each call markChanged.
            audioDownmixOriginalRadio.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent evt) {
                    markChanged();
                }
            });
        }
        return audioDownmixOriginalRadio;
    }

    private JRadioButton getAudioDownmixStereoRadio() {
        if (audioDownmixStereoRadio == null) {
            audioDownmixStereoRadio = new JRadioButton();
            audioDownmixStereoRadio.setText(Messages.getMessage("tab_transcoding_audio_channels_stereo"));
            getAudioDownmixingRadioGroup().add(audioDownmixStereoRadio);
            audioDownmixStereoRadio.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent evt) {
                    markChanged();
                }
            });
        }
        return audioDownmixStereoRadio;
    }

    private JLabel getAudioDownmixLabel() {
        if (audioDownmixLabel == null) {
            audioDownmixLabel = new JLabel();
            audioDownmixLabel.setText(Messages.getMessage("tab_transcoding_audio_channels"));
        }
        return audioDownmixLabel;
    }

    /**
     * The description panes are built from message keys by the superclass helper.
     */
    private JTextPane getGeneralTranscodingDescription() {
        if (generalTranscodingDescription == null) {
            generalTranscodingDescription = initializeNoneditableTextPane("tab_transcoding_general_description");
        }
        return generalTranscodingDescription;
    }

    private JTextPane getGeneralSubtitlesDescription() {
        if (generalSubtitlesDescription == null) {
            generalSubtitlesDescription = initializeNoneditableTextPane("tab_subtitles_general_description");
        }
        return generalSubtitlesDescription;
    }

    private JTextPane getSubPreferredLanguagesDescription() {
        if (subPreferredLanguagesDescription == null) {
            subPreferredLanguagesDescription = initializeNoneditableTextPane("tab_subtitles_preferred_language_description");
        }
        return subPreferredLanguagesDescription;
    }

    private JCheckBox getEnableSubtitlesCheckbox() {
        if (enableSubtitlesCheckbox == null) {
            enableSubtitlesCheckbox = new JCheckBox();
            enableSubtitlesCheckbox.setText(Messages.getMessage("tab_subtitles_enable_subtitles"));
            enableSubtitlesCheckbox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent evt) {
                    // Turning subtitles off disables both groups. Turning them on restores the
                    // hard-subs controls only if the hard-subs checkbox is ticked, for example
                    // subtitles on with hard subs off leaves the strategy combo disabled.
                    boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
                    disableSubtitlesComponents(selected);
                    if (!selected) {
                        disableHardSubsComponents(false);
                    } else {
                        disableHardSubsComponents(getEnableHardSubsCheckbox().isSelected());
                    }
                    markChanged();
                }
            });
        }
        return enableSubtitlesCheckbox;
    }

    private JCheckBox getEnableExtractEmbeddedSubsCheckbox() {
        if (enableExtractEmbeddedSubsCheckbox == null) {
            enableExtractEmbeddedSubsCheckbox = new JCheckBox();
            enableExtractEmbeddedSubsCheckbox.setText(Messages
                    .getMessage("tab_subtitles_enable_embedded_subtitles_extraction"));
            enableExtractEmbeddedSubsCheckbox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent evt) {
                    markChanged();
                }
            });
        }
        return enableExtractEmbeddedSubsCheckbox;
    }

    private JCheckBox getEnableHardSubsCheckbox() {
        if (enableHardSubsCheckbox == null) {
            enableHardSubsCheckbox = new JCheckBox();
            enableHardSubsCheckbox.setText(Messages.getMessage("tab_subtitles_enable_hardsubs"));
            enableHardSubsCheckbox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent evt) {
                    // Switches only the strategy combo and the encoding field. While subtitles are
                    // off, this checkbox is itself disabled, so the user cannot reach it.
                    boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
                    disableHardSubsComponents(selected);
                    markChanged();
                }
            });
        }
        return enableHardSubsCheckbox;
    }

    private JComboBox getHardsubsStrategiesComboBox() {
        if (hardsubsStrategiesComboBox == null) {
            // The helper creates an empty combo; prepareHardsubsStrategiesCombo then replaces its
            // model with the two strategy entries.
            hardsubsStrategiesComboBox = initializeSimpleComboBox();
        }
        return hardsubsStrategiesComboBox;
    }

    private JLabel getSubPreferredLanguageLabel() {
        if (subPreferredLanguageLabel == null) {
            subPreferredLanguageLabel = new JLabel();
            subPreferredLanguageLabel.setText(Messages.getMessage("tab_subtitles_preferrred_language"));
        }
        return subPreferredLanguageLabel;
    }

    /**
     * Holds the preferred subtitle language. buildRepresentation sends its text trimmed.
     */
    private JTextField getSubPreferredLanguageTextField() {
        if (subPreferredLanguageTextField == null)
            subPreferredLanguageTextField = initializeTextField();
        return subPreferredLanguageTextField;
    }

    private JLabel getHardsubsCharEncodingLabel() {
        if (hardsubsCharEncodingLabel == null) {
            hardsubsCharEncodingLabel = new JLabel();
            hardsubsCharEncodingLabel.setText(Messages.getMessage("tab_subtitles_character_encoding"));
        }
        return hardsubsCharEncodingLabel;
    }

    /**
     * Holds the hard-subs character encoding; it is enabled and disabled together with the
     * strategy combo.
     */
    private JTextField getHardsubsCharEncodingTextField() {
        if (hardsubsCharEncodingTextField == null)
            hardsubsCharEncodingTextField = initializeTextField();
        return hardsubsCharEncodingTextField;
    }

    private JFileChooser getLocationFileChooser() {
        if (locationFileChooser == null) {
            locationFileChooser = new JFileChooser();
            // Restricts the selection to directories, so the approved file is always a folder path
            // for the transcoding location.
            locationFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        return locationFileChooser;
    }

}
