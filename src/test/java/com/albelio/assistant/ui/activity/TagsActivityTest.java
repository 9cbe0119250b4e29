/*
 * Checks the tag screens against the stub server's store. Each tag is shown as "name(count)", and
 * the test creates, renames and deletes tags through the tag dialog, checking both the list and
 * the tags table. It also assigns tags from a person's profile in pick mode, then browses a tag's
 * members. The tall screen set by qualifiers keeps every tag row laid out so Screens.texts can
 * read it.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.google.gson.JsonObject;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StoreRows;

import static com.albelio.assistant.ui.activity.Screens.find;
import static com.albelio.assistant.ui.activity.Screens.passUp;
import static com.albelio.assistant.ui.activity.Screens.row;
import static com.albelio.assistant.ui.activity.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h2000dp")
public class TagsActivityTest extends AppTestCase {

	@Test
	public void tagsAreListedCreatedRenamedAndDeleted() {
		login("10001", "111111");
		TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, IntentFactory.createTagsActivityIntent(app)).setup().get();
		View list = tags.findViewById(R.id.rv_content);
		// seed: 专家 张伟, 赵敏; 值班组 李娜, 王强; 教学组 张伟
		idleUntil("tags", () -> texts(list, R.id.tags_text_btn).equals(Arrays.asList("专家(2)", "值班组(2)", "教学组(1)")));

		// The title bar's done button opens an empty tag dialog, and a new tag starts with 0
		// members at the end of the list.
		tags.getCustomeTitleBar().getRightDoneButton().performClick();
		save("夜班组");
		idleUntil("created", () -> texts(list, R.id.tags_text_btn).equals(Arrays.asList("专家(2)", "值班组(2)", "教学组(1)", "夜班组(0)")));
		// The edit button of a row opens the same dialog, filled in with the tag's current name.
		row(list, R.id.tags_text_btn, "夜班组(0)").findViewById(R.id.btnEdit).performClick();
		assertEquals("夜班组", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.tags_add_nameView)).getText().toString());
		save("急诊组");
		idleUntil("renamed", () -> texts(list, R.id.tags_text_btn).equals(Arrays.asList("专家(2)", "值班组(2)", "教学组(1)", "急诊组(0)")));
		// Delete takes the row out with no dialog asking first.
		row(list, R.id.tags_text_btn, "专家(2)").findViewById(R.id.btnDelete).performClick();
		idleUntil("deleted", () -> texts(list, R.id.tags_text_btn).equals(Arrays.asList("值班组(2)", "教学组(1)", "急诊组(0)")));

		assertEquals("删除标签成功", ShadowToast.getTextOfLatestToast());
		// The renamed tag keeps id 4, and the deleted tag 1 leaves ids 2 to 4 in the table.
		assertEquals(Arrays.asList("2|值班组", "3|教学组", "4|急诊组"), storeTags());
		// Deleting tag 1 also removes its id from the member's emp.tags, which leaves only 3 (教学组)
		// for 10001.
		assertEquals("[\"3\"]", StoreRows.row("users", "user_uid", "10001").getAsJsonObject("emp").get("tags").toString());
	}

	@Test
	public void tagAssignedOnAProfileIsShownThereAndListsThePerson() {
		login("10001", "111111");
		// seed: 王强 is in 值班组
		UserChatInfoActivity profile = Robolectric.buildActivity(UserChatInfoActivity.class,
				new Intent(app, UserChatInfoActivity.class).putExtra("PARA_DATA", "10003")).setup().get();
		// The profile shows the person's tag names in et_Tag.
		TextView tagsShown = profile.findViewById(R.id.et_Tag);
		idleUntil("profile", () -> tagsShown.getText().toString().equals("值班组"));
		// cbSel on a profile opens TagsActivity to pick tags for that person, and its intent is
		// replayed here.
		profile.findViewById(R.id.cbSel).performClick();
		Intent started = waitForStarted(profile, TagsActivity.class);
		TagsActivity pick = Robolectric.buildActivity(TagsActivity.class, started).setup().get();
		View list = pick.findViewById(R.id.rv_content);
		idleUntil("tags", () -> texts(list, R.id.tags_text_btn).size() == 3);
		// Tags the person already has are checked when the list opens.
		assertTrue(((CheckBox) row(list, R.id.tags_text_btn, "值班组(2)").findViewById(R.id.tags_cb_sel)).isChecked());
		// Clicking a tag's text adds it to the picked set.
		find(list, R.id.tags_text_btn, "专家(2)").performClick();
		// common_OK saves the pick and finishes with RESULT_OK.
		pick.findViewById(R.id.common_OK).performClick();

		idleUntil("saved", pick::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The stored list holds tag ids as strings, here 专家 as 1 and 值班组 as 2.
		assertEquals("[\"1\",\"2\"]", StoreRows.row("users", "user_uid", "10003").getAsJsonObject("emp").get("tags").toString());
		passUp(pick, profile, started);
		// With the result passed up, the profile loads again and joins the tag names with a comma.
		idleUntil("profile reloaded", () -> tagsShown.getText().toString().equals("专家,值班组"));

		TagsActivity browse = Robolectric.buildActivity(TagsActivity.class, IntentFactory.createTagsActivityIntent(app)).setup().get();
		View tagList = browse.findViewById(R.id.rv_content);
		// 专家 now counts 3, because 王强 was added to its 2 members.
		idleUntil("tags", () -> find(tagList, R.id.tags_text_btn, "专家(3)") != null);
		find(tagList, R.id.tags_text_btn, "专家(3)").performClick();
		TagDetailActivity members = Robolectric.buildActivity(TagDetailActivity.class, waitForStarted(browse, TagDetailActivity.class)).setup().get();
		// The member list of the tag lists 王强 together with the seeded 张伟 and 赵敏.
		idleUntil("members", () -> texts(members.findViewById(R.id.rv_content), R.id.tv_name).equals(Arrays.asList("张伟", "王强", "赵敏")));
		assertEquals("专家", members.getCustomeTitleBar().getTitleView().getText().toString());
	}

	/** Types the name into the open tag dialog and saves it. */
	private static void save(String name) {
		// The latest dialog has to be the tag dialog that the click before opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.tags_add_nameView)).setText(name);
		d.findViewById(R.id.eva_alert_btn_positive).performClick();
	}

	private static List<String> storeTags() {
		List<String> l = new ArrayList<>();
		// Each row becomes "id|name", in the order the store gives them back.
		for (JsonObject t : StoreRows.table("tags")) l.add(t.get("id").getAsString() + "|" + t.get("name").getAsString());
		return l;
	}

}
