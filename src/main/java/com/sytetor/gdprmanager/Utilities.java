/*
 * Animates views collapsing to zero height or expanding to their content height, converts between
 * dp and px, and toggles visibility instantly. Both animations measure the content height first,
 * then build a ValueAnimator with the shared builder. That animator drives layoutParams.height
 * each frame, and its end callback sets the final state before running the caller's Runnable.
 * Measurement depends on the parent's measured width, so the parent should already be laid out.
 */
package com.sytetor.gdprmanager;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

class Utilities {

    public static final int ANIMATION_DURATION = 200;


    static void animateGone(final View v, final Runnable onEnd) {
        // Already gone: no animation runs, but onEnd is still called so callers get their callback
        // on both paths.
        if (v.getVisibility() == View.GONE) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }

        // Shrinks from the measured content height to 0, and only sets GONE after the animation
        // ends so the view stays in layout while shrinking.
        int measuredHeight = measureHeight(v);
        ValueAnimator valueAnimator = generateValueAnimator(
                v,
                measuredHeight,
                0,
                new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.GONE);
                        if (onEnd != null) {
                            onEnd.run();
                        }
                    }
                });
        valueAnimator.start();
    }

    static void animateVisible(final View v, final Runnable onEnd) {
        if (v.getVisibility() == View.VISIBLE) {
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }

        int measuredHeight = measureHeight(v);

        // The view is shown at a 1px height and grown from there to the measured height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = generateValueAnimator(
                v,
                1,
                measuredHeight,
                new Runnable() {
                    @Override
                    public void run() {
                        // Restores WRAP_CONTENT after expanding so later content changes resize
                        // the view instead of keeping the fixed animated height.
                        v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        if (onEnd != null) {
                            onEnd.run();
                        }
                    }
                });
        valueAnimator.start();
    }

    static int dpToPx(int dp) {
        // Uses system display metrics and truncates, e.g. density 1.5 and 3dp gives 4.5, returned
        // as 4px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    static int pxToDp(int px) {
        // Also truncates, so round trips can drift: density 1.5 and 4px gives 2dp, which converts
        // back to 3px.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Sets the view's visibility to gone.
     * @param v, The view to hide.
     */
    static void makeGone(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Sets the view's visibility to visible.
     * @param v, The view to show.
     */
    static void makeVisible(View v) {
        v.setVisibility(View.VISIBLE);
    }

    private static ValueAnimator generateValueAnimator(
            final View v,
            int startHeight,
            int targetHeight,
            final Runnable onEnd) {
        ValueAnimator valueAnimator;
        valueAnimator = ValueAnimator.ofInt(startHeight, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the interpolated height and requests layout so the parent
                // re-lays out at that height.
                v.getLayoutParams().height = (Integer)animation.getAnimatedValue();
                v.requestLayout();
            }
        });


        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // onEnd is not null-checked here; both callers pass a wrapper Runnable that checks
                // the caller's callback itself.
                onEnd.run();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return valueAnimator;
    }

    private static int getHeight(TextView view) {
        int parentWidth = ((View) view.getParent()).getMeasuredWidth();

        Typeface typeface = view.getTypeface();
        float textSize = view.getTextSize();
        int paddingX = view.getPaddingLeft();
        CharSequence text = view.getText();

        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(typeface);
        mTextPaint.setTextSize(textSize);

        // Height comes from laying the text out at the parent width minus horizontal padding; the
        // view's top and bottom padding are not added.
        StaticLayout layout = new StaticLayout(text, mTextPaint, parentWidth - paddingX - view.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
        return layout.getHeight();
    }

    private static int measureHeight(View v) {
        // Buttons are TextViews but take the general measure path instead of the text layout path.
        if (v instanceof TextView && ! (v instanceof Button)) {
            TextView textView = ((TextView) v);
            return getHeight(textView);
        }
        else {
            // Width is fixed to the parent's measured width and height is UNSPECIFIED, so the view
            // reports its full natural height.
            v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return v.getMeasuredHeight();
        }
    }
}
