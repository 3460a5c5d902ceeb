/*
 * Shows a 400 by 400 pixel QR code, built from a fixed download address, in m_ivCode.
 */
package com.syvalio.qd.ui.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import butterknife.BindView;

import com.google.zxing.WriterException;
import com.syvalio.qd.R;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.selrivex.devkit.tool.ToolQRCode;

public class ShapeAppActivity extends AppBaseActivity {


    @BindView(R.id.iv_code)
    ImageView m_ivCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_shape_app;
    }

    @Override
    public void initView() {
        try {
            Bitmap mBitmap = ToolQRCode.makeQRImage("http://www.download.example/downapp.html", 400, 400);

            m_ivCode.setImageBitmap(mBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
