/*
 * Builds a Swing settings panel for media metadata extraction, with one tab each for video, audio
 * and image, and keeps it in step with a remote settings resource reached through RestletClient.
 * The constructor lays out the components, fills the language and extractor combos from two
 * reference-data lists, and then loads the stored settings into the controls. The selected
 * extractor decides whether the online-only video controls are enabled. Edits call markChanged,
 * Save sends a representation built from the controls, Reset reloads from the server, and a
 * separate button triggers a server action. Every resource obtained from RestletClient is released
 * in a finally block.
 */
package org.zensaria.ui.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.restlet.resource.ClientProxy;
import org.restlet.resource.ResourceException;
import org.zensaria.console.RestletClient;
import org.zensaria.console.i18n.Messages;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.ui.representation.ActionRepresentation;
import org.zensaria.ui.representation.DataValue;
import org.zensaria.ui.representation.MetadataRepresentation;
import org.zensaria.ui.representation.ReferenceDataRepresentation;
import org.zensaria.ui.resources.ActionsResource;
import org.zensaria.ui.resources.MetadataResource;
import org.zensaria.ui.resources.ReferenceDataResource;

/**
 * Uses saveButton, resetButton, markChanged, markSaved, initializeSimpleComboBox, wrapDataValues
 * and findReferenceDataByName without declaring them, so they come from SaveableJPanelView or its
 * ancestors.
 */
public class MetadataView extends SaveableJPanelView {

	private static final long serialVersionUID = 1654234930267634534L;
	private JTabbedPane tabPanel;
	private JPanel videoMetadataPanel;
	private JPanel descriptiveMetadataPanel;
	private JCheckBox audioAlbumArtCheckbox;
	private JButton forceVideoMetadataButton;
	private JCheckBox videoOnlinePostersCheckbox;
	private JCheckBox videoPosterCheckbox;
	private JTextPane metadataDescriptionPane;
	private JTextPane descMetadataDescriptionPane;
	private JTextPane metadataLanguageDescriptionPane;
	private JPanel audioMetadataPanel;
	private JCheckBox videoLocalThumbnailGenerationCheckbox;
	private JComboBox metadataLanguageCombo;
	private JComboBox extractorCombo;
	private JCheckBox videoOnlineUseOriginalTitleCheckbox;
	private JPanel imageMetadataPanel;
	private JCheckBox imageLocalThumbnailGenerationCheckbox;

	/**
	 * Starts as an empty array, not null, so lookups made after a failed or skipped load see no
	 * entries.
	 */
	private DataValue[] allLanguages = new DataValue[0];
	/**
	 * Holds the same wrapped entries as the extractor combo's model, in the same order;
	 * isOnlineMetadataExtractorSelected depends on that match.
	 */
	private ReferenceDataContainer[] allMetadataExtractors = new ReferenceDataContainer[0];

	public MetadataView() {
		// Must run first: it creates every component through the lazy getters, including
		// saveButton and resetButton, which initComponents later uses as fields directly.
		initGUI();

		// If a reference-data load fails, the array it fills stays empty and that combo keeps an
		// empty model.
		prepareLanguagesCombo();
		prepareMetadataExtractorsCombo();
		// Settings load last because selecting a stored value needs the combo models filled; a
		// non-editable JComboBox ignores setSelectedItem for a non-null item that is not in its
		// model.
		initComponents();
	}

	/**
	 * Fetches the stored settings and pushes them into the controls, one media type at a time.
	 */
	private void initComponents() {
		MetadataResource res = RestletClient.getMetadataResource();

		try {
			MetadataRepresentation rep = res.load();

			updateAudioComponents(rep);
			updateImageComponents(rep);
			updateVideoComponents(rep);

		} catch (ResourceException e) {
			// On failure the controls keep whatever state they had, and the buttons below are
			// still disabled.
			RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
		} finally {
			RestletClient.releaseClient(res);
		}

		// The setSelected and setSelectedItem calls above fire the controls' listeners, which call
		// markChanged, so both buttons are switched off only after all updates have run.
		saveButton.setEnabled(false);
		resetButton.setEnabled(false);
	}

