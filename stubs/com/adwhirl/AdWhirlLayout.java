package com.adwhirl;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for AdWhirl's ad layout (retired ads SDK, not served): an empty view that ignores activity events. */
public class AdWhirlLayout extends FrameLayout {

    public AdWhirlLayout(Context context) {
        super(context);
    }

    public void handleActivityMessage(int message, boolean finishing) {
    }
}
