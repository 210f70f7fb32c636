/*
 * Runs one library scan on copied books and prints each row; nothing is asserted, so it passes
 * unless a step throws.
 */
package dk.norvovia.vireader;

import android.app.Dialog;
import android.os.Environment;

import dk.norvovia.util.BookPathDTO;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric, the Android host here: puts the EPUB files of the folder named by
 * -Dbooks onto external storage, starts MainActivity as the launcher would, lets the scan finish
 * and prints the library's rows. Run: mvn -q test -Dtest=Start -Dbooks=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// With no -Dbooks the path is empty, and listFiles gives null for it as for a missing
		// folder, so no books are copied.
		File[] books = new File(System.getProperty("books", "")).listFiles((dir, name) -> name.endsWith(".epub"));
		for (File book : books == null ? new File[0] : books) {
			// Without copy options, Files.copy fails if a file of that name already exists on
			// storage.
			Files.copy(book.toPath(), new File(Environment.getExternalStorageDirectory(), book.getName()).toPath());
		}
		MainActivity library = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Taken right after setup, so this is the dialog MainActivity opened then; the test waits
		// until it stops showing.
		Dialog scanning = ShadowDialog.getLatestDialog();
		Books.waitFor(() -> !scanning.isShowing());
		for (int i = 0; i < library.getListAdapter().getCount(); i++) {
			BookPathDTO row = (BookPathDTO) library.getListAdapter().getItem(i);
			System.out.println(row.title + " | " + row.author);
		}
	}
}