	private void updateAudioComponents(MetadataRepresentation rep) {
		getAudioAlbumArtCheckbox().setSelected(rep.isAudioLocalArtExtractorEnabled());
	}

	private void updateImageComponents(MetadataRepresentation rep) {
		getImageLocalThumbnailGenerationCheckbox().setSelected(rep.isImageGenerateLocalThumbnailEnabled());
	}

	private void updateVideoComponents(MetadataRepresentation rep) {
		// The extractor is selected before anything else in this method because the three enable
		// checks below read this combo's selected index.
		getExtractorCombo().setSelectedItem(
				findReferenceDataByName(rep.getDescriptiveMetadataExtractor(), allMetadataExtractors, null));
		getVideoPosterCheckbox().setSelected(rep.isVideoLocalArtExtractorEnabled());
		getVideoOnlinePostersCheckbox().setSelected(rep.isVideoOnlineArtExtractorEnabled());

		// Enabled state is set here as well as in the combo's action listener, so the online
		// controls follow the loaded extractor directly.
		getVideoOnlinePostersCheckbox().setEnabled(isOnlineMetadataExtractorSelected());

		getVideoOnlineUseOriginalTitleCheckbox().setSelected(rep.isRetrieveOriginalTitle());
		getVideoOnlineUseOriginalTitleCheckbox().setEnabled(isOnlineMetadataExtractorSelected());
		getVideoLocalThumbnailGenerationCheckbox().setSelected(rep.isVideoGenerateLocalThumbnailEnabled());
		getMetadataLanguageCombo().setSelectedItem(
				findReferenceDataByName(rep.getMetadataLanguage(), allLanguages, null));

		getMetadataLanguageCombo().setEnabled(isOnlineMetadataExtractorSelected());

	}

	/**
	 * Loads the language list into allLanguages and uses that array as the language combo's model.
	 */
	private void prepareLanguagesCombo() {
		ReferenceDataResource res = RestletClient.getRefDataResource("metadataLanguages");

		try {
			ReferenceDataRepresentation dataRep = res.load();
			List<DataValue> languages = dataRep.getValues();
			// toArray into an array of exactly the list's size fills that array itself, so
			// allLanguages holds the entries.
			allLanguages = new DataValue[languages.size()];
			languages.toArray(allLanguages);

			// A DefaultComboBoxModel built from a non-empty array selects its first entry, so the
			// first language shows until initComponents selects the stored one.
			DefaultComboBoxModel model = new DefaultComboBoxModel(allLanguages);
			getMetadataLanguageCombo().setModel(model);

		} catch (ResourceException e) {
			RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
		} finally {
			RestletClient.releaseClient(res);
		}
	}

	/**
	 * Unlike the language combo, this combo holds wrapped ReferenceDataContainer objects rather
	 * than raw DataValues, which is why buildRepresentation and isOnlineMetadataExtractorSelected
	 * unwrap them with getDataValue.
	 */
	private void prepareMetadataExtractorsCombo() {
		ReferenceDataResource res = RestletClient.getRefDataResource("descriptiveMetadataExtractors");

		try {
			ReferenceDataRepresentation dataRep = res.load();
			allMetadataExtractors = wrapDataValues(dataRep.getValues(), "tab_metadata_extractor_");

			DefaultComboBoxModel model = new DefaultComboBoxModel(allMetadataExtractors);
			getExtractorCombo().setModel(model);

		} catch (ResourceException e) {
			RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
		} finally {
			RestletClient.releaseClient(res);
		}
	}

