/*
 * Stand-in for com.an.customfontview's CustomEditText, which no registry here serves: a plain
 * EditText with the usual view constructors. The layouts name no font, so it loads none.
 */
package com.an.customfontview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
