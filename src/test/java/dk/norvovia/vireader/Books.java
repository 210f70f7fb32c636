/*
 * Test helpers shared by the reader tests. One copies the app's bundled default.epub asset to
 * external storage, so the library scan and the reader can open it as a stored file. The other
 * polls a condition while it drains the main looper, so work that background threads post back
 * gets to run.
 */
package dk.norvovia.vireader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: books on the device's external storage, and waiting for background work. */
final class Books {

	/** Copies the bundled book to a path under external storage and returns the file. */
	static File storeBundledBook(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// Makes missing folders, so nested paths such as Books/sub/guide.epub work; an existing
		// file at the path is overwritten.
		file.getParentFile().mkdirs();
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("default.epub");
				OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		return file;
	}

	/** Runs the main looper until the condition holds, as background tasks finish. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 3000 rounds of 10 ms, about 30 seconds in all; each round idles the main looper so
		// that results posted from background threads run.
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test rather than hanging when the condition never becomes true.
		assertTrue(condition.getAsBoolean());
	}
}
