/*
 * Shows the screenshot whose path AppClient stored last, and closes at once when that path is
 * empty. A tap on the image hands the path to ShapeAllActivity as an image share and finishes this
 * screen.
 */
package com.syvalio.qd.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.syvalio.qd.R;
import com.syvalio.qd.api.AppClient;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.selrivex.devkit.tool.ToolGlide;

/**
 * 截屏预览：显示最近一次截屏（MainActivity 收到截屏时由事件 86 打开），点击图片发送给好友
 */
public class PreviewScreenShotActivity extends AppBaseActivity {

    @BindView(R.id.iv_image)
    ImageView mImageView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview_screen_shot;
    }

    @Override
    public void initView() {
        // The path is read once, when the view is set up, and kept final because the click
        // listener captures it. A screenshot taken while this screen is open is therefore not
        // picked up.
        final String path = AppClient.getInstance().getLastScreenShotImagePath();
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(R.string.screen_shot_send);
        ToolGlide.loadImg(path, 0, 0, mImageView);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 与分享图片相同：选择好友或群组后发送
                Bundle bundle = new Bundle();
                // ShapeAllActivity receives the file through the "path" key and the MIME type
                // through the "type" key, the same bundle an ordinary image share uses.
                bundle.putString("path", path);
                bundle.putString("type", "image/*");
                readyGoThenKill(ShapeAllActivity.class, bundle);
            }
        });
    }
}
