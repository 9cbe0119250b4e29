// Stand-in for the maker's framework image viewer screen, opened by com.eva.android.IntentFactory.createImageViewActivityIntent_*.
package com.eva.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.albelio.assistant.R;
import com.eva.android.widget.WidgetUtils;

import java.io.File;

/**
 * 全屏查看一张图片（本地文件，或先下载到指定目录的网络图片），点击图片关闭。
 */
public class ImageViewActivity extends Activity
{
	public static final int FROM_FILE = 0;
	public static final int FROM_URL = 1;

	public static final String EXTRA_FROM_TYPE = "__eva_img_from_type__";
	public static final String EXTRA_IMG_URL = "__eva_img_url__";
	public static final String EXTRA_MAX_WIDTH = "__eva_img_max_width__";
	public static final String EXTRA_MAX_HEIGHT = "__eva_img_max_height__";
	public static final String EXTRA_TITLE = "__eva_img_title__";
	public static final String EXTRA_EX1 = "__eva_img_ex1__";
	public static final String EXTRA_EX2 = "__eva_img_ex2__";
	public static final String EXTRA_EX3 = "__eva_img_ex3__";
	public static final String EXTRA_EX4 = "__eva_img_ex4__";
	public static final String EXTRA_EX5 = "__eva_img_ex5__";

	private ImageView imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		setContentView(imageView);

		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title != null)
			setTitle(title);

		String url = getIntent().getStringExtra(EXTRA_IMG_URL);
		String saveDir = getIntent().getStringExtra(EXTRA_EX1);
		if (url == null)
			showFailed();
		else if (getIntent().getIntExtra(EXTRA_FROM_TYPE, FROM_FILE) == FROM_URL && saveDir != null)
		{
			new HttpFileDownloadHelper.DownloadAsyncRoot(this, url, saveDir)
			{
				@Override
				protected void onPostExecute_onSucess(String localFile)
				{
					showFile(localFile);
				}

				@Override
				protected void onPostExecute_onException(Exception e)
				{
					showFailed();
				}
			}.execute();
		}
		else
			showFile(url);
	}

	private void showFile(String path)
	{
		if (!new File(path).exists())
		{
			showFailed();
			return;
		}
		int maxW = getIntent().getIntExtra(EXTRA_MAX_WIDTH, -1);
		int maxH = getIntent().getIntExtra(EXTRA_MAX_HEIGHT, -1);
		if (maxW <= 0)
			maxW = getResources().getDisplayMetrics().widthPixels;
		if (maxH <= 0)
			maxH = getResources().getDisplayMetrics().heightPixels;

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		while (o.outWidth / (sample * 2) >= maxW || o.outHeight / (sample * 2) >= maxH)
			sample *= 2;
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, o);
		if (bmp != null)
			imageView.setImageBitmap(bmp);
		else
			showFailed();
	}

	private void showFailed()
	{
		WidgetUtils.showToast(this, getString(R.string.eva_image_load_failed), WidgetUtils.ToastType.WARN);
	}
}
