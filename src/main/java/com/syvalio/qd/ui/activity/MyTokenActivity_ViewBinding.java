/*
 * Binds two required text views of a MyTokenActivity to its fields and routes clicks on both to
 * the same copyClick method, then undoes all of this in unbind. The constructor finds each view by
 * id under the given root, which is the window's decor view in the one-argument form. It casts
 * each view to TextView, keeps the raw view so its listener can be removed later, and attaches a
 * debouncing click listener. unbind may run only once, because it nulls target before clearing
 * fields and listeners.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class MyTokenActivity_ViewBinding implements Unbinder {

    private MyTokenActivity target;

    private View tvInviteCodeView;
    private View btnCopyView;

    public MyTokenActivity_ViewBinding(MyTokenActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MyTokenActivity_ViewBinding(final MyTokenActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_invite_code, "field 'm_tvCode' and method 'copyClick'");
        target.m_tvCode = Utils.castView(view, R.id.tv_invite_code, "field 'm_tvCode'", TextView.class);
        tvInviteCodeView = view;
        // Both listeners call copyClick, so tapping the code text or the copy button has the same
        // effect.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.copyClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.but_copy, "field 'm_btnCopy' and method 'copyClick'");
        target.m_btnCopy = Utils.castView(view, R.id.but_copy, "field 'm_btnCopy'", TextView.class);
        btnCopyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.copyClick();
            }
        });
    }

    @Override
    public void unbind() {
        MyTokenActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Target is cleared first so that a second unbind call hits the guard above.
        this.target = null;

        target.m_tvCode = null;
        target.m_btnCopy = null;

        // Removing the listeners drops the anonymous listeners, which hold a reference to the
        // activity through target.
        tvInviteCodeView.setOnClickListener(null);
        tvInviteCodeView = null;
        btnCopyView.setOnClickListener(null);
        btnCopyView = null;
    }
}
