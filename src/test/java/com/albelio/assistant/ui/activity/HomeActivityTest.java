/*
 * Drives the home screen signed in as 10001. It checks that a tile in the seeded app row opens the
 * web screen at that app's route. It then checks that a news page that fails once is asked for
 * again, and that tapping a news row opens that item's route. Each step waits for an asynchronous
 * load first, so the first page of ten must arrive before paging and the second page before
 * scrolling.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.adapter.NewsListAdapter;
import com.albelio.assistant.ClinicTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class HomeActivityTest extends ClinicTestCase {

	@Test
	public void appTilesAndPagedNewsOpenTheirPages() {
		signIn("10001", "111111");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		RecyclerView list = home.findViewById(R.id.rv_content);
		NewsListAdapter news = (NewsListAdapter) list.getAdapter();
		// Ten rows means the first full page has arrived; asserting on tiles or paging before this
		// would race the load.
		idleUntil("first news page", () -> news.getData().size() == 10);

		// seed: 4 apps in one row after its divider; 11 news, newest first, 10 a page
		LinearLayout row = (LinearLayout) ((LinearLayout) home.findViewById(R.id.llApps)).getChildAt(1);
		// Child 0 of llApps is the divider, so index 1 is the tile row; within that row, child 1
		// is its second tile.
		assertEquals("排班查询", ((TextView) row.getChildAt(1)).getText().toString());
		row.getChildAt(1).performClick();
		Intent web = waitForStarted(home, WebViewActivity.class);
		assertEquals("http://127.0.0.1:31111/mobile.html#/duty", web.getStringExtra(WebViewActivity.WEB_URL));

		// the second page fails once; the retry asks for that page again
		loadMoreFailsThenIsRetried(list);
		// Eleven rows: ten from the first page plus the one left for the second, which is the
		// oldest and lands at index 10.
		idleUntil("second news page", () -> news.getData().size() == 11);
		assertEquals("医院召开年度工作会议", news.getData().get(10).getTitle());
		// Scrolling and then idling let the RecyclerView lay out and bind position 1, so
		// findViewHolderForAdapterPosition below is not null.
		list.scrollToPosition(1);
		idleFor(100);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		web = waitForStarted(home, WebViewActivity.class);
		assertEquals("http://127.0.0.1:31111/mobile.html#/news/11", web.getStringExtra(WebViewActivity.WEB_URL));
	}
}
