/*
 * Tests reading a book. It covers loading the first chapter with the page script, rendering
 * chapter markup through EpubBookManager, writing a stored book's images next to it, reporting a
 * bad path, and moving between chapters through the page bridge. It also covers snapping page
 * offsets, swipes and double taps, saving and restoring the position, reading mode, menu layout
 * and configuration changes. Most tests open the bundled book and check the HTML loaded last and
 * the last call sent to the page.
 */
package dk.norvovia.vireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

import dk.norvovia.util.EpubBookManager;

import java.io.File;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Resources;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class ReadTest extends ReaderFixture {

	@Test
	public void opensBundledBookAtItsFirstChapter() {
		openBundled();
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(page).getLastLoadDataWithBaseURL();
		// Chapters load with the app's asset folder as base URL, so the relative ePubScript.js
		// reference resolves to the bundled script.
		assertEquals("file:///android_asset/", load.baseUrl);
		assertTrue(load.data.contains("<script type=\"text/javascript\" src=\"ePubScript.js\"></script>"));
		assertTrue(load.data.contains("<div id=\"vireaderelement\" class=\"bodydivreader\">"));
		assertTrue(load.data.contains(CHAPTER1));
		// The chapter's own head is not body text: its title appears once, in the page's head.
		assertEquals(load.data.indexOf("Getting started"), load.data.lastIndexOf("Getting started"));
		pageFinished();
		// A link is not followed, and leaves no loading dialog up.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/ch2.xhtml"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bookTextStaysTextAndImagesAreLinkedInEitherQuotes() throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book");
		Resources resources = new Resources();
		resources.add(new Resource(new byte[]{1}, "images/a.png"));
		// The second constructor value ends up as the page title; it holds markup so the test can
		// check that it is escaped, not inserted.
		EpubBookManager ebm = new EpubBookManager(new String[]{"en", "</title><b>T</b>"});
		ebm.setPath(folder.getPath(), resources);
		// Body text keeps its escaping: &lt; stays escaped, &gt; may come out as >, and &amp;lt;
		// stays double-escaped, as the next asserts show.
		String html = ebm.loadChapter(("<p>x &lt;b&gt;y&lt;/b&gt; &amp;lt;</p>"
				+ "<img src = 'images/a.png' alt=\"A\"/><p>after</p>").getBytes());
		assertTrue(html.contains("<title>&lt;/title&gt;&lt;b&gt;T&lt;/b&gt;</title>"));
		assertTrue(html.contains("<p>x &lt;b>y&lt;/b> &amp;lt;</p>"));
		// The single-quoted src with spaces around = becomes a double-quoted absolute path under
		// the book folder, and the rest of the tag is kept.
		assertTrue(html.contains(" src=\"" + new File(folder, "images/a.png").getAbsolutePath() + "\" alt=\"A\"/><p>after</p>"));
	}

	@Test
	public void storedBookWritesItsImagesBesideIt() throws Exception {
		File book = Books.storeBundledBook("books/guide.epub");
		// Opens the stored copy by its absolute path, passed with intpos 1.
		open(new Intent().putExtra("intpos", 1).putExtra("bookposition", book.getAbsolutePath()));
		// Images are written next to the epub under their in-book folder, and the chapter links to
		// that file.
		File image = new File(book.getParentFile(), "images/cover.png");
		assertTrue(image.length() > 0);
		assertTrue(html().contains(" src=\"" + image.getAbsolutePath() + "\" alt=\"Cover\"/>"));
	}

	@Test
	public void bookThatCannotBeOpenedShowsWhy() {
		// A path that does not exist shows an error dialog instead of a chapter.
		open(new Intent().putExtra("intpos", 1).putExtra("bookposition", "/nowhere/none.epub"));
		assertEquals("Book could not be opened. Error in book path.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Leaving it is no crash.
		controller.pause().stop().saveInstanceState(new Bundle()).destroy();
	}

	@Test
	public void pageEndsLeadToNeighbouringChapters() throws Exception {
		openBundled();
		// The page calls the bridge on a thread of its own; the chapter changes on the UI thread.
		Thread bridge = new Thread(script()::loadNextChapter);
		bridge.start();
		bridge.join();
		// Right after join the old chapter is still shown, because the switch waits in the main
		// looper until the looper is idled.
		assertTrue(html().contains(CHAPTER1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(html().contains(CHAPTER2));
		script().loadNextChapter();
		assertTrue(html().contains(CHAPTER3));
		// One more next call here loads nothing, so the last load record stays the very same
		// object.
		ShadowWebView.LoadDataWithBaseURL last = shadowOf(page).getLastLoadDataWithBaseURL();
		script().loadNextChapter();
		assertSame(last, shadowOf(page).getLastLoadDataWithBaseURL());
		script().loadPreviousChapter();
		assertTrue(html().contains(CHAPTER2));
		pageFinished();
		// Going back opens the previous chapter at its end, so the page is told to start from the
		// end.
		assertEquals("startFromEnd()", lastCall("startFromEnd"));
	}

	@Test
	public void pageOffsetsAreMovedToTheNearestPageEdge() {
		openBundled();
		pageFinished();
		// The page width in CSS pixels: screen pixels divided by density.
		float width = reader.getResources().getDisplayMetrics().widthPixels / reader.getResources().getDisplayMetrics().density;
		// An offset of 2.75 page widths is past the middle of a page, so the page moves right by
		// the remaining quarter width.
		script().evaluateLeftPosition(String.valueOf(2 * width + 0.75f * width));
		assertEquals("correctNavigationToRight(" + 0.25f * width + ")", lastCall("correctNavigationToRight"));
		// An offset 10 past a page edge moves left by 10.
		script().evaluateLeftPosition(String.valueOf(width + 10f));
		assertEquals("correctNavigationToLeft(10.0)", lastCall("correctNavigationToLeft"));
		scripts().clear();
		// An offset exactly on a page edge needs no correction, so nothing is sent.
		script().evaluateLeftPosition(String.valueOf(3 * width));
		assertTrue(scripts().isEmpty());
	}

	private void touch(int action, long time, float x) {
		// Every event uses a fixed y of 400, so each fling is purely horizontal.
		MotionEvent event = MotionEvent.obtain(0, time, action, x, 400, 0);
		page.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Down, move and up, 10 ms apart over 300 px, make a quick horizontal fling; going from 400 to
	 * 100 is a left swipe.
	 */
	private void fling(float from, float to) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, from);
		touch(MotionEvent.ACTION_MOVE, t + 10, (from + to) / 2);
		touch(MotionEvent.ACTION_UP, t + 20, to);
	}

	@Test
	public void swipesTurnPagesAndDoubleTapTogglesFullScreen() {
		openBundled();
		fling(400, 100);
		assertEquals("navigate(2)", lastCall("navigate"));
		fling(100, 400);
		assertEquals("navigate(4)", lastCall("navigate"));
		// Starts a second later so the taps are not joined to the earlier flings; two down-and-up
		// pairs 100 ms apart make a double tap.
		long t = SystemClock.uptimeMillis() + 1000;
		touch(MotionEvent.ACTION_DOWN, t, 200);
		touch(MotionEvent.ACTION_UP, t + 10, 200);
		touch(MotionEvent.ACTION_DOWN, t + 100, 200);
		touch(MotionEvent.ACTION_UP, t + 110, 200);
		assertNotEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals("getBookmark(4)", lastCall("getBookmark"));
	}

	@Test
	public void positionIsSavedOnLeaveAndRestoredOnNextOpen() {
		openBundled();
		script().loadNextChapter();
		// Pausing asks the page for its position, and the test answers through setBookMark as the
		// page would.
		controller.pause();
		assertEquals("getBookmark(2)", lastCall("getBookmark"));
		script().setBookMark(3, "Some text", 10, "2");
		controller.stop().destroy();

		// Opening the same book again reads the saved position: it loads CHAPTER2 and, once the
		// page is ready, goes to the saved place.
		openBundled();
		pageFinished();
		assertTrue(html().contains(CHAPTER2));
		pageFinished();
		assertEquals("goToBookmark(30.0,100)", lastCall("goToBookmark"));
	}

	private int itemsInBar(Menu menu) {
		int shown = 0;
		for (int i = 0; i < menu.size(); i++) {
			// Counts the items that ask to be action buttons; MenuItemImpl is the framework's
			// internal item type behind MenuBuilder.
			if (((MenuItemImpl) menu.getItem(i)).requestsActionButton()) shown++;
		}
		return shown;
	}

	@Test
	public void readingModeIsToggledFromTheMenuAndRemembered() {
		openBundled();
		Menu menu = new MenuBuilder(reader);
		reader.onCreateOptionsMenu(menu);
		// Item 1 is the reading-mode toggle, and its icon shows the mode that a click switches to.
		assertEquals(R.drawable.ic_action_vertical, shadowOf(menu.getItem(1).getIcon()).getCreatedFromResId());
		shadowOf(reader).clickMenuItem(R.id.action_reading_mode);
		assertTrue(prefs.getBoolean("isVerticalScroll", false));
		assertEquals(R.drawable.ic_action_horizontal, shadowOf(menu.getItem(1).getIcon()).getCreatedFromResId());
		assertEquals("getPercentage()", lastCall("getPercentage"));

		// Opened again in vertical mode, the page runs hyphenate() once it is ready, and a fling
		// then navigates vertically.
		openBundled();
		pageFinished();
		assertEquals("hyphenate()", lastCall("hyphenate"));
		script().loadNextChapter();
		fling(400, 100);
		assertEquals("navigateVertical(2)", lastCall("navigateVertical"));
	}

	@Test
	public void menuFollowsScreenSizeAndOrientation() {
		openBundled();
		Menu menu = new MenuBuilder(reader);
		reader.onCreateOptionsMenu(menu);
		// A portrait phone shows 2 items in the bar, landscape shows 4, and an xlarge portrait
		// screen shows 6.
		assertEquals(2, itemsInBar(menu));
		// "+land" adds landscape to the current qualifiers, while the later "xlarge-port" replaces
		// them.
		RuntimeEnvironment.setQualifiers("+land");
		reader.onConfigurationChanged(reader.getResources().getConfiguration());
		assertEquals(4, itemsInBar(menu));
		RuntimeEnvironment.setQualifiers("xlarge-port");
		reader.onConfigurationChanged(reader.getResources().getConfiguration());
		assertEquals(6, itemsInBar(menu));
	}

	@Test
	public void configurationChangeReloadsTheChapterAtTheReportedPage() {
		openBundled();
		pageFinished();
		// The page reports 50 percent, and the reload after the configuration change returns to
		// it.
		script().currentPercent(50f);
		ShadowWebView.LoadDataWithBaseURL before = shadowOf(page).getLastLoadDataWithBaseURL();
		RuntimeEnvironment.setQualifiers("+land");
		reader.onConfigurationChanged(reader.getResources().getConfiguration());
		assertNotSame(before, shadowOf(page).getLastLoadDataWithBaseURL());
		assertTrue(html().contains(CHAPTER1));
		pageFinished();
		assertEquals("goToBookmark(50.0,100)", lastCall("goToBookmark"));
	}

	@Test
	public void settingsAreAppliedOnReturnAndUpSavesPosition() {
		openBundled();
		shadowOf(reader).clickMenuItem(R.id.action_settings);
		// Opening settings saves the position first.
		assertEquals("getBookmark(3)", lastCall("getBookmark"));
		Intent request = shadowOf(reader).getNextStartedActivityForResult().intent;
		SettingsActivity settings = started(request, SettingsActivity.class);
		// Changes preferences while settings is open, so the return applies size 30 and scheme 2
		// with its black background.
		prefs.edit().putInt("font_size", 30).putString("imageList", "2").commit();
		returnToReader(request, settings);
		assertEquals("changeTextSize(30)", lastCall("changeTextSize"));
		assertEquals("changeBackgroundColor(0,0,0)", lastCall("changeBackgroundColor"));

		// Up saves the position and then finishes the reader.
		shadowOf(reader).clickMenuItem(android.R.id.home);
		assertEquals("getBookmark(2)", lastCall("getBookmark"));
		assertTrue(reader.isFinishing());
	}
}
