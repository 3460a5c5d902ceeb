/*
 * Connects OrgNewFragment's pager and its four tab buttons to views found by id in the inflated
 * layout; each lookup throws if the view is missing or has another type. unbind sets the same five
 * fields back to null, and a second unbind throws because target has already been cleared.
 */
package com.syvalio.qd.ui.fragment;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class OrgNewFragment_ViewBinding implements Unbinder {
    private OrgNewFragment target;

    public OrgNewFragment_ViewBinding(OrgNewFragment target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.m_btn1 = Utils.findRequiredViewAsType(source, R.id.btn_fre, "field 'm_btn1'", Button.class);
        target.m_btn2 = Utils.findRequiredViewAsType(source, R.id.btn_group, "field 'm_btn2'", Button.class);
        target.m_btn3 = Utils.findRequiredViewAsType(source, R.id.btn_qun, "field 'm_btn3'", Button.class);
        target.m_btn4 = Utils.findRequiredViewAsType(source, R.id.btn_zz, "field 'm_btn4'", Button.class);
    }

    @Override
    public void unbind() {
        OrgNewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind these fields are null, so any later call on them from the fragment fails
        // with a null reference.
        target.mViewPager = null;
        target.m_btn1 = null;
        target.m_btn2 = null;
        target.m_btn3 = null;
        target.m_btn4 = null;
    }
}
