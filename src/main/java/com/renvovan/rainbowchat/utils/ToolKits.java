/*
 * Static helpers shared across the app. They cover JSON conversion with Gson, file MD5 hashing,
 * case-insensitive file-name ordering, and date and email checks. They also handle dp/px
 * conversion, rounded-corner bitmaps, custom toasts, and a fatal-error dialog that logs the user
 * out. Each method stands alone; none keeps state between calls.
 */
package com.renvovan.rainbowchat.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eva.android.widget.alert.AlertDialog;
import com.google.gson.Gson;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.logic.launch.LoginActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Tookits - 本类功能针对某一项目而设。
 *
 */
public class ToolKits
{
	/**
	 * Log tag used by every log call in this class.
	 */
	public final static String TAG = "ToolKits";

	/**
	 * 将普通对象转成JSON串（即可以简简单单实现java bean和json串之间的转换）.
	 * <p>
	 * 注意：此类依赖jar包 {@code import com.google.gson.Gson;}
	 * @param object 要转的对象
	 * @return json串
	 */
	public static String toJSON(Object object)
	{
		if(object == null)
			return null;
		// A String is returned unchanged rather than JSON-quoted, so "abc" stays abc instead of
		// "\"abc\"".
		if(object instanceof String)
			return (String)object;

		// Using the runtime class rather than Object lets Gson serialize the subclass's own
		// fields.
		java.lang.reflect.Type type = object.getClass();
		return new Gson().toJson(object, type);
	}

