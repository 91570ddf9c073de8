package com.seltenia.javamailapi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The splash screen's idle-process notice; it is used only through TextView's own members.
 */
public class TextViewWithImages extends TextView {

    public TextViewWithImages(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor; without it a layout naming this class
     * fails to inflate.
     */
    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithImages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
