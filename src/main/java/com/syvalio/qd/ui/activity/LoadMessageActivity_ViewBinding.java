/*
 * Connects each view field of LoadMessageActivity to the view with the matching id and clears
 * those fields again on unbind. The one-argument constructor searches the activity's window decor
 * view, while the two-argument one searches any given root. Each lookup uses
 * findRequiredViewAsType, which throws an exception naming the field when the id is absent or the
 * view has another type, so a mismatched layout fails at bind time.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.haibin.calendarview.CalendarView;
import com.syvalio.qd.R;

public class LoadMessageActivity_ViewBinding implements Unbinder {
  private LoadMessageActivity target;

  public LoadMessageActivity_ViewBinding(LoadMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoadMessageActivity_ViewBinding(LoadMessageActivity target, View source) {
    this.target = target;

    target.m_btnStart = Utils.findRequiredViewAsType(source, R.id.btn_start_time, "field 'm_btnStart'", Button.class);
    target.m_btnEnd = Utils.findRequiredViewAsType(source, R.id.btn_end_time, "field 'm_btnEnd'", Button.class);
    target.mGroup = Utils.findRequiredViewAsType(source, R.id.group, "field 'mGroup'", RadioGroup.class);
    target.m_btnSure = Utils.findRequiredViewAsType(source, R.id.but_sure, "field 'm_btnSure'", Button.class);
    target.mCaledarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'mCaledarView'", CalendarView.class);
    target.mLinear = Utils.findRequiredViewAsType(source, R.id.linear, "field 'mLinear'", ViewGroup.class);
    target.m_butClose = Utils.findRequiredViewAsType(source, R.id.but_close, "field 'm_butClose'", Button.class);
    target.m_btnLast = Utils.findRequiredViewAsType(source, R.id.btn_last, "field 'm_btnLast'", Button.class);
    target.m_btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'm_btnNext'", Button.class);
  }

  @Override
  public void unbind() {
    LoadMessageActivity target = this.target;
    // The target reference is cleared first, so a second unbind call throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's fields are null, and any later use of them will fail.
    target.m_btnStart = null;
    target.m_btnEnd = null;
    target.mGroup = null;
    target.m_btnSure = null;
    target.mCaledarView = null;
    target.mLinear = null;
    target.m_butClose = null;
    target.m_btnLast = null;
    target.m_btnNext = null;
  }
}