	/**
	 * Returns true only when the selected extractor's name matches the ONLINE_VIDEO_SOURCES enum
	 * constant exactly.
	 */
	private boolean isOnlineMetadataExtractorSelected() {
		// The selected index can address allMetadataExtractors directly because the combo model
		// was built from that same array in the same order. With no selected item the index is
		// -1, and the catch below gives false.
		try {
			String extractorName = allMetadataExtractors[getExtractorCombo().getSelectedIndex()].getDataValue().getName();

			// Example: a selected entry named "ONLINE_VIDEO_SOURCES" gives true; another
			// constant's name gives false; a name with no matching constant makes valueOf throw
			// IllegalArgumentException, which the catch turns into false.
			return ExtractorType.valueOf(extractorName) == ExtractorType.ONLINE_VIDEO_SOURCES;

		} catch (Exception e) {
			// no extractor is selected, or its name is not one of the known extractor types
			return false;
		}
	}

	/**
	 * In these GroupLayout calls, -2 is GroupLayout.PREFERRED_SIZE, so a size given as -2 pins
	 * that bound to the component's preferred size.
	 */
	private void initGUI() {
		GroupLayout thisLayout = new GroupLayout(this);
		setLayout(thisLayout);
		
		// Vertically: the description pane at height 44, the tabs at preferred height, then a gap
		// (minimum 0, preferred 1, unbounded) that takes any spare height and keeps the buttons at
		// the bottom.
		thisLayout.setVerticalGroup(thisLayout
				.createSequentialGroup()
				.addContainerGap()
				.addComponent(getMetadataDescriptionPane(), -2, 44, -2)
				.addPreferredGap(ComponentPlacement.UNRELATED)
				.addComponent(getTabPanel(), -2, -2, -2)
				.addGap(0,1, Short.MAX_VALUE)
				.addGroup(
						thisLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(getSaveButton(), Alignment.BASELINE, -2, -2, -2)
								.addComponent(getResetButton(), Alignment.BASELINE, -2, -2, -2)).addContainerGap());
		// Horizontally: the description pane and tabs share a column of preferred width 849 that
		// may grow; the stretchable 783 gap before the buttons pushes Reset and Save to the right
		// edge, Reset first.
		thisLayout.setHorizontalGroup(thisLayout
				.createSequentialGroup()
				.addContainerGap()
				.addGroup(
						thisLayout.createParallelGroup().addComponent(getMetadataDescriptionPane(), Alignment.LEADING, 0, 849, Short.MAX_VALUE)
								.addComponent(getTabPanel(), Alignment.LEADING, 0, 849, Short.MAX_VALUE)
								.addGroup(
										Alignment.LEADING,
										thisLayout.createSequentialGroup().addGap(0, 783, Short.MAX_VALUE)
												.addComponent(getResetButton(), -2, -2, -2)
												.addComponent(getSaveButton(), -2, -2, -2))).addContainerGap());
	}

	/**
	 * Tab order is video, audio, image; each panel is created by its getter on first call.
	 */
	private JTabbedPane getTabPanel() {
		if (tabPanel == null) {
			tabPanel = new JTabbedPane();
			tabPanel.addTab(Messages.getMessage("file_type_video"), null, getVideoMetadataPanel(), null);
			tabPanel.addTab(Messages.getMessage("file_type_audio"), null, getAudioMetadataPanel(), null);
			tabPanel.addTab(Messages.getMessage("file_type_image"), null, getImageMetadataPanel(), null);
		}
		return tabPanel;
	}

	/**
	 * Holds one checkbox; the auto-created gaps give it the standard margins without explicit gap
	 * calls.
	 */
	private JPanel getAudioMetadataPanel() {
		if (audioMetadataPanel == null) {
			audioMetadataPanel = new JPanel();
			GroupLayout audioMetadataPanelLayout = new GroupLayout(audioMetadataPanel);
			audioMetadataPanelLayout.setAutoCreateGaps(true);
			audioMetadataPanelLayout.setAutoCreateContainerGaps(true);

			audioMetadataPanel.setLayout(audioMetadataPanelLayout);

			audioMetadataPanelLayout.setHorizontalGroup(audioMetadataPanelLayout.createSequentialGroup().addComponent(
					getAudioAlbumArtCheckbox()));

			audioMetadataPanelLayout.setVerticalGroup(audioMetadataPanelLayout.createSequentialGroup().addComponent(
					getAudioAlbumArtCheckbox()));
		}
		return audioMetadataPanel;
	}

