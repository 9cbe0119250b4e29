/*
 * Checks that every screen the app declares can be opened the way its callers open it, while user
 * 10001 is logged in. Each caller starts one screen from a plain host Activity. The test takes the
 * Intent the host recorded, builds the named Activity from it and requires it to reach RESUMED. It
 * then requires every non-abstract Activity in the manifest to have been opened at least once.
 * Login and the roster wait must come first, because many screens read the logged-in user, and the
 * friend entity 10002 is read from the roster.
 */
package com.renvovan.rainbowchat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.albelio.assistant.model.pojo.TagBean;
import com.albelio.assistant.ui.activity.*;
import com.eva.android.ImageViewActivity;
import com.google.gson.Gson;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.UserRegisterDTO;
import com.renvovan.rainbowchat.logic.alarm.AlarmsActivity;
import com.renvovan.rainbowchat.logic.chat_friend.ChatActivity;
import com.renvovan.rainbowchat.logic.chat_friend.sendfile.ReceivedFileHelper;
import com.renvovan.rainbowchat.logic.chat_friend.vv.VideoActivityNew;
import com.renvovan.rainbowchat.logic.more.AboutActivity;
import com.renvovan.rainbowchat.logic.more.SendMailActivity;
import com.renvovan.rainbowchat.logic.more.UserActivity;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;
import com.renvovan.rainbowchat.logic.sns_group.GroupsActivity;
import com.renvovan.rainbowchat.utils.IntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every Activity of the manifest opens from its caller (as the caller builds the Intent), logged in as 张伟. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EveryActivityOpensTest extends AppTestCase {

	@Test
	public void everyDeclaredActivityOpensFromItsCaller() throws Exception {
		// Everything after this runs as user 10001, so the screens find a local user.
		login("10001", "111111");
		// The friend 10002 must be in the roster before it is read, or the friend-info intents
		// below would be built from null.
		idleUntil("roster", () -> app.getIMClientManager().getRosterProvider().getFriendInfoByUid("10002") != null);
		// Taken from the roster rather than built by hand, so the friend screens get the same
		// entity the app itself would pass.
		RosterElementEntity lina = app.getIMClientManager().getRosterProvider().getFriendInfoByUid("10002");
		Gson gson = new Gson();
		// Gson parses leniently in fromJson, which is why single-quoted JSON works for these
		// fixture entities. Only the named fields are set.
		RosterElementEntity requester = gson.fromJson("{'user_uid':'10003','nickname':'王强','ex1':'你好'}", RosterElementEntity.class);
		GroupEntity group = gson.fromJson("{'g_id':'900001','g_name':'心内科工作群','g_owner_user_uid':'10001'}", GroupEntity.class);
		TagBean tag = gson.fromJson("{'id':'1','name':'专家'}", TagBean.class);
		// The register-success screen receives this DTO. Only uid, mail and nickname are filled
		// in.
		UserRegisterDTO registered = new UserRegisterDTO();
		registered.setUser_uid("10005");
		registered.setUser_mail("new@clinic.test");
		registered.setNickname("新用户");
		// A real 40x40 PNG in the cache dir gives the image viewers, previews and uploaders a file
		// they can decode.
		File picture = new File(app.getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String pic = picture.getAbsolutePath();

		// Each entry starts exactly one screen from the Activity it is given. Most go through the
		// app's own IntentFactory or a screen's static runActivity, so each Intent carries the
		// extras its target expects. Only the next started Intent is read per entry, so an entry
		// that started two screens would leave the second one for the next iteration.
		List<Consumer<Activity>> callers = Arrays.asList(
				a -> a.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())),
				a -> a.startActivity(IntentFactory.createLoginIntent(a)),
				a -> a.startActivity(new Intent(a, ServerListActivity.class)),
				a -> a.startActivity(IntentFactory.createRegisterIntent(a)),
				a -> a.startActivity(IntentFactory.createRegisterSuccessIntent(a, registered)),
				a -> a.startActivity(IntentFactory.createForgetPassWordIntent(a)),
				a -> a.startActivity(IntentFactory.createPortalIntent(a)),
				a -> a.startActivity(new Intent(a, AlarmsActivity.class)),
				a -> a.startActivity(new Intent(a, HomeActivity.class)),
				a -> a.startActivity(new Intent(a, ScheduleActivity.class)),
				a -> a.startActivity(new Intent(a, MoreActivity.class)),
				a -> a.startActivity(new Intent(a, MainActivity.class)),
				a -> a.startActivity(new Intent(a, UserDetailActivity.class)),
				a -> a.startActivity(IntentFactory.createGroupChatIntent(a)),
				a -> a.startActivity(new Intent(a, CreateGroupActivity.class)),
				a -> a.startActivity(IntentFactory.createDepsActivityIntent(a, "", "")),
				a -> a.startActivity(IntentFactory.creatBranchActivityIntent(a, "", "")),
				a -> a.startActivity(IntentFactory.createTagsActivityIntent(a)),
				a -> a.startActivity(IntentFactory.createTagDetailActivityIntent(a, tag)),
				a -> a.startActivity(IntentFactory.createSearchIntent(a)),
				a -> a.startActivity(IntentFactory.createPatienterActivityIntent(a, false)),
				a -> a.startActivity(IntentFactory.createPatienterMainChatIntent(a, "20001", "刘洋")),
				a -> a.startActivity(new Intent(a, PatienterInfoActivity.class).putExtra("mParaUID", "20001")),
				a -> a.startActivity(new Intent(a, PatienterHisListActivity.class).putExtra("mPatienterId", "20001")),
				a -> PatienterHisDetailActivity.runActivity(a, null, "20001"),
				a -> a.startActivity(IntentFactory.createPatienterChatIntent(a, "20001", "刘洋", false, System.currentTimeMillis())),
				a -> ScheduleDayActivity.runActivity(a, "2025-06-02"),
				a -> ScheduleDetailActivity.runActivity(a, null),
				a -> UserChatSettingActivity.runActivity(a, "10002"),
				a -> UserChatInfoActivity.runActivity(a, "10002"),
				a -> a.startActivity(IntentFactory.createCommonWebActivityIntent(a, MyApplication.RBCHAT_QNA_CN_URL)),
				a -> a.startActivity(IntentFactory.createChatIntent(a, "10002", "李娜")),
				a -> a.startActivity(new Intent(a, ChatActivity.class)),
				a -> a.startActivity(IntentFactory.createTempChatIntent(a, "10003", "王强")),
				a -> a.startActivity(new Intent(a, GroupsActivity.class)),
				a -> a.startActivity(IntentFactory.createGroupChatIntent(a, "900001", "心内科工作群")),
				a -> a.startActivity(IntentFactory.createGroupInfoIntent(a, group)),
				a -> a.startActivity(IntentFactory.createGroupMemberActivityIntent(a, 1, "900001", true)),
				a -> a.startActivity(IntentFactory.createFindFriendIntent(a)),
				a -> a.startActivity(IntentFactory.createFriendInfoListIntent(a, new ArrayList<>(Arrays.asList(lina)))),
				a -> a.startActivity(IntentFactory.createFriendInfoIntent(a, lina)),
				a -> a.startActivity(IntentFactory.createVerificationRemindersActivityIntent(a)),
				a -> a.startActivity(IntentFactory.createFriendReqProcessIntent(a, requester)),
				a -> a.startActivity(IntentFactory.createInviteFriendIntent(a, "friend@clinic.test")),
				a -> a.startActivity(new Intent(a, com.renvovan.rainbowchat.logic.more.MoreActivity.class)),
				a -> a.startActivity(new Intent(a, UserActivity.class)),
				a -> a.startActivity(new Intent(a, AboutActivity.class)),
				a -> a.startActivity(new Intent(a, SendMailActivity.class)),
				a -> a.startActivity(IntentFactory.createHelpActivityIntent(a, 0, true)),
				a -> a.startActivity(IntentFactory.createPhotosViewActivityIntent(a, "10001", true)),
				a -> a.startActivity(IntentFactory.createViewPhotoActivityIntent(a, ImageViewActivity.FROM_URL,
						ProfileHelper.getPhotoDownloadURL("10001", "p1.jpg"), "相册", true, "p1.jpg", null)),
				a -> a.startActivity(IntentFactory.createPreviewAndUploadActivityIntent(a, ImageViewActivity.FROM_FILE, pic, "上传")),
				a -> a.startActivity(IntentFactory.createPVoiceViewActivityIntent(a, "10001", true)),
				a -> a.startActivity(IntentFactory.createPreviewAndSendActivityIntent(a, ImageViewActivity.FROM_FILE, pic, "发送", "10001_1.jpg")),
				a -> a.startActivity(com.eva.android.IntentFactory.createImageViewActivityIntent_fromFile(a, pic)),
				a -> a.startActivity(IntentFactory.createBigFileViewerIntent(a, "report.txt",
						ReceivedFileHelper.getReceivedFileSavedDirHasSlash(a), "0123456789abcdef0123456789abcdef", 1024, true)),
				a -> a.startActivity(IntentFactory.createGiftHistoryIntent(a, "10001", null)),
				a -> a.startActivity(IntentFactory.createVideoCallOutIntent(a, "10002")),
				a -> a.startActivity(IntentFactory.createVideoCallComeIntent(a, "10002")),
				a -> a.startActivity(new Intent(a, VideoActivityNew.class).putExtra("__friendUIDForInit__", "10002")),
				a -> a.startActivity(new PhotoPickerIntent(a)),
				a -> {
					// The preview needs a current index and a path list, or it has nothing to
					// show. The single PNG path at index 0 satisfies both.
					PhotoPreviewIntent preview = new PhotoPreviewIntent(a);
					preview.setCurrentItem(0);
					preview.setPhotoPaths(new ArrayList<>(Arrays.asList(pic)));
					a.startActivity(preview);
				},
				a -> new LFilePicker().withActivity(a).withRequestCode(999).withMutilyMode(false).start());

		// GET_ACTIVITIES fills the activities array with every Activity the manifest declares.
		// This is the full set that must be covered.
		ActivityInfo[] manifest = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Under Robolectric, startActivity on this host only records the Intent in its shadow. No
		// target is created until the loop builds it.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		Set<String> opened = new HashSet<>();
		// Screens are opened in list order, all from the same host, so the recorded Intents never
		// mix.
		for (Consumer<Activity> start : callers) {
			start.accept(caller);
			// This takes the oldest recorded Intent. If a caller started nothing it is null, and
			// the next line stops the test with an exception.
			Intent intent = shadowOf(caller).getNextStartedActivity();
			// Every Intent here names an explicit component, including the launcher Intent, so the
			// class name always comes from it.
			String name = intent.getComponent().getClassName();
			// setup() drives the screen through create, start, post-create, resume and visible,
			// using the exact Intent the caller built.
			Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
			// Gives 300 ms of posted and delayed work a chance to run. A screen that closes itself
			// during that time is no longer RESUMED.
			idleFor(300);
			// The class name is the failure message, so a failing screen is named.
			assertEquals(name, Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen));
			// Only names are kept, so a screen opened by several callers counts once.
			opened.add(name);
		}
		// Abstract Activity classes in the manifest cannot be built, so they are the only entries
		// exempt from the coverage check.
		for (ActivityInfo declared : manifest)
			if (!Modifier.isAbstract(Class.forName(declared.name).getModifiers()))
				assertTrue(declared.name + " was not opened", opened.contains(declared.name));
	}
}
