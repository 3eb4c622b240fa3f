/*
 * Builds the main console window: a fixed-size frame holding one tabbed pane, and a system tray
 * view only where the platform supports a tray. The constructor creates the frame, adds the tabs,
 * packs, then initializes the tray, decides whether to show the window, and finally starts the
 * library-checking thread. Application data updates reset the title to include the version and are
 * passed on to the about and remote access tabs.
 */
package org.zensaria.ui.view.swing;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.SystemTray;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

import org.zensaria.console.i18n.Messages;
import org.zensaria.ui.representation.ApplicationRepresentation;
import org.zensaria.ui.view.ApplicationDataListener;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZensariaFrameView extends JFrameView implements ApplicationDataListener {

	static private final Logger log = LoggerFactory.getLogger(ZensariaFrameView.class);
	private static final int WINDOW_HEIGHT = 550;
	private static final int WINDOW_WIDTH = 750;
	private static final long serialVersionUID = 1969412493103955733L;
	public final static URL ICON_FILE = ZensariaFrameView.class.getResource("resources/icon.png");
	public final static URL TRAY_ICON_FILE = ZensariaFrameView.class.getResource(Platform.isMac() ? "resources/icon-mac.png" : "resources/icon.png");
	private Container contentPane;
	private JTabbedPane tabPanel;
	private SystemTrayView systemTrayView;
	private RepositoryView repositoryView;
	private AboutView aboutView;
	private RemoteAccessView remoteAccessView;

	/**
	 * Creates the main console frame with all its tabs
	 */
	public ZensariaFrameView() {
		log.debug("Initializing main frame");
		initGUI();
		// systemTrayView is only created here, so it stays null when no tray is available.
		if (SystemTray.isSupported()) {
			log.debug("System tray is supported");
			systemTrayView = new SystemTrayView(this);
		} else {
			log.debug("System tray is not supported");
		}

		repositoryView = new RepositoryView(this);
		aboutView = new AboutView(this);
		remoteAccessView = new RemoteAccessView();
		tabPanel.addTab(Messages.getMessage("tab_status"), null, new StatusView(this), null);
		tabPanel.addTab(Messages.getMessage("tab_folders"), null, repositoryView, null);
		tabPanel.addTab(Messages.getMessage("tab_metadata"), null, new MetadataView(), null);
		tabPanel.addTab(Messages.getMessage("tab_transcoding"), null, new DeliveryView(), null);
		tabPanel.addTab(Messages.getMessage("tab_presentation"), null, new PresentationView(), null);
		tabPanel.addTab(Messages.getMessage("tab_remote_access"), null, remoteAccessView, null);
		tabPanel.addTab(Messages.getMessage("tab_console_settings"), null, new ConsoleSettingsView(), null);
		tabPanel.addTab(Messages.getMessage("tab_about"), null, aboutView, null);

		// Packing after all tabs are added sizes the frame to its 750x550 preferred size.
		pack();

		// The tray is initialized only after the frame is built and packed.
		if (SystemTray.isSupported()) {
			systemTrayView.initialize();
		}
		openConsoleWindowOnStartup();

		// start the library checking thread
		repositoryView.startLibraryCheckingThread();
	}

	public void showConsoleWindow() {
		this.setVisible(true);
	}

	@Override
	public void onApplicationDataUpdate(ApplicationRepresentation rep, boolean editionChanged) {
		// The title becomes the localized window title followed by a space and the version.
		setTitle(Messages.getMessage("window_title") + " " + rep.getVersion());
		aboutView.onApplicationDataUpdate(rep, editionChanged);
		remoteAccessView.onApplicationDataUpdate(rep, editionChanged);
	}

	private void initGUI() {
		setTitle(Messages.getMessage("window_title"));
		setPreferredSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
		setMinimumSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
		setIconImage(new ImageIcon(ICON_FILE).getImage());
		contentPane = this.getContentPane();
		tabPanel = new JTabbedPane();
		contentPane.add(tabPanel);
	}

	/**
	 * Displays the application frame
	 */
	private void displayApplicationFrame() {
		setVisible(true);
	}

	public SystemTrayView getSystemTrayView() throws SystemTrayNotSupportedException {
		// Both conditions must hold; otherwise the exception is thrown, including when no tray
		// view was created.
		if (SystemTray.isSupported() && systemTrayView != null) {
			return systemTrayView;
		}
		throw new SystemTrayNotSupportedException("System tray not supported on this OS or has not been initialized");
	}

	public RepositoryView getRepositoryView() {
		return repositoryView;
	}

	private void openConsoleWindowOnStartup() {
		String openConsole = System.getProperty("zensaria.consoleOpen");
		// By default the window opens when there is no tray, or on Linux or Mac. On a tray-capable
		// platform that is neither, it stays hidden at startup.
		boolean open = !SystemTray.isSupported() || Platform.isLinux() || Platform.isMac();

		// override by system property
		if (ObjectValidator.isNotEmpty(openConsole)) {
			// A non-empty zensaria.consoleOpen property overrides the default. Any value other
			// than a case-insensitive "true" (for example "yes") gives false and keeps the window
			// hidden.
			open = Boolean.parseBoolean(openConsole);
		}

		if (open) {
			displayApplicationFrame();
		}
	}
	
}
