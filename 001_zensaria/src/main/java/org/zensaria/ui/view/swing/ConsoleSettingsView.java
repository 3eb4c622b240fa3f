/*
 * Swing panel for editing console settings: a language picked from a fixed list and a
 * check-for-updates flag. Construction lays out the widgets, fills the combo from allLanguages,
 * then loads current values through the console settings resource. The save button sends a
 * representation built from the widgets back through that resource, and reset loads it again. Each
 * request gets its resource from RestletClient and releases it in a finally block, whether or not
 * the call succeeds.
 */
package org.zensaria.ui.view.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

import org.restlet.resource.ClientProxy;
import org.restlet.resource.ResourceException;
import org.zensaria.console.RestletClient;
import org.zensaria.console.i18n.Messages;
import org.zensaria.ui.representation.ConsoleSettingsRepresentation;
import org.zensaria.ui.representation.DataValue;
import org.zensaria.ui.resources.ConsoleSettingsResource;

public class ConsoleSettingsView extends SaveableJPanelView  {
	
	public static final String DEFAULT_CONSOLE_LANGUAGE = "en";

	private static final long serialVersionUID = 5433710037199395432L;
	
	private JTextPane languageDescriptionPane;
	private JComboBox languageCombo;
	/**
	 * Built during field initialization, which runs before the constructor body, so
	 * prepareLanguagesCombo and the lookups in initComponents can already use it.
	 */
	private DataValue[] allLanguages = buildListOfLanguages();
	private JCheckBox checkForUpdatesCheckbox;
	
	
	
	public ConsoleSettingsView() {
		super();
		// Layout comes first and creates the widgets through their getters; the model is set next,
		// and initComponents must come last because it selects an item out of that model.
		initGUI();
		
		prepareLanguagesCombo();
		initComponents();
	}

