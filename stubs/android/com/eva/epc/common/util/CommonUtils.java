// Stand-in for the maker's framework class com.eva.epc.common.util.CommonUtils, written from this app's calls.
package com.eva.epc.common.util;

/**
 * 字符串与数值的常用小工具。
 */
public class CommonUtils
{
	/** 字符串转int，无法转换时返回0。 */
	public static int getIntValue(String s)
	{
		return getIntValue(s, 0);
	}

	/** 字符串转int，无法转换（含null）时返回默认值。 */
	public static int getIntValue(String s, int defaultValue)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	/** 字符串转long，无法转换（含null）时返回0。 */
	public static long getLongValue(String s)
	{
		try
		{
			return Long.parseLong(s.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** null或""时为true。 */
	public static boolean isStringEmpty(String s)
	{
		return isStringEmpty(s, false);
	}

	/** null或""（trim为true时去掉首尾空白后再判断）时为true。 */
	public static boolean isStringEmpty(String s, boolean trim)
	{
		if (s == null)
			return true;
		return (trim ? s.trim() : s).length() == 0;
	}

	/** 超过maxLen个字符时截断为前maxLen个字符。 */
	public static String truncString(String s, int maxLen)
	{
		if (s == null || s.length() <= maxLen)
			return s;
		return s.substring(0, maxLen);
	}
}
