/*
 * Full-screen preview of one image given by URL. newInstance stores the URL in the arguments and
 * onCreate reads it back. initView grabs the PhotoView and makes a tap anywhere on the root close
 * the host activity. onActivityCreated then loads the image into that PhotoView with Glide.
 */
package com.syvalio.qd.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.syvalio.qd.R;
import com.syvalio.qd.ui.base.AppBaseFragment;
import com.syvalio.qd.ui.widget.utils.PhotoView;

public class PreviewImageFragment extends AppBaseFragment {

    private PhotoView mImageView;
    private String mImageUrl;


    public static PreviewImageFragment newInstance(String url) {
        PreviewImageFragment fragment = new PreviewImageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mImageUrl stays null if the fragment was created without arguments, for example not
            // through newInstance.
            mImageUrl = getArguments().getString("url");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preview_image;
    }

    @Override
    public void initView(View rootView) {
        mImageView = (PhotoView) rootView.findViewById(R.id.image);
        mImageView.enable();
        rootView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RequestOptions options = new RequestOptions();
        options.fitCenter();
        // Loads as a Bitmap scaled by fitCenter to fit inside the view; this needs mImageView to
        // have been set in initView.
        Glide.with(this).asBitmap()
                .load(mImageUrl).
                apply(options)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        // Returning false from both callbacks lets Glide carry on with its default
                        // handling, so the listener changes nothing.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(mImageView);
    }
}
