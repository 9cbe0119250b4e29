/*
 * Converts dp and sp sizes to whole pixels using the current display metrics.
 */
package com.albelio.assistant.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

    /** dp 转像素 */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 is 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** sp 转像素（按字体缩放比例），调用处用作边距像素 */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting, so the pixel result grows when the
        // system font is enlarged.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
