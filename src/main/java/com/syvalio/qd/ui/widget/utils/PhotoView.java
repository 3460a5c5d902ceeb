/*
 * Draws the picture through one matrix: the base matrix that fits the drawable, followed by the
 * user's zoom and drag. Touches go to a scale detector and a gesture detector, which change only
 * mSuppMatrix and then call applyMatrix to pull the picture back into view and set the image
 * matrix. A new drawable, a size change and enable() all refit the base and clear the user's
 * changes. Because the scale is read from mSuppMatrix alone, 1 means fitted and 4 means four times
 * the fitted size.
 */
package com.syvalio.qd.ui.widget.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView for the picture preview. After enable() the picture is fitted to the view and can
 * be zoomed with two fingers or a double tap, and dragged while zoomed; a single tap is a click
 * of the parent.
 */
public class PhotoView extends AppCompatImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private boolean mEnabled;
    /** Fits the drawable into the view (centre inside). */
    private final Matrix mBaseMatrix = new Matrix();
    /** The user's zoom and drag on top of the base matrix. */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch objects reused by every gesture step, so no new matrix or rectangle is made per
     * touch event.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Limits the result to between half the fitted size and MAX_SCALE: at scale 3 a
                // factor of 1.5 becomes 4/3, giving 4; at scale 0.6 a factor of 0.5 becomes about
                // 0.83, giving 0.5.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < MIN_SCALE / 2) {
                    factor = MIN_SCALE / 2 / scale;
                }
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While two fingers are scaling, the scroll is ignored so the pinch does not also
                // pan the picture.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Toggles between the two levels: from scale 1 the factor 2.5 zooms in around the
                // tap; from scale 3 the factor 1/3 returns to the fitted size.
                float target = scale > MIN_SCALE + 0.01f ? MIN_SCALE : DOUBLE_TAP_SCALE;
                mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // the page (the parent) closes the viewer on a tap
                return ((View) getParent()).performClick();
            }
        });
    }

    /**
     * Turns zooming on; until then this is a plain ImageView.
     */
    public void enable() {
        mEnabled = true;
        // Without MATRIX scale type the matrix set in applyMatrix would have no effect on drawing.
        setScaleType(ScaleType.MATRIX);
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mEnabled) {
            // A new picture is refitted and any earlier zoom or drag is cleared.
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mEnabled) {
            // The fit depends on the view size; before the first layout the size is 0 and the base
            // matrix stays identity.
            resetMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // a pinch below the fitted size springs back
            if (getScale() < MIN_SCALE) {
                float scale = getScale();
                // Springs back around the view centre: at scale 0.5 the factor is 2, giving scale
                // 1.
                mSuppMatrix.postScale(MIN_SCALE / scale, MIN_SCALE / scale, getWidth() / 2f, getHeight() / 2f);
                applyMatrix();
            }
        }
        return true;
    }

    /**
     * A zoomed picture that can still move sideways keeps a ViewPager from turning the page.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!mEnabled || getDrawable() == null) {
            return super.canScrollHorizontally(direction);
        }
        RectF rect = getDisplayRect();
        if (direction < 0) {
            // Returns true when the picture's left edge lies more than half a pixel beyond the
            // view's left side, meaning it can still be dragged that way; the half pixel absorbs
            // float rounding.
            return rect.left < -0.5f;
        }
        return rect.right > getWidth() + 0.5f;
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only uniform scales are ever posted to mSuppMatrix, so the x scale stands for both axes.
        return mValues[Matrix.MSCALE_X];
    }

    private void resetMatrix() {
        mSuppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no picture or no size yet, the base matrix stays identity until a later reset.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // Scales uniformly and centres: a 2000x1000 drawable in a 1000x1000 view is drawn at 0.5,
        // 1000x500, starting 250 px from the top.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // The user's matrix is applied after the fit, so gesture focus points in view pixels can
        // be used directly.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            mDisplayRect.setEmpty();
            return mDisplayRect;
        }
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Keeps the picture on screen: centred on an axis where it is smaller than the view, edge to
     * edge where it is larger.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect.isEmpty()) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            // Smaller than the view: centred, e.g. width 800 in a view of 1000 with left at 50
            // gives dx 50, moving left to 100.
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // Larger than the view: a gap on the left pulls the left edge to 0, and one on the
            // right pulls the right edge to the view width.
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The correction goes into mSuppMatrix, so it carries over into the next gesture step.
        mSuppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        // Below the fitted size (mid-pinch) no bounds are kept, so the picture follows the fingers
        // until the spring-back on release.
        if (getScale() >= MIN_SCALE) {
            checkBounds();
        }
        setImageMatrix(getDrawMatrix());
    }
}