	/**
	 * Same single-checkbox layout as the audio panel.
	 */
	private JPanel getImageMetadataPanel() {
		if (imageMetadataPanel == null) {
			imageMetadataPanel = new JPanel();
			GroupLayout imageMetadataPanelLayout = new GroupLayout(imageMetadataPanel);
			imageMetadataPanelLayout.setAutoCreateGaps(true);
			imageMetadataPanelLayout.setAutoCreateContainerGaps(true);

			imageMetadataPanel.setLayout(imageMetadataPanelLayout);

			imageMetadataPanelLayout.setHorizontalGroup(imageMetadataPanelLayout.createSequentialGroup().addComponent(
					getImageLocalThumbnailGenerationCheckbox()));

			imageMetadataPanelLayout.setVerticalGroup(imageMetadataPanelLayout.createSequentialGroup().addComponent(
					getImageLocalThumbnailGenerationCheckbox()));
		}
		return imageMetadataPanel;
	}

	/**
	 * The parallel horizontal group left-aligns both checkboxes and lets the descriptive panel
	 * stretch to the full width; vertically the thumbnail checkbox comes before the poster
	 * checkbox.
	 */
	private JPanel getVideoMetadataPanel() {
		if (videoMetadataPanel == null) {
			videoMetadataPanel = new JPanel();
			GroupLayout videoMetadataPanelLayout = new GroupLayout(videoMetadataPanel);
			videoMetadataPanelLayout.setAutoCreateGaps(true);
			videoMetadataPanelLayout.setAutoCreateContainerGaps(true);

			videoMetadataPanel.setLayout(videoMetadataPanelLayout);

			videoMetadataPanelLayout.setHorizontalGroup(videoMetadataPanelLayout
					.createParallelGroup()
					.addComponent(getVideoPosterCheckbox())
					.addComponent(getVideoLocalThumbnailGenerationCheckbox())
					.addComponent(getDescriptiveMetadataPanel(), -2, -2, Short.MAX_VALUE));

			videoMetadataPanelLayout.setVerticalGroup(videoMetadataPanelLayout.createSequentialGroup()
					.addComponent(getVideoLocalThumbnailGenerationCheckbox()).addComponent(getVideoPosterCheckbox())
					.addGap(20).addComponent(getDescriptiveMetadataPanel(), -2, -2, Short.MAX_VALUE));
		}
		return videoMetadataPanel;
	}

