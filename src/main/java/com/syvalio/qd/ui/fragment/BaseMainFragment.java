/*
 * Base for main-screen fragments. In initView it keeps the application and, if the layout has a
 * toolbar, makes that toolbar the activity's action bar, sets its title from getFragmentTitleResId
 * and turns on the options menu. Each time the fragment becomes visible, the first time or later,
 * the status bar is set to colorAccent. Choosing the search item opens SearchUserActivity with
 * searchType 2.
 */
package com.syvalio.qd.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvalio.qd.CApplication;
import com.syvalio.qd.R;
import com.syvalio.qd.ui.activity.SearchUserActivity;
import com.syvalio.qd.ui.base.AppBaseFragment;
import com.selrivex.devkit.util.ActivityUtil;

public abstract class BaseMainFragment extends AppBaseFragment {
    protected CApplication mApplication;
    protected Toolbar mToolbar;

    @Override
    public void onViewCreated(View rootView) {

    }

    @Override
    public void initView(View view) {
        // The cast needs CApplication as the app's Application class; any other class throws
        // ClassCastException here.
        mApplication = (CApplication) getActivity().getApplication();
        mToolbar = view.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            mToolbar.setTitle(getFragmentTitleResId());

            mToolbar.inflateMenu(R.menu.flavors_menu_search);

            // Without this call onCreateOptionsMenu is not invoked, so layouts without a toolbar
            // get no search menu.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        ActivityUtil.setStatusBarColor(getActivity(), R.color.colorAccent);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        ActivityUtil.setStatusBarColor(getActivity(), R.color.colorAccent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.flavors_menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            Bundle bundle = new Bundle();
            bundle.putInt("searchType", 2);
            readyGo(SearchUserActivity.class, bundle);
        }
        return super.onOptionsItemSelected(item);
    }
}
