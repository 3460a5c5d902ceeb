package com.selrivex.devkit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selrivex.devkit.R;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.util.AppStatusManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Base of every screen. onCreate: relaunch guard, recycled-app check, transition, content view
 * from getLayoutId(), ButterKnife binding, toolbar as action bar, event bus subscription (when
 * useEventBus()), then initView().
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    protected Toolbar mToolBar;
    private Unbinder mUnbinder;
    private Disposable mEventDisposable;

    /**
     * 页面切换动画
     */
    public enum TransitionMode {
        FADE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // e.g. the launcher icon tapped while the app's task is already running
        if (isNotRootActivity(savedInstanceState)) {
            finish();
            return;
        }
        // The process was recreated by the system without going through the splash screen.
        if (appRecycledCheckSwitch()
                && AppStatusManager.getInstance().getAppStatus() != AppStatusManager.STATUS_NORMAL) {
            doAppRecycled();
            if (isFinishing()) {
                return;
            }
        }
        if (toggleOverridePendingTransition()) {
            overrideTransition(getOverridePendingTransitionMode());
        }
        if (isApplyStatusBarTranslucency()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(getLayoutId());
        mUnbinder = ButterKnife.bind(this);

        mToolBar = findViewById(R.id.toolbar);
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            if (displayHomeAsUpEnable()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        if (useEventBus()) {
            mEventDisposable = RxBus.getDefault().toObservable(Event.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Event>() {
                        @Override
                        public void accept(Event event) {
                            // An exception in one event must not end this screen's subscription.
                            try {
                                doEvent(event);
                            } catch (Exception e) {
                                Log.e(TAG, getClass().getSimpleName() + ".doEvent(" + event.getCode() + ") failed", e);
                            }
                        }
                    });
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        if (mEventDisposable != null) {
            mEventDisposable.dispose();
            mEventDisposable = null;
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (toggleOverridePendingTransition()) {
            overrideTransition(getOverridePendingTransitionMode());
        }
    }

    private void overrideTransition(TransitionMode mode) {
        if (mode == TransitionMode.FADE) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public abstract int getLayoutId();

    public abstract void initView();

    /**
     * true: doEvent gets every Event posted on RxBus, on the main thread.
     */
    public boolean useEventBus() {
        return false;
    }

    public void doEvent(Event event) {
    }

    /**
     * Called from onCreate when the app was recycled (AppStatusManager not normal); onCreate stops
     * there if this finishes the activity.
     */
    public void doAppRecycled() {
    }

    public boolean appRecycledCheckSwitch() {
        return true;
    }

    /**
     * true: the activity finishes at once in onCreate.
     */
    public boolean isNotRootActivity(Bundle savedInstanceState) {
        return false;
    }

    public boolean toggleOverridePendingTransition() {
        return false;
    }

    public TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    public boolean isApplyStatusBarTranslucency() {
        return false;
    }

    public boolean displayHomeAsUpEnable() {
        return true;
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

    protected void readyGoThenKill(Class<?> clazz) {
        readyGoThenKill(clazz, null);
    }

    protected void readyGoThenKill(Class<?> clazz, Bundle bundle) {
        readyGo(clazz, bundle);
        finish();
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        startActivityForResult(buildIntent(clazz, bundle), requestCode);
    }

    private Intent buildIntent(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
