/*
 * A snapshot of device details taken when the constructor runs: model, manufacturer, OS release,
 * API level, screen size in pixels and default locale. The getters only return those captured
 * values.
 */
package com.renvovan.rainbowchat.logic.chat_friend.meta;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 手机设备信息（登陆时以JSON形式提交给服务端）。
 */
public class BusinessIntelligence
{
	/** 手机型号 */
	private String deviceModel;
	/** 手机厂商 */
	private String manufacturer;
	/** 系统版本 */
	private String osVersion;
	/** 系统API级别 */
	private int sdkInt;
	/** 屏幕宽度（像素） */
	private int screenWidth;
	/** 屏幕高度（像素） */
	private int screenHeight;
	/** 系统语言 */
	private String language;

	public BusinessIntelligence(Activity activity)
	{
		this.deviceModel = Build.MODEL;
		this.manufacturer = Build.MANUFACTURER;
		this.osVersion = Build.VERSION.RELEASE;
		this.sdkInt = Build.VERSION.SDK_INT;
		// The display metrics follow the current orientation, so the width and height swap
		// depending on how the device was held when this object was built.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		// Locale.toString() gives forms such as "zh_CN", or just "en" when no country is set.
		this.language = Locale.getDefault().toString();
	}

	public String getDeviceModel()
	{
		return deviceModel;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public String getOsVersion()
	{
		return osVersion;
	}

	public int getSdkInt()
	{
		return sdkInt;
	}

	public int getScreenWidth()
	{
		return screenWidth;
	}

	public int getScreenHeight()
	{
		return screenHeight;
	}

	public String getLanguage()
	{
		return language;
	}
}
