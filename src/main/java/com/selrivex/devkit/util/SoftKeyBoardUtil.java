/*
 * Hides the soft keyboard for an activity, and in instance form watches the window's visible
 * height to report the keyboard opening and closing. The constructor registers a layout listener
 * on the decor view. That listener keeps the last visible height in rootViewVisibleHeight,
 * compares each new height against it, updates keyboardVisible, and calls the listener set through
 * setOnSoftKeyBoardChangeListener.
 */
package com.selrivex.devkit.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyBoardUtil {

    /**
     * 隐藏软键盘
     **/
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A view with focus is needed because its window token tells the input method which
            // window to hide the keyboard from.
            if (imm.isActive() && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }


    /**
     * Both callbacks receive the change in visible height in pixels, which is used as the keyboard
     * height.
     */
    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);//获得软键盘高度

        void keyBoardHide(int height);
    }

    //activity的根视图
    private View rootView;

    public SoftKeyBoardUtil(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        //注册布局变化监听
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //应用可以显示的区域。此处包括应用占用的区域，
                        //包括标题栏不包括状态栏
                        Rect rect = new Rect();
                        // The visible frame shrinks when the keyboard covers part of the window,
                        // so its height tells whether the keyboard is open.
                        rootView.getWindowVisibleDisplayFrame(rect);
                        int visibleHeight = rect.height();
                        //首次记录根视图的显示高度
                        if (rootViewVisibleHeight == 0) {
                            rootViewVisibleHeight = visibleHeight;
                            return;
                        }
                        //显示高度未变化
                        if (rootViewVisibleHeight == visibleHeight) {
                            return;
                        }
                        //键盘的高度=变化前高度-变化后高度
                        if (rootViewVisibleHeight - visibleHeight > 200) {
                            //超过200，视为键盘打开
                            if (onSoftKeyBoardChangeListener != null) {
                                onSoftKeyBoardChangeListener.keyBoardShow(
                                        rootViewVisibleHeight - visibleHeight);
                            }
                            keyboardVisible = true;
                            // The baseline moves to the new height, so the next change is measured
                            // from the keyboard-open state.
                            rootViewVisibleHeight = visibleHeight;
                            return;
                        }
                        // Growth of more than 200 px from the stored height counts as closing, and
                        // its size is reported.
                        if (visibleHeight - rootViewVisibleHeight > 200) {
                            //超过200，视为键盘隐藏了
                            if (onSoftKeyBoardChangeListener != null) {
                                onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight
                                        - rootViewVisibleHeight);
                            }
                            keyboardVisible = false;
                            rootViewVisibleHeight = visibleHeight;
                        }
                    }
                });
    }

    private int rootViewVisibleHeight;//纪录根视图的显示高度

    private boolean keyboardVisible;//键盘是否可见

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }


    /**
     * May stay null; the layout listener still tracks visibility then, it just notifies no one.
     */
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }
}
