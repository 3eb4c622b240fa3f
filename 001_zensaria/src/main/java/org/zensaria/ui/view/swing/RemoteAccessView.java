/*
 * A Swing tab that edits the remote-access settings, a remote user password and a preferred
 * delivery quality, which are loaded from and saved to the server through Restlet resources. The
 * constructor fills the quality combo from reference data, then builds the layout, then loads the
 * current settings into the controls. The load must come after the combo has its model, or the
 * stored quality cannot be selected. Each edit enables Save and Reset through markChanged. Save
 * sends the control values plus the settings kept from the last load, and Reset reloads from the
 * server.
 */
package org.zensaria.ui.view.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.restlet.resource.ClientProxy;
import org.restlet.resource.ResourceException;
import org.zensaria.console.RestletClient;
import org.zensaria.console.ZensariaConsole;
import org.zensaria.console.i18n.Messages;
import org.zensaria.licensing.LicensingManager;
import org.zensaria.profile.DeliveryQuality;
import org.zensaria.ui.representation.ApplicationRepresentation;
import org.zensaria.ui.representation.ReferenceDataRepresentation;
import org.zensaria.ui.representation.RemoteAccessRepresentation;
import org.zensaria.ui.resources.ReferenceDataResource;
import org.zensaria.ui.resources.RemoteAccessResource;
import org.zensaria.ui.view.ApplicationDataListener;

/**
 * Extends SaveableJPanelView for its Save/Reset enabled-state handling, and receives application
 * data so it can react to the licensed edition.
 */
public class RemoteAccessView extends SaveableJPanelView implements ApplicationDataListener {

    private static final long serialVersionUID = -1300322880407329751L;
    private JPanel securityPanel;
    private JPasswordField passwordTextField;
    private JLabel passwordLabel;
    private JTextPane remoteAccessDescription;
    private JPanel contentDeliveryPanel;
    /**
     * Wrapped delivery qualities. They are both the combo model's items and the array searched
     * when the loaded quality is selected. The field stays null if the reference data load fails.
     */
    private ReferenceDataContainer[] allQualityTypes;
    private JComboBox qualityTypesComboBox;
    private JLabel qualityTypesComboBoxLabel;
    private JLabel mediaBrowserUrlLabel;
    // settings of the last load that this tab does not edit, sent back unchanged on save
    private RemoteAccessRepresentation loadedRemoteAccess;

    /**
     * The order matters: the combo model, then the layout, then the data load that selects within
     * the model and resets the button states.
     */
    public RemoteAccessView() {
        super();
        prepareQualityTypeCombo();
        initGUI();
        initComponents();
    }

    /**
     * Only the FREE edition changes anything here, disabling editing. For other editions the
     * enabled states are left as they are, so controls that were disabled earlier stay disabled.
     */
    @Override
    public void onApplicationDataUpdate(ApplicationRepresentation rep, boolean editionChanged) {
        if (rep.getEdition() == LicensingManager.ZensariaEdition.FREE) {
            disableAllComponents();
        }
    }


    /**
     * Disables all mutable components on the "FREE" Zensaria edition
     */
    private void disableAllComponents() {
        getPasswordTextField().setEnabled(false);
        getQualityTypesComboBox().setEnabled(false);
        getResetButton().setEnabled(false);
        getSaveButton().setEnabled(false);
    }


    /**
     * Initialize component data
     */
    private void initComponents() {
        // A new resource is obtained for each load and released in the finally block, whether or
        // not the load succeeds.
        RemoteAccessResource res = RestletClient.getRemoteAccessResource();
        try {
            RemoteAccessRepresentation rep = res.load();
            // Kept for buildRepresentation, which copies the external address and port-mapping
            // flag from it. After a failed load, this field keeps its previous value.
            loadedRemoteAccess = rep;
            passwordTextField.setText(rep.getRemoteUserPassword());
            // The enum's toString() is matched by name against the wrapped reference values.
            // buildRepresentation does the reverse with valueOf, so the two naming schemes must
            // agree.
            getQualityTypesComboBox().setSelectedItem(
                    findReferenceDataByName(rep.getPreferredRemoteDeliveryQuality().toString(),
                            allQualityTypes, null));
        } catch (ResourceException e) {
            // The cast treats the resource as a Restlet client proxy, so its ClientResource can be
            // handed to the error handling.
            RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
        } finally {
            RestletClient.releaseClient(res);
        }
        // Setting the password text and the combo selection above fires their listeners, which
        // call markChanged. Disabling both buttons afterwards marks the freshly loaded state as
        // unchanged. This also runs after a failed load.
        getSaveButton().setEnabled(false);
        getResetButton().setEnabled(false);
    }

