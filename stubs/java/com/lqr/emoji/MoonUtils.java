/*
 * A small replacement of LQR emoji (com.lqr.emoji) for this build, with only the members the app uses. Emoji are plain
 * Unicode characters in the text, so no images or conversions are involved.
 */
package com.lqr.emoji;

import android.content.Context;
import android.widget.TextView;

public class MoonUtils {

    /**
     * Shows value in textView, emoji included (they are ordinary characters).
     *
     * @param align the vertical alignment of emoji images; emoji are text here, so it has no effect
     */
    public static void identifyFaceExpression(Context context, TextView textView, String value, int align) {
        textView.setText(value);
    }
}
