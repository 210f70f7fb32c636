/*
 * Tests the contents-and-bookmarks screen from an open reader. openPage starts it through the
 * reader's menu, builds it from the request it captured and returns the list of one pager page.
 * The tests pick a chapter, follow a bookmark back into the reader, and check that a stored entry
 * that cannot be read is left out of the list and survives deleting the listed bookmark.
 */
package dk.norvovia.vireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ContentsTest extends ReaderFixture {

	private Intent request;
	private ContentBookmarksActivity contents;

	private ListView openPage(int position) {
		shadowOf(reader).clickMenuItem(R.id.action_contents);
		// Kept in a field, so the test can later hand the same request to returnToReader.
		request = shadowOf(reader).getNextStartedActivityForResult().intent;
		contents = started(request, ContentBookmarksActivity.class);
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// finds page 0, the contents, or page 1, the bookmarks.
		ListFragment fragment = (ListFragment) contents.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return fragment.getListView();
	}

	@Test
	public void pickedChapterLoadsInTheReader() {
		openBundled();
		ListView toc = openPage(0);
		assertEquals(Arrays.asList("Getting started", "Reading a book", "Turning pages", "Changing how the page looks"),
				request.getStringArrayListExtra("toc"));
		// Clicks the second title, "Reading a book", which should bring CHAPTER2 into the reader.
		toc.performItemClick(null, 1, 1);
		assertTrue(contents.isFinishing());
		returnToReader(request, contents);
		assertTrue(html().contains(CHAPTER2));
	}

	@Test
	public void bookmarksAreListedFollowedAndDeleted() {
		openBundled();
		script().loadNextChapter();
		script().setBookMark(2, "Bookmark\nhere", 10, "1");
		script().loadNextChapter();
		ListView bookmarks = openPage(1);
		// The label shows the newline of the stored text as a space and ends with an ellipsis.
		assertEquals("Bookmark here...", bookmarks.getAdapter().getItem(0));
		bookmarks.performItemClick(null, 0, 0);
		returnToReader(request, contents);
		assertTrue(html().contains(CHAPTER2));
		pageFinished();
		assertEquals("goToBookmark(20.0,100)", lastCall("goToBookmark"));

		// A stored entry that cannot be read is not listed, and deleting the listed one keeps it.
		SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("VIREADER", Context.MODE_PRIVATE);
		// Copies the set, because a set returned by getStringSet must not be changed in place.
		Set<String> marks = new HashSet<>(stored.getStringSet("A Guide to VI Reader1", null));
		marks.add("unreadable");
		stored.edit().putStringSet("A Guide to VI Reader1", marks).commit();
		bookmarks = openPage(1);
		assertEquals(1, bookmarks.getAdapter().getCount());
		// A long press on the only listed row opens a confirmation, whose positive button deletes
		// the row; idling lets posted work finish before the stored set is checked.
		bookmarks.getOnItemLongClickListener().onItemLongClick(bookmarks, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singleton("unreadable"), stored.getStringSet("A Guide to VI Reader1", null));
	}
}
