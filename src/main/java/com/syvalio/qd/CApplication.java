/*
 * Starts the app-wide helpers in a fixed order and keeps its own list of live screens through
 * activity lifecycle callbacks. exitApp uses that list to finish every screen, stop the IM client
 * and kill the process. loginAgain instead replaces the whole task with the login screen. mOpen
 * and mMap are public fields that other code reads and writes directly.
 */
package com.syvalio.qd;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.garrevo.core.org.MemberItem;
import com.selrivex.devkit.util.UIUtil;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.activity.LoginActivity;
import com.syvalio.qd.ui.entity.WrapEntity1;
import com.syvalio.qd.ui.pref.PrefSetting;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：初始化工具、设置、崩溃日志和 IM 客户端，记录打开的界面，负责退出应用和重新登录。
 */
public class CApplication extends Application {

    /**
     * 是否允许自动重连；连续 3 次重连失败后置为 false
     */
    public boolean mOpen = true;

    /**
     * 自定义分组 ID -> 组员，添加组员时用来判断是否已在组里
     */
    public Map<String, List<WrapEntity1<MemberItem>>> mMap;

    /**
     * 所有未销毁的界面，创建顺序
     */
    private final List<Activity> mActivities = new LinkedList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first because UIUtil's other methods all read the context stored by init.
        UIUtil.init(this);
        PrefSetting.getInstance().initialize(this);
        CrashHandler.getInstance().init();
        IMClient.getInstance().initialize(this);
        // Registered before any activity exists, so every screen of the process passes through
        // onActivityCreated.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added in creation order, so the list runs from the oldest screen to the newest.
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Dropping destroyed screens keeps the list to live activities and lets finished
                // ones be collected.
                mActivities.remove(activity);
            }
        });
    }

    /**
     * 退出应用：关闭所有界面，断开并停止 IM 服务，结束进程
     */
    public void exitApp() {
        // Iterates over a copy because finishing a screen can lead to onActivityDestroyed removing
        // it from mActivities.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
        // The IM client is stopped before the kill, since the process ends on the next call.
        IMClient.getInstance().onDestroy();
        Process.killProcess(Process.myPid());
    }

    /**
     * 重新登录：清空界面栈，打开登录页（relogin=true 时登录页断开连接、清除密码并显示原因）
     *
     * @param reason 原因，例如在其他设备登录；null 不显示
     */
    public void loginAgain(String reason) {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is required when starting from the application context, and CLEAR_TASK finishes
        // every screen of the existing task, leaving only the login page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("relogin", true);
        intent.putExtra("message", reason);
        startActivity(intent);
    }
}
