/*
 * Checks the four-page main screen signed in as 10001. The first test walks the ViewPager through
 * every page, checking each fragment's type and that its view is shown. It then waits for each
 * page's data and exercises the chat page's retry of a failed second news page. The second test
 * taps the bottom tabs in reverse, checking pager position and title each time, then opens
 * contacts and checks the pager did not move.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.ui.fragment.ChatFragment;
import com.albelio.assistant.ui.fragment.HomeFragment;
import com.albelio.assistant.ui.fragment.PersonalFragment;
import com.albelio.assistant.ui.fragment.ScheduleFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albelio.assistant.ClinicTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends ClinicTestCase {

	@Test
	public void everyPageShowsItsData() {
		signIn("10001", "111111");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		ViewPager pager = main.findViewById(R.id.viewpager);
		// The pager adapter appears asynchronously, so the test waits for it and its four pages
		// before indexing positions 0 to 3.
		idleUntil("pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
		View[] pages = new View[4];
		Class<?>[] kinds = {ChatFragment.class, HomeFragment.class, ScheduleFragment.class, PersonalFragment.class};
		for (int i = 0; i < 4; i++) {
			pager.setCurrentItem(i);
			assertTrue(kinds[i].isInstance(pager.getAdapter().instantiateItem(pager, i)));
			// The fragment's view exists only once setCurrentItem has made that page live, which
			// is why the view is read inside the loop right after it.
			pages[i] = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
			assertTrue(pages[i].isShown());
		}
		// chat page: the news; home page: the tiles named after the apps; schedule page: 10001's 4 schedules (seed)
		BaseQuickAdapter<?, ?> chatNews = (BaseQuickAdapter<?, ?>) ((RecyclerView) pages[0].findViewById(R.id.rv_content)).getAdapter();
		BaseQuickAdapter<?, ?> schedules = (BaseQuickAdapter<?, ?>) ((RecyclerView) pages[2].findViewById(R.id.rv_content)).getAdapter();
		LinearLayout apps = pages[1].findViewById(R.id.llApps);
		// Two children in llApps are the divider plus one tile row; the three loads run
		// independently, so all are awaited in one condition.
		idleUntil("page data", () -> chatNews.getData().size() == 10 && schedules.getData().size() == 4 && apps.getChildCount() == 2);
		LinearLayout row = (LinearLayout) apps.getChildAt(1);
		// Tiles 0 and 3 are the first and last of the row's four seeded apps.
		assertEquals("通知公告", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("意见反馈", ((TextView) row.getChildAt(3)).getText().toString());

		// the chat page's second news page fails once; the retry asks for that page again
		pager.setCurrentItem(0);
		// The chat page is made current again first, since the pager was left on the last page by
		// the loop.
		loadMoreFailsThenIsRetried((RecyclerView) pages[0].findViewById(R.id.rv_content));
		idleUntil("second news page", () -> chatNews.getData().size() == 11);
	}

	@Test
	public void eachTabShowsItsPageAndContactsOpensTheContactsScreen() {
		signIn("10001", "111111");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		ViewPager pager = main.findViewById(R.id.viewpager);
		View[] tabs = {main.llChat, main.llHome, main.llSchedule, main.llUser};
		String[] titles = {"消息", "院内", "日程", "我的"};
		// Starting from the last tab makes every tap move the pager, so a tap that did nothing
		// would fail the position check.
		for (int i = tabs.length - 1; i >= 0; i--) {
			tabs[i].performClick();
			idleFor(50); // the next tap counts only after this one's frame
			assertEquals(i, pager.getCurrentItem());
			assertEquals(titles[i], main.tvTitle.getText().toString());
		}
		main.llContacts.performClick();
		idleFor(50); // lets the tap's debounce end, which later taps in this process wait for
		waitForStarted(main, ContactsActivity.class);
		// Contacts opens as a separate screen, so the pager stays on tab 0 from the loop's final
		// step.
		assertEquals(0, pager.getCurrentItem());
	}
}
