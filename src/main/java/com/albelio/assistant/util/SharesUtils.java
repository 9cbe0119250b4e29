/*
 * Sends plain text to other apps through the system share chooser.
 */
package com.albelio.assistant.util;

import android.content.Context;
import android.content.Intent;

/**
 * 调用系统分享
 */
public class SharesUtils {

    /** 以纯文本分享，弹出系统的分享选择框 */
    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the system show the picker on every share instead of jumping to a
        // remembered default app; its title is 分享到.
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
