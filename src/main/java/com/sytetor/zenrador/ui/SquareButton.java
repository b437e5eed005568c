/*
 * Button that measures itself as a square, using the smaller of the width and height sizes its
 * parent offers.
 */
package com.sytetor.zenrador.ui;

import android.content.Context;
import android.widget.Button;

public class SquareButton extends Button {

	public SquareButton(Context context) {
		super(context);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }
	
}
