/*
 * Exercises ContactsActivity as a person picker in the ways its callers start it. It covers a
 * single pick from the patient profile, a multi pick for a web page through the JS bridge, a
 * rebound branch staff row, and forwarding with or without clipboard text. Picked people live in
 * the SelManDataUtils singleton, which ids reads. Screens opened in a chain hand results back with
 * passUp, innermost first. The h2000dp qualifier gives a tall screen, so more rows are laid out at
 * once.
 */
package com.albelio.assistant.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albelio.assistant.R;
import com.albelio.assistant.SelManDataUtils;
import com.albelio.assistant.model.pojo.UserBean;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.albelio.assistant.ui.activity.Screens.find;
import static com.albelio.assistant.ui.activity.Screens.passUp;
import static com.albelio.assistant.ui.activity.Screens.row;
import static com.albelio.assistant.ui.activity.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The person picker (ContactsActivity and the screens it opens) as its callers start it. */
@Config(qualifiers = "h2000dp")
public class PersonPickerTest extends AppTestCase {

	@Test
	public void singlePickConfirmedReturns99WithThePickedPerson() {
		login("10001", "111111");
		PatienterInfoActivity patient = Robolectric.buildActivity(PatienterInfoActivity.class,
				new Intent(app, PatienterInfoActivity.class).putExtra("mParaUID", "20001")).setup().get();
		patient.findViewById(R.id.cbSel).performClick();
		ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, waitForStarted(patient, ContactsActivity.class)).setup().get();
		View screen = picker.getWindow().getDecorView();
		idleUntil("contacts", () -> texts(screen, R.id.tv_name).size() == 2);

