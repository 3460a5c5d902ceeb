/*
 * Connects LoginActivity's view fields and click handlers to its layout and undoes that on unbind.
 * Fields are looked up by id under the decor view or a given root, and the lookup throws when a
 * view is missing or has the wrong type. The login button, the register button and the settings
 * view each get a DebouncingOnClickListener that calls login, register or setServer. The settings
 * view has no field and is kept only for its click handler. All three clicked views are remembered
 * so unbind can detach their listeners.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View loginClickView;

  private View registerClickView;

  private View setServerClickView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.m_etAccount = Utils.findRequiredViewAsType(source, R.id.edit_account, "field 'm_etAccount'", AppCompatEditText.class);
    target.m_etPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'm_etPassword'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'm_btnLogin' and method 'login'");
    target.m_btnLogin = Utils.castView(view, R.id.btn_sure, "field 'm_btnLogin'", Button.class);
    loginClickView = view;
    // Debouncing drops further clicks that arrive before the first one has been handled, so a
    // quick double tap starts only one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'm_btnRegister' and method 'register'");
    target.m_btnRegister = Utils.castView(view, R.id.btn_register, "field 'm_btnRegister'", Button.class);
    registerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    target.m_tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'm_tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'setServer'");
    setServerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setServer();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // The target reference is cleared first, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_etAccount = null;
    target.m_etPassword = null;
    target.m_btnLogin = null;
    target.m_btnRegister = null;
    target.m_tvVersion = null;

    // Each anonymous listener holds the activity, so removing them keeps the views from keeping
    // the activity reachable.
    loginClickView.setOnClickListener(null);
    loginClickView = null;
    registerClickView.setOnClickListener(null);
    registerClickView = null;
    setServerClickView.setOnClickListener(null);
    setServerClickView = null;
  }
}
