/*
 * A small replacement of LProgressView (com.liys.view) for this build, with only the members the app uses.
 */
package com.liys.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A round progress view: water fills the circle up to progress/max, with a wavy surface, and the
 * percentage is written in the middle.
 */
public class WaterWaveProView extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private final Path mWave = new Path();

    private double mProgress;
    private double mMaxProgress = 100;

    public WaterWaveProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(dp(1.5f));
        mCirclePaint.setColor(0xFF42A5F5);
        mWaterPaint.setStyle(Paint.Style.FILL);
        mWaterPaint.setColor(0xFF90CAF9);
        mTextPaint.setColor(0xFF0D47A1);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setProgress(double progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * A max of 0 or less shows 0%.
     */
    public void setMaxProgress(double maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    /**
     * 0..100, rounded down.
     */
    private int getPercent() {
        if (mMaxProgress <= 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(100, mProgress * 100 / mMaxProgress));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(40);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        float radius = Math.min(w, h) / 2f - mCirclePaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        int percent = getPercent();

        canvas.save();
        mClip.reset();
        mClip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(mClip);
        float level = cy + radius - 2 * radius * percent / 100f;
        float amplitude = percent == 0 || percent == 100 ? 0 : radius / 10f;
        mWave.reset();
        mWave.moveTo(cx - radius, level);
        for (float x = cx - radius; x <= cx + radius; x += 2) {
            mWave.lineTo(x, (float) (level + amplitude * Math.sin((x - cx + radius) / radius * Math.PI * 2)));
        }
        mWave.lineTo(cx + radius, cy + radius);
        mWave.lineTo(cx - radius, cy + radius);
        mWave.close();
        canvas.drawPath(mWave, mWaterPaint);
        canvas.restore();

        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(percent + "%", cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
    }
}
