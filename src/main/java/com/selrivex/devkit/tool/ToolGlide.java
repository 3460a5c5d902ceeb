package com.selrivex.devkit.tool;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading with Glide. url may be an http(s) URL or a local file path; null or "" shows the
 * error drawable (callers pass "" on purpose for that).
 */
public class ToolGlide {

    public static void loadImg(String url, int placeholderRes, int errorRes, ImageView imageView) {
        load(url, new RequestOptions().placeholder(placeholderRes).error(errorRes), imageView);
    }

    /**
     * 圆形图片（头像）
     */
    public static void loadRoundImg(String url, int placeholderRes, int errorRes, ImageView imageView) {
        load(url, RequestOptions.circleCropTransform().placeholder(placeholderRes).error(errorRes), imageView);
    }

    private static void load(String url, RequestOptions options, ImageView imageView) {
        // A null model makes Glide show the error drawable at once instead of trying to load "".
        Glide.with(imageView)
                .load(TextUtils.isEmpty(url) ? null : url)
                .apply(options)
                .into(imageView);
    }
}
