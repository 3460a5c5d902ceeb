/*
 * A small replacement of LQR emoji (com.lqr.emoji) for this build, with only the members the app uses. Emoji are plain
 * Unicode characters in the text, so no images or conversions are involved.
 */
package com.lqr.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A panel with a grid of emoji. A tap inserts the emoji into the attached EditText at its cursor
 * (replacing any selection) and tells the listener.
 */
public class EmotionLayout extends LinearLayout {

    private static final int COLUMNS = 8;
    private static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE2D",
            "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDE34", "\uD83E\uDD14", "\uD83D\uDE4F", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F",
            "\uD83D\uDCAA", "\u270C\uFE0F", "\u2764\uFE0F", "\uD83C\uDF39", "\uD83C\uDF89", "\u2615", "\uD83C\uDF7A", "\uD83D\uDD25",
    };

    private EditText mEditText;
    private IEmotionSelectedListener mListener;

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        LinearLayout row = null;
        for (int i = 0; i < EMOJI.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, cellHeight));
            }
            final String emoji = EMOJI[i];
            TextView cell = new TextView(context);
            cell.setText(emoji);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEmojiClick(emoji);
                }
            });
            row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Picked emoji go into editText from now on.
     */
    public void attachEditText(EditText editText) {
        mEditText = editText;
    }

    public void setEmotionSelectedListener(IEmotionSelectedListener listener) {
        mListener = listener;
    }

    private void onEmojiClick(String emoji) {
        if (mEditText != null) {
            Editable text = mEditText.getText();
            int start = Math.max(mEditText.getSelectionStart(), 0);
            int end = Math.max(mEditText.getSelectionEnd(), 0);
            text.replace(Math.min(start, end), Math.max(start, end), emoji);
        }
        if (mListener != null) {
            mListener.onEmojiSelected(emoji);
        }
    }
}
