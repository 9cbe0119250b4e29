/*
 * Robolectric tests of the contacts screen against seeded accounts. After login, the list must
 * show the frequent-contacts and own-department sections, each with its rows or its no-data frame.
 * Tapping the other-department and other-branch entries must open nested unit screens down to
 * staff rows. Each nested screen is built from the Intent its parent started, and every wait polls
 * until the shown texts match.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;
import android.view.View;

import com.albelio.assistant.R;
import com.renvovan.rainbowchat.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.albelio.assistant.ui.activity.Screens.find;
import static com.albelio.assistant.ui.activity.Screens.texts;
import static com.albelio.assistant.ui.activity.Screens.title;
import static org.junit.Assert.assertEquals;

/**
 * A 2000dp tall screen lets these short lists lay out all their rows, so text lookups see every
 * row.
 */
@Config(qualifiers = "h2000dp")
public class ContactsActivityTest extends AppTestCase {

	@Test
	public void listsFrequentContactsAndOwnDepartmentWithoutNoDataFrames() {
		login("10001", "111111");
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		View list = contacts.findViewById(R.id.rv_linker);
		// Waiting for both name rows ensures both sections have loaded before the header and name
		// order is checked.
		idleUntil("contacts", () -> texts(list, R.id.tv_name).size() == 2);

		// seed: 张伟's friend 李娜 is also his colleague in 心血管内科; three branches, so the other-branch entry shows
		assertEquals(Arrays.asList("常用联系人", "李娜", "本部门", "李娜"), texts(list, R.id.tvName, R.id.tv_name));
		// No no-data frame may remain once both sections have rows.
		assertEquals(Arrays.asList(), texts(list, R.id.linkerNoData));
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.main_contacts_other_branch).getVisibility());
	}

	@Test
	public void showsTheNoDataFramesOfEmptySections() {
		// seed: 赵敏 has no friends and is alone in 护理部
		login("10004", "444444");
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		View list = contacts.findViewById(R.id.rv_linker);
		// There is one no-data frame per section, and only the two headers show as texts.
		idleUntil("no-data frames", () -> texts(list, R.id.linkerNoData).size() == 2);
		assertEquals(Arrays.asList("常用联系人", "本部门"), texts(list, R.id.tvName, R.id.tv_name));
	}

	@Test
	public void otherDepartmentAndOtherBranchEntriesOpenNestedUnitsWithTheirStaff() {
		login("10001", "111111");
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		idleUntil("contacts", () -> contacts.findViewById(R.id.main_contacts_other_branch).getVisibility() == View.VISIBLE);

		// seed departments: 内科 (心血管内科: 张伟, 李娜; 呼吸内科: 王强) and 护理部 (赵敏)
		contacts.findViewById(R.id.main_contacts_other_deps).performClick();
		// openUnit picks up the Intent the preceding tap started, so the click must come first;
		// expected texts are given in display order.
		DepListActivity deps = openUnit(contacts, DepListActivity.class, R.id.dep_text_btn, "内科", "护理部");
		assertEquals("其它部门", title(deps));
		find(deps.getWindow().getDecorView(), R.id.dep_text_btn, "内科").performClick();
		DepListActivity inner = openUnit(deps, DepListActivity.class, R.id.dep_text_btn, "心血管内科", "呼吸内科");
		assertEquals("内科", title(inner));
		find(inner.getWindow().getDecorView(), R.id.dep_text_btn, "心血管内科").performClick();
		DepListActivity cardio = openUnit(inner, DepListActivity.class, R.id.tv_name, "张伟", "李娜");
		// The deepest department level lists only staff, with no further department buttons.
		assertEquals(Arrays.asList(), texts(cardio.getWindow().getDecorView(), R.id.dep_text_btn));

		// seed branches: 示例医院总院 (张伟, 李娜) with 东院区 (王强) and 西院区 (赵敏)
		contacts.findViewById(R.id.main_contacts_other_branch).performClick();
		BranchListActivity top = openUnit(contacts, BranchListActivity.class, R.id.tv_name, "示例医院总院");
		assertEquals("其它单位", title(top));
		find(top.getWindow().getDecorView(), R.id.tv_name, "示例医院总院").performClick();
		// A branch level lists its sub-branches and its own staff under the same tv_name id.
		BranchListActivity main = openUnit(top, BranchListActivity.class, R.id.tv_name, "东院区", "西院区", "张伟", "李娜");
		find(main.getWindow().getDecorView(), R.id.tv_name, "东院区").performClick();
		openUnit(main, BranchListActivity.class, R.id.tv_name, "王强");
	}

	/** The unit screen the given one started, once it shows these texts. */
	private static <T extends android.app.Activity> T openUnit(android.app.Activity from, Class<T> unit, int id, String... shown) {
		// Waits for the activity started by from, then builds the target from that Intent so it
		// opens on the unit the tap chose.
		Intent started = waitForStarted(from, unit);
		T screen = Robolectric.buildActivity(unit, started).setup().get();
		// List equality needs the exact texts in order, so a partly loaded or reordered screen
		// keeps the wait going.
		idleUntil(unit.getSimpleName() + " rows", () -> texts(screen.getWindow().getDecorView(), id).equals(Arrays.asList(shown)));
		return screen;
	}
}
