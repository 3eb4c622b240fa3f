/*
 * Swing panel that shows the server's run state with start and stop buttons, a profile chooser, a
 * bound IP address field, and save and reset buttons. initGUI builds the layout through lazy
 * getters that create each component once and keep it in a field, so later code can use the fields
 * directly. initComponents then fills those components from the StatusModel and must run after
 * initGUI. User actions go to the StatusController (start, stop, save, reset, profile choice, IP
 * address), and model events arrive through modelChanged, which refreshes the status, toggles save
 * and reset, or reloads the data depending on the event id.
 */
package org.zensaria.ui.view.swing;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.zensaria.ServerStatus;
import org.zensaria.profile.Profile;
import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.controller.StatusController;
import org.zensaria.ui.model.Model;
import org.zensaria.ui.model.StatusModel;
import org.zensaria.ui.view.ModelEvent;

public class StatusView extends JPanelView implements ActionListener {
	private static final long serialVersionUID = 8775677599228329557L;
	private JPanel serverStatusPanel;
	private JButton startServerButton;
	private JButton stopServerButton;
	private JLabel forcedIPAddressLabel;
	private JTextField forcedIPAddressTextField;
	private JPanel networkPanel;
	private JPanel profilePanel;
	private JPanel statusLabelPanel;
	private JButton resetButton;
	private JButton saveButton;
	/**
	 * Holds the model's profiles; this view is its action listener, so selection changes arrive in
	 * actionPerformed.
	 */
	private JComboBox profileComboBox;
	private JTextPane profileOverview;
	private JTextPane serverStatusDescription;
	private JLabel serverStatusValue;
	private JLabel serverStatusLabel;

	/**
	 * Builds the layout, then loads model data; the order matters because initComponents writes
	 * into components that only initGUI creates.
	 */
	public StatusView(Model model, Controller controller) {
		super(model, controller);

		initGUI();
		initComponents();
	}

	/**
	 * Builds only the layout and never calls initComponents, so status text, profile list and IP
	 * field are not filled from any model.
	 */
	public StatusView() {
		initGUI();
	}

	/**
	 * Dispatches on the event id: 110 refreshes the status label and buttons, 111 enables save and
	 * reset, 112 reloads status, profiles and IP address from the model, 113 disables save and
	 * reset, and 500 shows the error dialog for key error_101. Any other id is ignored.
	 */
	public void modelChanged(ModelEvent event) {
		if (event.getId() == 110) {
			updateStatusComponents();
		} else if (event.getId() == 111) {
			saveButton.setEnabled(true);
			resetButton.setEnabled(true);
		} else if (event.getId() == 112) {
			initComponents();
		} else if (event.getId() == 113) {
			saveButton.setEnabled(false);
			resetButton.setEnabled(false);
		} else if (event.getId() == 500) {
			displayErrorDialog("error_101");
		}
	}

	/**
	 * Listens only on the profile combo box, since the cast assumes a JComboBox source. The
	 * controller is called only when the chosen profile differs from the model's, so selecting the
	 * model's own profile, as updateProfilesWithData does, is not sent back to the controller.
	 */
	public void actionPerformed(ActionEvent e) {
		JComboBox cb = (JComboBox) e.getSource();
		Profile selectedProfile = (Profile) cb.getSelectedItem();

		if (!selectedProfile.equals(((StatusModel) getModel()).getSelectedProfile())) {
			((StatusController) getController()).setSelectedProfile(selectedProfile);
		}
	}

	/**
	 * Save and reset start disabled; status, profile list and IP text are then copied from the
	 * model.
	 */
	private void initComponents() {
		saveButton.setEnabled(false);
		resetButton.setEnabled(false);
		updateStatusComponents();
		updateProfilesWithData();
		forcedIPAddressTextField.setText(((StatusModel) getModel()).getBoundIPAddress());
		// setText above fires the text field's document listener, which enables save; this second
		// disable undoes that so a freshly loaded view starts with save off.
		saveButton.setEnabled(false);
	}

	/**
	 * Maps the model's server status to buttons and label: stopped allows only start and shows red
	 * text, started allows only stop and shows green, initializing allows neither and shows
	 * orange. Any other status leaves the components as they were.
	 */
	private void updateStatusComponents() {
		if (((StatusModel) getModel()).getServerStatus() == ServerStatus.STOPPED) {
			stopServerButton.setEnabled(false);
			startServerButton.setEnabled(true);
			serverStatusValue.setText(Messages.getMessage("tab_status_status_stopped"));
			serverStatusValue.setForeground(Color.RED);
		} else if (((StatusModel) getModel()).getServerStatus() == ServerStatus.STARTED) {
			stopServerButton.setEnabled(true);
			startServerButton.setEnabled(false);
			serverStatusValue.setText(Messages.getMessage("tab_status_status_running"));
			serverStatusValue.setForeground(Color.GREEN);
		} else if (((StatusModel) getModel()).getServerStatus() == ServerStatus.INITIALIZING) {
			stopServerButton.setEnabled(false);
			startServerButton.setEnabled(false);
			serverStatusValue.setText(Messages.getMessage("tab_status_status_initializing"));
			serverStatusValue.setForeground(Color.ORANGE);
		}
	}

