/*
 * A small replacement of SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) for this build, with only the members
 * the app uses.
 */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view (e.g. a RecyclerView). Pulling the content down while it is at its top
 * shows the header; released past the header's height it refreshes and calls OnRefreshListener
 * until finishRefresh. With load-more enabled, pulling up at the content's end shows the footer
 * and calls OnLoadMoreListener until finishLoadMore.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    /** The content follows the finger at half its speed. */
    private static final float DRAG_RATE = 0.5f;
    private static final int ANIM_DURATION = 250;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final int mHeaderHeight;
    private final int mFooterHeight;

    private RefreshHeader mHeader;
    private final TextView mFooter;
    private View mContent;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore;

    private int mState = STATE_IDLE;
    /** Positive: the header shows by this many px; negative: the footer does. */
    private float mOffset;
    private ValueAnimator mAnimator;

    private float mDownY;
    private float mDragStartY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mDragMode;

    /**
     * Unlike the library, which reads its srl attributes from XML (such as srlEnableLoadMore),
     * this stub passes attrs only to ViewGroup, so those settings have no effect; the header and
     * footer heights are fixed at 60dp and 50dp.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = dp(60);
        mFooterHeight = dp(50);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setTextColor(Color.DKGRAY);
        mFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooter.setText("上拉加载更多");
        addView(mFooter);
        setRefreshHeader(new ClassicsHeader(context));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------- RefreshLayout

    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        addView(header.getView());
        header.getView().setTranslationY(mOffset);
        header.onStateChanged(mState == STATE_REFRESHING ? RefreshHeader.State.REFRESHING : RefreshHeader.State.PULL_DOWN);
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        // Unlike SmartRefreshLayout 1.1, where setting a load-more listener also turns loading
        // more on unless that was set by hand, this stub also needs setEnableLoadMore(true) before
        // pulling up does anything (see isLoadMoreEnabled).
        mLoadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public boolean autoRefresh() {
        if (mState != STATE_IDLE || mDragMode != 0) {
            return false;
        }
        startRefresh();
        return true;
    }

    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    public RefreshLayout finishRefresh(int delayed) {
        if (delayed <= 0) {
            doFinishRefresh();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doFinishRefresh();
                }
            }, delayed);
        }
        return this;
    }

    public RefreshLayout finishLoadMore() {
        if (mState == STATE_LOADING) {
            mState = STATE_IDLE;
            mFooter.setText("加载完成");
            animateTo(0);
        }
        return this;
    }

    // ---------------------------------------------------------------- states

    private void startRefresh() {
        // The state is set before the listener runs, so a finishRefresh inside onRefresh works.
        mState = STATE_REFRESHING;
        mHeader.onStateChanged(RefreshHeader.State.REFRESHING);
        animateTo(mHeaderHeight);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        } else {
            // With no refresh listener, this stub ends the refresh at once, while the library
            // keeps it open and ends it after a delay.
            doFinishRefresh();
        }
    }

    private void doFinishRefresh() {
        if (mState != STATE_REFRESHING) {
            return;
        }
        mState = STATE_IDLE;
        mHeader.onStateChanged(RefreshHeader.State.FINISHED);
        animateTo(0);
    }

    private void startLoadMore() {
        mState = STATE_LOADING;
        mFooter.setText("正在加载...");
        animateTo(-mFooterHeight);
        mLoadMoreListener.onLoadMore(this);
    }

    private boolean isLoadMoreEnabled() {
        return mEnableLoadMore && mLoadMoreListener != null;
    }

    // ---------------------------------------------------------------- moving

    private void moveSpinner(float offset) {
        mOffset = offset;
        mHeader.getView().setTranslationY(offset);
        mFooter.setTranslationY(offset);
        if (mContent != null) {
            mContent.setTranslationY(offset);
        }
        if (mDragMode == 1) {
            mHeader.onStateChanged(offset >= mHeaderHeight ? RefreshHeader.State.RELEASE_TO_REFRESH : RefreshHeader.State.PULL_DOWN);
        } else if (mDragMode == -1) {
            mFooter.setText(-offset >= mFooterHeight ? "释放立即加载" : "上拉加载更多");
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mState == STATE_IDLE && mOffset == 0) {
                    // Closed again: ready for the next pull.
                    mHeader.onStateChanged(RefreshHeader.State.PULL_DOWN);
                    mFooter.setText("上拉加载更多");
                }
            }
        });
        mAnimator.start();
    }

    private void onRelease(int dragMode) {
        if (dragMode == 1 && mOffset >= mHeaderHeight) {
            startRefresh();
        } else if (dragMode == -1 && -mOffset >= mFooterHeight) {
            startLoadMore();
        } else {
            animateTo(0);
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (mContent == null || !isEnabled()) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                mDragMode = 0;
                super.dispatchTouchEvent(e);
                // Keep the rest of the gesture even when no child takes it.
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (mDragMode == 0) {
                    float dy = e.getY() - mDownY;
                    if (mState == STATE_IDLE && dy > mTouchSlop && !mContent.canScrollVertically(-1)) {
                        mDragMode = 1;
                    } else if (mState == STATE_IDLE && dy < -mTouchSlop && isLoadMoreEnabled()
                            && !mContent.canScrollVertically(1)) {
                        mDragMode = -1;
                    }
                    if (mDragMode == 0) {
                        return super.dispatchTouchEvent(e);
                    }
                    mDragStartY = e.getY();
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    // The content loses the gesture from here on.
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                float move = (e.getY() - mDragStartY) * DRAG_RATE;
                moveSpinner(mDragMode == 1 ? Math.max(0, move) : Math.min(0, move));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragMode != 0) {
                    int dragMode = mDragMode;
                    mDragMode = 0;
                    onRelease(dragMode);
                    return true;
                }
                return super.dispatchTouchEvent(e);
            default:
                if (mDragMode != 0) {
                    return true;
                }
                return super.dispatchTouchEvent(e);
        }
    }

    // ---------------------------------------------------------------- layout

    private View findContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mFooter && child != mHeader.getView()) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mContent = findContent();
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        int contentW = 0;
        int contentH = 0;
        if (mContent != null && mContent.getVisibility() != GONE) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
            contentW = mContent.getMeasuredWidth();
            contentH = mContent.getMeasuredHeight();
        }
        int width = resolveSize(Math.max(contentW + padH, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(contentH + padV, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerW = MeasureSpec.makeMeasureSpec(Math.max(0, width - padH), MeasureSpec.EXACTLY);
        mHeader.getView().measure(innerW, MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        mFooter.measure(innerW, MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        if (mContent != null && mContent.getVisibility() != GONE) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
            mContent.setTranslationY(mOffset);
        }
        // The header sits just above the top edge and the footer just below the bottom edge, so
        // both stay clipped until the content moves.
        mHeader.getView().layout(left, top - mHeaderHeight, right, top);
        mFooter.layout(left, bottom, right, bottom + mFooterHeight);
    }
}
