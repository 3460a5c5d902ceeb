package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvalio.qd.R;

/**
 * Assigns the required ImageView with id iv_image under the given root to the activity's
 * mImageView, and clears it in unbind. The one-argument constructor uses the window's decor view
 * as root. unbind may run only once, since target is nulled before the field is cleared, and a
 * repeat call throws IllegalStateException.
 */
public class PreviewScreenShotActivity_ViewBinding implements Unbinder {
    private PreviewScreenShotActivity target;

    public PreviewScreenShotActivity_ViewBinding(PreviewScreenShotActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PreviewScreenShotActivity_ViewBinding(PreviewScreenShotActivity target, View source) {
        this.target = target;

        target.mImageView = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        PreviewScreenShotActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mImageView = null;
    }
}
