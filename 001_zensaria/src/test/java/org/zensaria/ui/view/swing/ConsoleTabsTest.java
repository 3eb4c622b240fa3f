/*
 * Starts the REST server, schema and profiles in this JVM against a temporary home, then builds
 * the console's Swing tab views headless, edits their private controls by reflection and saves.
 * The get, call, value and set helpers reach private fields and methods by name, so renaming a
 * control in a view breaks these tests. All tests share one server and database, and the fixed
 * ports are the same ones RestletClientTest waits for, so its waitForFreePorts is reused. Two
 * tests start the ffmpeg command, which must be runnable from the path.
 */
package org.zensaria.ui.view.swing;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Stream;

import javax.swing.*;
import javax.swing.text.JTextComponent;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zensaria.MediaServer;
import org.zensaria.console.RestletClient;
import org.zensaria.console.RestletClientTest;
import org.zensaria.console.ZensariaConsole;
import org.zensaria.db.DatabaseManager;
import org.zensaria.library.entities.OnlineRepository.OnlineRepositoryType;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.ProfileManager;
import org.zensaria.renderer.RendererManager;
import org.zensaria.restlet.RestletServer;
import org.zensaria.ui.representation.*;
import org.zensaria.ui.view.RestActionInvoker;
import org.zensaria.update.DBSchemaUpdateExecutor;

/**
 * The console tabs against the real server, without a screen: each tab is built as the window
 * builds it, changed as a user would change it, saved, and a new copy of the tab shows the saved
 * values.
 */
public class ConsoleTabsTest {

	/**
	 * Temporary zensaria.home; it also holds the Derby database, the transcoding folder, the media
	 * folder and generated clips, all deleted in stopServer.
	 */
	private static Path home;

	@BeforeClass
	public static void startServer() throws Exception {
		home = Files.createTempDirectory("zensaria-tabs");
		// These properties are set before runServer and the database code start, so they apply to
		// this run.
		System.setProperty("zensaria.home", home.toString());
		System.setProperty("dbURL", "jdbc:derby:" + home + "/db;create=true");
		System.setProperty("zensaria.boundAddr", "127.0.0.1");
		System.setProperty("java.awt.headless", "true");
		RestletClientTest.waitForFreePorts(23423, 23424);
		// as MediaServer.main, without the UPnP server
		RestletServer.runServer();
		DBSchemaUpdateExecutor.updateDBSchema();
		ProfileManager.loadProfiles();
		// Set before any view is constructed in the tests.
		ZensariaConsole.remoteHost = "127.0.0.1";
	}

