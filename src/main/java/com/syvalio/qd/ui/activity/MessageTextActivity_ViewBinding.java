/*
 * Binds MessageTextActivity's message and time text views, and forwards debounced clicks on the
 * root view to clickEvent. unbind clears the fields and the listener, and a second unbind throws
 * IllegalStateException.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class MessageTextActivity_ViewBinding implements Unbinder {
    private MessageTextActivity target;

    private View rootView;

    @UiThread
    public MessageTextActivity_ViewBinding(MessageTextActivity target) {
        // Uses the window's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MessageTextActivity_ViewBinding(final MessageTextActivity target, View source) {
        this.target = target;

        // Each required lookup fails at bind time if the id is missing or has the wrong view type;
        // the string names the field in that error.
        target.m_tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'm_tvMessage'", TextView.class);
        target.m_tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'm_tvTime'", TextView.class);
        rootView = Utils.findRequiredView(source, R.id.root, "method 'clickEvent'");
        rootView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickEvent(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageTextActivity target = this.target;
        // The target is set to null next, so any call after the first fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_tvMessage = null;
        target.m_tvTime = null;

        rootView.setOnClickListener(null);
        rootView = null;
    }
}
