/*
 * Hosts the main tabbed screen: a ViewPager of conversation, organization, plugin and profile
 * fragments kept in step with a bottom tab strip, plus an optional web page tab built from plugin
 * data. It reacts to app events from doEvent (overriding the base class handler) and from the
 * EventBus method onEventMainThread. Those events update unread badges, switch pages, open a
 * screenshot preview, recompute a recent conversation after a history message is deleted, or start
 * an update install. mFragments must be filled before buildTabController runs, because onSelected
 * and onPageSelected treat a tab index and a page index as the same number. The lifecycle
 * callbacks maintain mIsInApp and mNoticeNum.
 */
package com.syvalio.qd.ui.activity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrevo.core.IMMsg;
import com.garrevo.core.org.AddinItem;
import com.syvalio.qd.R;
import com.syvalio.qd.api.AppClient;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.db.DBHistoryMsgManager;
import com.syvalio.qd.im.db.DBRecentMsgManager;
import com.syvalio.qd.push.huawei.CHmsMessageService;
import com.syvalio.qd.support.NotificationUtils;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.base.ViewPagerAdapter;
import com.syvalio.qd.ui.fragment.ConversationFragment;
import com.syvalio.qd.ui.fragment.OrgNewFragment;
import com.syvalio.qd.ui.fragment.PluginFragment;
import com.syvalio.qd.ui.fragment.ProfileFragment;
import com.syvalio.qd.ui.fragment.WebViewFragment;
import com.syvalio.qd.ui.pref.PrefSetting;
import com.syvalio.qd.ui.update.UpdateSupport;
import com.syvalio.qd.ui.util.RomUtil;
import com.syvalio.qd.ui.util.ScreenShotListenManager;
import com.syvalio.qd.ui.widget.DialogUtil;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.tool.ToolAndroid;
import com.selrivex.devkit.util.TLog;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.majiajie.pagerbottomtabstrip.Controller;
import me.majiajie.pagerbottomtabstrip.PagerBottomTabLayout;
import me.majiajie.pagerbottomtabstrip.TabStripBuild;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

public class MainActivity extends AppBaseActivity implements ViewPager.OnPageChangeListener, OnTabItemSelectListener {
    /**
     * Holds 16777216, which equals 0x01000000, the same literal setBadgeNumVivo adds to its
     * broadcast intent.
     */
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 16777216;

    private PagerBottomTabLayout mPagerBottomTabLayout;
    private List<Fragment> mFragments = new ArrayList<>();
    private ViewPager mViewPager;
    private boolean mIsInApp = false;
    /**
     * Compared against the top task's package in isTopActivity and sent as the package in both
     * launcher badge requests.
     */
    private String PACKAGE_NAME = "com.syvalio.qd";

    private int mReConnectIndex = 0;
    private final int RECONNECT_INDEX = 5;

    /**
     * Last unread count received with event 74; onResume and onRestart reset it to 0.
     */
    private int mNoticeNum = 0;
    private Handler mHandler = new Handler();

    private int num = 0;

    /**
     * Built by buildTabController and replaced when showAdPage rebuilds the strip with the extra
     * web tab.
     */
    private Controller mTabController;
    private boolean mPluginInitialized;


