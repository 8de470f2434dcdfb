package com.jalveria.android.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the Gilroy Regular font from the app's assets.
 */
public class GilroyRegularTextView extends TextView {

    private static Typeface sTypeface;

    public GilroyRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded once and shared by every instance.
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Gilroy-Regular.ttf");
        }
        setTypeface(sTypeface);
    }
}
