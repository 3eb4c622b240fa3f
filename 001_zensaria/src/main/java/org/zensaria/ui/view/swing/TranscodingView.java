/*
 * Swing panel that edits transcoding settings: it loads a TranscodingRepresentation from the
 * transcoding resource, copies it into its widgets, and on save builds a new representation from
 * those widgets and sends it back. The constructor lays out the widgets through lazy getters
 * before initComponents loads the data, and the reset button reruns that load. Each editable
 * widget's listener calls markChanged, while a load ends by disabling save and reset. The enable
 * checkbox switches the other transcoding controls on or off. The threads combo offers an
 * automatic entry plus one entry per core count taken from the "cpu-cores" reference data.
 */
package org.zensaria.ui.view.swing;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.restlet.resource.ClientProxy;
import org.restlet.resource.ResourceException;
import org.zensaria.console.RestletClient;
import org.zensaria.console.i18n.Messages;
import org.zensaria.ui.representation.DataValue;
import org.zensaria.ui.representation.ReferenceDataRepresentation;
import org.zensaria.ui.representation.TranscodingRepresentation;
import org.zensaria.ui.resources.ReferenceDataResource;
import org.zensaria.ui.resources.TranscodingResource;

public class TranscodingView extends SaveableJPanelView
{
  private static final long serialVersionUID = -7801786717757763876L;
  /**
   * Localized label that is both the first threads choice and the marker for "no explicit thread
   * count": it maps to and from a null threadsNumber, so the combo entry and the save-time
   * comparison must use this same constant.
   */
  private static final String THREADS_AUTO = Messages.getMessage("tab_transcoding_threads_optimal");
  /**
   * The widget fields stay null until their lazy getters create them, and initGUI calls those
   * getters; methods that read the fields directly depend on initGUI having run first.
   */
  private JPanel genericTranscodingPanel;
  private JTextField transcodingFolderLocationTextField;
  private JPanel videoTranscodingPanel;
  private JButton folderSelectButton;
  private JLabel transcodingFolderLocationLabel;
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

  public TranscodingView()
  {
    // Must run before initComponents, which writes to widget fields directly and would hit null
    // fields if the getters had not yet created them.
    initGUI();
    initComponents();
  }

  /**
   * Fetches the current settings and pushes them into the widgets; the constructor and the reset
   * button both use it.
   */
  private void initComponents()
  {
    TranscodingResource res = RestletClient.getTranscodingResource();
    try {
      TranscodingRepresentation rep = res.load();

      this.transcodingFolderLocationTextField.setText(rep.getTranscodingFolderLocation());
      this.enableTranscodingCheckbox.setSelected(rep.isTranscodingEnabled());
      updateThreadsWithData(rep);
      selectAudioChannels(rep);
      // Called explicitly because setSelected on the checkbox fires its item listener only when
      // the state actually changes, so an unchanged value would otherwise leave the dependent
      // controls in their old enabled state.
      disableTranscodingComponents(rep.isTranscodingEnabled());
      getBestVideoQualityCheckbox().setSelected(rep.isBestVideoQuality());
    } catch (ResourceException e) {
      // A failed load leaves the widgets with whatever they held before, and only the error
      // handling runs.
      RestletClient.manageResourceException(e, getClass(), this, 
        ((ClientProxy)res).getClientResource(), true);
    } finally {
      // In the finally block so the client is released whether the load succeeds or throws.
      RestletClient.releaseClient(res);
    }
    // Comes after all the setters above, whose listeners call markChanged, so these calls decide
    // the button state after a load or a reset.
    getSaveButton().setEnabled(false);
    getResetButton().setEnabled(false);
  }

  /**
   * Rebuilds the combo model on every load, then selects the saved thread count or the automatic
   * entry when that count is null.
   */
  private void updateThreadsWithData(TranscodingRepresentation rep) {
    ReferenceDataRepresentation repData = loadCpuCoresRefData();
    // The first reference value is parsed as the core count; a failed lookup gives 0, which leaves
    // only the automatic entry.
    int availableCores = repData == null ? 0 : Integer.parseInt(((DataValue)repData.getValues().get(0)).getValue());
    // One slot more than the core count so index 0 holds the automatic entry; with 4 cores the
    // items are THREADS_AUTO, "1", "2", "3", "4".
    String[] possibleCores = new String[availableCores + 1];
    possibleCores[0] = THREADS_AUTO;
    for (int i = 1; i <= availableCores; i++) {
      possibleCores[i] = Integer.toString(i);
    }
    DefaultComboBoxModel model = new DefaultComboBoxModel(possibleCores);
    getThreadsComboBox().setModel(model);
    // The saved Integer is compared as text, so a stored 3 selects the entry "3".
    getThreadsComboBox().getModel().setSelectedItem(
      rep.getThreadsNumber() == null ? THREADS_AUTO : rep.getThreadsNumber().toString());
  }

