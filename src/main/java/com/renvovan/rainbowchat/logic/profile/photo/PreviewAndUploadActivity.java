/*
 * Shows a chosen local image. On the upload button it saves the image as a JPEG in the photo cache
 * directory and posts it to the local user's album. The bitmap loaded in onCreate is kept in photo
 * and read later by UploadAsync on its background thread. Success returns RESULT_OK, which makes
 * PhotosViewActivity reload its grid; failure keeps the screen open so the user can retry.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eva.android.ImageViewActivity;
import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.logic.chat_friend.sendimg.PreviewAndSendActivity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;

import java.io.File;

/**
 * 预览选中的本地照片（参数见IntentFactory.createPreviewAndUploadActivityIntent），
 * 确认后缩小并上传到本地用户的个人相册，成功后以RESULT_OK返回。
 */
public class PreviewAndUploadActivity extends ActivityRoot
{
	private Bitmap photo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		customeTitleBarResId = R.id.profile_preview_upload_titleBar;
		setContentView(R.layout.profile_preview_upload);

		String title = getIntent().getStringExtra(ImageViewActivity.EXTRA_TITLE);
		if(title != null)
			setTitle(title);
		// If the path cannot be decoded the screen closes at once, so photo is never null once the
		// upload button is wired.
		photo = PreviewAndSendActivity.loadImage(getIntent().getStringExtra(ImageViewActivity.EXTRA_IMG_URL));
		if(photo == null)
		{
			WidgetUtils.showToast(this, $$(R.string.eva_image_load_failed), WidgetUtils.ToastType.WARN);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.profile_preview_upload_imageView)).setImageBitmap(photo);

		findViewById(R.id.profile_preview_upload_uploadBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new UploadAsync().execute();
			}
		});
	}

	/**
	 * 上传照片：先以"uid_时间.jpg"保存到本地照片缓存目录（之后查看时无需下载），再上传。
	 */
	private class UploadAsync extends DataLoadingAsyncTask<Object, Integer, Boolean>
	{
		public UploadAsync()
		{
			super(PreviewAndUploadActivity.this, $$(R.string.general_submitting));
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			// Without a logged-in user there is no uid for the file name or the URL, so the upload
			// fails.
			if(localUser == null)
				return false;
			// Names take the form <uid>_<millis>.jpg, and the same name goes into the upload URL.
			// The cached copy and the uploaded file therefore share one name, which
			// ViewPhotoActivity looks up before downloading.
			String fileName = localUser.getUser_uid() + "_" + System.currentTimeMillis() + ".jpg";
			File file = new File(ProfileHelper.getPhotoSavedDirHasSlash(context) + fileName);
			try
			{
				PreviewAndSendActivity.saveJpeg(photo, file);
				if("1".equals(ProfileHelper.uploadFile(ProfileHelper.getPhotoUploadURL(localUser.getUser_uid(), fileName), file)))
					return true;
			}
			catch (Exception e)
			{
				// 按上传失败处理
			}
			// Any failure, whether a reply other than "1" or an exception, removes the local copy
			// so the cache holds only uploaded photos.
			file.delete();
			return false;
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			if(Boolean.TRUE.equals(result))
			{
				WidgetUtils.showToast(PreviewAndUploadActivity.this, $$(R.string.profile_preview_upload_success), WidgetUtils.ToastType.OK);
				setResult(RESULT_OK);
				finish();
			}
			else
				WidgetUtils.showToast(PreviewAndUploadActivity.this, $$(R.string.profile_preview_upload_failed), WidgetUtils.ToastType.ERROR);
		}
	}
}
