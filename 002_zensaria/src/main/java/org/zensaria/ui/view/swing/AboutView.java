/*
 * Swing panel that stacks a centred logo image, a bold version label and a read-only HTML text
 * pane, all laid out with GroupLayout. Links clicked in the text pane open in the desktop's
 * default browser. The panel ignores every model event, so its content is fixed once built.
 */
package org.zensaria.ui.view.swing;

import java.awt.Desktop;
import java.net.URL;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

import org.zensaria.MediaServer;
import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.model.Model;
import org.zensaria.ui.view.ModelEvent;

public class AboutView extends JPanelView {
    
    private static final long serialVersionUID = -83979696770680641L;

    /**
     * Each component is built once by its getter on first call, so the vertical and horizontal
     * layout groups get the same instance.
     */
    private JLabel zensariaVersionLabel;
    private JLabel logoLabel;
    private JTextPane aboutTextPane;
    /**
     * Resolved relative to the ZensariaFrameView class, not this one, so the logo must sit in that
     * class's resources folder.
     */
    private final URL logoFile = ZensariaFrameView.class.getResource("resources/logo.png");
    
    /**
     * Lays out the panel before initComponents runs.
     */
    public AboutView(Model model, Controller controller) {
	super(model, controller);
	initGUI();
        initComponents();
    }
    
    /**
     * No-argument form builds only the layout and passes no model or controller.
     */
    public AboutView() {
	initGUI();
    }

    public void modelChanged(ModelEvent event) {
    }

    private void initComponents() {
    }
    
    private void initGUI() {
	GroupLayout thisLayout = new GroupLayout(this);
	setLayout(thisLayout);
	// Vertical order is logo, version label, then the text pane at a fixed 220 pixels high; the
	// trailing gap prefers 93 and grows to absorb extra height.
	thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap()
		.addComponent(getLogoLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		.addComponent(getZensariaVersionLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
		.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		.addComponent(getAboutTextPane(), GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE)
		.addContainerGap(93, Short.MAX_VALUE));
	// Horizontally all three share one parallel column, each able to shrink to 0, prefer 768 and
	// grow without limit, so they stretch to the panel's width.
	thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap()
		.addGroup(thisLayout.createParallelGroup()
			.addComponent(getLogoLabel(), GroupLayout.Alignment.LEADING, 0, 768, Short.MAX_VALUE)
			.addComponent(getZensariaVersionLabel(), GroupLayout.Alignment.LEADING, 0, 768, Short.MAX_VALUE)
			.addComponent(getAboutTextPane(), GroupLayout.Alignment.LEADING, 0, 768, Short.MAX_VALUE))
			.addContainerGap());
    }

    private JTextPane getAboutTextPane() {
	if (aboutTextPane == null) {
	    aboutTextPane = new JTextPane();
	    aboutTextPane.setEditable(false);
	    aboutTextPane.setOpaque(false);
	    aboutTextPane.setFocusable(false);
	    aboutTextPane.setContentType("text/html");
	    // The CSS rule reuses the family of the shared default font so the HTML body matches the
	    // rest of the UI, and it is added to the document's stylesheet before the text is set.
	    String bodyRule = "body { font-family: " + ViewConstants.DEFAULT_FONT.getFamily() + "; " + "font-size: 10pt; text-align: center}";
	    ((HTMLDocument) aboutTextPane.getDocument()).getStyleSheet().addRule(bodyRule);
	    aboutTextPane.setText(Messages.getMessage("tab_about_text"));
	    aboutTextPane.addHyperlinkListener(new HyperlinkListener() {
		
		@Override
		public void hyperlinkUpdate(HyperlinkEvent e) {
		    // Only ACTIVATED events open a link; ENTERED and EXITED hover events are ignored.
		    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			try {
			    // Any failure here, such as no desktop support or a URL that cannot become a URI,
			    // is swallowed, so the click simply does nothing.
			    Desktop.getDesktop().browse(e.getURL().toURI());
			} catch (Exception e1) {
			// ignore
			}
		    }
		}
	    });
	}
	return aboutTextPane;
    }

    private JLabel getZensariaVersionLabel() {
	if (zensariaVersionLabel == null) {
	    zensariaVersionLabel = new JLabel();
	    zensariaVersionLabel.setText("Zensaria v " + MediaServer.VERSION);
	    zensariaVersionLabel.setFont(ViewConstants.TITLE_FONT_BOLD);
	    zensariaVersionLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}
	return zensariaVersionLabel;
    }

    private JLabel getLogoLabel() {
	if (logoLabel == null) {
	    logoLabel = new JLabel();
	    logoLabel.setIcon(new ImageIcon(logoFile));
	    logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}
	return logoLabel;
    }
}
