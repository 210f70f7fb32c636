/*
 * Records each loadUrl URL into one static list, shared by all WebViews and tests, before
 * ShadowWebView handles it; ReaderFixture clears it before each test.
 */
package dk.norvovia.vireader;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps every script call that Java hands the page, in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

	static final List<String> scripts = new ArrayList<>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		scripts.add(url);
		super.loadUrl(url);
	}
}
