/*
 * Lets swiping between pages be turned off. When paging is disabled, both touch hooks return false
 * without passing the event to ViewPager.
 */
package com.sytetor.zenrador.welcome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off. setCurrentItem still changes the page.
 */
public class PagingViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public PagingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so while paging is disabled ViewPager never sees the gesture and
        // cannot start a drag.
        return mPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves touches with the child views, so the pages still receive
        // their own taps.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
