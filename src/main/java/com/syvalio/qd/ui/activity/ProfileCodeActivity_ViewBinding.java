/*
 * Looks up the avatar image, the name and account text views and the code image in the given view
 * tree and assigns them to a ProfileCodeActivity's fields. unbind releases the activity and nulls
 * those fields, and it may be called only once.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class ProfileCodeActivity_ViewBinding implements Unbinder {
  private ProfileCodeActivity target;

  @UiThread
  public ProfileCodeActivity_ViewBinding(ProfileCodeActivity target) {
    // With no explicit source view, the lookup runs against the window's decor view, so the
    // activity's content must already be in place or the required-view lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileCodeActivity_ViewBinding(ProfileCodeActivity target, View source) {
    this.target = target;

    target.m_ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'm_ivAvatar'", ImageView.class);
    target.m_tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'm_tvName'", TextView.class);
    target.m_tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'm_tvAccount'", TextView.class);
    target.m_ivCode = Utils.findRequiredViewAsType(source, R.id.iv_code, "field 'm_ivCode'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_ivAvatar = null;
    target.m_tvName = null;
    target.m_tvAccount = null;
    target.m_ivCode = null;
  }
}
