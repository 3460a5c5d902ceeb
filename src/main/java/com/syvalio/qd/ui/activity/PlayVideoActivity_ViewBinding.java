package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

/**
 * Assigns the required VideoView found under the given root to the activity's mVideoView, and
 * clears that field in unbind. The one-argument constructor uses the window's decor view as root.
 * A second unbind call fails because target is nulled on the first.
 */
public class PlayVideoActivity_ViewBinding implements Unbinder {
    private PlayVideoActivity target;

    public PlayVideoActivity_ViewBinding(PlayVideoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PlayVideoActivity_ViewBinding(PlayVideoActivity target, View source) {
        this.target = target;

        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoView.class);
    }

    @Override
    public void unbind() {
        PlayVideoActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mVideoView = null;
    }
}
