/*
 * Searches by keyword on a tall screen so that every result row is laid out and readable by
 * Screens.texts. The radio buttons switch between tabs: all, employees and patients. Paging is
 * checked through the load-more footer's text and through the adapter's size after one failed
 * page.
 */
package com.albelio.assistant.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.albelio.assistant.ClinicTestCase;
import com.albelio.assistant.R;
import com.albelio.assistant.ui.adapter.UserListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubserver.StoreRows;

import java.util.Arrays;

import static com.albelio.assistant.ui.activity.Screens.texts;
import static org.junit.Assert.assertEquals;

/**
 * At 2000dp tall every row of a search fits on screen, so texts sees the whole result list.
 */
@Config(qualifiers = "h2000dp")
public class SearchActivityTest extends ClinicTestCase {

	@Test
	public void keywordSearchListsTheSeededMatchesOfEachTab() {
		SearchActivity search = openSearch();
		View list = search.findViewById(R.id.rv_main);
		((EditText) search.findViewById(R.id.et_search)).setText("张");

		// seed: employee 张伟, a member of both groups; no patient's name, disease or number has 张
		idleUntil("all tab", () -> texts(list, R.id.tv_name).equals(Arrays.asList("张伟", "心内科工作群", "全院值班群")));
		// The patient section is gone when no patient matches.
		assertEquals(View.GONE, search.findViewById(R.id.llPatienter).getVisibility());
		search.findViewById(R.id.rb_linker).performClick();
		idleUntil("employees tab", () -> texts(list, R.id.tv_name).equals(Arrays.asList("张伟")));
		search.findViewById(R.id.rb_patienter).performClick();
		// A tab with no matches shows the no-data view instead of rows.
		idleUntil("patients tab", () -> search.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
	}

	@Test
	public void loadMoreInATabAsksForThatTabsType() {
		SearchActivity search = openSearch();
		View list = search.findViewById(R.id.rv_main);
		search.findViewById(R.id.rb_linker).performClick();
		// seed: the four employees' mobiles start with 1380; all fit on page 1, so page 2 of the employees is empty
		((EditText) search.findViewById(R.id.et_search)).setText("1380");

		// The footer's text tells that the second page of this tab came back empty, so paging
		// stopped with the four rows of page 1.
		idleUntil("paging ended", () -> texts(list, R.id.libs_load_more_text).equals(Arrays.asList("没有更多了")));
		assertEquals(Arrays.asList("张伟", "李娜", "王强", "赵敏"), texts(list, R.id.tv_name));
	}

	@Test
	@Config(qualifiers = "h470dp")
	public void aFailedPageOfATabIsAskedForAgain() {
		// The 4 seeded employees plus 10 copies of 10003 make 14 matches, which is page 1 of 10
		// and page 2 of 4.
		StoreRows.addCopies("users", "user_uid", "10003", 10); // 14 employees with mobiles 1380…: two pages
		SearchActivity search = openSearch();
		search.findViewById(R.id.rb_linker).performClick();
		((EditText) search.findViewById(R.id.et_search)).setText("1380");
		RecyclerView list = search.findViewById(R.id.rv_main);
		idleUntil("first page", () -> ((UserListAdapter) list.getAdapter()).getData().size() == 10);
		loadMoreFailsThenIsRetried(list);
		idleUntil("second page", () -> ((UserListAdapter) list.getAdapter()).getData().size() == 14);
	}

	private SearchActivity openSearch() {
		login("10001", "111111");
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}
}
