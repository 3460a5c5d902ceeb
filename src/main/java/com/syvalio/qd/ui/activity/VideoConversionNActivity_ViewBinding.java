/*
 * Butter Knife binding for the call screen: the constructor looks up the four views by id and
 * assigns them to the activity's package-private fields, and unbind clears them. The lookup uses
 * either the given view or, by default, the window's decor view.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;
import com.telvilia.rtc.sdk.VideoView;

public class VideoConversionNActivity_ViewBinding implements Unbinder {
  private VideoConversionNActivity target;

  public VideoConversionNActivity_ViewBinding(VideoConversionNActivity target) {
    // The whole window is the search root, so the ids may sit anywhere in the activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public VideoConversionNActivity_ViewBinding(VideoConversionNActivity target, View source) {
    this.target = target;

    // A required lookup: a missing id or wrong view type fails here, naming the field in the
    // message.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoView.class);
    target.m_ivDisconnect = Utils.findRequiredViewAsType(source, R.id.button_call_disconnect, "field 'm_ivDisconnect'", ImageView.class);
    target.m_ivSwitchCamera = Utils.findRequiredViewAsType(source, R.id.button_call_switch_camera, "field 'm_ivSwitchCamera'", ImageView.class);
    target.mBottomPanel = Utils.findRequiredViewAsType(source, R.id.buttons_call_container, "field 'mBottomPanel'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VideoConversionNActivity target = this.target;
    // A second unbind throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.m_ivDisconnect = null;
    target.m_ivSwitchCamera = null;
    target.mBottomPanel = null;
  }
}
