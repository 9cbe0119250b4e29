/*
 * Displays one album photo and lets the owner delete it. The intent gives either a local path or a
 * download URL. A URL is first checked against the photo cache directory and downloaded there only
 * when no cached copy exists, and every path ends in showPhoto, which downsamples to the screen
 * size. A confirmed delete runs DeleteAsync, which removes the server file and the cached copy and
 * returns RESULT_OK so the album reloads.
 */
package com.renvovan.rainbowchat.logic.profile.photo;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eva.android.HttpFileDownloadHelper;
import com.eva.android.ImageViewActivity;
import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.eva.android.widget.alert.AlertDialog;
import com.eva.framework.dto.DataFromServer;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.profile.ProfileHelper;
import com.renvovan.rainbowchat.network.http.HttpRestHelper;

import java.io.File;

/**
 * 查看个人相册中的一张照片（参数见IntentFactory.createViewPhotoActivityIntent）：
 * 网络照片先下载到本地照片缓存目录再显示；可删除时（本地用户自已的照片）标题栏显示“删除”按钮，
 * 删除成功后以RESULT_OK返回。
 */
public class ViewPhotoActivity extends ActivityRoot
{
	private ImageView imageView = null;
	/** 要删除的照片的文件名（即照片的id） */
	private String destroyPuid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		customeTitleBarResId = R.id.profile_view_photo_titleBar;
		setContentView(R.layout.profile_view_photo);

		String title = getIntent().getStringExtra(ImageViewActivity.EXTRA_TITLE);
		if(title != null)
			setTitle(title);
		imageView = (ImageView) findViewById(R.id.profile_view_photo_imageView);

		// Deleting needs both EXTRA_EX1 equal to "1" and a file name in EXTRA_EX2, because
		// DeleteAsync sends that name to the server.
		boolean canDestroy = "1".equals(getIntent().getStringExtra(ImageViewActivity.EXTRA_EX1));
		destroyPuid = getIntent().getStringExtra(ImageViewActivity.EXTRA_EX2);
		if(canDestroy && destroyPuid != null)
		{
			getCustomeTitleBar().getRightGeneralButton().setText(R.string.general_delete);
			getCustomeTitleBar().getRightGeneralButton().setVisibility(View.VISIBLE);
			getCustomeTitleBar().getRightGeneralButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					confirmDelete();
				}
			});
		}

		String url = getIntent().getStringExtra(ImageViewActivity.EXTRA_IMG_URL);
		if(url == null)
			return;
		// A missing source type defaults to FROM_FILE, so the string is then decoded as a local
		// path.
		if(getIntent().getIntExtra(ImageViewActivity.EXTRA_FROM_TYPE, ImageViewActivity.FROM_FILE) != ImageViewActivity.FROM_URL)
		{
			showPhoto(url);
			return;
		}

		// 网络照片：本地已缓存时直接显示，否则下载到照片缓存目录（以照片文件名保存）
		String fileName = Uri.parse(url).getQueryParameter("file_name");
		File cached = new File(ProfileHelper.getPhotoSavedDirHasSlash(this) + fileName);
		// A URL without file_name gives a null name, so the cache check is skipped and the photo
		// is downloaded.
		if(fileName != null && cached.exists())
			showPhoto(cached.getAbsolutePath());
		else
		{
			new HttpFileDownloadHelper.DownloadAsyncRoot(this, url, ProfileHelper.getPhotoSavedDirHasSlash(this))
			{
				@Override
				protected void onPostExecute_onSucess(String localFile)
				{
					showPhoto(localFile);
				}

				@Override
				protected void onPostExecute_onException(Exception e)
				{
					WidgetUtils.showToast(ViewPhotoActivity.this, $$(R.string.eva_image_load_failed), WidgetUtils.ToastType.WARN);
				}
			}.execute();
		}
	}

	/**
	 * 按屏幕大小缩小后显示本地照片文件。
	 */
	private void showPhoto(String path)
	{
		int maxW = getResources().getDisplayMetrics().widthPixels;
		int maxH = getResources().getDisplayMetrics().heightPixels;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		// The loop doubles the sample size while halving once more would still reach the screen
		// size. For example, a 4000x3000 image on a 1080x1920 screen gives 2000>=1080, so sample
		// becomes 2; then 1000 and 750 are both below, so it decodes at 2000x1500. If the bounds
		// pass fails the sizes are not positive and sample stays 1.
		while(o.outWidth / (sample * 2) >= maxW || o.outHeight / (sample * 2) >= maxH)
			sample *= 2;
		// A fresh Options object drops inJustDecodeBounds so the second pass decodes the pixels.
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, o);
		if(bmp != null)
			imageView.setImageBitmap(bmp);
		else
			WidgetUtils.showToast(this, $$(R.string.eva_image_load_failed), WidgetUtils.ToastType.WARN);
	}

	private void confirmDelete()
	{
		new AlertDialog.Builder(this)
				.setTitle(R.string.general_prompt)
				.setMessage(R.string.profile_view_photo_delete_confirm)
				.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new DeleteAsync().execute();
					}
				})
				.setNegativeButton(R.string.general_cancel, null).show();
	}

	/**
	 * 删除本地用户的这张照片。
	 */
	private class DeleteAsync extends DataLoadingAsyncTask<Object, Integer, DataFromServer>
	{
		public DeleteAsync()
		{
			super(ViewPhotoActivity.this, $$(R.string.general_submitting));
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			RosterElementEntity localUser = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
			// A missing local user sends an empty uid.
			return HttpRestHelper.submitDeleteProfileFileToServer(localUser == null ? "" : localUser.getUser_uid()
					, ProfileHelper.RES_TYPE_PHOTO, destroyPuid);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// Success is a result equal to "1". The cached file is removed as well so a later view
			// cannot show the deleted photo from cache.
			if("1".equals(result))
			{
				new File(ProfileHelper.getPhotoSavedDirHasSlash(ViewPhotoActivity.this) + destroyPuid).delete();
				setResult(RESULT_OK);
				finish();
			}
			else
				WidgetUtils.showToast(ViewPhotoActivity.this, $$(R.string.general_faild), WidgetUtils.ToastType.ERROR);
		}
	}
}
