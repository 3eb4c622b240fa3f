/*
 * Swing settings panel for metadata extraction. It has an audio group with one album-art checkbox,
 * a video group with local poster, online lookup and online poster checkboxes plus a force-update
 * button, and Save and Reset buttons. Each checkbox change goes straight to the
 * MetadataController. The model answers with ModelEvents handled in modelChanged: a change enables
 * Save and Reset, a save disables them, and a reset reloads every control from MetadataModel. The
 * online poster checkbox and the force button are enabled only while online lookup is selected.
 */
package org.zensaria.ui.view.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.controller.MetadataController;
import org.zensaria.ui.model.MetadataModel;
import org.zensaria.ui.model.Model;
import org.zensaria.ui.view.ModelEvent;

public class MetadataView extends JPanelView {
    
    private static final long serialVersionUID = 1654234930267634534L;

    private JPanel videoMetadataPanel;
    private JCheckBox audioAlbumArtCheckbox;
    private JButton forceVideoMetadataButton;
    private JCheckBox videoOnlinePostersCheckbox;
    private JCheckBox videoOnlineExtractorCheckbox;
    private JCheckBox videoPosterCheckbox;
    /**
     * Save and Reset are enabled only between a METADATA_MODEL_CHANGED event and the next save or
     * reset.
     */
    private JButton resetButton;
    private JButton saveButton;
    private JTextPane metadataDescriptionPane;
    private JPanel audioMetadataPanel;

    /**
     * The layout must be built before initComponents, which reads saveButton and resetButton
     * directly and would otherwise hit null fields.
     */
    public MetadataView(Model model, Controller controller) {
	super(model, controller);
	initGUI();
	initComponents();
    }
    
    /**
     * No-argument form builds the layout only, so every checkbox starts unselected and both
     * buttons start enabled.
     */
    public MetadataView() {
	initGUI();
    }

    /**
     * Dispatches on the event id alone; any other id, including the status and repository ids, is
     * ignored.
     */
    public void modelChanged(ModelEvent event) {
	if (event.getId() == ModelEvent.METADATA_MODEL_CHANGED) {
	    saveButton.setEnabled(true);
	    resetButton.setEnabled(true);
	} else if (event.getId() == ModelEvent.METADATA_MODEL_RESET) {
	    // A reset reloads every checkbox from the model and disables Save and Reset again.
	    initComponents();
	} else if (event.getId() == ModelEvent.METADATA_MODEL_SAVED) {
	    saveButton.setEnabled(false);
	    resetButton.setEnabled(false);
	}
    }
    
    private void initComponents() {
	// Starts with nothing to save, so both buttons stay disabled until the model reports a change.
	saveButton.setEnabled(false);
	resetButton.setEnabled(false);
	
	// setSelected fires a checkbox's ItemListener whenever the value actually changes, so loading
	// the model also sends those values back through the controller.
	updateAudioComponents();
	updateVideoComponents();
    }

    private void updateAudioComponents() {
	getAudioAlbumArtCheckbox().setSelected(((MetadataModel)getModel()).isAudioLocalArtExtractorEnabled());	
    }
    
    private void updateVideoComponents() {
	getVideoPosterCheckbox().setSelected(((MetadataModel)getModel()).isVideoLocalArtExtractorEnabled());
	getVideoOnlineExtractorCheckbox().setSelected(((MetadataModel)getModel()).isVideoOnlineExtractorEnabled());
	getVideoOnlinePostersCheckbox().setSelected(((MetadataModel)getModel()).isVideoOnlineArtExtractorEnabled());
	// Needed because the online lookup listener fires only when its selection changes. For
	// example, if the model has online lookup off and the box was already unselected, no event
	// fires, and these two lines still disable the poster checkbox and the force button.
	getVideoOnlinePostersCheckbox().setEnabled(getVideoOnlineExtractorCheckbox().isSelected());
	getForceVideoMetadataButton().setEnabled(getVideoOnlineExtractorCheckbox().isSelected());
    }

