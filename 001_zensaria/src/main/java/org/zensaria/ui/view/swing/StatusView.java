/*
 * A Swing tab that shows whether the media server is running, lets the user start or stop it, and
 * edits the renderer list and the bound network interface name. initComponents loads a
 * StatusRepresentation and the "profiles" and "accessGroups" reference data through RestletClient,
 * then fills the status label, the table and the text field. Edits call markChanged. Save rebuilds
 * a StatusRepresentation from the table rows and from loadedStatus, then puts the saved copies
 * back into the table model. RenderersTableModel keeps one RendererRepresentation per table row,
 * and the cell renderers, the popup menu and the listeners all read or change those objects by row
 * index.
 */
package org.zensaria.ui.view.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.restlet.resource.ClientProxy;
import org.restlet.resource.ResourceException;
import org.zensaria.UPnPServerStatus;
import org.zensaria.console.RestletClient;
import org.zensaria.console.ZensariaConsole;
import org.zensaria.console.i18n.Messages;
import org.zensaria.ui.representation.ActionRepresentation;
import org.zensaria.ui.representation.DataValue;
import org.zensaria.ui.representation.ReferenceDataRepresentation;
import org.zensaria.ui.representation.RendererRepresentation;
import org.zensaria.ui.representation.StatusRepresentation;
import org.zensaria.ui.resources.ActionsResource;
import org.zensaria.ui.resources.ReferenceDataResource;
import org.zensaria.ui.resources.StatusResource;
import org.zensaria.util.ObjectValidator;

/**
 * The tab extends SaveableJPanelView, which supplies saveButton, resetButton and the
 * markChanged/markSaved pair that the overrides below extend.
 */
public class StatusView extends SaveableJPanelView implements ActionListener {
	private static final long serialVersionUID = 8775677599228329557L;
	/**
	 * Column indexes of the renderer table: 0 is the status icon, 1 the IP address, 2 the device
	 * name and 3 the editable profile.
	 */
	private static final int COLUMN_STATUS = 0;
	private static final int COLUMN_PROFILE = 3;

	private JPanel serverStatusPanel;
	private JButton startServerButton;
	private JButton stopServerButton;
	private JLabel forcedIPAddressLabel;
	private JTextField forcedIPAddressTextField;
	private JPanel networkPanel;
	private JPanel profilePanel;
	private JPanel statusLabelPanel;
	private JTextPane profileOverview;
	private JTextPane serverStatusDescription;
	private JLabel serverStatusValue;
	private JLabel serverStatusLabel;
	private JScrollPane renderersTableScrollBar;
	private JTable renderersTable;
	private JButton refreshRendererButton;
	private JButton removeRendererButton;

	// following sets of data are populated for cell editors in the table
	private DataValue[] allProfiles;
	/**
	 * Filled by prepareAccessGroups. Each entry's name is parsed as a Long group id, and its value
	 * forms the message key "access_group_" + value used in the popup menu.
	 */
	private List<DataValue> allAccessGroups;
	// settings of the last load that this tab does not edit, sent back unchanged on save
	private StatusRepresentation loadedStatus;

	/**
	 * initGUI must run first: the lazy getters it calls create the buttons, the text field and the
	 * table that initComponents then fills.
	 */
	public StatusView(ZensariaFrameView parent) {
		super();
		initGUI();
		initComponents();
	}

	/**
	 * Any action event delivered to the view itself counts as an edit.
	 */
	public void actionPerformed(ActionEvent e) {
		markChanged();
	}

	/**
	 * Refresh rebuilds every row from the server, so it stays disabled while there are unsaved
	 * edits that it would overwrite.
	 */
	protected void markChanged() {
		super.markChanged();
		refreshRendererButton.setEnabled(false);
	}

	protected void markSaved() {
		super.markSaved();
		refreshRendererButton.setEnabled(true);
	}

	/**
	 * Also run by the reset button, so a reset reloads the server status, both sets of reference
	 * data, the profile cell editor and the table.
	 */
	private void initComponents() {
		StatusResource res = RestletClient.getStatusResource();
		try {
			StatusRepresentation rep = res.load();
			loadedStatus = rep;

			updateStatusComponents(rep);
			prepareProfileCombo();
			prepareAccessGroups();
			refreshRenderersTable(rep);
			// setText fires the field's document listener, which calls markChanged; the lines
			// after this undo that side effect.
			forcedIPAddressTextField.setText(rep.getBoundNICName());

			// markChanged disabled refresh during the setText above, so it is turned back on here.
			refreshRendererButton.setEnabled(true);
		} catch (ResourceException e) {
			RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
		} finally {
			RestletClient.releaseClient(res);
		}

		// Runs even after a failed load, so a fresh or reset tab always starts with nothing to
		// save or reset.
		saveButton.setEnabled(false);
		resetButton.setEnabled(false);
	}

