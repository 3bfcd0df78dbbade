package com.renvoto.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that shows the app's icons. No icon font is given, so it shows its text as it is.
 */
public class DssFontastic extends TextView {

    /**
     * Both constructors only pass through. The two-argument one is what lets layouts inflate this
     * view.
     */
    public DssFontastic(Context context) {
        super(context);
    }

    public DssFontastic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