    private void initGUI() {
	GroupLayout thisLayout = new GroupLayout(this);
	setLayout(thisLayout);
	// Vertical stack: description 44 high, audio panel 70, video panel 153, then a gap that
	// prefers 133 and takes spare height, then Save and Reset on one baseline.
	thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap()
		.addComponent(getMetadataDescriptionPane(), GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		.addComponent(getAudioMetadataPanel(), GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		.addComponent(getVideoMetadataPanel(), GroupLayout.PREFERRED_SIZE, 153, GroupLayout.PREFERRED_SIZE)
		.addGap(0, 133, Short.MAX_VALUE)
                .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                	.addComponent(getSaveButton(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                	.addComponent(getResetButton(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
		.addContainerGap());
	// Horizontally the three blocks share one column preferring 849 wide, while the button row is
	// pushed right by a gap preferring 731, which puts Reset left of Save.
	thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap()
                .addGroup(thisLayout.createParallelGroup()
                        .addComponent(getMetadataDescriptionPane(), GroupLayout.Alignment.LEADING, 0, 849, Short.MAX_VALUE)
                        .addComponent(getAudioMetadataPanel(), GroupLayout.Alignment.LEADING, 0, 849, Short.MAX_VALUE)
                        .addComponent(getVideoMetadataPanel(), GroupLayout.Alignment.LEADING, 0, 849, Short.MAX_VALUE)
                        .addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup()
                	        .addGap(0, 731, Short.MAX_VALUE)
                                .addComponent(getResetButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(getSaveButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap());
    }

    private JPanel getAudioMetadataPanel() {
	if (audioMetadataPanel == null) {
	    audioMetadataPanel = new JPanel();
	    GroupLayout audioMetadataPanelLayout = new GroupLayout(audioMetadataPanel);
	    audioMetadataPanel.setLayout(audioMetadataPanelLayout);
	    audioMetadataPanel.setBorder(BorderFactory.createTitledBorder(Messages.getMessage("file_type_audio")));
            audioMetadataPanelLayout.setHorizontalGroup(audioMetadataPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(getAudioAlbumArtCheckbox(), 0, 750, Short.MAX_VALUE)
                .addContainerGap());
            // The trailing gap prefers 43, which keeps the panel taller than its single checkbox.
            audioMetadataPanelLayout.setVerticalGroup(audioMetadataPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(getAudioAlbumArtCheckbox(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(43, Short.MAX_VALUE));
	}
	return audioMetadataPanel;
    }

    private JPanel getVideoMetadataPanel() {
	if (videoMetadataPanel == null) {
	    videoMetadataPanel = new JPanel();
	    GroupLayout videoMetadataPanelLayout = new GroupLayout(videoMetadataPanel);
	    videoMetadataPanel.setLayout(videoMetadataPanelLayout);
	    videoMetadataPanel.setBorder(BorderFactory.createTitledBorder(Messages.getMessage("file_type_video")));
	    // The local poster checkbox spans the full width. The online lookup checkbox is followed
	    // on its line by a nested column that holds the online posters checkbox with the force
	    // button beneath it, padded right by a stretchable gap.
	    videoMetadataPanelLayout.setHorizontalGroup(videoMetadataPanelLayout.createSequentialGroup().addContainerGap()
		    .addGroup(videoMetadataPanelLayout.createParallelGroup()
			    .addGroup(GroupLayout.Alignment.LEADING, videoMetadataPanelLayout.createSequentialGroup()
				    .addComponent(getVideoOnlineExtractorCheckbox(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(videoMetadataPanelLayout.createParallelGroup()
                                	    .addComponent(getVideoOnlinePostersCheckbox(), GroupLayout.Alignment.LEADING, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                                	    .addGroup(GroupLayout.Alignment.LEADING, videoMetadataPanelLayout.createSequentialGroup()
                                	        .addComponent(getForceVideoMetadataButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                	        .addGap(0, 438, Short.MAX_VALUE))))
			    .addComponent(getVideoPosterCheckbox(), GroupLayout.Alignment.LEADING, 0, 831, Short.MAX_VALUE))
                            .addContainerGap());
	    // Vertical order: a fixed 17-pixel top gap, the local poster checkbox, a 15-pixel gap, the
	    // two online checkboxes on one baseline, then the force button.
	    videoMetadataPanelLayout.setVerticalGroup(videoMetadataPanelLayout.createSequentialGroup()
                    .addContainerGap(17, 17)
                    .addComponent(getVideoPosterCheckbox(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addGap(15)
                    .addGroup(videoMetadataPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(getVideoOnlineExtractorCheckbox(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(getVideoOnlinePostersCheckbox(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(getForceVideoMetadataButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap());
	    // Gives both online checkboxes the same height so their shared row stays aligned.
	    videoMetadataPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {getVideoOnlineExtractorCheckbox(), getVideoOnlinePostersCheckbox() });
	}
	return videoMetadataPanel;
    }

    private JTextPane getMetadataDescriptionPane() {
	if (metadataDescriptionPane == null) {
	    metadataDescriptionPane = new JTextPane();
	    // Read-only and transparent so the description reads like a label over the panel
	    // background.
	    metadataDescriptionPane.setText(Messages.getMessage("tab_metadata_description"));
	    metadataDescriptionPane.setEditable(false);
	    metadataDescriptionPane.setOpaque(false);
	}
	return metadataDescriptionPane;
    }

    private JButton getSaveButton() {
	if (saveButton == null) {
	    saveButton = new JButton();
	    saveButton.setText(Messages.getMessage("button_save"));
	    // Save and Reset only call the controller; button states change afterwards, when the
	    // model's SAVED or RESET event comes back through modelChanged.
	    saveButton.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent evt) {
		    ((MetadataController)getController()).save();
		}

	    });
	}
	return saveButton;
    }

    private JButton getResetButton() {
	if (resetButton == null) {
	    resetButton = new JButton();
	    resetButton.setText(Messages.getMessage("button_reset"));
	    resetButton.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent evt) {
		    ((MetadataController)getController()).reset();
		}

	    });
	}
	return resetButton;
    }

    private JCheckBox getAudioAlbumArtCheckbox() {
	if (audioAlbumArtCheckbox == null) {
	    audioAlbumArtCheckbox = new JCheckBox();
	    audioAlbumArtCheckbox.setText(Messages.getMessage("tab_metadata_audio_local_art"));
	    // The new state reaches the controller as a boolean: SELECTED maps to true and DESELECTED
	    // to false, for user clicks and for programmatic setSelected changes alike.
	    audioAlbumArtCheckbox.addItemListener(new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent evt) {
		    ((MetadataController)getController()).setAudioLocalArtExtractorEnabled(evt.getStateChange() == ItemEvent.SELECTED);		    
		}

	    });
	}
	return audioAlbumArtCheckbox;
    }

    private JCheckBox getVideoPosterCheckbox() {
	if (videoPosterCheckbox == null) {
	    videoPosterCheckbox = new JCheckBox();
	    videoPosterCheckbox.setText(Messages.getMessage("tab_metadata_video_local_poster"));
	    videoPosterCheckbox.addItemListener(new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent evt) {
		    ((MetadataController)getController()).setVideoLocalArtExtractorEnabled(evt.getStateChange() == ItemEvent.SELECTED);
		}

	    });
	}
	return videoPosterCheckbox;
    }

    private JCheckBox getVideoOnlineExtractorCheckbox() {
	if (videoOnlineExtractorCheckbox == null) {
	    videoOnlineExtractorCheckbox = new JCheckBox();
	    videoOnlineExtractorCheckbox.setText(Messages.getMessage("tab_metadata_video_online"));
	    // Besides updating the controller, this toggles the online posters checkbox and the force
	    // button. setEnabled keeps their selection, so turning online lookup back on restores the
	    // earlier poster choice.
	    videoOnlineExtractorCheckbox.addItemListener(new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent evt) {
		    ((MetadataController)getController()).setVideoOnlineExtractorEnabled(evt.getStateChange() == ItemEvent.SELECTED);
		    getVideoOnlinePostersCheckbox().setEnabled(evt.getStateChange() == ItemEvent.SELECTED);
		    getForceVideoMetadataButton().setEnabled(evt.getStateChange() == ItemEvent.SELECTED);
		}

	    });
	}
	return videoOnlineExtractorCheckbox;
    }

    private JCheckBox getVideoOnlinePostersCheckbox() {
	if (videoOnlinePostersCheckbox == null) {
	    videoOnlinePostersCheckbox = new JCheckBox();
	    videoOnlinePostersCheckbox.setText(Messages.getMessage("tab_metadata_video_online_retrieve_poster"));
	    // Can be changed by the user only while online lookup is selected, because
	    // updateVideoComponents and the online lookup listener disable it otherwise.
	    videoOnlinePostersCheckbox.addItemListener(new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent evt) {
		    ((MetadataController)getController()).setVideoOnlineArtExtractorEnabled(evt.getStateChange() == ItemEvent.SELECTED);
		}

	    });
	}
	return videoOnlinePostersCheckbox;
    }

    private JButton getForceVideoMetadataButton() {
	if (forceVideoMetadataButton == null) {
	    forceVideoMetadataButton = new JButton();
	    forceVideoMetadataButton.setText(Messages.getMessage("tab_metadata_button_force_video_metadata"));
	    // Enabled under the same online lookup rule; a click asks the controller to force an
	    // online update of video files.
	    forceVideoMetadataButton.addActionListener(new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent evt) {
		    ((MetadataController)getController()).forceOnlineVideoFilesUpdate();
		}

	    });
	}
	return forceVideoMetadataButton;
    }

}
