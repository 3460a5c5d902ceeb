/*
 * Binds SplashActivity's image, spinner and version views. The constructor looks up each one by id
 * in the decor view, or in a given view, and fails if any is missing. unbind clears all three
 * fields and throws if called a second time.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.syvalio.qd.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.splash, "field 'mImageView'", ImageView.class);
    target.mSpinKitView = Utils.findRequiredViewAsType(source, R.id.spin_kit, "field 'mSpinKitView'", SpinKitView.class);
    target.m_tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'm_tvVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind reaches the exception above.
    this.target = null;

    target.mImageView = null;
    target.mSpinKitView = null;
    target.m_tvVersion = null;
  }
}