    private ScreenShotListenManager mManager;


    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        // Needed for onEventMainThread to receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mViewPager = findViewById(R.id.view_pager);
        mPagerBottomTabLayout = findViewById(R.id.navigation);

        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mFragments));
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.addOnPageChangeListener(this);

        // Each detected screenshot posts code 86 through RxBus, which doEvent turns into the
        // preview screen, and the image path is stored in AppClient.
        mManager = ScreenShotListenManager.newInstance(getApplicationContext());
        mManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                RxBus.getDefault().post(new Event<String>(86));
                AppClient.getInstance().setLastScreenShotImagePath(imagePath);
            }
        });
        mManager.startListen();

        // The flag is cleared before the dialog is shown, so the dialog appears only on the first
        // launch that sees it set.
        if (PrefSetting.getInstance().showStartInterfaceDialog()) {
            PrefSetting.getInstance().setNotShowStartInterfaceDialog();
            DialogUtil.showStartInterfaceDialog(this);   //弹窗
        }

        // Four pages, with Profile at index 3; doEvent case 90 relies on index 3 to tell whether
        // showAdPage has already inserted the web page.
        mFragments = new LinkedList<>();
        mFragments.add(ConversationFragment.newInstance(null));
        mFragments.add(OrgNewFragment.newInstance(null));
        mFragments.add(PluginFragment.newInstance(null));
        mFragments.add(ProfileFragment.newInstance(null));

        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mFragments));
        buildTabController(mPagerBottomTabLayout.builder());
        // BIND_AUTO_CREATE creates the service while it is bound; both connection callbacks do
        // nothing.
        Intent intent = new Intent(this, CHmsMessageService.class);
        bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, BIND_AUTO_CREATE);

        checkNotifition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationUtils.getInstance().cancelNotification();
        mIsInApp = true;
        mNoticeNum = 0;
    }

    @Override
    protected void onRestart() {
        mIsInApp = true;
        mNoticeNum = 0;
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Event 117 carries an IMMsg whose stored copy is removed; the conversation's recent entry is
     * then rebuilt from whatever history remains.
     */
    public void onEventMainThread(Event msg) {
        Log.d("onEventMainThread", msg.getCode() + "");
        if (msg.getCode() == 117) {
            IMMsg message = (IMMsg) msg.getData();
            Log.d("onEventMainThread", message.account);
            DBHistoryMsgManager.getInstance().deleteHistoryMessage(message.source_MsgID);

            String talkid;
            // For msgtype 7 the conversation key is talkid; for every other type it is the
            // account.
            if (message.msgtype == 7) {
                talkid = message.talkid;
            } else {
                talkid = message.account;
            }

            List<IMMsg> listTemp = DBHistoryMsgManager.getInstance().getHistoryIMMessageList(talkid, message.msgtype, "");
            Log.d("onEventMainThread", listTemp.size() + "");

            // The last remaining history message becomes the recent entry, flagged true when its
            // sender is the logged-in user; with no history left, the recent entry for that key is
            // cleared.
            if (listTemp.size() > 0) {
                IMMsg msgTemp = listTemp.get(listTemp.size() - 1);
                if (msgTemp.sender.equals(IMClient.getInstance().m_strLoginName)) {
                    DBRecentMsgManager.getInstance().updateBack(msgTemp, true);
                } else {
                    DBRecentMsgManager.getInstance().updateBack(msgTemp, false);
                }
            }
            else {
                DBRecentMsgManager.getInstance().updateNull(talkid);
            }

            // Re-posts the same message as event 118 after the database is updated, so subscribers
            // read the new state.
            EventBus.getDefault().post(new Event<IMMsg>(118, message));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if(mManager != null) {
            mManager.stopListen();
        }
        super.onDestroy();
    }

    /**
     * Runs only when notifications are disabled: the confirm button opens the system app details
     * settings for this package, and the other button just closes the dialog.
     */
    private void checkNotifition() {
        boolean isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!isOpened) {
            com.syvalio.qd.support.DialogUtil.showCheckPermissionDialog(this, R.string.dialog_title_tip, R.string.notification, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 9) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                    } else if (Build.VERSION.SDK_INT <= 8) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                    }
                    startActivity(intent);
                    dialog.cancel();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // mIsInApp becomes false only when the top task's top activity belongs to another package,
        // so pausing for another screen of this app keeps it true.
        if (!isTopActivity()) {
            mIsInApp = false;
        }
        super.onPause();
    }

    /**
     * Reads the package of the top activity in the most recent task and compares it with
     * PACKAGE_NAME.
     */
    private boolean isTopActivity() {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo.size() > 0) {
            isTop = PACKAGE_NAME.equals(taskInfo.get(0).topActivity.getPackageName());
        }
        return isTop;
    }

    @Override
    public void doAppRecycled() {

    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        TLog.d("EventCode", String.valueOf(event.getCode()));

        switch (event.getCode()) {
            case 74:
                // Event 74 carries the unread count as an Integer; it is stored and shown on tab
                // 0.
                int message = (Integer) event.getData();
                mNoticeNum = message;
                mTabController.setMessageNumber(0, message);

                // When RomUtil.isMiui() is true, only the tab badge is updated and both launcher
                // badge calls are skipped.
                if (RomUtil.isMiui()) {            //判断小米
                    return;
                }
                setBadgeNum(message);
                setBadgeNumVivo(message);
                break;
            case 88:
                finish();
                break;
            case 90:    //插件列表：有601功能的插件时加一个网页标签
                // Guards against inserting the web page twice: after showAdPage, index 3 holds the
                // WebViewFragment. It is added only if some plugin has function type 601.
                if (!(mFragments.get(3) instanceof WebViewFragment)) {
                    for (AddinItem addinItem : IMClient.getInstance().getAddinItemList()) {
                        if (addinItem.HaveFunType(601)) {
                            showAdPage();
                            break;
                        }
                    }
                }
                break;
            case 56: {
                // Event 56 moves the pager to page 1, the organization fragment.
                mViewPager.setCurrentItem(1);
                break;
            }
            case 86:    //截屏
                readyGo(PreviewScreenShotActivity.class);
                break;
            case 12345: {
                // A package downloaded on a screen above this one (About) is installed by that screen.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    break;
                }
                String localPath = (String) event.getData();
                AppClient.getInstance().setLocalUpdatePath(localPath);
                UpdateSupport._checkInstallApkPermission(this, localPath);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11100 returns here; on RESULT_OK the path stored by doEvent case 12345 is
        // installed, and an empty path is ignored.
        switch (requestCode) {
            case 11100:
                if (resultCode == RESULT_OK) {
                    String localPath = AppClient.getInstance().getLocalUpdatePath();
                    if (!TextUtils.isEmpty(localPath)) {
                        ToolAndroid.installApk(this, localPath);
                    }
                }
                break;
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int index) {
        // Keeps the tab strip in step when the user swipes pages.
        mTabController.setSelect(index);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen and consumes the key, so this activity stays
        // alive instead of finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示广告页面
     */
    @Deprecated
    public void showAdPage() {
        boolean isExistPage = false;
        String imgPath = null;
        String strAddinDispName = null;
        String strTabName = null;
        String strLoadUrl = null;

        // Takes the image, display name and target URL from the first plugin with function type
        // 601; the later plugins are ignored.
        List<AddinItem> addinItems = IMClient.getInstance().getAddinItemList();
        for (AddinItem addinItem : addinItems) {
            if (addinItem.HaveFunType(601)) {
                imgPath = addinItem.m_strImage;
                strAddinDispName = addinItem.m_strDispName;
                strLoadUrl = addinItem.m_strTarget;
                isExistPage = true;
                break;
            }
        }

        // Rebuilds the pages as conversation, organization, plugin, optional web page, then
        // profile; this order must match the tab order added in buildTabController.
        mFragments = new LinkedList<>();
        mFragments.add(ConversationFragment.newInstance(null));
        mFragments.add(OrgNewFragment.newInstance(null));
        mFragments.add(PluginFragment.newInstance(null));
        if (isExistPage) {
            //如果存在上述对应关系则传递URL，显示WebViewFragment
            Bundle bundle = new Bundle();
            bundle.putString("url", strLoadUrl);
            mFragments.add(WebViewFragment.newInstance(bundle));
        }

        mFragments.add(ProfileFragment.newInstance(null));
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mFragments));

        final TabStripBuild builder = mPagerBottomTabLayout.builder();
        // The web tab's icon is downloaded before the tab strip is rebuilt, so until the request
        // ends the old controller stays in use.
        if (isExistPage) {// 如果存在上述对应关系则设置底部标签的文字和图标
            strTabName = strAddinDispName;
            String imgUrl = IMClient.getInstance().getImageUrl(imgPath);
            AsyncHttpClient getClient = new AsyncHttpClient();

            final String strAddTabName = strTabName;
            getClient.get(imgUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    // Only status 200 builds the strip, using the decoded image as the tab icon.
                    if (statusCode == 200) {
                        BitmapFactory bitmapFactory = new BitmapFactory();
                        Bitmap _bitmap = bitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                        Drawable drawable = new BitmapDrawable(getResources(), _bitmap);

                        buildTabController(builder, true, strAddTabName, drawable);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    error.printStackTrace();
                    // On failure the strip is still built, with the bundled ic_custom_tab icon.
                    buildTabController(builder, true, strAddTabName, getResources().getDrawable(R.drawable.ic_custom_tab));
                }
            });
        } else {
            buildTabController(builder);
        }

    }

    /**
     * Builds the four fixed tabs with no web tab.
     */
    private void buildTabController(final TabStripBuild builder) {
        buildTabController(builder, false, null, null);
    }

    /**
     * Adds tabs in page order, inserting the custom tab before the profile tab when isExistPage is
     * true. The new controller replaces mTabController and routes tab clicks back to this
     * activity.
     */
    private void buildTabController(final TabStripBuild builder, boolean isExistPage, String tabName, Drawable drawable) {
        final int normalColor = getResources().getColor(R.color.colorBlue);
        builder.addTabItem(R.drawable.ic_message, getString(R.string.tab_msg), normalColor);
        builder.addTabItem(R.drawable.ic_organization, getString(R.string.tab_orig), normalColor);
        builder.addTabItem(R.drawable.ic_plugin, getString(R.string.tab_app), normalColor);

        if (isExistPage) {
            builder.addTabItem(drawable, tabName, normalColor);
        }
        builder.addTabItem(R.drawable.ic_mine, getString(R.string.tab_mine), normalColor);

        mTabController = builder.build();

        mTabController.addTabItemClickListener(this);

        mPluginInitialized = true;
    }


    @Override
    public void onSelected(int index, Object old) {
        mViewPager.setCurrentItem(index, true);
    }

    private static long lastClickTime;
    private static final long CLICK_INTERVAL_TIME = 500;

    /**
     * The timestamp is static, so it is shared across instances. It is updated only when the call
     * returns false. Example: taps at 0, 300 and 700 ms return false, true and false, since 700 is
     * measured from 0.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < CLICK_INTERVAL_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * A quick repeat tap on the tab equal to mIndex posts refresh event 116 and then calls any
     * registered HandlerCall.
     */
    @Override
    public void onRepeatClick(int index, Object old) {
        if (isFastDoubleClick() && mIndex == index) {
            Log.d("daadwqdszzz", index + "");
            EventBus.getDefault().post(new Event<>(116));   //首页刷新
            if (mHanlderCall != null) {
                mHanlderCall.click();
            }
        }
    }

    HandlerCall mHanlderCall;
    ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 100, 10,
            TimeUnit.SECONDS, new PriorityBlockingQueue<>());
    /**
     * Starts at 0; onRepeatClick acts only when the repeated tab equals this value.
     */
    int mIndex = 0;

    /**
     * Stores the callback that onRepeatClick runs after a quick repeat tap.
     */
    public void setCallHancler(HandlerCall handlerCall) {
        mHanlderCall = handlerCall;
    }

    public interface HandlerCall {
        void click();
    }

    boolean mIsSupportedBade = true;

    /**
     * Sends the count to a launcher badge content provider for the splash activity; any exception
     * sets mIsSupportedBade to false.
     */
    public void setBadgeNum(int num) {
        try {
            Bundle bunlde = new Bundle();
            bunlde.putString("package", PACKAGE_NAME);
            bunlde.putString("class", "com.syvalio.qd.ui.activity.SplashActivity");
            bunlde.putInt("badgenumber", num);
            getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bunlde);
        } catch (Exception e) {
            mIsSupportedBade = false;
        }
    }

    /**
     * Broadcasts the count for the splash activity to a launcher that listens for this action.
     */
    public void setBadgeNumVivo(final int num) {
        Intent intent = new Intent();
        intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", PACKAGE_NAME);
        intent.putExtra("className", "com.syvalio.qd.ui.activity.SplashActivity");
        intent.putExtra("notificationNum", num);
        intent.addFlags(0x01000000);
        sendBroadcast(intent);
    }

    /**
     * Incremented on each notify, so each badge notification gets a new id starting at 100 and
     * earlier ones are not replaced.
     */
    private static int notificationId = 100;

    /**
     * 发送带未读数的通知，用于显示应用角标
     */
    public static boolean setNotificationBadge(int size, Context context) {
        // Returns false only when the notification service is unavailable; otherwise it posts the
        // notification and returns true.
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // From API 26 notifications need a channel, so the badge channel is created with badges
        // enabled before the builder refers to it.
        if (Build.VERSION.SDK_INT >= 26) {
            String id = "badge";
            String name = "badge";
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setShowBadge(true);
            manager.createNotificationChannel(mChannel);
        }
        //跳转的intent
        Intent i = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, "badge")
                .setContentTitle("应用角标")
                .setContentText("您有" + size + "条未读消息")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setChannelId("badge")
                .setNumber(size)
                .setBadgeIconType(1).build(); // 角标图标样式
        // Sets the message count through an extraNotification field when the Notification class
        // has one; on other systems the exception is printed and the notification is still posted.
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.notify(notificationId++, notification);
        return true;
    }
}