	private void initComponents() {
		ConsoleSettingsResource res = RestletClient.getConsoleSettingsResource();
		try {
			ConsoleSettingsRepresentation rep = res.load();
			// The inner lookup finds the "en" entry and becomes the fallback, so a stored code
			// with no exact, case-sensitive match (for example "xx" or "EN") selects English; a
			// match such as "pt-BR" selects its own entry.
			getLanguageCombo().setSelectedItem(findReferenceDataByName(rep.getLanguage(), allLanguages, findReferenceDataByName(DEFAULT_CONSOLE_LANGUAGE, allLanguages, null)));
			checkForUpdatesCheckbox.setSelected(rep.getCheckForUpdates());
		} catch (ResourceException e) {
			// Load failures go to RestletClient along with the underlying client resource; this
			// path passes true, while the save path passes false.
			RestletClient.manageResourceException(e, getClass(), this, ((ClientProxy)res).getClientResource(), true);
		} finally {
			RestletClient.releaseClient(res);
		}
		
		// Done after the values are set, because setSelected on the checkbox can fire its item
		// listener and call markChanged; disabling here leaves both buttons off after every load,
		// even a failed one.
		getSaveButton().setEnabled(false);
		getResetButton().setEnabled(false);
	}

	
	private void initGUI() {
		GroupLayout thisLayout = new GroupLayout(this);
		setLayout(thisLayout);
		thisLayout.setAutoCreateContainerGaps(true);
		// Top to bottom: description, a related gap, the combo, a fixed 20-pixel gap, the
		// checkbox, then a stretchable gap that pushes the baseline-aligned buttons to the bottom.
		thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
			    .addComponent(getLanguageDescriptionPane(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(getLanguageCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(20)
                .addComponent(getCheckForUpdatesCheckbox(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 1, Short.MAX_VALUE)
                .addGroup(thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(getSaveButton(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(getResetButton(), GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));
		// A single column; the description is allowed up to 700 pixels wide, and the leading
		// stretchable gap right-aligns the buttons with reset placed before save.
		thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
				.addGroup(thisLayout.createParallelGroup()
		                        .addComponent(getLanguageDescriptionPane(), GroupLayout.PREFERRED_SIZE, 700, GroupLayout.PREFERRED_SIZE)
		                        .addComponent(getLanguageCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
		                        .addComponent(getCheckForUpdatesCheckbox(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
		                        .addGroup(GroupLayout.Alignment.LEADING, thisLayout.createSequentialGroup().addGap(0, 1, Short.MAX_VALUE)
		                                        .addComponent(getResetButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
		                                        .addComponent(getSaveButton(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))));
		
		
	}

	private void prepareLanguagesCombo() {
		// The model wraps the same array that initComponents searches, so the found entry is one
		// of the combo's own items and setSelectedItem can select it.
		DefaultComboBoxModel model = new DefaultComboBoxModel(allLanguages);
		getLanguageCombo().setModel(model);
	}


	@Override
	protected JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton();
			saveButton.setText(Messages.getMessage("button_save"));
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					ConsoleSettingsResource res = RestletClient.getConsoleSettingsResource();
					try {
						res.save(buildRepresentation());
						// Reached only when save returns without a ResourceException, so markSaved
						// is skipped on a failed save.
						markSaved();
					} catch (ResourceException e) {
						RestletClient.manageResourceException(e, getClass(), ConsoleSettingsView.this, ((ClientProxy)res).getClientResource(), false);
					} finally {
						RestletClient.releaseClient(res);
					}
				}
			});
		}
		return saveButton;
	}
	
	private ConsoleSettingsRepresentation buildRepresentation() {
		ConsoleSettingsRepresentation rep = new ConsoleSettingsRepresentation();
		// Every item in the combo comes from allLanguages, so the cast holds; the stored value is
		// the entry's code, such as "pt-BR", not its display label.
		rep.setLanguage(((DataValue)getLanguageCombo().getSelectedItem()).getName());
		rep.setCheckForUpdates(getCheckForUpdatesCheckbox().isSelected());
		return rep;
	}
	
	@Override
	protected JButton getResetButton() {
		if (resetButton == null) {
			resetButton = new JButton();
			resetButton.setText(Messages.getMessage("button_reset"));
			resetButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// Reloads from the server, replacing any unsaved edits and disabling both
					// buttons again.
					initComponents();
				}
			});
		}
		return resetButton;
	}
	
	private JTextPane getLanguageDescriptionPane() {
		if(languageDescriptionPane == null) {
			languageDescriptionPane = new JTextPane();
			languageDescriptionPane.setText(Messages.getMessage("tab_console_settings_languages_description"));
			languageDescriptionPane.setEditable(false);
			languageDescriptionPane.setOpaque(false);
		}
		return languageDescriptionPane;
	}
	
	private JComboBox getLanguageCombo() {
		if(languageCombo == null) {

			languageCombo = initializeSimpleComboBox();
		}
		return languageCombo;
	}
	
	
	private JCheckBox getCheckForUpdatesCheckbox() {
		if(checkForUpdatesCheckbox == null) {
			checkForUpdatesCheckbox = new JCheckBox();
			checkForUpdatesCheckbox.setText(Messages.getMessage("tab_console_settings_check_for_updates"));
			checkForUpdatesCheckbox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent evt) {
					// Any toggle reaches markChanged, including the one initComponents makes with
					// setSelected.
					markChanged();
				}
			});
		}
		return checkForUpdatesCheckbox;
	}
	
	
	private DataValue[] buildListOfLanguages() {
		// Each entry pairs the code that is saved and looked up with a label written in that
		// language; the array order is the order shown in the combo.
		DataValue[] result = {new DataValue("ar", "العربية"), new DataValue("bg", "български език"), new DataValue("ca", "Català"), new DataValue("cs", "Čeština"), new DataValue("da", "Dansk"), 
				new DataValue("de", "Deutsch"), new DataValue("en", "English"), new DataValue("es", "Español"), new DataValue("es-419", "Español (Latin America)"), new DataValue("el", "ελληνικά"),
				new DataValue("et-EE", "Eesti"), new DataValue("fi", "Suomi"), new DataValue("fr", "Français"), new DataValue("gsw-CH", "Schwyzerdütsch"), new DataValue("he", "עברית"), new DataValue("hr", "Hrvatski"),  new DataValue("hu", "Magyar"), new DataValue("id", "Bahasa Indonesia"),
				new DataValue("it", "Italiano"), new DataValue("ja-JP", "日本語"), new DataValue("ko", "한국어"), new DataValue("lt", "Lietuvių kalba"), new DataValue("lv", "Latviešu valoda"), new DataValue("nl", "Nederlands"), 
				new DataValue("nl-BE", "Nederlands (Belgium)"),new DataValue("no", "Norsk"), new DataValue("pl", "Polski"), new DataValue("pt-PT", "Português"), new DataValue("pt-BR", "Português (Brazil)"), 
				new DataValue("ro", "Română"), new DataValue("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a"), new DataValue("sk", "Slovenčina"), new DataValue("sl", "Slovenščina"), new DataValue("sv", "Svenska"),
				new DataValue("sr", "српски језик"), new DataValue("tr", "Türkçe"), new DataValue("uk", "українська мова"),  new DataValue("zh-CN", "中文 (Simplified)"), new DataValue("zh-HK", "中文 (Traditional)")
				};
		
		return result;
	}

	
	
	

}