  /**
   * Returns null only when the request throws, after the error has been handed to
   * manageResourceException.
   */
  private ReferenceDataRepresentation loadCpuCoresRefData() {
    ReferenceDataResource res = RestletClient.getRefDataResource("cpu-cores");
    try {
      ReferenceDataRepresentation repData = res.load();
      return repData;
    } catch (ResourceException e) {
      RestletClient.manageResourceException(e, getClass(), this, 
        ((ClientProxy)res).getClientResource(), true);
    } finally {
      RestletClient.releaseClient(res);
    }
    return null;
  }

  /**
   * Downmixing true selects the stereo radio and false the original one; buildRepresentation
   * reverses this by reading only the stereo radio.
   */
  private void selectAudioChannels(TranscodingRepresentation rep) {
    boolean stereo = rep.isAudioDownmixing();
    if (stereo)
      getAudioDownmixStereoRadio().setSelected(true);
    else
      getAudioDownmixOriginalRadio().setSelected(true);
  }

  /**
   * The flag is passed straight through, so true enables and false disables the folder field,
   * folder button, threads combo, both audio radios and the quality checkbox.
   */
  private void disableTranscodingComponents(boolean enabled)
  {
    this.transcodingFolderLocationTextField.setEnabled(enabled);
    this.folderSelectButton.setEnabled(enabled);
    this.threadsComboBox.setEnabled(enabled);
    this.audioDownmixStereoRadio.setEnabled(enabled);
    this.audioDownmixOriginalRadio.setEnabled(enabled);
    this.bestVideoQualityCheckbox.setEnabled(enabled);
  }

