/*
 * Logs in, clicks the avatar on UserActivity and answers the picker request with a real 400x300
 * JPEG in a temp file. It then waits until the local user has an avatar file name, checks that the
 * stub store holds the same name, and downloads the avatar over HTTP to compare it byte for byte
 * with the file the app keeps in its avatar folder.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.content.Intent;

import com.albelio.assistant.R;
import com.lidong.photopicker.PhotoPickerActivity;
import com.renvovan.rainbowchat.AppTestCase;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.more.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StoreRows;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileAvatarChangeWrapperTest extends AppTestCase {

	@Test
	public void pickedImageIsUploadedAndDownloadsBack() throws Exception {
		login("10001", "111111");
		UserActivity user = Robolectric.buildActivity(UserActivity.class, new Intent(app, UserActivity.class)).setup().get();
		user.findViewById(R.id.main_more_settings_avatarView).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();

		File photo = File.createTempFile("photo", ".jpg");
		photo.deleteOnExit();
		// A new BufferedImage is all zero pixels, which gives a black image, written as a real
		// JPEG so it can be decoded.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// putStringArrayListExtra needs an ArrayList, so the single path is wrapped in one under
		// the picker's EXTRA_RESULT key.
		Intent picked = new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT,
				new ArrayList<>(Collections.singletonList(photo.getAbsolutePath())));
		shadowOf(user).receiveResult(pick.intent, Activity.RESULT_OK, picked);

		// The object is read once and the lambda rereads its name field, so the upload has to
		// update this same instance for the wait to end.
		RosterElementEntity me = app.getIMClientManager().getLocalUserInfo();
		idleUntil("avatar uploaded", () -> me.getUserAvatarFileName() != null && !me.getUserAvatarFileName().isEmpty());
		String name = me.getUserAvatarFileName();
		assertEquals(name, StoreRows.row("users", "user_uid", "10001").get("userAvatarFileName").getAsString());

		// The download is compared with the copy in the app's avatar folder, not with the temp
		// photo.
		byte[] uploaded = Files.readAllBytes(new File(AvatarHelper.getUserAvatarSavedDirHasSlash(app) + name).toPath());
		try (Response res = new OkHttpClient().newCall(new Request.Builder().url(AvatarHelper.getUserAvatarDownloadURL(app, "10001")).build()).execute()) {
			assertArrayEquals(uploaded, res.body().bytes());
		}
	}
}
