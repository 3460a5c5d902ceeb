/*
 * Binds m_ivCode from the given root view, or from the window's decor view with the one-argument
 * constructor, and fails if the view is missing; unbind nulls it again.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class ShapeAppActivity_ViewBinding implements Unbinder {
  private ShapeAppActivity target;

  public ShapeAppActivity_ViewBinding(ShapeAppActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShapeAppActivity_ViewBinding(ShapeAppActivity target, View source) {
    this.target = target;

    target.m_ivCode = Utils.findRequiredViewAsType(source, R.id.iv_code, "field 'm_ivCode'", ImageView.class);
  }

  @Override
  public void unbind() {
    ShapeAppActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_ivCode = null;
  }
}