	/**
	 * GroupLayout needs every component in both groups, so each control appears in both; the
	 * online posters checkbox sits beside the force button and the language combo beside the
	 * original-title checkbox, 20 pixels apart, with the description panes at a preferred width of
	 * 650.
	 */
	private JPanel getDescriptiveMetadataPanel() {
		if (descriptiveMetadataPanel == null) {
			descriptiveMetadataPanel = new JPanel();
			GroupLayout descMetadataPanelLayout = new GroupLayout(descriptiveMetadataPanel);
			descMetadataPanelLayout.setAutoCreateGaps(true);
			descMetadataPanelLayout.setAutoCreateContainerGaps(true);

			descriptiveMetadataPanel.setLayout(descMetadataPanelLayout);

			descriptiveMetadataPanel.setBorder(BorderFactory.createTitledBorder(Messages
					.getMessage("tab_metadata_descriptive_metadata")));

			descMetadataPanelLayout
					.setHorizontalGroup(descMetadataPanelLayout
							.createParallelGroup(Alignment.LEADING)
							.addComponent(getDescriptiveMetadataDescriptionPane(), -2, 650, -2)
							.addGroup(
									descMetadataPanelLayout
											.createSequentialGroup()
											.addGroup(
													descMetadataPanelLayout
															.createParallelGroup(Alignment.LEADING)
															.addComponent(getExtractorCombo(), -2, -2, -2)
															.addGroup(
																	descMetadataPanelLayout
																			.createSequentialGroup()
																			.addComponent(getVideoOnlinePostersCheckbox())
																			.addPreferredGap(ComponentPlacement.RELATED,
																					20, 20)
																			.addComponent(getForceVideoMetadataButton()))
															.addGroup(
																	descMetadataPanelLayout
																			.createSequentialGroup()
																			.addComponent(getMetadataLanguageCombo(),
																					-2, -2, -2)
																			.addPreferredGap(ComponentPlacement.RELATED,
																					20, 20)
																			.addComponent(
																					getVideoOnlineUseOriginalTitleCheckbox())))).addComponent(
									getMetadataLanguageDescriptionPane(), -2, 650, -2));

			descMetadataPanelLayout.setVerticalGroup(descMetadataPanelLayout
					.createSequentialGroup()
					.addComponent(getDescriptiveMetadataDescriptionPane(), -2, -2, -2)
					.addComponent(getExtractorCombo(), -2, -2, -2)
					.addGap(10)
					.addGroup(
							descMetadataPanelLayout.createParallelGroup(Alignment.LEADING)
									.addComponent(getVideoOnlinePostersCheckbox())
									.addComponent(getForceVideoMetadataButton())).addGap(20)
					.addComponent(getMetadataLanguageDescriptionPane(), -2, -2, -2)
					.addGroup(
							descMetadataPanelLayout.createParallelGroup(Alignment.LEADING)
									.addComponent(getMetadataLanguageCombo(), -2, -2, -2)
									.addComponent(getVideoOnlineUseOriginalTitleCheckbox())));
		}
		return descriptiveMetadataPanel;
	}

	/**
	 * The text panes are non-editable and non-opaque, so they read as static text over the panel's
	 * background.
	 */
	private JTextPane getMetadataDescriptionPane() {
		if (metadataDescriptionPane == null) {
			metadataDescriptionPane = new JTextPane();
			metadataDescriptionPane.setText(Messages.getMessage("tab_metadata_description"));
			metadataDescriptionPane.setEditable(false);
			metadataDescriptionPane.setOpaque(false);
		}
		return metadataDescriptionPane;
	}

	private JTextPane getDescriptiveMetadataDescriptionPane() {
		if (descMetadataDescriptionPane == null) {
			descMetadataDescriptionPane = new JTextPane();
			descMetadataDescriptionPane.setText(Messages.getMessage("tab_metadata_descriptive_metadata_description"));
			descMetadataDescriptionPane.setEditable(false);
			descMetadataDescriptionPane.setOpaque(false);
		}
		return descMetadataDescriptionPane;
	}

	private JTextPane getMetadataLanguageDescriptionPane() {
		if (metadataLanguageDescriptionPane == null) {
			metadataLanguageDescriptionPane = new JTextPane();
			metadataLanguageDescriptionPane.setText(Messages.getMessage("tab_metadata_metadata_languages_description"));
			metadataLanguageDescriptionPane.setEditable(false);
			metadataLanguageDescriptionPane.setOpaque(false);
		}
		return metadataLanguageDescriptionPane;
	}

