/*
 * Connects ChatSettingActivity's view fields and handlers to a view tree. The constructor finds
 * each required view by id, fills the matching field, and attaches listeners that forward to the
 * activity's onCheckedChanged and onClickEvent. The three views that carry listeners are kept in
 * fields so unbind can detach them and clear the activity's fields. Build it only after the
 * activity's layout is set, and call unbind once.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

public class ChatSettingActivity_ViewBinding implements Unbinder {
  private ChatSettingActivity target;

  private View muteView;
  private View clearView;
  private View encryptView;

  public ChatSettingActivity_ViewBinding(ChatSettingActivity target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public ChatSettingActivity_ViewBinding(final ChatSettingActivity target, View source) {
    this.target = target;

    target.m_tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'm_tvName'", AppCompatTextView.class);
    target.m_tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'm_tvAccount'", AppCompatTextView.class);
    // The mute switch is looked up once and reused for both the field and the listener; a missing
    // id makes findRequiredView fail right away.
    muteView = Utils.findRequiredView(source, R.id.switch_mute, "field 'm_scMute' and method 'onCheckedChanged'");
    target.m_scMute = Utils.castView(muteView, R.id.switch_mute, "field 'm_scMute'", Switch.class);
    ((CompoundButton) muteView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    clearView = Utils.findRequiredView(source, R.id.switch_clear, "field 'm_scClear' and method 'onCheckedChanged'");
    target.m_scClear = Utils.castView(clearView, R.id.switch_clear, "field 'm_scClear'", Switch.class);
    ((CompoundButton) clearView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    target.m_tvEncrypt = Utils.findRequiredViewAsType(source, R.id.tv_encrypt_status, "field 'm_tvEncrypt'", TextView.class);
    encryptView = Utils.findRequiredView(source, R.id.rl_encrypt, "method 'onClickEvent'");
    // A debouncing listener keeps a fast double tap from opening two password dialogs.
    encryptView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEvent(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChatSettingActivity target = this.target;
    // The first unbind clears target, so a second call fails here instead of acting on cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tvName = null;
    target.m_tvAccount = null;
    target.m_scMute = null;
    target.m_scClear = null;
    target.m_tvEncrypt = null;

    ((CompoundButton) muteView).setOnCheckedChangeListener(null);
    muteView = null;
    ((CompoundButton) clearView).setOnCheckedChangeListener(null);
    clearView = null;
    encryptView.setOnClickListener(null);
    encryptView = null;
  }
}
