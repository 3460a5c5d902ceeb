/*
 * Binds WebViewFragment's layout field to the linear view inside the given source view, failing at
 * construction if that view is missing or is not a LinearLayout, and clears the field again on
 * unbind.
 */
package com.syvalio.qd.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class WebViewFragment_ViewBinding implements Unbinder {
    private WebViewFragment target;

    public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
        this.target = target;

        target.layout = Utils.findRequiredViewAsType(source, R.id.linear, "field 'layout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        WebViewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.layout = null;
    }
}
