/*
 * Connects ChangePasswordActivity to its layout by finding the three password fields and the
 * confirm button by ID in a root view, and routing button clicks to change(). The one-argument
 * constructor uses the window's decor view as the root. A missing ID or wrong view type throws an
 * exception naming the field. unbind nulls the fields and removes the listener; it may run once.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  /**
   * Kept so that unbind can take the click listener off the same button.
   */
  private View view2131296446;

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    target.m_editOld = Utils.findRequiredViewAsType(source, R.id.edit_old_password, "field 'm_editOld'", AppCompatEditText.class);
    target.m_editNew = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'm_editNew'", AppCompatEditText.class);
    target.m_editAgain = Utils.findRequiredViewAsType(source, R.id.edit_again_password, "field 'm_editAgain'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'm_btnSure' and method 'change'");
    target.m_btnSure = Utils.castView(view, R.id.btn_sure, "field 'm_btnSure'", Button.class);
    view2131296446 = view;
    // Repeat clicks in quick succession are dropped, so a double tap sends a single change
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.change();
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_editOld = null;
    target.m_editNew = null;
    target.m_editAgain = null;
    target.m_btnSure = null;

    view2131296446.setOnClickListener(null);
    view2131296446 = null;
  }
}
