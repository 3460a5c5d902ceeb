/*
 * Wires AboutUsActivity's version text, icon image and check-version button to views found by id
 * under a root view, using Butter Knife helpers. The button gets a debouncing listener that
 * forwards clicks to clickEvent, and unbind clears every reference again.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class AboutUsActivity_ViewBinding implements Unbinder {
  private AboutUsActivity target;

  private View butCheckVersionView;

  public AboutUsActivity_ViewBinding(AboutUsActivity target) {
    // With no root given, lookups start from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public AboutUsActivity_ViewBinding(final AboutUsActivity target, View source) {
    this.target = target;

    View view;
    // The required-view helpers throw if an id is missing or has the wrong type.
    target.m_tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'm_tvVersion'", TextView.class);
    target.m_ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'm_ivIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.but_check_version, "method 'clickEvent'");
    butCheckVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickEvent(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AboutUsActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tvVersion = null;
    target.m_ivIcon = null;

    // Removing the listener drops the button's reference to the activity.
    butCheckVersionView.setOnClickListener(null);
    butCheckVersionView = null;
  }
}