		// In single-pick mode the selection bar is hidden and a tap on a row asks for confirmation
		// at once.
		assertEquals(View.GONE, picker.findViewById(R.id.common_selManBar).getVisibility());
		row(screen, R.id.tv_name, "李娜").performClick();
		TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.eva_alert_message);
		assertEquals("确定选择此项？", ask.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.eva_alert_btn_positive).performClick();
		// Confirming finishes the picker with 99 and leaves exactly 10002 in the shared selection.
		assertEquals(99, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());
		assertEquals(Arrays.asList("10002"), ids());
	}

	@Test
	public void multiPickFromAPageAnswersThePageWithThePickedPeople() {
		login("10001", "111111");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
				.putExtra(WebViewActivity.WEB_URL, "http://127.0.0.1:31111/mobile.html#/meeting")).setup().get();
		BridgeWebView page = web.findViewById(R.id.webview_container);
		((BridgeWebView.NativeSide) shadowOf(page).getJavascriptInterface("JsBridgeNative"))
				.call("selMan", "{\"toSelIds\":\"\",\"finalIds\":\"\"}", "cb_1");
		// The selMan bridge call with empty toSelIds and finalIds starts the picker for several
		// people; cb_1 is the callback id the answer must echo.
		Intent pick = waitForStarted(web, ContactsActivity.class);
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
		idleUntil("contacts", () -> texts(contacts.getWindow().getDecorView(), R.id.tv_name).size() == 2);
		row(contacts.getWindow().getDecorView(), R.id.tv_name, "李娜").performClick();
		// In this mode a tap adds the person to the bar instead of asking.
		assertEquals("已选1人：李娜", ((TextView) contacts.findViewById(R.id.selman_bar_names)).getText().toString());

		// on to 示例医院总院 (张伟, 李娜): the pick made so far shows there; add 张伟, take 李娜 off, confirm
		contacts.findViewById(R.id.main_contacts_other_branch).performClick();
		Intent topIntent = waitForStarted(contacts, BranchListActivity.class);
		BranchListActivity top = Robolectric.buildActivity(BranchListActivity.class, topIntent).setup().get();
		idleUntil("branches", () -> find(top.getWindow().getDecorView(), R.id.tv_name, "示例医院总院") != null);
		find(top.getWindow().getDecorView(), R.id.tv_name, "示例医院总院").performClick();
		Intent mainIntent = waitForStarted(top, BranchListActivity.class);
		BranchListActivity main = Robolectric.buildActivity(BranchListActivity.class, mainIntent).setup().get();
		View screen = main.getWindow().getDecorView();
		idleUntil("staff", () -> row(screen, R.id.tv_name, "李娜") != null);
		// The tick made on the contacts screen carries into the branch staff list, since both read
		// the shared selection.
		assertTrue(((CheckBox) row(screen, R.id.tv_name, "李娜").findViewById(R.id.cbSel)).isChecked());
		// Taps toggle: this one adds 10001, and the next removes 10002, leaving one person.
		row(screen, R.id.tv_name, "张伟").performClick();
		row(screen, R.id.tv_name, "李娜").performClick();
		main.findViewById(R.id.selman_bar_ok).performClick();
		// Results go up innermost first, so each screen holds its child's result before answering
		// its own caller.
		passUp(main, top, mainIntent);
		passUp(top, contacts, topIntent);
		passUp(contacts, web, pick);

		idleFor(100);
		// The page gets the callback id and a JSON array with only 10001, escaped once for the
		// JSON string and again for the JavaScript literal.
		assertEquals("WebViewJavascriptBridge._onResponse(\"cb_1\",\"[{\\\"id\\\":\\\"10001\\\",\\\"name\\\":\\\"张伟\\\"}]\");",
				shadowOf(page).getLastEvaluatedJavascript());
		// Once the page is answered, the selection type is back at -1.
		assertEquals(-1, SelManDataUtils.getInstance().getSelType());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aReusedRowOfAPersonAlreadyInIsTickableForTheNext() {
		login("10001", "111111");
		// The roster must already list 10002 before the picker works out who is in.
		idleUntil("roster", () -> app.getIMClientManager().getRosterProvider().isUserInRoster("10002"));
		// Listing 10002 as already chosen seeds the selection; the returned Intent is not used.
		IntentFactory.getSelMansIntent(Robolectric.buildActivity(Activity.class).setup().get(), "", "10002"); // 李娜 is in already
		BranchListActivity staff = branchStaff();
		View screen = staff.getWindow().getDecorView();
		idleUntil("staff", () -> row(screen, R.id.tv_name, "李娜") != null && row(screen, R.id.tv_name, "张伟") != null);
		View lina = row(screen, R.id.tv_name, "李娜");
		// The checkbox of a person already included is disabled.
		assertFalse(lina.findViewById(R.id.cbSel).isEnabled());
		RecyclerView list = (RecyclerView) lina.getParent();
		((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(list.getChildViewHolder(lina),
				list.getChildAdapterPosition(row(screen, R.id.tv_name, "张伟")));
		assertTrue(lina.findViewById(R.id.cbSel).isEnabled());
	}

	@Test
	public void forwardingWithNoTextOnTheClipboardAsksNothing() {
		login("10001", "111111");
		idleUntil("roster", () -> app.getIMClientManager().getRosterProvider().isUserInRoster("10002"));
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
				IntentFactory.zfSingleMansIntent(Robolectric.buildActivity(Activity.class).setup().get(), "")).setup().get();
		View screen = contacts.getWindow().getDecorView();
		idleUntil("contacts", () -> texts(screen, R.id.tv_name).size() == 2);
		BranchListActivity staff = branchStaff();
		idleUntil("staff", () -> row(staff.getWindow().getDecorView(), R.id.tv_name, "李娜") != null);
		// With an empty clipboard, taps on contacts and on staff both show no dialog, so the
		// latest dialog stays the same object.
		Dialog before = ShadowDialog.getLatestDialog();
		row(screen, R.id.tv_name, "李娜").performClick();
		row(staff.getWindow().getDecorView(), R.id.tv_name, "李娜").performClick();
		assertSame(before, ShadowDialog.getLatestDialog());

		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", "明早交班"));
		row(screen, R.id.tv_name, "李娜").performClick();
		// With text on the clipboard the same tap asks to forward, titled with the person's name.
		assertEquals("转发给 李娜", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.eva_alert_title)).getText().toString());
	}

	/** The staff of 示例医院总院 (张伟, 李娜), as the picker shows them. */
	private BranchListActivity branchStaff() {
		return Robolectric.buildActivity(BranchListActivity.class, new Intent(app, BranchListActivity.class)
				.putExtra(BranchListActivity.PARA_BRANCHID, "b1").putExtra(BranchListActivity.PARA_BRANCHNAME, "示例医院总院")).setup().get();
	}

	/**
	 * Lists the ids of the people now in the shared selection, in its order.
	 */
	private static List<String> ids() {
		List<String> l = new ArrayList<>();
		for (UserBean u : SelManDataUtils.getInstance().getSelMans()) l.add(u.getId());
		return l;
	}
}