	/**
	 * 获取文件的MD5码。
	 * <p>
	 * @param filePath 本地文件的路径（如: @{code /mnt/sdcard/myfile.doc}）。
	 * @return
	 */
	public static String getFileMD5(String filePath)
	{
		Log.i(TAG, "【开始计算MD5】文件的md5码："+filePath);
		long beginTime = System.currentTimeMillis();

		String md5 = null;
		InputStream fis = null;
		try
		{
			fis = new FileInputStream(filePath);
			// md5Hex reads the whole stream and returns 32 lowercase hex characters.
			md5 = DigestUtils.md5Hex(fis);

			long endTime = System.currentTimeMillis();
			Log.i(TAG, "【开始计算MD5】计算文件"+filePath+"的md5码完成，md5="+ md5 +"，耗时："
					+ (endTime - beginTime) + " ms!");
		}
		catch (Exception e)
		{
			// Any failure, such as a missing file, is logged and leaves md5 null, so callers must
			// handle a null result.
			Log.e(TAG, e.getMessage(), e);
		}
		finally
		{
			// The stream is closed in finally, so it is released even when hashing throws.
			if (fis != null)
			{
				try
				{
					fis.close();
				} catch (IOException e)
				{
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

		return md5;
	}

	/**
	 * 用户按照名称给文件进行排序的比较器实现类。
	 */
	public static class FileNameComparator implements Comparator<File>
	{
		@Override
		public int compare(File file1, File file2) 
		{
			int ret = 0;
			// If either file or name is null, 0 is returned and the pair counts as equal.
			if(file1 != null && file1.getName() != null
					&& file2 != null && file2.getName() != null)
			{
				// compareToIgnoreCase不区分大小写
				ret = file1.getName().compareToIgnoreCase(file2.getName());
			}			
			return ret;
		}
	}

	/**
	 * 给TextView设置左侧图片。
	 * @param context
	 * @param resource
	 * @param textView
     */
	public static void setDrawLeft(Context context, int resource, TextView textView)
	{
		Drawable drawable = context.getResources().getDrawable(resource);
		// setCompoundDrawables draws using the drawable's own bounds, so they are set here to its
		// intrinsic minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 致命错误提示框并执行注销（快速注销，节省时间）。
	 * @param context
	 */
	public static void fetalErrorAlert(Context context)
	{
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.general_prompt))
				.setMessage("很遗憾，出现不可恢复故障，请退出APP后再试。")
				.setPositiveButton(context.getResources().getString(R.string.general_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 点击“确定”后立即执行注销
								try {
									// Logs out right away without another confirmation; any
									// exception is only logged, and the dialog still closes.
									LoginActivity.doLogoutNoConfirm(context, true, null);
								} catch (Exception e) {
									Log.e(TAG, e.getMessage(), e);
								}
							}
						}).show();
	}

	/**
	 * 取当前时间戳
	 * @return 当前时间戳（精确到毫秒）
	 */
	public static long getTimeStamp()
	{
		return System.currentTimeMillis();
	}

	/**
	 * 取当前日期
	 * @return 当前日期
	 */
	public static String getDate()
	{
		// Formats today's date in the device's default time zone, e.g. 2-digit month and day
		// padded with zeros.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 判断是否合法的邮箱地址
	 * @param str
	 * @return
	 */
	public static boolean isEmail(String str)
	{
	    Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
	    Matcher m = p.matcher(str);
	    return m.matches();
	}

	/**
	 * 显示通用提示toast（自定义toast。根源：toast的位置可由程序自己定义了，而且toast的样子也不再是单调的字符串，也可以是图片了）。
	 *
	 * @param context 上下文
	 * @param success 要显示的提示内容是代表成功还是失败
	 * @param msg 要提示的消息文本内容
	 * @param duration Toast的显示时长。取值只能是{@link android.widget.Toast#LENGTH_SHORT}或{@link android.widget.Toast#LENGTH_LONG}
	 */
	public static void showCommonTosat(Context context, boolean success, String msg, int duration)
	{
		// 将xml布局文件变成布局对象的标准代码（将xml文件初始化为View）
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, since the toast owns this view.
		View layout = inflater.inflate(R.layout.common_toast, null);

		TextView text = (TextView) layout.findViewById(R.id.common_toast_text);

		// 以下是设置提示信息文本的代码。
		text.setText(msg);
		// 图片显示在文本上方
		Drawable drawable = context.getResources().getDrawable(success?R.drawable.common_toast_image_right:R.drawable.common_toast_image_wrong);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// Putting the drawable in the top slot places the success or failure icon above the
		// message text.
		text.setCompoundDrawables(null, drawable, null, null);

		Toast toast = new Toast(context);
		// Centers the toast vertically instead of using the default bottom position.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Same toast as the String overload, but msg is a string resource id that setText resolves.
	 */
	public static void showCommonTosat(Context context, boolean success, int msg, int duration)
	{
		// 将xml布局文件变成布局对象的标准代码（将xml文件初始化为View）
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.common_toast, null);

		TextView text = (TextView) layout.findViewById(R.id.common_toast_text);

		// 以下是设置提示信息文本的代码。
		text.setText(msg);
		// 图片显示在文本上方
		Drawable drawable = context.getResources().getDrawable(success?R.drawable.common_toast_image_right:R.drawable.common_toast_image_wrong);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		text.setCompoundDrawables(null, drawable, null, null);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. At density 2.0, 10.3dp gives
		// 20.6 + 0.5 = 21.1, which becomes 21px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 21px at density 1.5 gives 14.0 + 0.5, which
		// becomes 14dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 圆角图片
	 * @param bitmap
	 * @param roundPx 圆角半径为宽高除以此值，值越大，圆角越小
	 * @return
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx){
		// ARGB_8888 keeps an alpha channel, which the SRC_IN step below relies on to cut out the
		// corners.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();

		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		canvas.drawARGB(0, 0, 0, 0);
		// The corner radius is the size divided by roundPx. A 200x100 bitmap with roundPx 10 gets
		// radii of 20 by 10 pixels.
		canvas.drawRoundRect(rectF, bitmap.getWidth() / roundPx, bitmap.getHeight() / roundPx, paint);

		// SRC_IN keeps source pixels only where the rounded rectangle already painted alpha, so
		// the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
