/*
 * Reports true only when the default locale is exactly language zh with country CN; zh with any
 * other country, or none, gives false.
 */
package com.renvovan.rainbowchat.utils;

import java.util.Locale;

/**
 * 系统语言相关的帮助类。
 */
public class LaguageHelper
{
	/**
	 * 当前系统语言是否为简体中文。
	 *
	 * @return true表示是简体中文，否则不是
	 */
	public static boolean isChinese_SimplifiedChinese()
	{
		Locale locale = Locale.getDefault();
		return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
	}
}
