/*
 * Connects ChatActivity to its layout by finding six views by ID in a root view, the window's
 * decor view when the one-argument constructor is used, and assigning them to its fields. No click
 * handlers are set here. unbind nulls each field and may run only once.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;
import com.selrivex.chat.ChatLayout;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  public ChatActivity_ViewBinding(ChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChatActivity_ViewBinding(ChatActivity target, View source) {
    this.target = target;

    target.mChatLayout = Utils.findRequiredViewAsType(source, R.id.chat_layout, "field 'mChatLayout'", ChatLayout.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", ViewGroup.class);
    target.m_tvUnReadMsg = Utils.findRequiredViewAsType(source, R.id.tv_unread_msg, "field 'm_tvUnReadMsg'", TextView.class);
    // Bound as a plain View, so only its presence is checked and not its type.
    target.mCancelView = Utils.findRequiredView(source, R.id.view_cancel, "field 'mCancelView'");
    target.m_btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'm_btnCancel'", Button.class);
    target.mView = Utils.findRequiredViewAsType(source, R.id.view_context, "field 'mView'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChatLayout = null;
    target.mContainer = null;
    target.m_tvUnReadMsg = null;
    target.mCancelView = null;
    target.m_btnCancel = null;
    target.mView = null;
  }
}
