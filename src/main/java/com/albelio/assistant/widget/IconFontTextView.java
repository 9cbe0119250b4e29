/*
 * A TextView that draws its text with a font loaded from the app's assets, so icon glyphs kept as
 * strings show as icons.
 */
package com.albelio.assistant.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 用图标字体（assets/iconfont.ttf）显示图标的 TextView，图标字形写在 R.string 里。
 */
public class IconFontTextView extends TextView {

    /**
     * Loaded once and shared by every instance for the life of the process.
     */
    private static Typeface sIconFont;

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (sIconFont == null) {
            // The application context's assets are used, so the cached Typeface holds no reference
            // to the Activity that created the first view.
            sIconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "iconfont.ttf");
        }
        setTypeface(sIconFont);
    }
}
