/*
 * Base fragment that subscribes to the event bus but handles no events, installs its layout's
 * toolbar as the host activity's action bar, and offers loading and AutoDispose helpers like
 * AppBaseActivity. mLoadingView is created in onActivityCreated, so showLoading and dismissLoading
 * do nothing before then.
 */
package com.syvalio.qd.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.syvalio.qd.R;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.loading.LoadingView;
import com.selrivex.devkit.ui.BaseFragment;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public abstract class AppBaseFragment extends BaseFragment {

    private Toolbar mToolbar;
    private LoadingView mLoadingView;

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void doEvent(Event event) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoadingView = new LoadingView();
    }

    @Override
    public void onViewCreated(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            if (getFragmentTitleResId() != 0) {
                mToolbar.setTitle(getFragmentTitleResId());
            }
        }
    }

    /**
     * Subclasses override this with a nonzero string resource to set the toolbar title; 0 leaves
     * the title unchanged.
     */
    public int getFragmentTitleResId() {
        return 0;
    }

    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    public void showLoading() {
        if (mLoadingView != null && !mLoadingView.isAdded() && !mLoadingView.isVisible() && !mLoadingView.isRemoving()) {
            // Uses the host activity's fragment manager, so the fragment must be attached when
            // this is called.
            mLoadingView.show(getActivity().getSupportFragmentManager(), LoadingView.class.getSimpleName());
        }
    }

    public void dismissLoading() {
        if (mLoadingView != null) {
            // Unlike AppBaseActivity's version, exceptions from dismiss are not caught here.
            mLoadingView.dismiss();
        }
    }
}
