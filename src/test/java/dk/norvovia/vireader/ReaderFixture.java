/*
 * Drives ReadActivity under Robolectric for the reader tests. open aims the given intent at
 * ReadActivity, builds and sets up the activity, and keeps the controller, the activity and its
 * webView1 for the other helpers, so open must run before any of them. html, script, scripts and
 * lastCall read back what the activity handed that WebView: the last HTML loaded with a base URL,
 * the object registered as INTERFACE, and the javascript: URLs that RecordingWebView records. That
 * record is a static list shared by every test, so clearScripts empties it before each one.
 */
package dk.norvovia.vireader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Opens ReadActivity as the library does, and reads what Java hands the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class ReaderFixture {

	static final String CHAPTER1 = "Welcome to VI Reader";
	static final String CHAPTER2 = "like a paper slip placed between two pages";
	static final String CHAPTER3 = "Changing how the page looks";

	ActivityController<ReadActivity> controller;
	ReadActivity reader;
	WebView page;
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void clearScripts() {
		RecordingWebView.scripts.clear();
	}

	/** Opens the bundled book, as a tap on the library's first row does. */
	ReadActivity openBundled() {
		return open(new Intent().putExtra("intpos", 0));
	}

	ReadActivity open(Intent intent) {
		controller = Robolectric.buildActivity(ReadActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), ReadActivity.class)).setup();
		reader = controller.get();
		page = reader.findViewById(R.id.webView1);
		return reader;
	}

	/** What Robolectric's WebView never does by itself. */
	void pageFinished() {
		// Calls the client that the activity registered directly, with the asset folder as the
		// URL, so anything the activity does once the page is ready runs only when a test calls
		// this.
		shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
	}

	String html() {
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	ReadActivity.TextProcessor script() {
		return (ReadActivity.TextProcessor) shadowOf(page).getJavascriptInterface("INTERFACE");
	}

	List<String> scripts() {
		return RecordingWebView.scripts;
	}

	/** The last script call to the given page function, or null. */
	String lastCall(String function) {
		String found = null;
		for (String url : scripts()) {
			// Later matches overwrite earlier ones, so the last call wins. substring(11) drops the
			// 11-character "javascript:" prefix, so "javascript:f(1)" gives "f(1)".
			if (url.startsWith("javascript:" + function + "(")) found = url.substring(11);
		}
		return found;
	}

	/** The activity that the reader started last, built from its intent. */
	<T extends Activity> T started(Intent request, Class<T> type) {
		// Robolectric only records a startActivity call, so the test passes that recorded intent
		// here to build and set up a fresh activity of the given type.
		return Robolectric.buildActivity(type, request).setup().get();
	}

	/** Hands a finished activity's result back to the reader, as the system does. */
	void returnToReader(Intent request, Activity from) {
		shadowOf(reader).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