	/**
	 * A null argument means "fetch the status again", as the refresh button does. If that fetch
	 * fails, the method returns early and the table keeps its current rows.
	 */
	private void refreshRenderersTable(StatusRepresentation rep) {
		if (rep == null) {
			StatusResource res = RestletClient.getStatusResource();
			try {
				rep = res.load();
			} catch (ResourceException e) {
				RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(),
						false);
				return;
			} finally {
				RestletClient.releaseClient(res);
			}
		}

		updateRenderersTable(rep);
	}

	/**
	 * Any status other than STOPPED, including a null one, is shown as running.
	 */
	private void updateStatusComponents(StatusRepresentation rep) {
		UPnPServerStatus status = rep.getServerStatus();

		if (status == UPnPServerStatus.STOPPED) {
			statusStopped();
		} else {
			statusStarted();
		}
	}

	private void statusStopped() {
		stopServerButton.setEnabled(false);
		startServerButton.setEnabled(true);
		serverStatusValue.setText(Messages.getMessage("tab_status_status_stopped"));
		serverStatusValue.setForeground(Color.RED);
	}

	private void statusStarted() {
		stopServerButton.setEnabled(true);
		startServerButton.setEnabled(false);
		serverStatusValue.setText(Messages.getMessage("tab_status_status_running"));
		serverStatusValue.setForeground(Color.GREEN);
	}

	/**
	 * Clears both the table rows and the model's parallel renderer list before refilling them in
	 * the server's order.
	 */
	private void updateRenderersTable(StatusRepresentation rep) {
		((StatusView.RenderersTableModel) getRenderersTable().getModel()).removeAllRows();
		for (RendererRepresentation renderer : rep.getRenderers()) {
			addRowToTable(renderer);
		}
	}

	/**
	 * Copies the profiles into allProfiles, which both the combo box model and
	 * RenderersTableModel.addRenderer read. It must therefore run before any rows are added. Each
	 * call installs a new combo editor on the profile column.
	 */
	private void prepareProfileCombo() {
		ReferenceDataResource res = RestletClient.getRefDataResource("profiles");
		try {
			ReferenceDataRepresentation dataRep = res.load();
			List<DataValue> profiles = dataRep.getValues();
			allProfiles = new DataValue[profiles.size()];
			profiles.toArray(allProfiles);

			JComboBox profilesComboBox = new JComboBox();
			DefaultComboBoxModel model = new DefaultComboBoxModel(allProfiles);
			profilesComboBox.setModel(model);

			DefaultCellEditor profileCellEditor = new DefaultCellEditor(profilesComboBox);
			getRenderersTable().getColumnModel().getColumn(StatusView.COLUMN_PROFILE).setCellEditor(profileCellEditor);
		} catch (ResourceException e) {
			RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
		} finally {
			RestletClient.releaseClient(res);
		}
	}

	/**
	 * Replaces allAccessGroups with the server's list. The popup menu builds one radio item per
	 * entry.
	 */
	private void prepareAccessGroups() {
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

	private void addRowToTable(RendererRepresentation renderer) {
		((StatusView.RenderersTableModel) getRenderersTable().getModel()).addRenderer(renderer);
	}

	/**
	 * In these GroupLayout calls, -2 is GroupLayout.PREFERRED_SIZE and 32767 is Short.MAX_VALUE.
	 * Vertically, the three panels are stacked and a gap of 0 to 32767 pushes the reset and save
	 * buttons to the bottom. Horizontally, the panels stretch, and a leading gap of 0 to 32767
	 * pushes the two buttons to the right edge.
	 */
	private void initGUI() {
		try {
			GroupLayout thisLayout = new GroupLayout(this);
			setLayout(thisLayout);
			thisLayout
					.setVerticalGroup(thisLayout
							.createSequentialGroup()
							.addContainerGap()
							.addComponent(getServerStatusPanel(), -2, -2, -2)
							.addContainerGap()
							.addComponent(getProfilePanel(), -2, -2, -2)
							.addContainerGap()
							.addComponent(getNetworkPanel(), -2, -2, -2)
							.addGap(0, 1, 32767)
							.addGroup(
									thisLayout.createParallelGroup(Alignment.BASELINE)
											.addComponent(getSaveButton(), Alignment.BASELINE, -2, -2, -2)
											.addComponent(getResetButton(), Alignment.BASELINE, -2, -2, -2))
							.addContainerGap());
			thisLayout
					.setHorizontalGroup(thisLayout
							.createSequentialGroup()
							.addContainerGap()
							.addGroup(
									thisLayout
											.createParallelGroup()
											.addComponent(getServerStatusPanel(), Alignment.LEADING, 0, 687, 32767)
											.addComponent(getProfilePanel(), Alignment.LEADING, 0, 687, 32767)
											.addComponent(getNetworkPanel(), Alignment.LEADING, 0, 687, 32767)
											.addGroup(
													Alignment.LEADING,
													thisLayout.createSequentialGroup().addGap(0, 621, 32767)
															.addComponent(getResetButton(), -2, -2, -2)
															.addComponent(getSaveButton(), -2, -2, -2)))
							.addContainerGap());
		} catch (Exception e) {
			// A layout failure is only printed, and construction continues.
			e.printStackTrace();
		}
	}

	/**
	 * Stacks the description text, the status label row and the start/stop buttons. The flexible
	 * preferred gap keeps the buttons at the bottom of the panel.
	 */
	private JPanel getServerStatusPanel() {
		if (serverStatusPanel == null) {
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
							serverStatusPanelLayout.createSequentialGroup()
									.addComponent(getStartServerButton(), -2, -2, -2)
									.addComponent(getStopServerButton(), -2, -2, -2))
					.addComponent(getServerStatusDescription(), GroupLayout.Alignment.LEADING, 0, 657, 32767)
					.addComponent(getStatusLabelPanel(), GroupLayout.Alignment.LEADING, 0, 657, 32767));
			serverStatusPanelLayout.setVerticalGroup(serverStatusPanelLayout.createSequentialGroup()
					.addComponent(getServerStatusDescription(), -2, -2, -2).addGap(10)
					.addComponent(getStatusLabelPanel(), -2, 29, -2)
					.addPreferredGap(ComponentPlacement.RELATED, 0, 32767)
					.addGroup(serverStatusPanelLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(getStartServerButton(), Alignment.TRAILING, -2, -2, -2)
							.addComponent(getStopServerButton(), Alignment.TRAILING, -2, -2, -2)));
		}
		return serverStatusPanel;
	}

	/**
	 * Sends the "startServer" action. The label and buttons switch to the running state only if
	 * execute returns without a ResourceException; otherwise they keep their previous state.
	 */
	private JButton getStartServerButton() {
		if (startServerButton == null) {
			startServerButton = new JButton();
			startServerButton.setText(Messages.getMessage("tab_status_button_start_server"));
			startServerButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					ActionsResource res = RestletClient.getActionsResource();
					try {
						ActionRepresentation rep = new ActionRepresentation();
						rep.setName("startServer");
						res.execute(rep);

						statusStarted();
					} catch (ResourceException e) {
						RestletClient.manageResourceException(e, getClass(), StatusView.this, ((ClientProxy) res)
								.getClientResource(), false);
					} finally {
						RestletClient.releaseClient(res);
					}
				}
			});
		}
		return startServerButton;
	}

	/**
	 * The same flow as the start button, but with the "stopServer" action and the stopped state.
	 */
	private JButton getStopServerButton() {
		if (stopServerButton == null) {
			stopServerButton = new JButton();
			stopServerButton.setText(Messages.getMessage("tab_status_button_stop_server"));
			stopServerButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					ActionsResource res = RestletClient.getActionsResource();
					try {
						ActionRepresentation rep = new ActionRepresentation();
						rep.setName("stopServer");
						res.execute(rep);

						statusStopped();
					} catch (ResourceException e) {
						RestletClient.manageResourceException(e, getClass(), StatusView.this, ((ClientProxy) res)
								.getClientResource(), false);
					} finally {
						RestletClient.releaseClient(res);
					}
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
	 * Built again on every popup request, so the check mark and radio selection reflect the
	 * renderer's current fields. A group's radio item is selected when the group's name equals the
	 * renderer's access group id as a string. For example, name "2" matches id 2L.
	 */
	private JPopupMenu buildRendererPopupMenu(RendererRepresentation rr) {
		JPopupMenu rendererPopupMenu = new JPopupMenu();

		JMenuItem enabledMenuItem = new JCheckBoxMenuItem(Messages.getMessage("tab_status_renderer_table_renderer_device_allowed"),
				rr.isEnabled());
		enabledMenuItem.addActionListener(new RendererEnabledSwitcherAdapter());
		rendererPopupMenu.add(enabledMenuItem);
		rendererPopupMenu.addSeparator();

		// access group submenu
		JMenu accessGroupSubmenu = new JMenu(Messages.getMessage("tab_status_renderer_table_renderer_access_group"));

		// The ButtonGroup makes the access group items mutually exclusive, so choosing one clears
		// the others.
		ButtonGroup groupsGroup = new ButtonGroup();
		for (DataValue accessGroup : allAccessGroups) {
			String itemName = Messages.getMessage("access_group_" + accessGroup.getValue());
			JMenuItem menuItem = new JRadioButtonMenuItem(itemName, accessGroup.getName().equals(
					rr.getAccessGroupId().toString()));
			menuItem.addActionListener(new AccessGroupSelectorAdapter(accessGroup));

			// Access groups can be changed only in the pro edition, and only for an enabled
			// renderer.
			menuItem.setEnabled(ZensariaConsole.isProEdition() && rr.isEnabled());
			groupsGroup.add(menuItem);
			accessGroupSubmenu.add(menuItem);
		}
		rendererPopupMenu.add(accessGroupSubmenu);

		return rendererPopupMenu;
	}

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
	 * Read-only, transparent, unfocusable and with no margin, so the pane reads as a plain block
	 * of text.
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
	 * After a successful save, each model entry is replaced by the copy that was sent.
	 * RendererModelListener then compares later profile edits against the saved profile id. The
	 * copies are built by iterating rows 0 to n-1, so row++ writes each copy back to its own row.
	 */
	protected JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton();
			saveButton.setText(Messages.getMessage("button_save"));
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					StatusResource res = RestletClient.getStatusResource();
					try {
						StatusRepresentation savedRep = buildRepresentation();
						res.save(savedRep);
						markSaved();
						StatusView.RenderersTableModel model = (StatusView.RenderersTableModel) renderersTable.getModel();
						int row = 0;
						for (RendererRepresentation savedRenderer : savedRep.getRenderers()) {
							model.renderers.set(row++, savedRenderer);
						}
					} catch (ResourceException e) {
						RestletClient.manageResourceException(e, getClass(), StatusView.this, ((ClientProxy) res)
								.getClientResource(), false);
					} finally {
						RestletClient.releaseClient(res);
					}
				}
			});
		}
		return saveButton;
	}

	/**
	 * Relies on loadedStatus from the last successful load for the two default settings this tab
	 * does not edit.
	 */
	private StatusRepresentation buildRepresentation() {
		StatusRepresentation rep = new StatusRepresentation();
		// An empty field is sent as null, which the server stores as "no NIC chosen".
		rep.setBoundNICName(ObjectValidator.isEmpty(getForcedIPAddressTextField().getText()) ? null
				: getForcedIPAddressTextField().getText());
		rep.setRendererEnabledByDefault(loadedStatus.isRendererEnabledByDefault());
		rep.setDefaultAccessGroupId(loadedStatus.getDefaultAccessGroupId());

		List<RendererRepresentation> renderers = new ArrayList<RendererRepresentation>();
		StatusView.RenderersTableModel model = (StatusView.RenderersTableModel) renderersTable.getModel();
		// Each row becomes a new RendererRepresentation. The uuid, IP, name, enabled flag and
		// access group id come from the model's object, and the profile id is the name of the
		// DataValue currently in the profile cell. The fifth constructor argument is passed as
		// null.
		for (int i = 0; i < model.getRowCount(); i++) {
			RendererRepresentation renRep = model.findRendererByRow(i);
			// 3 here is the same index as COLUMN_PROFILE.
			DataValue selectedProfile = (DataValue) model.getValueAt(i, 3);
			RendererRepresentation rr = new RendererRepresentation(renRep.getUuid(), renRep.getIpAddress(),
					renRep.getName(), selectedProfile.getName(), null, renRep.isEnabled(), renRep.getAccessGroupId());

			renderers.add(rr);
		}
		rep.setRenderers(renderers);

		return rep;
	}

	/**
	 * Reset throws away all local edits by reloading everything through initComponents.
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

	private JButton getRefreshRendererButton() {
		if (refreshRendererButton == null) {
			refreshRendererButton = new JButton();
			refreshRendererButton.setText(Messages.getMessage("button_refresh"));
			refreshRendererButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					refreshRenderersTable(null);
				}
			});
		}
		return refreshRendererButton;
	}

	/**
	 * getSelectedRow returns -1 when no row is selected, and in that case the click does nothing.
	 * A removal is only local until Save sends the shortened list.
	 */
	private JButton getRemoveRendererButton() {
		if (removeRendererButton == null) {
			removeRendererButton = new JButton();
			removeRendererButton.setText(Messages.getMessage("button_remove"));
			removeRendererButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					int selectedRowIndex = renderersTable.getSelectedRow();
					if (selectedRowIndex > -1) {
						removeRowFromTable(selectedRowIndex);
						markChanged();
					}
				}
			});
		}
		return removeRendererButton;
	}

	/**
	 * Places the "status:" caption and the coloured status value on one baseline. The fixed 577
	 * trailing gap keeps them at the left.
	 */
	private JPanel getStatusLabelPanel() {
		if (statusLabelPanel == null) {
			statusLabelPanel = new JPanel();
			GroupLayout statusLabelPanelLayout = new GroupLayout(statusLabelPanel);
			statusLabelPanel.setLayout(statusLabelPanelLayout);
			statusLabelPanelLayout.setHorizontalGroup(statusLabelPanelLayout.createSequentialGroup()
					.addComponent(getServerStatusLabel(), -2, -2, -2)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(getServerStatusValue(), -2, -2, -2)
					.addContainerGap(577, 577));
			statusLabelPanelLayout.setVerticalGroup(statusLabelPanelLayout
					.createSequentialGroup()
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(
							statusLabelPanelLayout
									.createParallelGroup(Alignment.BASELINE)
									.addComponent(getServerStatusLabel(), Alignment.BASELINE, -2, 18, -2)
									.addComponent(getServerStatusValue(), Alignment.BASELINE, -2, -2, -2))
					.addContainerGap());
		}
		return statusLabelPanel;
	}

	/**
	 * The table is 550 wide with the refresh and remove buttons stacked to its right, and the
	 * overview text spans the full width above them.
	 */
	private JPanel getProfilePanel() {
		if (profilePanel == null) {
			profilePanel = new JPanel();
			GroupLayout profilePanelLayout = new GroupLayout(profilePanel);
			profilePanel.setLayout(profilePanelLayout);
			profilePanel.setBorder(BorderFactory.createTitledBorder(Messages
					.getMessage("tab_status_renderer_profile")));
			profilePanelLayout
					.setHorizontalGroup(profilePanelLayout
							.createParallelGroup()
							.addGroup(
									GroupLayout.Alignment.LEADING,
									profilePanelLayout
											.createParallelGroup()
											.addGroup(
													GroupLayout.Alignment.LEADING,
													profilePanelLayout
															.createSequentialGroup()
															.addComponent(getRenderersTableScrollBar(), -2, 550, -2)
															.addPreferredGap(ComponentPlacement.RELATED)
															.addGroup(
																	profilePanelLayout
																			.createParallelGroup()
																			.addComponent(getRefreshRendererButton(), -2,
																					116, -2)
																			.addComponent(getRemoveRendererButton(), -2,
																					116, -2)))
											.addComponent(getProfileOverview(), GroupLayout.Alignment.LEADING, 0, -2,
													32767)));
			// linkSize with 0 (SwingConstants.HORIZONTAL) gives both buttons the same width. The
			// call further down with 1 (VERTICAL) matches their heights.
			profilePanelLayout.linkSize(0, new Component[] { getRefreshRendererButton(), getRemoveRendererButton() });
			profilePanelLayout
					.setVerticalGroup(profilePanelLayout
							.createSequentialGroup()
							.addComponent(getProfileOverview(), -2, -2, -2)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(
									profilePanelLayout
											.createParallelGroup()
											.addGroup(
													GroupLayout.Alignment.LEADING,
													profilePanelLayout
															.createSequentialGroup()
															.addComponent(getRefreshRendererButton(), -2, -2, -2)
															.addPreferredGap(ComponentPlacement.RELATED)
															.addComponent(getRemoveRendererButton(), -2, -2, -2))
											.addComponent(getRenderersTableScrollBar(), GroupLayout.Alignment.LEADING,
													-2, 120, -2)));
			profilePanelLayout.linkSize(1, new Component[] { getRefreshRendererButton(), getRemoveRendererButton() });
		}
		return profilePanel;
	}

	private JScrollPane getRenderersTableScrollBar() {
		if (renderersTableScrollBar == null) {
			renderersTableScrollBar = new JScrollPane();
			renderersTableScrollBar.setViewportView(getRenderersTable());
		}
		return renderersTableScrollBar;
	}

	/**
	 * Builds the four-column model and attaches the tooltip table subclass, the model listener and
	 * the popup listener. The first three columns get equal min, max and preferred widths, and
	 * header resizing is off, so their widths stay fixed and the profile column takes the rest.
	 */
	private JTable getRenderersTable() {
		if (renderersTable == null) {
			TableModel renderersTableModel = new StatusView.RenderersTableModel(new Object[][] {}, new String[] {
					"",
					Messages.getMessage("tab_status_renderer_table_ipaddress"),
					Messages.getMessage("tab_status_renderer_table_device_name"),
					Messages.getMessage("tab_status_renderer_table_profile") });
			renderersTable = new RendererTable();
			renderersTable.setModel(renderersTableModel);
			renderersTable.getModel().addTableModelListener(new RendererModelListener());
			renderersTable.addMouseListener(new RendererTablePopupListener());

			renderersTable.setShowVerticalLines(false);
			renderersTable.setFillsViewportHeight(true);
			renderersTable.setRowHeight(20);
			renderersTable.getColumnModel().getColumn(COLUMN_STATUS).setPreferredWidth(20);
			renderersTable.getColumnModel().getColumn(1).setPreferredWidth(110);
			renderersTable.getColumnModel().getColumn(2).setPreferredWidth(200);

			renderersTable.getColumnModel().getColumn(COLUMN_STATUS).setMaxWidth(20);
			renderersTable.getColumnModel().getColumn(1).setMaxWidth(110);
			renderersTable.getColumnModel().getColumn(2).setMaxWidth(200);

			renderersTable.getColumnModel().getColumn(COLUMN_STATUS).setMinWidth(20);
			renderersTable.getColumnModel().getColumn(1).setMinWidth(110);
			renderersTable.getColumnModel().getColumn(2).setMinWidth(200);

			// With single selection and no row sorter installed, the selected view row is also the
			// model row and the index into the renderer list.
			renderersTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			renderersTable.getTableHeader().setResizingAllowed(false);
			renderersTable.getTableHeader().setReorderingAllowed(false);

			renderersTable.getColumnModel().getColumn(COLUMN_STATUS).setCellRenderer(new ImageRenderer());
			renderersTable.getColumnModel().getColumn(1).setCellRenderer(new RendererTableDefaultCellRenderer());
			renderersTable.getColumnModel().getColumn(2).setCellRenderer(new RendererTableDefaultCellRenderer());
			renderersTable.getColumnModel().getColumn(3).setCellRenderer(new RendererTableDefaultCellRenderer());
			renderersTable.setSize(new Dimension(550, 92));
		}
		return renderersTable;
	}

	/**
	 * Cancelling any edit in progress first stops an open profile editor from writing its value
	 * into an index that, after the removal, belongs to another renderer or no longer exists.
	 * getCellEditor returns the profile column's editor for any row.
	 */
	private void removeRowFromTable(int index) {
		renderersTable.getCellEditor(index, COLUMN_PROFILE).cancelCellEditing();// disengage
																				// the
																				// editor
																				// first
		((StatusView.RenderersTableModel) renderersTable.getModel()).removeRenderer(index);
	}

	/**
	 * One baseline-aligned row: the caption followed by a 170-wide text field.
	 */
	private JPanel getNetworkPanel() {
		if (networkPanel == null) {
			networkPanel = new JPanel();
			GroupLayout networkPanelLayout = new GroupLayout(networkPanel);
			networkPanel.setLayout(networkPanelLayout);
			networkPanel.setBorder(BorderFactory.createTitledBorder(Messages
					.getMessage("tab_status_network_settings")));
			networkPanelLayout.setHorizontalGroup(networkPanelLayout.createSequentialGroup()
					.addComponent(getForcedIPAddressLabel(), -2, -2, -2)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(getForcedIPAddressTextField(), -2, 170, -2));
			networkPanelLayout.setVerticalGroup(networkPanelLayout
					.createSequentialGroup()
					.addGroup(
							networkPanelLayout
									.createParallelGroup(Alignment.BASELINE)
									.addComponent(getForcedIPAddressTextField(), Alignment.BASELINE, 0, -2, 32767)
									.addComponent(getForcedIPAddressLabel(), Alignment.BASELINE, 0, -2, 32767))
					.addContainerGap());
		}
		return networkPanel;
	}

	/**
	 * Every document change marks the tab as changed, including programmatic setText calls. This
	 * is why initComponents disables save and reset afterwards.
	 */
	private JTextField getForcedIPAddressTextField() {
		if (forcedIPAddressTextField == null) {
			forcedIPAddressTextField = new JTextField();
			forcedIPAddressTextField.getDocument().addDocumentListener(new DocumentListener() {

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
		return forcedIPAddressTextField;
	}

	private JLabel getForcedIPAddressLabel() {
		if (forcedIPAddressLabel == null) {
			forcedIPAddressLabel = new JLabel();
			forcedIPAddressLabel.setText(Messages.getMessage("tab_status_bound_ip_address"));
		}
		return forcedIPAddressLabel;
	}

	/**
	 * Keeps renderers aligned with the table rows: adding appends to both, removing deletes the
	 * same index from both, and clearing empties both. Row i's object is always renderers.get(i).
	 */
	private class RenderersTableModel extends DefaultTableModel {
		private static final long serialVersionUID = -2200676183917874811L;

		List<RendererRepresentation> renderers = new ArrayList<RendererRepresentation>();

		RenderersTableModel(Object[][] data, Object[] titles) {
			super(data, titles);
		}

		/**
		 * The profile cell holds the entry of allProfiles that findReferenceDataByName returns for
		 * the renderer's profile id, with allProfiles[0] passed as the third argument. addRow
		 * fires an INSERT event, which RendererModelListener ignores.
		 */
		public void addRenderer(RendererRepresentation renderer) {
			Object[] row = { renderer.getStatus(), renderer.getIpAddress(), renderer.getName(),
					findReferenceDataByName(renderer.getProfileId(), allProfiles, allProfiles[0]) };
			addRow(row);
			renderers.add(renderer);
		}

		public void removeRenderer(int index) {
			if (index > -1) {
				renderers.remove(index);
				removeRow(index);
			}
		}

		/**
		 * Only the profile cell of an enabled renderer can be edited. Toggling a renderer off in
		 * the popup therefore also locks its profile.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col == COLUMN_PROFILE && findRendererByRow(row).isEnabled()) {
				return true;
			}
			return false;
		}

		/**
		 * The column class is taken from the value in row 0 of that column.
		 */
		public Class<?> getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		/**
		 * Removes rows from the last to the first, so each index passed to removeRow is still
		 * valid.
		 */
		protected void removeAllRows() {
			int rowCount = getRowCount();
			if (rowCount > 0) {
				for (int i = rowCount; i > 0; i--) {
					super.removeRow(i - 1);
				}
			}
			renderers.clear();
		}

		private RendererRepresentation findRendererByRow(int row) {
			return renderers.get(row);
		}
	}

	private class RendererTable extends JTable {

		private static final long serialVersionUID = 8578019713141751563L;

		/**
		 * Over the status cell, the tooltip is the localized active, inactive or unknown text.
		 * Over any other cell it is the value's toString, for the profile the DataValue's. Outside
		 * any cell, the default tooltip is used.
		 */
		public String getToolTipText(MouseEvent e) {
			Point p = e.getPoint();
			int rowIndex = rowAtPoint(p);
			int colIndex = columnAtPoint(p);

			if (rowIndex >= 0 && colIndex >= 0) {
				if (colIndex == COLUMN_STATUS) {
					RendererRepresentation.RendererStatus status = (RendererRepresentation.RendererStatus) getValueAt(
							rowIndex, colIndex);
					if (status == RendererRepresentation.RendererStatus.ACTIVE) {
						return Messages.getMessage("tab_status_renderer_table_renderer_active");
					} else if (status == RendererRepresentation.RendererStatus.INACTIVE) {
						return Messages.getMessage("tab_status_renderer_table_renderer_inactive");
					} else {
						return Messages.getMessage("tab_status_renderer_table_renderer_unknown");
					}
				} else {
					return getValueAt(rowIndex, colIndex).toString();
				}
			}
			return super.getToolTipText(e);
		}
	}

	private class RendererModelListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			// Only UPDATE events matter here; the remove button marks its own change. The
			// comparison is against the profile the renderer was loaded or last saved with.
			if (e.getType() == TableModelEvent.UPDATE) {
				StatusView.RenderersTableModel model = (StatusView.RenderersTableModel) e.getSource();

				// For a single-cell edit, getFirstRow is the edited row. The object in the model
				// is still the one loaded or last saved, because saving replaces it.
				RendererRepresentation originalRenderer = model.renderers.get(e.getFirstRow());
				if (e.getColumn() == StatusView.COLUMN_PROFILE) {
					DataValue selectedProfile = (DataValue) model.getValueAt(e.getFirstRow(), e.getColumn());
					if (!selectedProfile.getName().equals(originalRenderer.getProfileId())) {
						markChanged();
					}
				}
			}
		}
	}

	/**
	 * Disabled renderers are drawn greyed out and struck through. DefaultTableCellRenderer returns
	 * the same component for every cell, so the strikethrough attribute is written as true or
	 * false on each call rather than only set for disabled rows.
	 */
	class RendererTableDefaultCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 4960803312053412902L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			boolean rendererEnabled = ((StatusView.RenderersTableModel) table.getModel()).findRendererByRow(row)
					.isEnabled();
			c.setEnabled(rendererEnabled);

			// The font is rebuilt from the component's current attributes, so only the
			// strikethrough attribute changes.
			Map attributes = c.getFont().getAttributes();
			attributes.put(TextAttribute.STRIKETHROUGH, !rendererEnabled);
			c.setFont(new Font(attributes));

			return c;
		}
	}

	/**
	 * One label is reused for every status cell. ACTIVE shows the green bullet, INACTIVE the red
	 * one, and any other value, null included, the orange one.
	 */
	class ImageRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -6690478388777236134L;

		JLabel lbl = new JLabel();
		/**
		 * The icons are resolved relative to this class's package, under a "resources" folder.
		 */
		ImageIcon iconGreen = new ImageIcon(getClass().getResource("resources/bullet_green.png"));
		ImageIcon iconRed = new ImageIcon(getClass().getResource("resources/bullet_red.png"));
		ImageIcon iconOrange = new ImageIcon(getClass().getResource("resources/bullet_orange.png"));

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			RendererRepresentation.RendererStatus status = (RendererRepresentation.RendererStatus) value;

			lbl.setText("");
			// The label is opaque and painted with the table's selection or normal background, so
			// a selected row stays highlighted in this column too.
			lbl.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			lbl.setOpaque(true);
			if (status == RendererRepresentation.RendererStatus.ACTIVE) {
				lbl.setIcon(iconGreen);
			} else if (status == RendererRepresentation.RendererStatus.INACTIVE) {
				lbl.setIcon(iconRed);
			} else {
				lbl.setIcon(iconOrange);
			}
			lbl.setHorizontalAlignment(SwingConstants.CENTER);

			return lbl;
		}
	}

	/**
	 * The popup listener supplies two hooks: the menu built for a renderer, and the renderer
	 * behind the selected row.
	 */
	private class RendererTablePopupListener extends AbstractTablePopupMenuListener<RendererRepresentation> {
		@Override
		protected JPopupMenu getPopupMenu(RendererRepresentation rr) {
			return buildRendererPopupMenu(rr);
		}

		@Override
		protected RendererRepresentation getSelectedRowEntity() {
			return getSelectedRenderer();
		}
	}

	/**
	 * Uses the selected view row directly as the model index, relying on the table having no row
	 * sorter.
	 */
	private RendererRepresentation getSelectedRenderer() {
		int row = getRenderersTable().getSelectedRow();
		RendererRepresentation rr = ((StatusView.RenderersTableModel) getRenderersTable().getModel())
				.findRendererByRow(row);
		return rr;
	}

	/**
	 * One adapter is created per access group menu item. It changes the model's object for the
	 * selected renderer in place, so buildRepresentation picks up the new id through
	 * getAccessGroupId.
	 */
	private class AccessGroupSelectorAdapter implements ActionListener {
		private DataValue accessGroup;

		public AccessGroupSelectorAdapter(DataValue accessGroup) {
			this.accessGroup = accessGroup;
		}

		public void actionPerformed(ActionEvent e) {
			RendererRepresentation rr = getSelectedRenderer();

			// For example, with a group named "2" and a renderer currently in group 1, the id
			// becomes 2L and the tab is marked changed. Choosing group "2" again finds the ids
			// equal and changes nothing.
			Long selectedGroupId = Long.parseLong(accessGroup.getName());
			if (!selectedGroupId.equals(rr.getAccessGroupId())) {
				rr.setAccessGroupId(selectedGroupId);
				markChanged();
			}
		}
	}

	/**
	 * Flips the selected renderer's enabled flag in the model's object. isCellEditable, the cell
	 * renderer and the next popup all read this flag, and the change always marks the tab as
	 * changed.
	 */
	private class RendererEnabledSwitcherAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			RendererRepresentation rr = getSelectedRenderer();
			rr.setEnabled(!rr.isEnabled());
			markChanged();
		}
	}

}