  private void initGUI() {
    try {
      GroupLayout thisLayout = new GroupLayout(this);
      setLayout(thisLayout);

      // Stacks top to bottom the description, enable checkbox, general panel, video panel, then
      // save and reset on a shared baseline; the 0..73..max gap soaks up extra height so the
      // buttons stay at the bottom. In GroupLayout, -2 means preferred size and 32767 means
      // unbounded.
      thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap().addComponent(getGeneralTranscodingDescription(), -2, 46, -2).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(getEnableTranscodingCheckbox(), -2, 20, -2).addGap(14).addComponent(getGenericTranscodingPanel(), -2, 92, -2).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(getVideoTranscodingPanel(), -2, 85, -2).addGap(0, 73, 32767).addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(getSaveButton(), GroupLayout.Alignment.BASELINE, -2, -2, -2).addComponent(getResetButton(), GroupLayout.Alignment.BASELINE, -2, -2, -2)).addContainerGap());
      // All rows share one column; in the checkbox row a stretchable gap pushes reset and save to
      // the right edge.
      thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap().addGroup(thisLayout.createParallelGroup().addComponent(getGeneralTranscodingDescription(), GroupLayout.Alignment.LEADING, 0, 687, 32767).addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup().addComponent(getEnableTranscodingCheckbox(), -2, 220, -2).addGap(0, 401, 32767).addComponent(getResetButton(), -2, -2, -2).addComponent(getSaveButton(), -2, -2, -2)).addComponent(getGenericTranscodingPanel(), GroupLayout.Alignment.LEADING, 0, 687, 32767).addComponent(getVideoTranscodingPanel(), GroupLayout.Alignment.LEADING, 0, 687, 32767)).addContainerGap());
    }
    catch (Exception e) {
      // A layout failure is only printed, and the panel is still constructed.
      e.printStackTrace();
    }
  }

  private JPanel getGenericTranscodingPanel() {
    if (this.genericTranscodingPanel == null) {
      this.genericTranscodingPanel = new JPanel();
      GroupLayout genericTranscodingPanelLayout = new GroupLayout(this.genericTranscodingPanel);
      this.genericTranscodingPanel.setLayout(genericTranscodingPanelLayout);
      // Border justification 4 and position 2 are TitledBorder.LEADING and TitledBorder.TOP.
      this.genericTranscodingPanel.setBorder(BorderFactory.createTitledBorder(null, Messages.getMessage("tab_transcoding_general_settings"), 4, 2));

      genericTranscodingPanelLayout.setHorizontalGroup(genericTranscodingPanelLayout.createSequentialGroup().addGroup(genericTranscodingPanelLayout.createParallelGroup().addComponent(getThreadsLabel(), GroupLayout.Alignment.LEADING, -2, 224, -2).addComponent(getTranscodingFolderLocationLabel(), GroupLayout.Alignment.LEADING, -2, 224, -2)).addGap(10).addGroup(genericTranscodingPanelLayout.createParallelGroup().addGroup(GroupLayout.Alignment.LEADING, genericTranscodingPanelLayout.createSequentialGroup().addComponent(getThreadsComboBox(), -2, 78, -2).addGap(276)).addComponent(getTranscodingFolderLocationTextField(), GroupLayout.Alignment.LEADING, -2, 354, -2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(getFolderSelectButton(), -2, -2, -2).addContainerGap(48, 32767));
      // Horizontal size link, so both labels get the same width and the field column lines up.
      genericTranscodingPanelLayout.linkSize(0, new Component[] { getTranscodingFolderLocationLabel(), getThreadsLabel() });
      genericTranscodingPanelLayout.setVerticalGroup(genericTranscodingPanelLayout.createSequentialGroup().addGroup(genericTranscodingPanelLayout.createParallelGroup().addGroup(GroupLayout.Alignment.LEADING, genericTranscodingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(getTranscodingFolderLocationTextField(), GroupLayout.Alignment.BASELINE, -2, -2, 32767).addComponent(getFolderSelectButton(), GroupLayout.Alignment.BASELINE, -2, -2, 32767)).addGroup(GroupLayout.Alignment.LEADING, genericTranscodingPanelLayout.createSequentialGroup().addComponent(getTranscodingFolderLocationLabel(), -2, -2, -2).addGap(6))).addGroup(genericTranscodingPanelLayout.createParallelGroup().addGroup(genericTranscodingPanelLayout.createSequentialGroup().addComponent(getThreadsComboBox(), -2, -2, -2).addGap(0, 0, 32767)).addGroup(GroupLayout.Alignment.LEADING, genericTranscodingPanelLayout.createSequentialGroup().addComponent(getThreadsLabel(), -2, -2, -2).addGap(0, 20, 32767))).addContainerGap(19, 19));
      // Vertical size link, so the folder label matches the text field's height.
      genericTranscodingPanelLayout.linkSize(1, new Component[] { getTranscodingFolderLocationLabel(), getTranscodingFolderLocationTextField() });
    }
    return this.genericTranscodingPanel;
  }

  protected JButton getSaveButton() {
    if (this.saveButton == null) {
      this.saveButton = new JButton();
      this.saveButton.setText(Messages.getMessage("button_save"));
      // Sends a representation built from the current widgets; markSaved runs only if save returns
      // without throwing.
      this.saveButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) {
          TranscodingResource res = RestletClient.getTranscodingResource();
          try {
            res.save(TranscodingView.this.buildRepresentation());
            TranscodingView.this.markSaved();
          } catch (ResourceException e) {
            RestletClient.manageResourceException(e, getClass(), 
              TranscodingView.this, ((ClientProxy)res)
              .getClientResource(), false);
          } finally {
            // Released in finally so a failed save does not keep the client.
            RestletClient.releaseClient(res);
          }
        }
      });
    }
    return this.saveButton;
  }

  private TranscodingRepresentation buildRepresentation() {
    TranscodingRepresentation rep = new TranscodingRepresentation();
    rep.setAudioDownmixing(getAudioDownmixStereoRadio().isSelected());
    String selectedCPUNumber = (String)getThreadsComboBox().getSelectedItem();
    // The automatic entry maps to null and any other entry is parsed as a number, so "3" is stored
    // as 3.
    rep.setThreadsNumber(selectedCPUNumber.equals(THREADS_AUTO) ? null : new Integer(selectedCPUNumber));
    rep.setTranscodingEnabled(getEnableTranscodingCheckbox().isSelected());
    rep.setTranscodingFolderLocation(getTranscodingFolderLocationTextField().getText());
    rep.setBestVideoQuality(getBestVideoQualityCheckbox().isSelected());
    return rep;
  }

  protected JButton getResetButton() {
    if (this.resetButton == null) {
      this.resetButton = new JButton();
      this.resetButton.setText(Messages.getMessage("button_reset"));
      this.resetButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) {
          // Reset refetches from the server instead of restoring a local copy, then disables save
          // and reset like the first load.
          TranscodingView.this.initComponents();
        }
      });
    }
    return this.resetButton;
  }

  private JPanel getVideoTranscodingPanel() {
    if (this.videoTranscodingPanel == null) {
      this.videoTranscodingPanel = new JPanel();
      GroupLayout profilePanelLayout = new GroupLayout(this.videoTranscodingPanel);
      this.videoTranscodingPanel.setLayout(profilePanelLayout);
      this.videoTranscodingPanel.setBorder(BorderFactory.createTitledBorder(Messages.getMessage("tab_transcoding_video_settings")));

      // Two rows: the quality label with its checkbox, and the audio label with the original and
      // stereo radios side by side.
      profilePanelLayout.setHorizontalGroup(profilePanelLayout.createSequentialGroup().addGroup(profilePanelLayout.createParallelGroup().addGroup(profilePanelLayout.createSequentialGroup().addComponent(getBestVideoQualityLabel(), -2, 224, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(getBestVideoQualityCheckbox())).addGroup(profilePanelLayout.createSequentialGroup().addComponent(getAudioDownmixLabel(), -2, 224, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(getAudioDownmixOriginalRadio(), 0, 182, 32767).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(getAudioDownmixStereoRadio(), -2, 182, -2).addContainerGap(84, 84))));
      // Horizontal size link gives both audio radios equal width.
      profilePanelLayout.linkSize(0, new Component[] { getAudioDownmixOriginalRadio(), getAudioDownmixStereoRadio() });
      profilePanelLayout.setVerticalGroup(profilePanelLayout.createSequentialGroup().addContainerGap().addGroup(profilePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(getBestVideoQualityLabel(), -2, -2, -2).addComponent(getBestVideoQualityCheckbox())).addGroup(profilePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(getAudioDownmixLabel(), GroupLayout.Alignment.BASELINE, -2, 21, -2).addComponent(getAudioDownmixOriginalRadio(), GroupLayout.Alignment.BASELINE, -2, 21, -2).addComponent(getAudioDownmixStereoRadio(), GroupLayout.Alignment.BASELINE, -2, -2, -2)).addContainerGap(17, 17));
      // Vertical size link gives the audio label and both radios the same height.
      profilePanelLayout.linkSize(1, new Component[] { getAudioDownmixLabel(), getAudioDownmixOriginalRadio(), getAudioDownmixStereoRadio() });
    }
    return this.videoTranscodingPanel;
  }

  private JTextField getTranscodingFolderLocationTextField() {
    if (this.transcodingFolderLocationTextField == null) {
      this.transcodingFolderLocationTextField = new JTextField();
      this.transcodingFolderLocationTextField.addMouseListener(new ContextMenuMouseListener());
      // Each document insert, removal or attribute change calls markChanged, including the
      // programmatic setText during loading and after a folder is picked.
      this.transcodingFolderLocationTextField.getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          TranscodingView.this.markChanged();
        }

        public void removeUpdate(DocumentEvent e) {
          TranscodingView.this.markChanged();
        }

        public void changedUpdate(DocumentEvent e) {
          TranscodingView.this.markChanged();
        }
      });
    }
    return this.transcodingFolderLocationTextField;
  }

  private JCheckBox getEnableTranscodingCheckbox() {
    if (this.enableTranscodingCheckbox == null) {
      this.enableTranscodingCheckbox = new JCheckBox();
      this.enableTranscodingCheckbox.setText(Messages.getMessage("tab_transcoding_enable_transcoding"));
      this.enableTranscodingCheckbox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent evt) {
          // State change 1 is ItemEvent.SELECTED, so checking the box enables the dependent
          // controls and clearing it disables them.
          boolean selected = evt.getStateChange() == 1;
          TranscodingView.this.disableTranscodingComponents(selected);
          TranscodingView.this.markChanged();
        }
      });
    }
    return this.enableTranscodingCheckbox;
  }

  private JCheckBox getBestVideoQualityCheckbox() {
    if (this.bestVideoQualityCheckbox == null) {
      this.bestVideoQualityCheckbox = new JCheckBox();
      // Also fires when initComponents sets the saved value, which is why loading disables the
      // buttons afterwards.
      this.bestVideoQualityCheckbox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent evt) {
          TranscodingView.this.markChanged();
        }
      });
    }
    return this.bestVideoQualityCheckbox;
  }

  private JLabel getTranscodingFolderLocationLabel() {
    if (this.transcodingFolderLocationLabel == null) {
      this.transcodingFolderLocationLabel = new JLabel();
      this.transcodingFolderLocationLabel.setText(Messages.getMessage("tab_transcoding_folder_location"));
    }
    return this.transcodingFolderLocationLabel;
  }

  private JLabel getThreadsLabel() {
    if (this.threadsLabel == null) {
      this.threadsLabel = new JLabel();
      this.threadsLabel.setText(Messages.getMessage("tab_transcoding_threads"));
    }
    return this.threadsLabel;
  }

  private JLabel getBestVideoQualityLabel() {
    if (this.bestVideoQualityLabel == null) {
      this.bestVideoQualityLabel = new JLabel();
      this.bestVideoQualityLabel.setText(Messages.getMessage("tab_transcoding_best_video_quality"));
    }
    return this.bestVideoQualityLabel;
  }

  private JComboBox getThreadsComboBox() {
    if (this.threadsComboBox == null)
      this.threadsComboBox = initializeSimpleComboBox();
    return this.threadsComboBox;
  }

  private JButton getFolderSelectButton() {
    if (this.folderSelectButton == null) {
      this.folderSelectButton = new JButton();
      this.folderSelectButton.setText(Messages.getMessage("tab_transcoding_select_folder"));
      this.folderSelectButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) {
          int returnVal = TranscodingView.this.getLocationFileChooser().showOpenDialog(TranscodingView.this);
          // Result 0 is JFileChooser.APPROVE_OPTION, so a cancelled dialog changes nothing.
          if (returnVal == 0) {
            File file = TranscodingView.this.getLocationFileChooser().getSelectedFile();

            // Writes the chosen absolute path into the field, whose document listener also calls
            // markChanged.
            TranscodingView.this.transcodingFolderLocationTextField.setText(file.getAbsolutePath());
            TranscodingView.this.markChanged();
          }
        }
      });
    }
    return this.folderSelectButton;
  }

  private ButtonGroup getAudioDownmixingRadioGroup() {
    if (this.audioDownmixingRadioGroup == null)
      this.audioDownmixingRadioGroup = new ButtonGroup();
    return this.audioDownmixingRadioGroup;
  }

  private JRadioButton getAudioDownmixOriginalRadio() {
    if (this.audioDownmixOriginalRadio == null) {
      this.audioDownmixOriginalRadio = new JRadioButton();
      this.audioDownmixOriginalRadio.setText(Messages.getMessage("tab_transcoding_audio_channels_original"));
      // Both radios join the same group, so selecting one deselects the other.
      getAudioDownmixingRadioGroup().add(this.audioDownmixOriginalRadio);
      this.audioDownmixOriginalRadio.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent evt) {
          TranscodingView.this.markChanged();
        }
      });
    }
    return this.audioDownmixOriginalRadio;
  }

  private JRadioButton getAudioDownmixStereoRadio() {
    if (this.audioDownmixStereoRadio == null) {
      this.audioDownmixStereoRadio = new JRadioButton();
      this.audioDownmixStereoRadio.setText(Messages.getMessage("tab_transcoding_audio_channels_stereo"));
      getAudioDownmixingRadioGroup().add(this.audioDownmixStereoRadio);
      // Selection changes in the group fire item events on both radios, so one switch may call
      // markChanged twice.
      this.audioDownmixStereoRadio.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent evt) {
          TranscodingView.this.markChanged();
        }
      });
    }
    return this.audioDownmixStereoRadio;
  }

  private JLabel getAudioDownmixLabel() {
    if (this.audioDownmixLabel == null) {
      this.audioDownmixLabel = new JLabel();
      this.audioDownmixLabel.setText(Messages.getMessage("tab_transcoding_audio_channels"));
    }
    return this.audioDownmixLabel;
  }

  private JTextPane getGeneralTranscodingDescription() {
    if (this.generalTranscodingDescription == null) {
      this.generalTranscodingDescription = new JTextPane();
      this.generalTranscodingDescription.setText(Messages.getMessage("tab_transcoding_general_description"));
      // Made transparent, read-only, unfocusable and marginless so the text pane reads as a
      // multi-line label.
      this.generalTranscodingDescription.setOpaque(false);
      this.generalTranscodingDescription.setEditable(false);
      this.generalTranscodingDescription.setFocusable(false);
      this.generalTranscodingDescription.setMargin(new Insets(0, 0, 0, 0));
    }

    return this.generalTranscodingDescription;
  }

  private JFileChooser getLocationFileChooser() {
    if (this.locationFileChooser == null) {
      this.locationFileChooser = new JFileChooser();
      // Mode 1 is JFileChooser.DIRECTORIES_ONLY, so only folders can be picked.
      this.locationFileChooser.setFileSelectionMode(1);
    }
    return this.locationFileChooser;
  }
}
