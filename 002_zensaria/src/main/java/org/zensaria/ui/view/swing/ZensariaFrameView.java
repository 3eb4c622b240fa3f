/*
 * Builds the main application window: its title ends with the server version, it has a fixed 750
 * by 500 preferred and minimum size and a class-relative icon, and its content is a tabbed pane.
 * The four setters add the folders, status, metadata and about views as tabs, and modelChanged
 * ignores every event.
 */
package org.zensaria.ui.view.swing;

import java.awt.Container;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

import org.zensaria.MediaServer;
import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.view.ModelEvent;

public class ZensariaFrameView extends JFrameView {
    private static final long serialVersionUID = 1969412493103955733L;

    private static final int WINDOW_WIDTH = 750;

    private static final int WINDOW_HEIGHT = 500;

    /**
     * Resolved relative to this class's package by getResource, so the icon must sit in a
     * resources folder beside the class.
     */
    public static final URL ICON_FILE = ZensariaFrameView.class.getResource("resources/icon.png");

    private Container contentPane;

    private JTabbedPane tabPanel;

    public ZensariaFrameView(Controller controller) {
        super(controller);
        initGUI();
    }

    public ZensariaFrameView() {
        initGUI();
    }

    @Override
    public void modelChanged(ModelEvent event) {
    }

    /**
     * Each setter appends a tab, so tab order follows call order, and calling one twice adds a
     * second tab.
     */
    public void setRepositoryView(RepositoryView view) {
        tabPanel.addTab(Messages.getMessage("tab_folders"), null, view, null);
    }

    public void setStatusView(StatusView view) {
        tabPanel.addTab(Messages.getMessage("tab_status"), null, view, null);
    }

    public void setMetadataView(MetadataView view) {
        tabPanel.addTab(Messages.getMessage("tab_metadata"), null, view, null);
    }

    public void setAboutView(AboutView view) {
        tabPanel.addTab(Messages.getMessage("tab_about"), null, view, null);
    }

    private void initGUI() {
        setTitle(Messages.getMessage("window_title") + ' ' + MediaServer.VERSION);
        setPreferredSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
        setMinimumSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
        setIconImage(new ImageIcon(ZensariaFrameView.ICON_FILE).getImage());
        contentPane = getContentPane();
        tabPanel = new JTabbedPane();
        contentPane.add(tabPanel);
    }
}