    /**
     * Initialize main layout
     */
    private void initGUI() {
        try {
            GroupLayout thisLayout = new GroupLayout(this);
            this.setLayout(thisLayout);
            // Top to bottom: the description at a fixed 20-pixel height, then both settings panels
            // at their preferred heights, then a stretchable gap (0 minimum, 73 preferred) that
            // absorbs extra window height, then one baseline-aligned row holding the link and both
            // buttons.
            thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(getRemoteAccessDescription(), GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(getSecurityPanel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(getContentDeliveryPanel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 73, Short.MAX_VALUE)
                    .addGroup(thisLayout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(getMediaBrowserUrlLabel(), Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(getSaveButton(), Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(getResetButton(), Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap());
            // The description and both panels can shrink to 0 or grow without limit from a
            // preferred width of 687. In the bottom row a stretchable gap (401 preferred) pushes
            // the buttons to the right edge, with Reset placed before Save.
            thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(thisLayout.createParallelGroup()
                            .addComponent(getRemoteAccessDescription(), Alignment.LEADING, 0, 687, Short.MAX_VALUE)
                            .addComponent(getSecurityPanel(), Alignment.LEADING, 0, 687, Short.MAX_VALUE)
                            .addComponent(getContentDeliveryPanel(), Alignment.LEADING, 0, 687, Short.MAX_VALUE)
                            .addGroup(Alignment.LEADING, thisLayout.createSequentialGroup()
                                    .addComponent(getMediaBrowserUrlLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGap(0, 401, Short.MAX_VALUE)
                                    .addComponent(getResetButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(getSaveButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap());
        } catch (Exception e) {
            // A layout exception is only printed, and the constructor still goes on to load data.
            e.printStackTrace();
        }
    }

    /**
     * Returns security panel
     */
    private JPanel getSecurityPanel() {
        // Built once; later calls return the same panel.
        if (securityPanel == null) {
            securityPanel = new JPanel();
            GroupLayout securityPanelLayout = new GroupLayout(securityPanel);
            securityPanel.setLayout(securityPanelLayout);

            securityPanel.setBorder(BorderFactory.createTitledBorder(null,
                    Messages.getMessage("tab_remote_access_security"), TitledBorder.LEADING,
                    TitledBorder.TOP));

            // The 224-pixel label column and the 10-pixel gap match the content delivery panel, so
            // the password field and the quality combo start at the same x position.
            securityPanelLayout.setHorizontalGroup(securityPanelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                            securityPanelLayout.createParallelGroup().addComponent(getPasswordLabel(), Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE))
                    .addGap(10)
                    .addGroup(
                            securityPanelLayout.createParallelGroup().addComponent(getPasswordTextField(), Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 354, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap());
            securityPanelLayout.linkSize(0, new Component[] { getPasswordLabel() });
            securityPanelLayout.setVerticalGroup(securityPanelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                            securityPanelLayout.createParallelGroup().addComponent(getPasswordTextField(), Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                                    .addComponent(getPasswordLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap());
            // Axis 1 is vertical, so the label and the field share one height.
            securityPanelLayout.linkSize(1, new Component[] { getPasswordLabel(), getPasswordTextField() });
        }
        return securityPanel;
    }


    /**
     * Returns content delivery panel
     */
    private JPanel getContentDeliveryPanel() {
        if (contentDeliveryPanel == null) {
            contentDeliveryPanel = new JPanel();
            GroupLayout contentDeliveryPanelLayout = new GroupLayout(contentDeliveryPanel);
            contentDeliveryPanel.setLayout(contentDeliveryPanelLayout);

            contentDeliveryPanel.setBorder(BorderFactory.createTitledBorder(null,
                    Messages.getMessage("tab_remote_access_content_delivery"), TitledBorder.LEADING,
                    TitledBorder.TOP));

            // Same column sizes as the security panel, while the combo keeps its own preferred
            // width.
            contentDeliveryPanelLayout.setHorizontalGroup(contentDeliveryPanelLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                            contentDeliveryPanelLayout.createParallelGroup().addComponent(getQualityTypesComboBoxLabel(), Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 224, GroupLayout.PREFERRED_SIZE))
                    .addGap(10)
                    .addGroup(
                            contentDeliveryPanelLayout.createParallelGroup().addComponent(getQualityTypesComboBox(), Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap());
            contentDeliveryPanelLayout.linkSize(0, new Component[] { getQualityTypesComboBox() });
            contentDeliveryPanelLayout
                    .setVerticalGroup(contentDeliveryPanelLayout
                            .createSequentialGroup()
                            .addContainerGap()
                            .addGroup(
                                    contentDeliveryPanelLayout.createParallelGroup().addComponent(getQualityTypesComboBox(), Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                                            .addComponent(getQualityTypesComboBoxLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap());
            // Gives the label and the combo one shared height.
            contentDeliveryPanelLayout.linkSize(1, new Component[] { getQualityTypesComboBoxLabel(), getQualityTypesComboBox() });
        }
        return contentDeliveryPanel;
    }


    /**
     * Prepares quality type combo box with the available delivery qualities
     */
    private void prepareQualityTypeCombo() {
        // Reads the reference data set named remoteDeliveryQualities.
        ReferenceDataResource res = RestletClient.getRefDataResource("remoteDeliveryQualities");
        try {
            ReferenceDataRepresentation dataRep = res.load();
            // Values are wrapped with the message key prefix tab_remote_access_delivery_quality_.
            this.allQualityTypes = wrapDataValues(dataRep.getValues(), "tab_remote_access_delivery_quality_");
            DefaultComboBoxModel<ReferenceDataContainer> model = new DefaultComboBoxModel<ReferenceDataContainer>(allQualityTypes);
            // On failure nothing is set here, so the combo has no items and allQualityTypes stays
            // null.
            getQualityTypesComboBox().setModel(model);
        } catch (ResourceException e) {
            RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy) res).getClientResource(), true);
        } finally {
            RestletClient.releaseClient(res);
        }
    }


    @Override
    protected JButton getSaveButton() {
        if (saveButton == null) {
            saveButton = new JButton();
            saveButton.setText(Messages.getMessage("button_save"));
            // Each click gets a new resource and releases it in finally. markSaved runs only when
            // save returns without a ResourceException, so after a failed save both buttons stay
            // enabled for another try.
            saveButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    RemoteAccessResource res = RestletClient.getRemoteAccessResource();
                    try {
                        res.save(buildRepresentation());
                        markSaved();
                    } catch (ResourceException e) {
                        // RemoteAccessView.this is required because plain this would be the
                        // listener. getClass() here yields the anonymous listener's class.
                        RestletClient.manageResourceException(e, getClass(), RemoteAccessView.this, ((ClientProxy) res).getClientResource(), false);
                    } finally {
                        RestletClient.releaseClient(res);
                    }
                }
            });
        }
        return saveButton;
    }

    /**
     * Build RemoteAccessRepresentation
     */
    private RemoteAccessRepresentation buildRepresentation() {
        // Password and quality come from the controls, while the external address and port mapping
        // are copied from loadedRemoteAccess, so this tab sends those two back unchanged.
        RemoteAccessRepresentation rep = new RemoteAccessRepresentation();
        rep.setRemoteUserPassword(getPasswordTextField().getText());
        rep.setExternalAddress(loadedRemoteAccess.getExternalAddress());
        rep.setPortMappingEnabled(loadedRemoteAccess.isPortMappingEnabled());
        // Enum.valueOf needs the selected item's name to equal a QualityType constant exactly;
        // otherwise it throws IllegalArgumentException.
        rep.setPreferredRemoteDeliveryQuality(DeliveryQuality.QualityType.valueOf(((ReferenceDataContainer) getQualityTypesComboBox().getSelectedItem()).getDataValue().getName()));
        return rep;
    }


    /**
     * Returns reset button
     */
    @Override
    protected JButton getResetButton() {
        if (resetButton == null) {
            resetButton = new JButton();
            resetButton.setText(Messages.getMessage("button_reset"));
            resetButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Reset reloads from the server rather than restoring a local copy. It
                    // discards unsaved edits and disables both buttons again.
                    initComponents();
                }
            });
        }
        return resetButton;
    }


    /**
     * Returns qualityTypesComboBox
     */
    private JComboBox getQualityTypesComboBox() {
        if (qualityTypesComboBox == null) {
            // initializeSimpleComboBox adds an action listener that calls markChanged, so
            // programmatic selections in initComponents enable Save and Reset just as user choices
            // do.
            qualityTypesComboBox = initializeSimpleComboBox();
        }
        return qualityTypesComboBox;
    }

    private JLabel getQualityTypesComboBoxLabel() {
        if (qualityTypesComboBoxLabel == null) {
            qualityTypesComboBoxLabel = new JLabel();
            qualityTypesComboBoxLabel.setText(Messages.getMessage("tab_remote_access_preferred_delivery_quality"));
        }
        return qualityTypesComboBoxLabel;
    }


    /**
     * Returns password field
     */
    private JTextField getPasswordTextField() {
        if (passwordTextField == null) {
            // Declared as JTextField but created as a password field, so input is masked.
            // buildRepresentation reads it back through getText().
            passwordTextField = new JPasswordField();
            // All three document events call markChanged. setText replaces content through a
            // remove and an insert, which is why initComponents disables the buttons afterwards.
            passwordTextField.getDocument().addDocumentListener(new DocumentListener() {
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
        return passwordTextField;
    }

    private JLabel getPasswordLabel() {
        if (passwordLabel == null) {
            passwordLabel = new JLabel();
            passwordLabel.setText(Messages.getMessage("tab_remote_access_password"));
        }
        return passwordLabel;
    }


    private JTextPane getRemoteAccessDescription() {
        if (remoteAccessDescription == null) {
            // Set up to read like a multi-line label: transparent, read-only, not focusable and
            // without a margin.
            remoteAccessDescription = new JTextPane();
            remoteAccessDescription.setText(Messages.getMessage("tab_remote_access_description"));
            remoteAccessDescription.setOpaque(false);
            remoteAccessDescription.setEditable(false);
            remoteAccessDescription.setFocusable(false);
            remoteAccessDescription.setMargin(new Insets(0, 0, 0, 0));
        }
        return remoteAccessDescription;
    }


    /**
     * Returns link to Media Browser
     */
    private JLabel getMediaBrowserUrlLabel() {
        if (mediaBrowserUrlLabel == null) {
            mediaBrowserUrlLabel = new JLabel();
            mediaBrowserUrlLabel.setText(Messages.getMessage("tab_remote_access_open_mediabrowser"));
            // Underline and bold are added to the label's font attributes and a new font is built
            // from them. Together with blue text, this makes the label look like a hyperlink.
            Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) mediaBrowserUrlLabel.getFont().getAttributes();
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);

            mediaBrowserUrlLabel.setFont(new Font(attributes));
            mediaBrowserUrlLabel.setForeground(Color.BLUE);
            mediaBrowserUrlLabel.setHorizontalAlignment(SwingConstants.CENTER);
            mediaBrowserUrlLabel.addMouseListener(new MouseListener() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // openUrl is inherited and receives the URL built from the remote host.
                    openUrl(getMediaBrowserUrl());
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // setCursor resolves to the enclosing view, because MouseListener has no such
                    // method. The hand cursor is therefore set on the whole panel until the
                    // pointer leaves the label.
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }

                // Press and release are ignored; only a complete click opens the page.
                @Override
                public void mousePressed(MouseEvent e) {
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                }
            });
        }
        return mediaBrowserUrlLabel;
    }


    private String getMediaBrowserUrl() {
        return String.format("http://%s:%s/mediabrowser", ZensariaConsole.getRemoteHost(), 23424);
    }
}
