/*
 * Hosts a two-page ViewPager whose adapter creates the contents list at position 0 and the
 * bookmark list at position 1, each titled from a string resource. The adapter only creates pages;
 * picking an entry and returning happen inside the fragments.
 */
package dk.norvovia.vireader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Two pages: the book's table of contents and its bookmarks. Each page sets the result that
 * ReadActivity takes back (source 0 with tocId, or source 1 with bm).
 */
public class ContentBookmarksActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_bookmarks);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls this only when no fragment with that page's tag
				// exists yet, so a new instance each time is expected.
				return position == 0 ? new TableOfContentFragment() : new BookmarkFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.title_section1 : R.string.title_section2);
			}
		});
	}
}
