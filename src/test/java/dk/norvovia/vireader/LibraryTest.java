/*
 * Drives the library screen under Robolectric. startLibrary launches MainActivity as the launcher
 * does and waits for the scanning dialog to close, and the tests then read rows from its list
 * adapter as BookPathDTO entries. They cover the bundled book on a first start, scanning storage
 * for .epub files including a damaged one, deleting rows with a long press, applying the stored
 * brightness on start, on resume and on return from settings, and storing a colour scheme and a
 * font from the settings screen. All of them share the app's default SharedPreferences.
 */
package dk.norvovia.vireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.norvovia.fontlist.Font;
import dk.norvovia.util.BookPathDTO;
import dk.norvovia.util.ObjectSerializer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * The default SharedPreferences of the test application; values written here are seen when the
	 * library next starts or resumes.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	/**
	 * Replaced on each startLibrary call; tests use it to drive lifecycle steps such as pause and
	 * resume.
	 */
	private ActivityController<MainActivity> controller;

	/** Starts the library as the launcher does and lets the scan finish. */
	private MainActivity startLibrary() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Taken right after setup, while the scan's dialog is the latest one, so the wait follows
		// that dialog and not a later one.
		Dialog scanning = ShadowDialog.getLatestDialog();
		Books.waitFor(() -> !scanning.isShowing());
		return controller.get();
	}

	private BookPathDTO row(MainActivity library, int position) {
		return (BookPathDTO) library.getListAdapter().getItem(position);
	}

	@Test
	public void firstStartListsTheBundledBook() throws Exception {
		MainActivity library = startLibrary();
		// With nothing on storage, only the bundled asset is listed and the toast says no books
		// were found.
		assertEquals(1, library.getListAdapter().getCount());
		assertEquals("A Guide to VI Reader", row(library, 0).title);
		assertEquals("Holm Anna", row(library, 0).author);
		assertNotNull(row(library, 0).image);
		assertEquals("No books were found on your device.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanListsEveryEpubOnStorage() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		Books.storeBundledBook("Books/sub/guide.epub");
		// A damaged download: the first half of a book.
		byte[] whole = Files.readAllBytes(Books.storeBundledBook("broken.epub").toPath());
		Files.write(new File(root, "broken.epub").toPath(), Arrays.copyOf(whole, whole.length / 2));
		// A file without the .epub ending, which the scan must not list.
		Files.write(new File(root, "notes.txt").toPath(), new byte[]{1});
		MainActivity library = startLibrary();
		ListAdapter rows = library.getListAdapter();
		// Three rows: the bundled book and the two .epub files, with notes.txt left out.
		assertEquals(3, rows.getCount());
		// Starts at 1 because row 0 is the bundled book; the test accepts the two scanned books in
		// either order and tells them apart by path.
		for (int i = 1; i < 3; i++) {
			BookPathDTO book = row(library, i);
			if (book.path.endsWith("guide.epub")) {
				assertEquals("A Guide to VI Reader", book.title);
				assertEquals("Holm Anna", book.author);
			} else {
				// A book that cannot be parsed is still listed, under its absolute path with
				// placeholder title and author.
				assertEquals(new File(root, "broken.epub").getAbsolutePath(), book.path);
				assertEquals("Unknown title", book.title);
				assertEquals("Unknown author", book.author);
			}
		}
		assertEquals("Scanning complete. All books added to list.", ShadowToast.getTextOfLatestToast());
	}

	private void deleteRow(MainActivity library, int position) {
		ListView list = library.getListView();
		// Calls the long-click listener directly, with a null view and the position as id, then
		// confirms the dialog and idles the looper so that posted list updates run.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressDeletesStoredBookAndHidesBundledOne() throws Exception {
		File stored = Books.storeBundledBook("guide.epub");
		MainActivity library = startLibrary();
		assertEquals(2, library.getListAdapter().getCount());
		deleteRow(library, 1);
		assertFalse(stored.exists());
		assertEquals(1, library.getListAdapter().getCount());
		// The bundled row has no file to remove, so deleting it stores isasset false, and the next
		// start lists nothing at all.
		deleteRow(library, 0);
		assertEquals(0, library.getListAdapter().getCount());
		assertFalse(prefs.getBoolean("isasset", true));
		assertEquals(0, startLibrary().getListAdapter().getCount());
	}

	private void assertBrightness(MainActivity library, int value) throws Exception {
		// The window brightness is a 0..1 fraction, so a stored 100 gives 100/255, about 0.392;
		// the system setting keeps the raw 0..255 value.
		assertEquals(value / 255f, library.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(value, Settings.System.getInt(library.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void storedBrightnessIsApplied() throws Exception {
		// "contrast" holds the brightness on the 0..255 scale; the test checks that it is applied
		// on start, on resume and when settings return RESULT_OK.
		prefs.edit().putInt("contrast", 100).commit();
		MainActivity library = startLibrary();
		assertBrightness(library, 100);
		prefs.edit().putInt("contrast", 200).commit();
		controller.pause().resume();
		assertBrightness(library, 200);
		prefs.edit().putInt("contrast", 60).commit();
		shadowOf(library).clickMenuItem(R.id.action_settings);
		// Hands back RESULT_OK for the settings request without running SettingsActivity, so only
		// the library's handling of the result is tested.
		shadowOf(library).receiveResult(shadowOf(library).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertBrightness(library, 60);
	}

	@Test
	public void settingsStoreColourSchemeAndFont() throws Exception {
		MainActivity library = startLibrary();
		shadowOf(library).clickMenuItem(R.id.action_settings);
		Intent request = shadowOf(library).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), request.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		ListView screen = settings.getListView();
		// Item 0 is the colour scheme preference; clicking it stores its key under lastEdit and
		// opens the list of schemes.
		screen.performItemClick(null, 0, 0);
		assertEquals("imageList", prefs.getString("lastEdit", null));
		AlertDialog schemes = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the third scheme, which is stored as the 1-based string "3".
		schemes.getListView().performItemClick(null, 2, 2);
		// The preference stores the pick when its dialog closes, which it posts to a view that
		// Robolectric never attaches.
		schemes.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", prefs.getString("imageList", null));

		// Item 1 is the font preference; picking the first font stores a serialized Font right
		// away, without waiting for the dialog to close.
		screen.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Font font = (Font) ObjectSerializer.deserialize(prefs.getString("font_no", ""));
		assertEquals("fonts/DejaVuSerif.ttf", font.getPath());
		// Builds the preference's row to read the font-name preview placed in its widget frame.
		View row = settings.findPreference("font_no").getView(null, screen);
		TextView preview = (TextView) ((ViewGroup) row.findViewById(android.R.id.widget_frame)).getChildAt(0);
		assertEquals("DejaVuSerif", preview.getText().toString());
	}
}