	/**
	 * Replaces the combo box model with a new one over the model's profile array, then selects the
	 * model's current profile so the display matches it rather than the first entry a new
	 * DefaultComboBoxModel selects. With a null model nothing changes.
	 */
	private void updateProfilesWithData() {
		StatusModel m = (StatusModel) getModel();
		if (m != null) {
			Profile profiles[] = m.getProfiles();
			DefaultComboBoxModel model = new DefaultComboBoxModel(profiles);
			// A fresh combo model on each call means no profiles from an earlier load remain.
			getProfileComboBox().setModel(model);

			getProfileComboBox().getModel().setSelectedItem(m.getSelectedProfile());
		}
	}

	/**
	 * Stacks three rows top to bottom (server status, profile, network) at preferred height, then
	 * a stretchable gap (minimum 0, preferred 33, unbounded) that pushes the save and reset row to
	 * the bottom. Horizontally the panels share the width (preferred 687, growable) and the
	 * buttons sit at the right behind a gap that absorbs spare width. Each getter is called for
	 * both dimensions; lazy creation returns the same instance both times, which GroupLayout
	 * needs.
	 */
	private void initGUI() {
		try {
			GroupLayout thisLayout = new GroupLayout(this);
			this.setLayout(thisLayout);
			thisLayout.setVerticalGroup(thisLayout
					.createSequentialGroup()
					.addContainerGap()
					.addComponent(getServerStatusPanel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(getProfilePanel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(getNetworkPanel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE).addGap(0, 33, Short.MAX_VALUE)
					.addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(getSaveButton(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(getResetButton(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE,
									GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap());
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(
							thisLayout
									.createParallelGroup()
									.addComponent(getServerStatusPanel(), GroupLayout.Alignment.LEADING, 0, 687,
											Short.MAX_VALUE)
									.addComponent(getProfilePanel(), GroupLayout.Alignment.LEADING, 0, 687,
											Short.MAX_VALUE)
									.addComponent(getNetworkPanel(), GroupLayout.Alignment.LEADING, 0, 687,
											Short.MAX_VALUE)
									.addGroup(
											GroupLayout.Alignment.LEADING,
											thisLayout.createSequentialGroup()
													.addGap(0, 621, Short.MAX_VALUE)
													.addComponent(getResetButton(), GroupLayout.PREFERRED_SIZE,
															GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
													.addComponent(getSaveButton(), GroupLayout.PREFERRED_SIZE,
															GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap());
		} catch (Exception e) {
			// A layout failure is only printed; construction goes on.
			e.printStackTrace();
		}
	}

	/**
	 * Created on first call. The description pane is fixed at 41 px high and the status label row
	 * at 29 px; a flexible gap below them keeps the start and stop buttons at the bottom, side by
	 * side at the left.
	 */
	private JPanel getServerStatusPanel() {
		if (this.serverStatusPanel == null) {
			serverStatusPanel = new JPanel();
			GroupLayout serverStatusPanelLayout = new GroupLayout(serverStatusPanel);
			serverStatusPanel.setLayout(serverStatusPanelLayout);
			serverStatusPanel.setBorder(BorderFactory.createTitledBorder(null,
					Messages.getMessage("tab_status_server_status"), TitledBorder.LEADING,
					TitledBorder.TOP));
			serverStatusPanelLayout.setHorizontalGroup(serverStatusPanelLayout
					.createParallelGroup()
					.addGroup(
							GroupLayout.Alignment.LEADING,
							serverStatusPanelLayout
									.createSequentialGroup()
									.addComponent(getStartServerButton(), GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
									.addComponent(getStopServerButton(), GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
					.addComponent(getServerStatusDescription(), GroupLayout.Alignment.LEADING, 0, 657, Short.MAX_VALUE)
					.addComponent(getStatusLabelPanel(), GroupLayout.Alignment.LEADING, 0, 657, Short.MAX_VALUE));
			serverStatusPanelLayout.setVerticalGroup(serverStatusPanelLayout
					.createSequentialGroup()
					.addComponent(getServerStatusDescription(), GroupLayout.PREFERRED_SIZE, 41,
							GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 0, GroupLayout.PREFERRED_SIZE)
					.addComponent(getStatusLabelPanel(), GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 0, Short.MAX_VALUE)
					.addGroup(
							serverStatusPanelLayout
									.createParallelGroup(GroupLayout.Alignment.BASELINE)
									.addComponent(getStartServerButton(), GroupLayout.Alignment.TRAILING,
											GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE)
									.addComponent(getStopServerButton(), GroupLayout.Alignment.TRAILING,
											GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE)));
		}
		return serverStatusPanel;
	}

	/**
	 * Start and stop send their clicks straight to the controller; which of them is enabled is set
	 * by updateStatusComponents.
	 */
	private JButton getStartServerButton() {
		if (startServerButton == null) {
			startServerButton = new JButton();
			startServerButton.setText(Messages.getMessage("tab_status_button_start_server"));
			startServerButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					((StatusController) getController()).startServer();
				}
			});
		}
		return startServerButton;
	}

	private JButton getStopServerButton() {
		if (stopServerButton == null) {
			stopServerButton = new JButton();
			stopServerButton.setText(Messages.getMessage("tab_status_button_stop_server"));
			stopServerButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					((StatusController) getController()).stopServer();
				}
			});
		}
		return stopServerButton;
	}

	private JLabel getServerStatusLabel() {
		if (serverStatusLabel == null) {
			serverStatusLabel = new JLabel();
			serverStatusLabel.setText(Messages.getMessage("tab_status_server_status") + ":");
		}
		return serverStatusLabel;
	}

	/**
	 * Starts with no text; updateStatusComponents gives it the state text and color. Its
	 * GroupLayout has empty groups and places no children.
	 */
	private JLabel getServerStatusValue() {
		if (serverStatusValue == null) {
			serverStatusValue = new JLabel();
			GroupLayout serverStatusValueLayout = new GroupLayout(serverStatusValue);
			serverStatusValue.setLayout(serverStatusValueLayout);
			serverStatusValueLayout.setVerticalGroup(serverStatusValueLayout.createSequentialGroup());
			serverStatusValueLayout.setHorizontalGroup(serverStatusValueLayout.createSequentialGroup());
		}
		return serverStatusValue;
	}

	/**
	 * Read-only text: not opaque so the panel background shows through, not focusable so keyboard
	 * focus skips it, and with no margin.
	 */
	private JTextPane getServerStatusDescription() {
		if (serverStatusDescription == null) {
			serverStatusDescription = new JTextPane();
			serverStatusDescription.setText(Messages.getMessage("tab_status_description"));
			serverStatusDescription.setOpaque(false);
			serverStatusDescription.setEditable(false);
			serverStatusDescription.setFocusable(false);
			serverStatusDescription.setMargin(new Insets(0, 0, 0, 0));
		}
		return serverStatusDescription;
	}

	private JTextPane getProfileOverview() {
		if (profileOverview == null) {
			profileOverview = new JTextPane();
			profileOverview.setText(Messages.getMessage("tab_status_profile_overview"));
			profileOverview.setEditable(false);
			profileOverview.setOpaque(false);
		}
		return profileOverview;
	}

	/**
	 * Registering this view here is what routes selection changes to actionPerformed.
	 */
	private JComboBox getProfileComboBox() {
		if (profileComboBox == null) {
			profileComboBox = new JComboBox();
			profileComboBox.addActionListener(this);
		}
		return profileComboBox;
	}

	/**
	 * Save and reset delegate to the controller; their enabled state comes from modelChanged and
	 * initComponents, and save is also enabled by edits to the IP field.
	 */
	private JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton();
			saveButton.setText(Messages.getMessage("button_save"));
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					((StatusController) getController()).save();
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
				public void actionPerformed(ActionEvent evt) {
					((StatusController) getController()).reset();
				}
			});
		}
		return resetButton;
	}

	/**
	 * Label, an unrelated-size gap, then the value; the trailing gap is fixed at 577 px (preferred
	 * equals maximum), and the label is fixed at 18 px high.
	 */
	private JPanel getStatusLabelPanel() {
		if (statusLabelPanel == null) {
			statusLabelPanel = new JPanel();
			GroupLayout statusLabelPanelLayout = new GroupLayout(statusLabelPanel);
			statusLabelPanel.setLayout(statusLabelPanelLayout);
			statusLabelPanelLayout.setHorizontalGroup(statusLabelPanelLayout
					.createSequentialGroup()
					.addComponent(getServerStatusLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(getServerStatusValue(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE).addContainerGap(577, 577));
			statusLabelPanelLayout.setVerticalGroup(statusLabelPanelLayout
					.createSequentialGroup()
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(
							statusLabelPanelLayout
									.createParallelGroup(GroupLayout.Alignment.BASELINE)
									.addComponent(getServerStatusLabel(), GroupLayout.Alignment.BASELINE,
											GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
									.addComponent(getServerStatusValue(), GroupLayout.Alignment.BASELINE,
											GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
											GroupLayout.PREFERRED_SIZE)).addContainerGap());
		}
		return statusLabelPanel;
	}

	/**
	 * Overview text fixed at 41 px high above the combo box, which is fixed at 349 px wide with a
	 * growable gap (preferred 326) to its right.
	 */
	private JPanel getProfilePanel() {
		if (profilePanel == null) {
			profilePanel = new JPanel();
			GroupLayout profilePanelLayout = new GroupLayout(profilePanel);
			profilePanel.setLayout(profilePanelLayout);
			profilePanel.setBorder(BorderFactory.createTitledBorder(Messages.getMessage("tab_status_renderer_profile")));
			profilePanelLayout.setHorizontalGroup(profilePanelLayout.createParallelGroup()
					.addGroup(
							GroupLayout.Alignment.LEADING,
							profilePanelLayout.createSequentialGroup()
									.addComponent(getProfileComboBox(), GroupLayout.PREFERRED_SIZE, 349,
											GroupLayout.PREFERRED_SIZE).addGap(0, 326, Short.MAX_VALUE))
					.addComponent(getProfileOverview(), GroupLayout.Alignment.LEADING, 0, 675, Short.MAX_VALUE));
			profilePanelLayout.setVerticalGroup(profilePanelLayout.createSequentialGroup()
					.addComponent(getProfileOverview(), GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 0, Short.MAX_VALUE)
					.addComponent(getProfileComboBox(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE).addContainerGap());
		}
		return profilePanel;
	}

	/**
	 * One row: the label, then the text field at a fixed 170 px width, both baseline-aligned.
	 */
	private JPanel getNetworkPanel() {
		if (networkPanel == null) {
			networkPanel = new JPanel();
			GroupLayout networkPanelLayout = new GroupLayout(networkPanel);
			networkPanel.setLayout(networkPanelLayout);
			networkPanel.setBorder(BorderFactory.createTitledBorder(Messages
					.getMessage("tab_status_network_settings")));
			networkPanelLayout.setHorizontalGroup(networkPanelLayout
					.createSequentialGroup()
					.addComponent(getForcedIPAddressLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
							GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(getForcedIPAddressTextField(), GroupLayout.PREFERRED_SIZE, 170,
							GroupLayout.PREFERRED_SIZE));
			networkPanelLayout.setVerticalGroup(networkPanelLayout
					.createSequentialGroup()
					.addGroup(
							networkPanelLayout
									.createParallelGroup(GroupLayout.Alignment.BASELINE)
									.addComponent(getForcedIPAddressTextField(), GroupLayout.Alignment.BASELINE, 0,
											GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
									.addComponent(getForcedIPAddressLabel(), GroupLayout.Alignment.BASELINE, 0,
											GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)).addContainerGap());
		}
		return networkPanel;
	}

	/**
	 * Any document change, including one from setText, enables save even if the text ends up equal
	 * to the model value. The value reaches the controller only when the field loses focus,
	 * trimmed of surrounding spaces, so typing alone does not change the model.
	 */
	private JTextField getForcedIPAddressTextField() {
		if (forcedIPAddressTextField == null) {
			forcedIPAddressTextField = new JTextField();
			forcedIPAddressTextField.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					getSaveButton().setEnabled(true);
				}

				public void removeUpdate(DocumentEvent e) {
					getSaveButton().setEnabled(true);
				}

				public void changedUpdate(DocumentEvent e) {
					getSaveButton().setEnabled(true);
				}
			});
			forcedIPAddressTextField.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					// Reads the whole document, from offset 0 through its length.
					Document d = ((JTextField) e.getComponent()).getDocument();
					try {
						((StatusController) getController()).setBoundIPAddress(d.getText(0, d.getLength()).trim());
					} catch (BadLocationException e1) {
						// The range 0 to length is always within the document, but
						// BadLocationException is checked and must be caught.
						e1.printStackTrace();
					}
				}

				public void focusGained(FocusEvent e) {
				}
			});
		}
		return forcedIPAddressTextField;
	}

	private JLabel getForcedIPAddressLabel() {
		if (forcedIPAddressLabel == null) {
			forcedIPAddressLabel = new JLabel();
			forcedIPAddressLabel.setText(Messages.getMessage("tab_status_bound_ip_address"));
		}
		return forcedIPAddressLabel;
	}

}
