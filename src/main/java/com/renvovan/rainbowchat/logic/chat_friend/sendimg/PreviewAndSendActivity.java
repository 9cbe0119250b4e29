/*
 * Shows a downscaled preview of a local image. When the user confirms, a background task writes it
 * as JPEG under the given name into the send-picture directory, and the screen then finishes with
 * RESULT_OK. The caller supplies the name and checks for the written file afterwards. loadImage
 * and saveJpeg are static and use no activity state.
 */
package com.renvovan.rainbowchat.logic.chat_friend.sendimg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eva.android.ImageViewActivity;
import com.eva.android.widget.ActivityRoot;
import com.eva.android.widget.DataLoadingAsyncTask;
import com.eva.android.widget.WidgetUtils;
import com.albelio.assistant.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发送图片前的预览（参数见IntentFactory.createPreviewAndSendActivityIntent：本地图片路径、标题、
 * 发送时使用的文件名）。确认发送后把图片缩小保存到发送图片目录（以给定文件名），以RESULT_OK返回。
 */
public class PreviewAndSendActivity extends ActivityRoot
{
	/** 发送或上传图片的最大边长（像素） */
	private final static int MAX_IMAGE_SIZE = 1280;

	/** 发送时使用的文件名 */
	private String fileName = null;
	private Bitmap image = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		customeTitleBarResId = R.id.chatting_preview_and_send_titleBar;
		setContentView(R.layout.chatting_preview_and_send);

		String title = getIntent().getStringExtra(ImageViewActivity.EXTRA_TITLE);
		if(title != null)
			setTitle(title);
		image = loadImage(getIntent().getStringExtra(ImageViewActivity.EXTRA_IMG_URL));
		fileName = getIntent().getStringExtra(ImageViewActivity.EXTRA_EX1);
		// Both a decodable image and a target name are required. Otherwise the screen closes at
		// once without setting a result, which the caller sees as not OK.
		if(image == null || fileName == null)
		{
			WidgetUtils.showToast(this, $$(R.string.chat_sendpic_failed), WidgetUtils.ToastType.WARN);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.chatting_preview_and_send_imageView)).setImageBitmap(image);

		findViewById(R.id.chatting_preview_and_send_sendBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new SaveAsync().execute();
			}
		});
	}

	/**
	 * 读入本地图片，缩小到最大边长以内（发送或上传的也是它），读不出时返回null。
	 */
	public static Bitmap loadImage(String path)
	{
		if(path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample size doubles until both sides fit. For example, 4000x3000 with sample 2 gives
		// 2000x1500, still too large, and sample 4 gives 1000x750. For an undecodable file both
		// sizes are -1, so the loop stays at 1 and the second decode returns null.
		while(options.outWidth / sample > MAX_IMAGE_SIZE || options.outHeight / sample > MAX_IMAGE_SIZE)
			sample *= 2;
		// A fresh Options object drops inJustDecodeBounds, so the second decode returns real
		// pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 把图片以JPEG格式保存到文件。
	 */
	public static boolean saveJpeg(Bitmap image, File file) throws IOException
	{
		try(FileOutputStream out = new FileOutputStream(file))
		{
			// Quality is 85. The try-with-resources block closes the stream even when compress
			// throws.
			return image.compress(Bitmap.CompressFormat.JPEG, 85, out);
		}
	}

	/**
	 * 把图片以JPEG格式保存到发送图片目录。
	 */
	private class SaveAsync extends DataLoadingAsyncTask<Object, Integer, Boolean>
	{
		public SaveAsync()
		{
			super(PreviewAndSendActivity.this, $$(R.string.general_submitting));
		}

		@Override
		protected Boolean doInBackground(Object... params)
		{
			File file = new File(SendImageHelper.getSendPicSavedDirHasSlash(context) + fileName);
			try
			{
				return saveJpeg(image, file);
			}
			catch (Exception e)
			{
				// A partly written file is deleted after an exception, so the caller's existence
				// check does not take it for a saved image.
				file.delete();
				return false;
			}
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// Boolean.TRUE.equals treats a null result as failure.
			if(Boolean.TRUE.equals(result))
			{
				setResult(RESULT_OK);
				finish();
			}
			else
				WidgetUtils.showToast(PreviewAndSendActivity.this, $$(R.string.chat_sendpic_failed), WidgetUtils.ToastType.ERROR);
		}
	}
}
