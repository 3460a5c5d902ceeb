/*
 * Finds the five edit texts and the confirm button of a RegisterActivity in its view tree and
 * stores them in the activity's fields, failing at once when a required view is missing or has
 * another type. unbind drops the activity reference and nulls all six fields. No listeners are set
 * here, because the activity attaches its own click listener in initView.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    target.m_etAccount = Utils.findRequiredViewAsType(source, R.id.edit_account, "field 'm_etAccount'", AppCompatEditText.class);
    target.m_etPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'm_etPassword'", AppCompatEditText.class);
    target.m_etAgainPass = Utils.findRequiredViewAsType(source, R.id.edit_again_password, "field 'm_etAgainPass'", AppCompatEditText.class);
    target.m_etCode = Utils.findRequiredViewAsType(source, R.id.edit_invite_code, "field 'm_etCode'", AppCompatEditText.class);
    target.m_etName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'm_etName'", AppCompatEditText.class);
    target.m_btnRegister = Utils.findRequiredViewAsType(source, R.id.btn_sure, "field 'm_btnRegister'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // target is nulled right after this check, so a second unbind call throws here instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_etAccount = null;
    target.m_etPassword = null;
    target.m_etAgainPass = null;
    target.m_etCode = null;
    target.m_etName = null;
    target.m_btnRegister = null;
  }
}
