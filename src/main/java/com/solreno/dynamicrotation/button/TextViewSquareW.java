package com.solreno.dynamicrotation.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose height equals its width, so it keeps its shape when rotated by a quarter turn.
 */
public class TextViewSquareW extends TextView {
    public TextViewSquareW(Context context) {
        super(context);
    }

    public TextViewSquareW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
