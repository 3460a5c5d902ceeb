package com.selrivex.chat;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.widget.TextView;

/**
 * 文字渐变色
 */
public class TextFontUtils {

    /**
     * Paints the TextView's current text with a left-to-right gradient from startColor to
     * endColor ("#rrggbb"). The gradient is a span on the text, not a shader on the view's paint,
     * so the next setText on a recycled row drops it again.
     */
    public static void setGradientFont(TextView textView, String startColor, String endColor) {
        CharSequence text = textView.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        float width = textView.getPaint().measureText(text, 0, text.length());
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new GradientSpan(Color.parseColor(startColor), Color.parseColor(endColor), width),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    private static class GradientSpan extends CharacterStyle implements UpdateAppearance {
        private final int mStartColor;
        private final int mEndColor;
        private final float mWidth;

        GradientSpan(int startColor, int endColor, float width) {
            mStartColor = startColor;
            mEndColor = endColor;
            mWidth = width;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setShader(new LinearGradient(0, 0, Math.max(mWidth, 1f), 0, mStartColor, mEndColor, Shader.TileMode.CLAMP));
        }
    }
}
