/*
 * Lets the local user change their own avatar. A tap on the avatar view opens a single-photo
 * picker. The host activity must pass its results to onParantActivityResult. That method starts a
 * background task which center-crops and scales the photo to a 200-pixel JPEG, uploads it, and
 * renames the temporary file to the name returned by the server, so the cache already holds the
 * new avatar. On the UI thread, success stores the new name on the local user entity and shows the
 * bitmap; any failure shows a toast.
 */
package com.renvovan.rainbowchat.logic.more.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.eva.android.widget.AProgressDialog;
import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;
import com.lidong.photopicker.PhotoPickerActivity;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 本地用户修改头像的封装：点击界面中的头像后从相册选择（或拍摄）一张照片，
 * 裁成正方形并缩小后上传到服务端，成功后更新本地用户的头像文件名并显示新头像。
 * <p>
 * 所在界面须在onActivityResult中调用{@link #onParantActivityResult(int, int, Intent)}。
 */
public class ProfileAvatarChangeWrapper
{
	/** 选择照片的请求码（不能与所在界面自己的请求码1、2相同） */
	public final static int REQUEST_CODE_FOR_CHOOSE_AVATAR = 993;
	/** 头像的边长（像素） */
	private final static int AVATAR_SIZE = 200;

	/**
	 * The hosting activity launches the picker, receives its result and shows the progress dialog
	 * and toasts.
	 */
	private Activity parentActivity = null;
	private ImageView avatarView = null;

	/**
	 * @param mainLayout 所在界面的主布局（其中id为main_more_settings_avatarView的ImageView即头像）
	 */
	public ProfileAvatarChangeWrapper(Activity parentActivity, View mainLayout)
	{
		this.parentActivity = parentActivity;
		// The layout must contain main_more_settings_avatarView, because the click listener is
		// attached to it without a null check.
		this.avatarView = (ImageView) mainLayout.findViewById(R.id.main_more_settings_avatarView);
		this.avatarView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chooseAvatar();
			}
		});
	}

	/**
	 * 打开照片选择界面（可拍照），只选一张。
	 */
	private void chooseAvatar()
	{
		PhotoPickerIntent intent = new PhotoPickerIntent(parentActivity);
		intent.setShowCarema(true);
		intent.setMaxTotal(1);
		// The result comes back to the host activity under REQUEST_CODE_FOR_CHOOSE_AVATAR.
		parentActivity.startActivityForResult(intent, REQUEST_CODE_FOR_CHOOSE_AVATAR);
	}

	/**
	 * 处理照片选择的结果：裁剪、上传并显示新头像。
	 */
	public void onParantActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other request codes are ignored, so the host can forward every result here.
		if(requestCode != REQUEST_CODE_FOR_CHOOSE_AVATAR || resultCode != Activity.RESULT_OK || data == null)
			return;
		ArrayList<String> paths = data.getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT);
		RosterElementEntity localUser = MyApplication.getInstance(parentActivity).getIMClientManager().getLocalUserInfo();
		if(paths == null || paths.isEmpty() || localUser == null)
			return;

		// Only the first path is used, matching the single-photo limit set in chooseAvatar.
		new UploadAvatarAsync(localUser).execute(paths.get(0));
	}

	/**
	 * 把照片从中间裁成正方形并缩小到头像大小，保存为JPEG文件。
	 *
	 * @return 保存后的头像位图，照片无法读取时返回null
	 */
	private static Bitmap makeAvatar(String photoPath, File saveTo) throws Exception
	{
		// Decoding with AVATAR_SIZE keeps both sides at or above 200 pixels while saving memory.
		// Example: a 4000x3000 photo decodes at sample 8 to 500x375.
		Bitmap photo = AvatarHelper.decodeFile(photoPath, AVATAR_SIZE, AVATAR_SIZE);
		if(photo == null)
			return null;

		int side = Math.min(photo.getWidth(), photo.getHeight());
		// Continuing the example: side = 375, so the crop starts at x = (500-375)/2 = 62 and y =
		// 0. The crop is then scaled to 200x200.
		Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
		Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);

		// The stream is closed in finally, so a failed compress does not leave the file open; the
		// exception still reaches doInBackground.
		FileOutputStream out = new FileOutputStream(saveTo);
		try
		{
			avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		finally
		{
			out.close();
		}
		return avatar;
	}

	/**
	 * 裁剪并上传头像的异步任务（参数为选中的照片路径）。
	 */
	private class UploadAvatarAsync extends AsyncTask<String, Integer, Object[]>
	{
		/**
		 * The user entity whose avatar name is replaced after a successful upload.
		 */
		private RosterElementEntity localUser = null;
		private AProgressDialog progressDialog = null;

		public UploadAvatarAsync(RosterElementEntity localUser)
		{
			this.localUser = localUser;
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new AProgressDialog(parentActivity, parentActivity.getString(R.string.general_submitting));
			progressDialog.show();
		}

		/** 返回Object[]{头像位图, 服务端保存的头像文件名}，失败时返回null */
		@Override
		protected Object[] doInBackground(String... params)
		{
			// A fixed temporary name in the avatar directory is used. It is replaced on every run.
			File tmp = new File(AvatarHelper.getUserAvatarSavedDirHasSlash(parentActivity) + "avatar_upload_tmp.jpg");
			try
			{
				Bitmap avatar = makeAvatar(params[0], tmp);
				if(avatar == null)
					return null;
				String fileName = AvatarHelper.uploadAvatar(localUser.getUser_uid(), tmp);
				if(fileName == null)
					return null;
				// 以服务端的文件名缓存到本地，之后显示时无需再下载
				File cached = new File(AvatarHelper.getUserAvatarSavedDirHasSlash(parentActivity) + fileName);
				// After a successful rename the temporary file is gone, so the delete in finally
				// only matters on failure paths.
				if(!tmp.renameTo(cached))
					return null;
				return new Object[]{avatar, fileName};
			}
			catch (Exception e)
			{
				// Any exception from cropping, writing or uploading turns into the same failure
				// toast.
				return null;
			}
			finally
			{
				// Runs on every path, so no temporary file is left behind after a failure.
				tmp.delete();
			}
		}

		@Override
		protected void onPostExecute(Object[] result)
		{
			// The dialog is closed before either toast is shown.
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if(result == null)
			{
				WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.user_info_avatar_update_failed), WidgetUtils.ToastType.ERROR);
				return;
			}
			// Only the in-memory local user entity gets the new name here.
			localUser.setUserAvatarFileName((String) result[1]);
			avatarView.setImageBitmap((Bitmap) result[0]);
			WidgetUtils.showToast(parentActivity, parentActivity.getString(R.string.user_info_update_success), WidgetUtils.ToastType.OK);
		}
	}
}
