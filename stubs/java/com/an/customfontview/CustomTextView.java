/*
 * Stand-in for com.an.customfontview's CustomTextView, which no registry here serves: a plain
 * TextView with the usual view constructors. The layouts name no font, so it loads none.
 */
package com.an.customfontview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