	/**
	 * The listener ties the three online-only controls to the selected extractor; the force button
	 * is not among them.
	 */
	private JComboBox getExtractorCombo() {
		if (extractorCombo == null) {
			extractorCombo = new JComboBox();
			extractorCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Runs for programmatic selections too, such as the one in
					// updateVideoComponents, which initComponents offsets by disabling the buttons
					// afterwards.
					markChanged();
					boolean onlineMetadata = isOnlineMetadataExtractorSelected();
					getVideoOnlinePostersCheckbox().setEnabled(onlineMetadata);
					getVideoOnlineUseOriginalTitleCheckbox().setEnabled(onlineMetadata);
					getMetadataLanguageCombo().setEnabled(onlineMetadata);
				}
			});
		}
		return extractorCombo;
	}

	/**
	 * Created by initializeSimpleComboBox; no listener or enabling logic is attached to this combo
	 * in this class.
	 */
	private JComboBox getMetadataLanguageCombo() {
		if (metadataLanguageCombo == null) {
			metadataLanguageCombo = initializeSimpleComboBox();
		}
		return metadataLanguageCombo;
	}

	/**
	 * Builds the inherited save button; its listener sends the current control state to the
	 * settings resource.
	 */
	protected JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton();
			saveButton.setText(Messages.getMessage("button_save"));
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					MetadataResource res = RestletClient.getMetadataResource();
					try {
						// buildRepresentation reads every control, including disabled online ones,
						// so their values are sent even when a non-online extractor is selected.
						res.save(buildRepresentation());
						// Reached only when save returned without a ResourceException, so a failed
						// save leaves the view marked as changed.
						markSaved();
					} catch (ResourceException e) {
						RestletClient.manageResourceException(e, getClass(), MetadataView.this,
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
	 * Creates a fresh representation and sets each field from the current control state, so every
	 * setting is sent on each save, not only the edited ones.
	 */
	private MetadataRepresentation buildRepresentation() {
		MetadataRepresentation rep = new MetadataRepresentation();

		rep.setAudioLocalArtExtractorEnabled(getAudioAlbumArtCheckbox().isSelected());
		rep.setVideoGenerateLocalThumbnailEnabled(getVideoLocalThumbnailGenerationCheckbox().isSelected());
		rep.setImageGenerateLocalThumbnailEnabled(getImageLocalThumbnailGenerationCheckbox().isSelected());

		rep.setVideoLocalArtExtractorEnabled(getVideoPosterCheckbox().isSelected());
		rep.setVideoOnlineArtExtractorEnabled(getVideoOnlinePostersCheckbox().isSelected());
		rep.setRetrieveOriginalTitle(getVideoOnlineUseOriginalTitleCheckbox().isSelected());

		// The language combo holds DataValues directly while the extractor combo holds
		// ReferenceDataContainers, hence the two different casts; both send only the name.
		rep.setMetadataLanguage(((DataValue) getMetadataLanguageCombo().getSelectedItem()).getName());
		rep.setDescriptiveMetadataExtractor(((ReferenceDataContainer) getExtractorCombo().getSelectedItem())
				.getDataValue().getName());

		return rep;
	}

	/**
	 * Reset reruns initComponents, reloading the stored settings and discarding unsaved edits; the
	 * reference lists behind both combos are not reloaded.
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
	 * Each checkbox copies its label into its tooltip, and its ItemListener fires on every
	 * selection change, whether from the user or from setSelected.
	 */
	private JCheckBox getAudioAlbumArtCheckbox() {
		if (audioAlbumArtCheckbox == null) {
			audioAlbumArtCheckbox = new JCheckBox();
			audioAlbumArtCheckbox.setText(Messages.getMessage("tab_metadata_audio_local_art"));
			audioAlbumArtCheckbox.setToolTipText(audioAlbumArtCheckbox.getText());
			audioAlbumArtCheckbox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					markChanged();
				}
			});
		}
		return audioAlbumArtCheckbox;
	}

	/**
	 * Its vertical place is below the thumbnail checkbox even though it is listed first in the
	 * horizontal group.
	 */
	private JCheckBox getVideoPosterCheckbox() {
		if (videoPosterCheckbox == null) {
			videoPosterCheckbox = new JCheckBox();
			videoPosterCheckbox.setText(Messages.getMessage("tab_metadata_video_local_poster"));
			videoPosterCheckbox.setToolTipText(videoPosterCheckbox.getText());
			videoPosterCheckbox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					markChanged();
				}
			});
		}
		return videoPosterCheckbox;
	}

	/**
	 * Enabled only while the online extractor is selected, through the extractor combo's listener
	 * and updateVideoComponents.
	 */
	private JCheckBox getVideoOnlinePostersCheckbox() {
		if (videoOnlinePostersCheckbox == null) {
			videoOnlinePostersCheckbox = new JCheckBox();
			videoOnlinePostersCheckbox.setText(Messages.getMessage("tab_metadata_video_online_retrieve_poster"));
			videoOnlinePostersCheckbox.setToolTipText(videoOnlinePostersCheckbox.getText());
			videoOnlinePostersCheckbox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					markChanged();
				}
			});
		}
		return videoOnlinePostersCheckbox;
	}

	/**
	 * Enabled under the same rule as the online posters checkbox.
	 */
	private JCheckBox getVideoOnlineUseOriginalTitleCheckbox() {
		if (videoOnlineUseOriginalTitleCheckbox == null) {
			videoOnlineUseOriginalTitleCheckbox = new JCheckBox();
			videoOnlineUseOriginalTitleCheckbox.setText(Messages.getMessage("tab_metadata_video_use_original_title"));
			videoOnlineUseOriginalTitleCheckbox.setToolTipText(videoOnlineUseOriginalTitleCheckbox.getText());
			videoOnlineUseOriginalTitleCheckbox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					markChanged();
				}
			});
		}
		return videoOnlineUseOriginalTitleCheckbox;
	}

	/**
	 * Sends its request at once, independently of Save; it does not call markChanged and stays
	 * enabled whatever extractor is chosen.
	 */
	private JButton getForceVideoMetadataButton() {
		if (forceVideoMetadataButton == null) {
			forceVideoMetadataButton = new JButton();
			forceVideoMetadataButton.setText(Messages.getMessage("tab_metadata_button_force_video_metadata"));
			forceVideoMetadataButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					ActionsResource res = RestletClient.getActionsResource();
					try {
						ActionRepresentation rep = new ActionRepresentation();
						// The server side dispatches on this action name, so it must match the
						// name the actions resource expects.
						rep.setName("forceVideoFilesMetadataUpdate");
						res.execute(rep);
					} catch (ResourceException e) {
						RestletClient.manageResourceException(e, getClass(), MetadataView.this,
								((ClientProxy) res).getClientResource(), false);
					} finally {
						RestletClient.releaseClient(res);
					}
				}
			});
		}
		return forceVideoMetadataButton;
	}

	/**
	 * Its value goes out through setVideoGenerateLocalThumbnailEnabled when the view is saved.
	 */
	private JCheckBox getVideoLocalThumbnailGenerationCheckbox() {
		if (videoLocalThumbnailGenerationCheckbox == null) {
			videoLocalThumbnailGenerationCheckbox = new JCheckBox();
			videoLocalThumbnailGenerationCheckbox.setText(Messages
					.getMessage("tab_metadata_video_enable_local_thumbnail"));
			videoLocalThumbnailGenerationCheckbox.setToolTipText(videoLocalThumbnailGenerationCheckbox.getText());
			videoLocalThumbnailGenerationCheckbox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					markChanged();
				}
			});
		}
		return videoLocalThumbnailGenerationCheckbox;
	}

	/**
	 * The only control on the image tab; it maps to the image local-thumbnail flag of the
	 * representation.
	 */
	private JCheckBox getImageLocalThumbnailGenerationCheckbox() {
		if (imageLocalThumbnailGenerationCheckbox == null) {
			imageLocalThumbnailGenerationCheckbox = new JCheckBox();
			imageLocalThumbnailGenerationCheckbox.setText(Messages
					.getMessage("tab_metadata_image_enable_local_thumbnail"));
			imageLocalThumbnailGenerationCheckbox.setToolTipText(imageLocalThumbnailGenerationCheckbox.getText());
			imageLocalThumbnailGenerationCheckbox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					markChanged();
				}
			});
		}
		return imageLocalThumbnailGenerationCheckbox;
	}

}
