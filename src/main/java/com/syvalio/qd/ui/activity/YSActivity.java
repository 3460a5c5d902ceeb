/*
 * Content comes entirely from the layout; initView only sets the action-bar title.
 */
package com.syvalio.qd.ui.activity;

import com.syvalio.qd.R;
import com.syvalio.qd.ui.base.AppBaseActivity;

/**
 * 隐私政策：显示本应用的隐私声明（R.string.ys_content，在布局里）。
 */
public class YSActivity extends AppBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_ys;
    }

    @Override
    public void initView() {
        getSupportActionBar().setTitle(R.string.nav_ys);
    }
}
