/*
 * Base MVP activity that creates the loading view, then after super.onCreate looks up R.id.toolbar
 * and, if it is present, installs it as the action bar with the up arrow on by default. It opts
 * out of the event bus and custom transitions, ignores presenter errors, and sends the home button
 * to onDisplayHomeAsUp, which finishes. doAppRecycled restarts the app at SplashActivity.
 */
package com.syvalio.qd.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.syvalio.qd.CApplication;
import com.syvalio.qd.R;
import com.syvalio.qd.ui.activity.SplashActivity;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.loading.LoadingView;
import com.selrivex.devkit.ui.BaseActivity;
import com.selrivex.devkit.ui.BaseMvpActivity;
import com.selrivex.devkit.ui.BasePresenter;

public abstract class AppBaseMvpActivity<T extends BasePresenter> extends BaseMvpActivity<T> {
    protected Toolbar mToolBar;
    protected CApplication mApplication;
    protected LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mApplication = (CApplication) getApplication();
        mLoadingView = new LoadingView();
        super.onCreate(savedInstanceState);
        // If the layout has no R.id.toolbar, no action bar is installed here and the up-arrow
        // setting is skipped.
        mToolBar = findViewById(R.id.toolbar);
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            if (displayHomeAsUpEnable()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void doAppRecycled() {
        super.doAppRecycled();
        // CLEAR_TOP removes activities above an existing SplashActivity in the task; this activity
        // then finishes itself.
        startActivity(new Intent(this, SplashActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onDisplayHomeAsUp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean useEventBus() {
        return false;
    }

    @Override
    public void doEvent(Event event) {
    }

    @Override
    public boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    public BaseActivity.TransitionMode getOverridePendingTransitionMode() {
        // Returning null has no effect here because toggleOverridePendingTransition returns false.
        return null;
    }

    @Override
    public boolean displayHomeAsUpEnable() {
        return true;
    }

    /**
     * 在ActionBar点击Menu.HOME按钮后运行的方法
     * 子类可重写此方法以实现特定需求
     */
    public void onDisplayHomeAsUp() {
        finish();
    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void dismissLoading() {
        // Unlike AppBaseActivity, exceptions from dismiss are not caught.
        if (mLoadingView != null) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void showLoading() {
        // Like AppBaseActivity, this shows only when the view is not already added; unlike it, it
        // uses an empty tag.
        if (mLoadingView != null && !mLoadingView.isAdded()) {
            mLoadingView.show(getSupportFragmentManager(), "");
        }
    }
}