	@AfterClass
	public static void stopServer() throws IOException {
		// the HTTP servers end with this JVM
		DatabaseManager.stopDatabase();
		try (Stream<Path> files = Files.walk(home)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/**
	 * Reads a field declared directly on the view's class; an inherited field is not found and
	 * NoSuchFieldException is thrown.
	 */
	private static <T> T get(Object view, String field, Class<T> type) throws Exception {
		Field f = view.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return type.cast(f.get(view));
	}

	/**
	 * Takes the first declared method with that name whose arity fits: no parameters when arg is
	 * null, otherwise one parameter whose type accepts arg, so null can never be passed to a
	 * one-parameter method.
	 */
	private static Object call(Object view, String method, Object arg) throws Exception {
		for (Method m : view.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && (arg == null ? m.getParameterCount() == 0
					: m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(arg))) {
				m.setAccessible(true);
				return arg == null ? m.invoke(view) : m.invoke(view, arg);
			}
		}
		throw new NoSuchMethodException(method);
	}

	private static String name(Object item) {
		// Combo items and table cells hold either a DataValue or a ReferenceDataContainer wrapping
		// one; anything else fails the cast.
		return item instanceof DataValue ? ((DataValue) item).getName() : ((ReferenceDataContainer) item).getDataValue().getName();
	}

	/** What a control shows: the name of a combo's item, a box's tick, a field's text. */
	private static Object value(Object view, String control) throws Exception {
		Object c = get(view, control, Object.class);
		// Checked in this order: combo, then buttons such as check boxes and radios, otherwise the
		// control is cast to a text component.
		return c instanceof JComboBox ? name(((JComboBox<?>) c).getSelectedItem())
				: c instanceof AbstractButton ? (Object) ((AbstractButton) c).isSelected() : ((JTextComponent) c).getText();
	}

	/** Changes a control as a user would: picks a combo item by name, ticks a box, types a text. */
	private static void set(Object view, String control, Object value) throws Exception {
		Object c = get(view, control, Object.class);
		// Buttons take a Boolean and text components a String.
		if (c instanceof AbstractButton) {
			((AbstractButton) c).setSelected((Boolean) value);
		} else if (c instanceof JTextComponent) {
			((JTextComponent) c).setText((String) value);
		}
		// For a combo every item's name is compared case-insensitively with value.
		for (int i = 0; c instanceof JComboBox && i < ((JComboBox<?>) c).getItemCount(); i++) {
			if (name(((JComboBox<?>) c).getItemAt(i)).equalsIgnoreCase((String) value)) {
				((JComboBox<?>) c).setSelectedIndex(i);
			}
		}
		// Read back through value, so a name that matches no combo item, or text a document filter
		// drops, fails here.
		assertEquals(value, value(view, control));
	}

	/** Clicks Save; a successful save turns Save off again. */
	private static void save(SaveableJPanelView view) {
		// Save must be on before the click, which shows the edits were registered as changes.
		assertTrue(view.getSaveButton().isEnabled());
		view.getSaveButton().doClick();
		assertFalse("the server refused the save", view.getSaveButton().isEnabled());
	}

	@Test
	public void metadataTab() throws Exception {
		MetadataView view = new MetadataView();
		set(view, "videoLocalThumbnailGenerationCheckbox", false);
		set(view, "videoOnlineUseOriginalTitleCheckbox", true);
		set(view, "metadataLanguageCombo", "fr");
		save(view);

		// A new view loads its values from the server again, so these checks see what was saved,
		// not the old controls.
		view = new MetadataView();
		assertEquals(false, value(view, "videoLocalThumbnailGenerationCheckbox"));
		assertEquals(true, value(view, "videoOnlineUseOriginalTitleCheckbox"));
		assertEquals("fr", value(view, "metadataLanguageCombo"));
	}

	@Test
	public void deliveryTabTranscodingAndSubtitles() throws Exception {
		// Created under home so stopServer removes it.
		String folder = Files.createDirectories(home.resolve("transcoding")).toString();
		DeliveryView view = new DeliveryView();
		set(view, "enableTranscodingCheckbox", true);
		set(view, "transcodingFolderLocationTextField", folder);
		set(view, "audioDownmixOriginalRadio", true);
		set(view, "enableSubtitlesCheckbox", true);
		set(view, "subPreferredLanguageTextField", "eng,ger");
		save(view);

		view = new DeliveryView();
		assertEquals(folder, value(view, "transcodingFolderLocationTextField"));
		// After ticking the original-downmix radio, the stereo radio must be off on reload, which
		// shows the radio choice was saved.
		assertEquals(false, value(view, "audioDownmixStereoRadio"));
		assertEquals("eng,ger", value(view, "subPreferredLanguageTextField"));
	}

	@Test
	public void presentationTab() throws Exception {
		PresentationView view = new PresentationView();
		// Finds the DISABLED entry among the view's visibility choices and puts it into row 2,
		// column 1 of the categories table, as a cell editor would.
		for (ReferenceDataContainer visibility : get(view, "allVisibilityTypes", ReferenceDataContainer[].class)) {
			if (name(visibility).equalsIgnoreCase("DISABLED")) {
				get(view, "categoriesTable", JTable.class).setValueAt(visibility, 2, 1);
			}
		}
		set(view, "dynamicCategoryItemsCountInputBox", "35");
		set(view, "languageCombo", "fr");
		save(view);

		view = new PresentationView();
		assertEquals("DISABLED", name(get(view, "categoriesTable", JTable.class).getValueAt(2, 1)).toUpperCase());
		assertEquals("35", value(view, "dynamicCategoryItemsCountInputBox"));
		assertEquals("fr", value(view, "languageCombo"));
	}

	/** What Save sends: each category once, however often it is built. */
	@Test
	public void presentationTabSendsEachCategoryOnce() throws Exception {
		PresentationView view = new PresentationView();
		// The first build's result is thrown away; the second must not carry categories left from
		// the first, so its count must equal the table's row count.
		call(view, "buildRepresentation", null);
		PresentationRepresentation rep = (PresentationRepresentation) call(view, "buildRepresentation", null);
		assertEquals(get(view, "categoriesTable", JTable.class).getRowCount(), count(rep.getCategories()));
	}

	private static int count(List<BrowsingCategory> categories) {
		// Counts top-level categories plus, recursively, all their subcategories, with a null list
		// counting as zero; two categories, one with three leaf subcategories, give 2 + 3 = 5.
		int n = categories.size();
		for (BrowsingCategory category : categories) {
			n += category.getSubCategories() == null ? 0 : count(category.getSubCategories());
		}
		return n;
	}

	@Test
	public void statusTabKeepsTheProfileChosenForADevice() throws Exception {
		// a TV asks for the device description (as WebServer's DeviceDescriptionRequestHandler reports it)
		Header[] tv = { new BasicHeader("User-Agent", "SEC_HHP_[TV]UE40D7000/1.0 DLNADOC/1.50") };
		// Registers a renderer from that header and address, so the status table has a device in
		// row 0.
		RendererManager.getInstance().rendererAvailable(tv, "192.0.2.7");

		StatusView view = new StatusView(null);
		JTable devices = get(view, "renderersTable", JTable.class);
		assertEquals("192.0.2.7", devices.getValueAt(0, 1));
		// Picks the first profile whose name differs from the one in column 3, so the save is a
		// real change.
		DataValue other = Arrays.stream(get(view, "allProfiles", DataValue[].class))
				.filter(p -> !p.getName().equals(name(devices.getValueAt(0, 3)))).findFirst().get();
		Object loaded = devices.getValueAt(0, 3);
		devices.setValueAt(other, 0, 3);
		save(view);
		// back to the profile it was loaded with is a new change
		devices.setValueAt(loaded, 0, 3);
		// Setting the cell back to the loaded profile after a save counts as a new edit and turns
		// Save on again.
		assertTrue("Save stays off", view.getSaveButton().isEnabled());

		// Reloaded from the server, the device must keep the profile saved before the revert,
		// since the revert was never saved.
		view = new StatusView(null);
		assertEquals(other.getName(), name(get(view, "renderersTable", JTable.class).getValueAt(0, 3)));
	}

	@Test
	public void foldersTabSavedFolderIsScannedByRefreshNow() throws Exception {
		Path media = Files.createDirectories(home.resolve("media"));
		RepositoryView view = new RepositoryView(null);
		// as "Add network path" with a typed path and the audio box ticked, then what Save sends
		// (Save's last step, the tray update, needs the window)
		call(view, "addRowToTable", new SharedFolder(media.toString(), EnumSet.of(MediaFileType.AUDIO), false, true,
				new LinkedHashSet<Long>(Arrays.asList(1L))));
		// Saves through RestletClient with the view's own representation instead of clicking Save.
		RestletClient.getRepositoryResource().save((RepositoryRepresentation) call(view, "buildRepresentation", null));

		view = new RepositoryView(null);
		assertEquals(media.toString(), get(view, "localRepositoriesTable", JTable.class).getValueAt(0, 0));
		// the save scanned the empty folder; a file comes in later
		for (int idle = 0; idle < 3; idle = RestletClient.getLibraryStatusResource().load().isLibraryAdditionsCheckerRunning() ? 0 : idle + 1) {
			Thread.sleep(300);
		}
		// The sine file is written only after the first scan went idle, so Refresh must find it as
		// one addition.
		ffmpeg("-f", "lavfi", "-i", "sine=duration=1", media.resolve("a.mp3").toString());
		// The thread that updates the status labels runs only around the click and is stopped in
		// finally.
		view.startLibraryCheckingThread();
		try {
			get(view, "refreshLibraryButton", AbstractButton.class).doClick();
			JLabel added = get(view, "additionsValueLabel", JLabel.class);
			// Polls up to 120 times at 500 ms, about one minute, for the label text.
			for (int i = 0; i < 120 && !added.getText().equals("1 (a.mp3)"); i++) {
				Thread.sleep(500);
			}
			assertEquals("the status dialog's line", "1 (a.mp3)", added.getText());
		} finally {
			view.stopLibraryCheckingThread();
		}
	}

	@Test
	public void foldersTabOnlineSources() throws Exception {
		RepositoryView view = new RepositoryView(null);
		// Adds a feed source to the online table; nothing listens on the URL's port, so only the
		// saved settings are checked.
		call(view, "addRowToTable", new OnlineRepository(OnlineRepositoryType.FEED, "http://127.0.0.1:1/feed.xml",
				MediaFileType.VIDEO, null, "Test feed", true, new LinkedHashSet<Long>(Arrays.asList(1L))));
		set(view, "onlineFeedItemsNumberComboBox", "30");
		set(view, "onlineFeedExpiryIntervalInputBox", "12");
		set(view, "qualityTypesComboBox", "HIGH");
		RestletClient.getRepositoryResource().save((RepositoryRepresentation) call(view, "buildRepresentation", null));

		view = new RepositoryView(null);
		// Column 1 of the online table shows the source's name.
		assertEquals("Test feed", get(view, "onlineRepositoriesTable", JTable.class).getValueAt(0, 1));
		assertEquals("30", value(view, "onlineFeedItemsNumberComboBox"));
		assertEquals("12", value(view, "onlineFeedExpiryIntervalInputBox"));
		assertEquals("HIGH", value(view, "qualityTypesComboBox"));
	}

	/** The Check button of the online source dialog: a tick for a playable stream, else a cross. */
	@Test
	public void streamCheck() throws Exception {
		Path clip = home.resolve("clip.mp4");
		// ffmpeg generates a one-second test-pattern clip, so the check has a playable file
		// reachable by a file URI.
		ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=5", "-pix_fmt", "yuv420p", clip.toString());
		assertTrue(RestActionInvoker.checkStreamUrl(RepositoryView.class, null, "VIDEO", clip.toUri().toString()));
		// A file URI to a path that does not exist must be reported as not playable.
		assertFalse(RestActionInvoker.checkStreamUrl(RepositoryView.class, null, "VIDEO", home.resolve("none.mp4").toUri().toString()));
	}

	@Test
	public void freeEditionAboutTextAndDisabledRemoteAccess() throws Exception {
		ApplicationRepresentation app = RestletClient.getApplicationResource().load();
		AboutView about = new AboutView(null);
		// Fed the free-edition data the server just returned.
		about.onApplicationDataUpdate(app, false);
		assertEquals("Zensaria v " + MediaServer.VERSION, get(about, "zensariaVersionLabel", JLabel.class).getText());
		// With no license, the licensee label stays empty.
		assertEquals("no licensee", "", get(about, "zensariaLicenseLabel", JLabel.class).getText());

		RemoteAccessView remote = new RemoteAccessView();
		remote.onApplicationDataUpdate(app, false);
		// In the free edition the password and quality controls, Save and Reset are all disabled.
		assertFalse(get(remote, "passwordTextField", JComponent.class).isEnabled());
		assertFalse(get(remote, "qualityTypesComboBox", JComponent.class).isEnabled());
		assertFalse(remote.getSaveButton().isEnabled() || remote.getResetButton().isEnabled());
	}

	private static void ffmpeg(String... args) throws Exception {
		// -y overwrites existing output and -loglevel error keeps only errors; inheritIO forwards
		// ffmpeg's output to the test's own.
		List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-loglevel", "error", "-y"));
		cmd.addAll(Arrays.asList(args));
		// A non-zero exit fails the test; start() throws if ffmpeg cannot be run.
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
	}
}
