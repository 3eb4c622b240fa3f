/*
 * Swing panel for the About tab showing a logo, a version line, license details and HTML text read
 * from the classpath, plus a button that uploads a license file. The constructor reads the text
 * before initGUI, because the text pane takes it when first built. The lazy getters create each
 * component once and initGUI places them in a GroupLayout; onApplicationDataUpdate then refills
 * the version and license labels on each update. Uploading goes through a dialog where the chosen
 * file is read into memory and saved through the license upload resource.
 */
package org.zensaria.ui.view.swing;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.html.HTMLDocument;

import org.restlet.data.MediaType;
import org.restlet.representation.InputRepresentation;
import org.restlet.resource.ClientProxy;
import org.restlet.resource.ResourceException;
import org.zensaria.console.RestletClient;
import org.zensaria.console.i18n.Messages;
import org.zensaria.licensing.LicensingManager;
import org.zensaria.ui.representation.ApplicationRepresentation;
import org.zensaria.ui.representation.LicenseRepresentation;
import org.zensaria.ui.resources.LicenseUploadResource;
import org.zensaria.ui.view.ApplicationDataListener;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutView extends JPanelView implements ApplicationDataListener {
	private static final long serialVersionUID = 3560674428110979659L;
	private static final Logger log = LoggerFactory.getLogger(AboutView.class);
	private JLabel zensariaVersionLabel;
	private JLabel zensariaLicenseLabel;
	private JLabel logoLabel;
	private JTextPane aboutTextPane;
	private JButton uploadLicenseButton;
	private ZensariaFrameView parentView;
	private String aboutText;
	/**
	 * Resolved relative to ZensariaFrameView's package, so the logo must sit in that class's
	 * resources folder rather than beside AboutView.
	 */
	private final URL logoFile = ZensariaFrameView.class.getResource("resources/logo.png");

	public AboutView(ZensariaFrameView parent) {
		this.parentView = parent;
		try {
			aboutText = StringUtils.readStreamAsString(
					FileUtils.getStreamFromClasspath("/org/zensaria/console/i18n/console_about_license_text.txt", getClass()), "UTF-8");
		} catch (Exception e) {
			// A read failure is only logged; aboutText then stays null and the pane receives that.
			log.warn("Couldn't read 'about' text");
		}
		initGUI();
	}

	public void onApplicationDataUpdate(ApplicationRepresentation rep, boolean editionChanged) {
		// The FREE edition's name is left out. For example, edition X with version 2.1 gives
		// "Zensaria X v 2.1".
		String versionString = "Zensaria " + (rep.getEdition() != LicensingManager.ZensariaEdition.FREE ? rep.getEdition().toString() + " " : "")
				+ "v " + rep.getVersion();
		// Collects the licensee and expiry parts, which are joined with single spaces into the
		// license label at the end.
		List<String> licenseString = new ArrayList<>();
		LicenseRepresentation license = rep.getLicense();
		if (license != null) {
			if (license.getName() != null) {
				// The message receives the name as {0} and the email as {1}; the email is passed
				// even when null.
				licenseString.add(Messages.getMessage("tab_about_licensed_to", new Object[] { license.getName(), license.getEmail() }));
			}
			// Only non-NORMAL types add a suffix to the version line, looked up under a key built
			// from the type name, and only they can show an expiry note.
			if (license.getType() != LicensingManager.ZensariaLicenseType.NORMAL) {
				versionString = versionString + " " + Messages.getMessage("tab_about_license_type_" + license.getType().toString());
				if (license.getExpiresInMinutes() != null) {
					licenseString.add("(" + Messages.getMessage("tab_about_license_expires_in",
							new Object[] { getDaysForMinutes(license.getExpiresInMinutes()) }) + ")");
				}
			}
		}
		this.zensariaLicenseLabel.setText(CollectionUtils.listToCSV(licenseString, " ", true));
		this.zensariaVersionLabel.setText(versionString);
	}

	private Integer getDaysForMinutes(Integer expiresInMinutes) {
		// Converts minutes to whole days at 1440 per day, truncating: 2879 minutes gives 1 and
		// 1439 gives 0, so the last day before expiry shows as 0 days.
		return Integer.valueOf(expiresInMinutes.intValue() / 1440);
	}

	private void initGUI() {
		GroupLayout thisLayout = new GroupLayout(this);
		setLayout(thisLayout);
		// In GroupLayout -2 means preferred size and 32767 means unbounded; the stretchable gap
		// before the button takes the spare height, pinning the button to the bottom below a text
		// pane of 220 preferred height.
		thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap().addComponent(getLogoLabel(), -2, -2, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(getZensariaVersionLabel(), -2, -2, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(getZensariaLicenseLabel(), -2, -2, -2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(getAboutTextPane(), -2, 220, -2).addGap(0, 1, 32767)
				.addComponent(getUploadLicenseButton(), -2, -2, -2).addContainerGap());

		// Each component spans the full width, preferring 768 and able to grow; the button follows
		// a gap that stretches from 783, which keeps it at the right edge.
		thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap()
				.addGroup(thisLayout.createParallelGroup().addComponent(getLogoLabel(), GroupLayout.Alignment.LEADING, 0, 768, 32767)
						.addComponent(getZensariaVersionLabel(), GroupLayout.Alignment.LEADING, 0, 768, 32767)
						.addComponent(getZensariaLicenseLabel(), GroupLayout.Alignment.LEADING, 0, 768, 32767)
						.addComponent(getAboutTextPane(), GroupLayout.Alignment.LEADING, 0, 768, 32767)
						.addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup().addGap(0, 783, 32767)
								.addComponent(getUploadLicenseButton(), -2, -2, -2)))
				.addContainerGap());
	}

	private JTextPane getAboutTextPane() {
		if (this.aboutTextPane == null) {
			this.aboutTextPane = new JTextPane();
			this.aboutTextPane.setEditable(false);
			this.aboutTextPane.setOpaque(false);
			this.aboutTextPane.setFocusable(false);
			this.aboutTextPane.setContentType("text/html");
			// Centers the HTML text in 10pt type using the default view font's family, added to
			// the document's stylesheet so it styles the body of aboutText.
			String bodyRule = new StringBuilder().append("body { font-family: ").append(ViewConstants.DEFAULT_FONT.getFamily()).append("; ").append("font-size: 10pt; text-align: center}").toString();
			((HTMLDocument) this.aboutTextPane.getDocument()).getStyleSheet().addRule(bodyRule);
			this.aboutTextPane.setText(aboutText);
			this.aboutTextPane.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent e) {
					// Only clicks open the link; hover enter and exit events are ignored.
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
						AboutView.this.openUrl(e.getURL().toString());
				}
			});
		}
		return this.aboutTextPane;
	}

	private JLabel getZensariaVersionLabel() {
		if (this.zensariaVersionLabel == null) {
			this.zensariaVersionLabel = new JLabel();
			this.zensariaVersionLabel.setFont(ViewConstants.TITLE_FONT_BOLD);
			// Alignment 0 is SwingConstants.CENTER, matching the centered about text.
			this.zensariaVersionLabel.setHorizontalAlignment(0);
		}
		return this.zensariaVersionLabel;
	}

	private JLabel getZensariaLicenseLabel() {
		if (this.zensariaLicenseLabel == null) {
			this.zensariaLicenseLabel = new JLabel();
			this.zensariaLicenseLabel.setFont(ViewConstants.DEFAULT_FONT);
			this.zensariaLicenseLabel.setHorizontalAlignment(0);
		}
		return this.zensariaLicenseLabel;
	}

	private JLabel getLogoLabel() {
		if (this.logoLabel == null) {
			this.logoLabel = new JLabel();
			this.logoLabel.setIcon(new ImageIcon(this.logoFile));
			this.logoLabel.setHorizontalAlignment(0);
		}
		return this.logoLabel;
	}

	private JButton getUploadLicenseButton() {
		if (this.uploadLicenseButton == null) {
			this.uploadLicenseButton = new JButton();
			this.uploadLicenseButton.setText(Messages.getMessage("tab_about_upload_license_file", new Object[0]));
			this.uploadLicenseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					AboutView.this.showUploadLicenseFileDialog();
				}
			});
		}
		return this.uploadLicenseButton;
	}

	private void showUploadLicenseFileDialog() {
		int WIDTH = 450;
		int HEIGHT = 140;

		final JDialog dlg = prepareJDialogWindow(this.parentView, Messages.getMessage("tab_about_upload_license_file", new Object[0]), 450, 140);
		JPanel dialogPanel = new JPanel(new GridBagLayout());
		dialogPanel.setMaximumSize(new Dimension(450, 140));
		dialogPanel.setPreferredSize(new Dimension(450, 140));
		GridBagConstraints c = new GridBagConstraints();

		JTextPane overview = new JTextPane();
		overview.setText(Messages.getMessage("tab_about_upload_license_overview", new Object[0]));
		overview.setEditable(false);
		overview.setOpaque(false);
		// fill 2 is HORIZONTAL; the overview text spans both columns of row 0 with extra vertical
		// padding.
		c.fill = 2;
		c.ipady = 10;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(10, 5, 5, 5);
		dialogPanel.add(overview, c);

		final JTextField fileLocationTextField = new JTextField();
		final JFileChooser locationFileChooser = new JFileChooser();
		// Adds a .lic filter to the chooser's list; the accept-all filter is still offered.
		locationFileChooser.addChoosableFileFilter(new FileNameExtensionFilter("License file", new String[] { "lic" }));

		JButton folderSelectButton = new JButton();
		folderSelectButton.setText(Messages.getMessage("tab_about_upload_license_select_file", new Object[0]));
		folderSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int returnVal = locationFileChooser.showOpenDialog(AboutView.this.parentView);
				// 0 is JFileChooser.APPROVE_OPTION; cancelling leaves the path field unchanged.
				if (returnVal == 0) {
					File file = locationFileChooser.getSelectedFile();
					fileLocationTextField.setText(file.getAbsolutePath());
				}
			}
		});
		// The constraints object is reused, so each field set for the overview carries over unless
		// reset here; anchor 21 is LINE_START. In row 1 the text field's weight of 0.7 against the
		// button's 0.1 gives it most of the spare width.
		c.fill = 2;
		c.anchor = 21;
		c.insets = new Insets(3, 5, 3, 5);
		c.gridwidth = 1;
		c.weighty = 0.0D;
		c.weightx = 0.7D;
		c.ipady = 0;
		c.gridx = 0;
		c.gridy = 1;
		dialogPanel.add(fileLocationTextField, c);
		// fill 0 is NONE, keeping the select button at its preferred size in column 1.
		c.fill = 0;
		c.insets = new Insets(3, 5, 3, 5);
		c.gridx = 1;
		c.weightx = 0.1D;
		dialogPanel.add(folderSelectButton, c);

		JButton okButton = new JButton(Messages.getMessage("button_save", new Object[0]));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				String filePath = fileLocationTextField.getText();
				// An empty path shows an error and keeps the dialog open; after a failed upload
				// the dialog also stays open, since uploadLicenseFile has already reported the
				// problem.
				if (ObjectValidator.isEmpty(filePath)) {
					AboutView.this.displayErrorDialog("error_mandatory_fields_empty");
				} else {
					boolean uploaded = AboutView.this.uploadLicenseFile(filePath);
					if (uploaded) {
						dlg.setVisible(false);
						AboutView.this.displayInfoDialog("tab_about_upload_license_success");
					}
				}
			}
		});
		c.fill = 0;
		// anchor 25 is LAST_LINE_START; gridwidth is still 1 from row 1, so the save button sits
		// alone at the lower left of column 0.
		c.anchor = 25;
		c.insets = new Insets(10, 5, 10, 5);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.7D;
		dialogPanel.add(okButton, c);

		dlg.setContentPane(dialogPanel);
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * Returns true only after the server accepts the file. The outer finally closes the stream on
	 * every path, including the early returns, while the inner finally releases the client once
	 * the save call ends.
	 */
	private boolean uploadLicenseFile(String filePath) {
		InputStream stream = null;
		boolean uploaded;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				displayErrorDialog("error_file_not_exist");
				return false;
			}
			// Reading the whole file first means an unreadable file is reported before any request
			// is made.
			stream = new ByteArrayInputStream(FileUtils.readFileBytes(file));
			LicenseUploadResource res = RestletClient.getLicenseUploadResource();
			try {
				res.save(new InputRepresentation(stream, MediaType.TEXT_PLAIN, file.length()));
				return true;
			} catch (ResourceException e) {
				RestletClient.manageResourceException(e, getClass(), this.parentView, ((ClientProxy) res).getClientResource(), false);
				// The only assignment of uploaded: every other path returns directly, so reaching
				// the final return means the save failed.
				uploaded = false;
			} finally {
				RestletClient.releaseClient(res);
			}
		} catch (IOException e) {
			displayErrorDialog("error_file_cannot_read");
			return false;
		} finally {
			FileUtils.closeQuietly(stream);
		}
		return uploaded;
	}
}
