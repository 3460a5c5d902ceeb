package com.selrivex.devkit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Base of the app's fragments: inflates getLayoutId(), binds ButterKnife, then calls
 * onViewCreated(view) and initView(view), and subscribes doEvent to RxBus (when useEventBus())
 * for as long as the view lives. onFirstUserVisible/onUserVisible follow what the user sees in a
 * ViewPager: the page's user-visible hint while resumed.
 */
public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    private Unbinder mUnbinder;
    private Disposable mEventDisposable;
    private boolean mFirstVisibleDone;
    private boolean mUserVisible;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
        initView(view);
        if (useEventBus()) {
            mEventDisposable = RxBus.getDefault().toObservable(Event.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Event>() {
                        @Override
                        public void accept(Event event) {
                            // An exception in one event must not end the subscription.
                            try {
                                doEvent(event);
                            } catch (Exception e) {
                                Log.e(TAG, getClass().getSimpleName() + ".doEvent(" + event.getCode() + ") failed", e);
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        if (mEventDisposable != null) {
            mEventDisposable.dispose();
            mEventDisposable = null;
        }
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            dispatchUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mUserVisible = false;
    }

    /**
     * Called by FragmentPagerAdapter/FragmentStatePagerAdapter when the page is selected or left.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            mUserVisible = false;
        } else if (isResumed()) {
            dispatchUserVisible();
        }
    }

    private void dispatchUserVisible() {
        // a page of a nested pager is not seen while its parent page is not
        Fragment parent = getParentFragment();
        if (mUserVisible || (parent != null && (!parent.getUserVisibleHint() || parent.isHidden()))) {
            return;
        }
        mUserVisible = true;
        if (!mFirstVisibleDone) {
            mFirstVisibleDone = true;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    public abstract int getLayoutId();

    public abstract void initView(View rootView);

    /**
     * Called with the inflated view, before initView.
     */
    public void onViewCreated(View view) {
    }

    /**
     * The first time the page is shown to the user.
     */
    public void onFirstUserVisible() {
    }

    /**
     * Each later time the page is shown again (page selected, or screen resumed).
     */
    public void onUserVisible() {
    }

    /**
     * true: doEvent gets every Event posted on RxBus, on the main thread, while the view exists.
     */
    public boolean useEventBus() {
        return false;
    }

    public void doEvent(Event event) {
    }

    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    /**
     * The bundle goes into the intent as extras.
     */
    protected void readyGo(Class<?> clazz, Bundle bundle) {
        startActivity(buildIntent(clazz, bundle));
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    protected void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        startActivityForResult(buildIntent(clazz, bundle), requestCode);
    }

    private Intent buildIntent(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
