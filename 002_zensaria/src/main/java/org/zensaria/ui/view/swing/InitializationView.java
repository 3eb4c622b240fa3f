/*
 * Undecorated, always-on-top, non-resizable dialog, centred on screen, with a black line border
 * that shows the application icon beside a message read from InitializationModel under the key
 * info_2. The controller calls displayDialog and hideDialog, which only toggle visibility.
 */
package org.zensaria.ui.view.swing;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.zensaria.ui.controller.Controller;
import org.zensaria.ui.model.InitializationModel;
import org.zensaria.ui.model.Model;
import org.zensaria.ui.view.ModelEvent;

public class InitializationView extends JDialogView {
    
    private static final long serialVersionUID = 4022949277941313821L;

    private JLabel label;

    public InitializationView(Model model, Controller controller) {
	super(model, controller);
	initGUI();
	initComponents();
    }
    
    public InitializationView() {
	initGUI();
    }

    public void modelChanged(ModelEvent event) {
    }

    public void displayDialog() {
	setVisible(true);
    }

    public void hideDialog() {
	setVisible(false);
    }

    private void initComponents() {
	// Requires initGUI to have run first, because label is created there.
	label.setText(((InitializationModel)getModel()).getMessage("info_2"));
    }

    private void initGUI() {
	// The layout is bound to the content pane, which is cast to JComponent here and to JPanel for
	// the border.
	GroupLayout thisLayout = new GroupLayout((JComponent) getContentPane());
	getContentPane().setLayout(thisLayout);
	((JPanel)getContentPane()).setBorder(new LineBorder(Color.BLACK));
	setResizable(false);
	setPreferredSize(new Dimension(400, 60));
        setSize(new Dimension(400, 60));
        // A null argument centres the window on the screen.
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);
        setUndecorated(true);
        setResizable(false);
        
        // The icon and text are centred together as one unit, with the text after the icon.
        label = new JLabel(new ImageIcon(ZensariaFrameView.ICON_FILE), SwingConstants.CENTER);
        thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(label, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
        .addContainerGap());
        thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
        .addContainerGap()
        .addComponent(label, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
        .addContainerGap());
        // pack resizes the dialog to the layout's preferred size, which can differ from the 400 by
        // 60 set above.
        pack();
    }

}
