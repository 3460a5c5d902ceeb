/*
 * A small replacement of SpinKit (com.github.ybq.android.spinkit) for this build, with only what the app uses:
 * SpinKitView as a view in a layout that is shown while the splash screen works. It is a plain indeterminate
 * ProgressBar (the platform's spinner), without SpinKit's own animated styles.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
