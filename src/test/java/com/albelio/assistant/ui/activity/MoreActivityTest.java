/*
 * Checks the More screen's header against the seeded profile of 10001, then edits mobile and
 * wechat in the user detail screen and saves. After the success toast it reads the stored user row
 * to confirm the new values and that the untouched skill field was kept. Finally it passes the
 * detail screen's result back to More and waits for the header to show the new mobile.
 */
package com.albelio.assistant.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.google.gson.JsonObject;
import com.renvovan.rainbowchat.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StoreRows;

import static com.albelio.assistant.ui.activity.Screens.passUp;
import static org.junit.Assert.assertEquals;

public class MoreActivityTest extends AppTestCase {

	@Test
	public void ownProfileEditedInDetailReachesTheStoreAndTheMoreHeader() {
		login("10001", "111111");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		TextView mobile = more.findViewById(R.id.main_more_settings_kmobileView);
		// seed: 张伟, account zhangwei, wechat zhangwei_wx, mobile 13800000001
		idleUntil("header", () -> mobile.getText().toString().equals("手机号: 13800000001"));
		// The other header fields are read only after the mobile field has shown, since all of
		// them come from the same load.
		assertEquals("张伟", text(more, R.id.main_more_settings_currentUserInfoView));
		assertEquals("微信号: zhangwei_wx", text(more, R.id.main_more_settings_kchatIdView));
		assertEquals("账号: zhangwei", text(more, R.id.main_more_settings_kAccoutView));

		more.findViewById(R.id.main_more_settings_currentUserBtn).performClick();
		Intent started = waitForStarted(more, UserDetailActivity.class);
		// The captured Intent is built into a real activity, so the detail screen gets exactly the
		// extras More sent.
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, started).setup().get();
		EditText detailMobile = detail.findViewById(R.id.et_Mobile);
		idleUntil("detail", () -> detailMobile.getText().toString().equals("13800000001"));
		assertEquals("冠心病、高血压", text(detail, R.id.et_Skill));
		detailMobile.setText("13900000009");
		((EditText) detail.findViewById(R.id.et_Wechat)).setText("zw_new");
		detail.findViewById(R.id.btnSave).performClick();

		idleUntil("saved", () -> "更新用户信息成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject emp = StoreRows.row("users", "user_uid", "10001").getAsJsonObject("emp");
		assertEquals("13900000009", emp.get("phone1").getAsString());
		assertEquals("zw_new", emp.get("wechat").getAsString());
		// The skill field was not edited, so the save must carry it through unchanged.
		assertEquals("冠心病、高血压", emp.get("goodField").getAsString());
		detail.finish();
		// The header reload in the next step depends on this hand-back of detail's result to more
		// for the started Intent.
		passUp(detail, more, started);
		idleUntil("header reloaded", () -> mobile.getText().toString().equals("手机号: 13900000009"));
	}

	/**
	 * Reads a TextView's text by id; the cast throws if the id names a view of another type.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
