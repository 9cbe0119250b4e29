// Stand-in for the maker's framework class com.eva.android.IntentFactory, written from this app's calls.
package com.eva.android;

import android.content.Context;
import android.content.Intent;

/**
 * 框架层的Intent构造工具。
 */
public class IntentFactory
{
	/** 相当于按下HOME键的Intent（APP退到后台，不关闭）。 */
	public static Intent createPrssedHomeKeyIntent()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 打开图片查看类界面的Intent，参数以{@link ImageViewActivity}中的EXTRA_*为键放入。
	 *
	 * @param fromType 图片来源：{@link ImageViewActivity#FROM_FILE}或{@link ImageViewActivity#FROM_URL}（也可是目标界面自己约定的值）
	 * @param imgURL 图片的本地路径或网址
	 * @param target 目标Activity（ImageViewActivity或其它图片查看界面）
	 * @param maxWidth 显示时的最大宽度，-1表示不限
	 * @param maxHeight 显示时的最大高度，-1表示不限
	 * @param title 界面标题，可为null
	 * @param ex1 附加参数1~5，含义由目标界面约定，可为null
	 */
	public static Intent createImageViewActivityIntent(Context context, int fromType, String imgURL, Class<?> target
			, int maxWidth, int maxHeight, String title, String ex1, String ex2, String ex3, String ex4, String ex5)
	{
		Intent intent = new Intent(context, target);
		intent.putExtra(ImageViewActivity.EXTRA_FROM_TYPE, fromType);
		intent.putExtra(ImageViewActivity.EXTRA_IMG_URL, imgURL);
		intent.putExtra(ImageViewActivity.EXTRA_MAX_WIDTH, maxWidth);
		intent.putExtra(ImageViewActivity.EXTRA_MAX_HEIGHT, maxHeight);
		intent.putExtra(ImageViewActivity.EXTRA_TITLE, title);
		intent.putExtra(ImageViewActivity.EXTRA_EX1, ex1);
		intent.putExtra(ImageViewActivity.EXTRA_EX2, ex2);
		intent.putExtra(ImageViewActivity.EXTRA_EX3, ex3);
		intent.putExtra(ImageViewActivity.EXTRA_EX4, ex4);
		intent.putExtra(ImageViewActivity.EXTRA_EX5, ex5);
		return intent;
	}

	/** 查看本地图片文件。 */
	public static Intent createImageViewActivityIntent_fromFile(Context context, String filePath)
	{
		return createImageViewActivityIntent(context, ImageViewActivity.FROM_FILE, filePath, ImageViewActivity.class
				, -1, -1, null, null, null, null, null, null);
	}

	/** 查看网络图片：先下载到saveDir（ex1）再显示。 */
	public static Intent createImageViewActivityIntent_fromUrl(Context context, String url, String saveDir)
	{
		return createImageViewActivityIntent(context, ImageViewActivity.FROM_URL, url, ImageViewActivity.class
				, -1, -1, null, saveDir, null, null, null, null);
	}
}
