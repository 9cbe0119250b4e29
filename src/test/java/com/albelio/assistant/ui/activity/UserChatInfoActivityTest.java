/*
 * Checks the contact header on the chat-setting screen, the full profile it opens and the
 * profile's send button, all from seeded users. It also checks that a profile request the server
 * answers with an error closes the screen, shows the server's message and leaves the buttons doing
 * nothing. Texts are read with Screens.texts and limited to the header view or to the whole
 * window.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;
import android.view.View;

import com.albelio.assistant.R;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.logic.chat_friend.MyChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.albelio.assistant.ui.activity.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UserChatInfoActivityTest extends AppTestCase {

	@Test
	public void chatSettingHeaderShowsTheContactAndOpensTheFullProfile() {
		login("10001", "111111");
		UserChatSettingActivity setting = Robolectric.buildActivity(UserChatSettingActivity.class,
				new Intent(app, UserChatSettingActivity.class).putExtra("PARA_DATA", "10002")).setup().get();
		// Reading only the header keeps texts from picking up other views on the setting screen
		// that use the same ids.
		View header = setting.findViewById(R.id.user_info_avatarRL);
		// seed: 李娜, 主治医师 in 心血管内科, sex 0 (woman), in 值班组
		idleUntil("header", () -> texts(header, R.id.tv_nickname).equals(Arrays.asList("李娜")));
		// Sex 0 is shown as 女, followed by the job title and the major.
		assertEquals(Arrays.asList("女", "主治医师", "心血管内科"), texts(header, R.id.tv_sex, R.id.tv_jobTitleName, R.id.tv_majorName));

		header.performClick();
		UserChatInfoActivity profile = Robolectric.buildActivity(UserChatInfoActivity.class,
				waitForStarted(setting, UserChatInfoActivity.class)).setup().get();
		// The whole window is searched, so fields outside the content view are read too.
		View page = profile.getWindow().getDecorView();
		idleUntil("profile", () -> texts(page, R.id.tv_nickname).equals(Arrays.asList("李娜")));
		assertEquals(Arrays.asList("女", "主治医师", "心血管内科", "13800000002", "010-66000002", "值班组", "心律失常", "心内科主治医师"),
				texts(page, R.id.tv_sex, R.id.tv_jobTitleName, R.id.tv_majorName, R.id.et_Mobile, R.id.et_Telephone, R.id.et_Tag, R.id.et_Skill, R.id.et_Intro));
		profile.findViewById(R.id.btnSend).performClick();
		// The send button opens the chat with the contact's uid in the "__selected$friend__"
		// extra.
		assertEquals("10002", waitForStarted(profile, MyChatActivity.class).getStringExtra("__selected$friend__"));
	}

	@Test
	public void anErrorAnswerReachesTheProfilesErrorView() {
		login("10001", "111111");
		UserChatInfoActivity profile = Robolectric.buildActivity(UserChatInfoActivity.class,
				new Intent(app, UserChatInfoActivity.class).putExtra("PARA_DATA", "99999")).setup().get();
		// An error answer finishes the profile screen and toasts the server's message, and the
		// waiting dialog has to be dismissed.
		idleUntil("error shown", profile::isFinishing);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertFalse("waiting dialog still up", ShadowDialog.getLatestDialog().isShowing());
		// no profile came: the send and tag buttons have nobody to act on
		profile.findViewById(R.id.btnSend).performClick();
		profile.findViewById(R.id.cbSel).performClick();
		// With no profile loaded, neither button starts an activity.
		assertNull(shadowOf(profile).getNextStartedActivity());
	}
}
