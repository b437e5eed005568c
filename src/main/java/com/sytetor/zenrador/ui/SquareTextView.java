/*
 * Text view that always measures itself as a square, sized to the smaller of the offered width and
 * height.
 */
package com.sytetor.zenrador.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set a square layout.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Spec modes are ignored, so an unspecified spec with size 0 yields a 0 by 0 view.
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
    }
}
