/*
 * Shows the splash screen and then decides which screen comes next. If the IM connection already
 * exists, initView forwards at once: a shared single item goes to ShapeAllActivity, a shared list
 * goes to ShapeAllListActivity, and anything else goes to MainActivity. Otherwise it creates a
 * two-count latch and starts a waiter thread, the splash animation and a login. The animation end
 * takes one count and the login outcome (event 8, 9 or 33, or missing stored credentials) takes
 * the other, and then the waiter picks the next screen on the UI thread. Shared Uris become file
 * paths through the MediaStore _data column, or through a copy into the QD directory on external
 * storage.
 */
package com.syvalio.qd.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.garrevo.util.FileUtilLog;
import com.syvalio.qd.R;
import com.syvalio.qd.common.FileMgr;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.support.DialogUtil;
import com.syvalio.qd.support.NotificationUtils;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.pref.PrefSetting;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolAndroid;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.AppStatusManager;
import com.calrerex.amaplocation.AMapMgr;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class SplashActivity extends AppBaseActivity {
    @BindView(R.id.splash)
    ImageView mImageView;

    @BindView(R.id.spin_kit)
    SpinKitView mSpinKitView;

    @BindView(R.id.tv_version)
    TextView m_tvVersion;

    /**
     * Created only in initView, with count 2. It stays null when initView returns early on an
     * existing connection, which is why doEvent checks it before counting down.
     */
    private CountDownLatch mLatch;

    /**
     * Read only after the latch opens, so the value written before the second countdown decides
     * between LoginActivity and the main or share screens.
     */
    private boolean mLoginSuccess;


    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public boolean appRecycledCheckSwitch() {
        return false;
    }

    /**
     * Returns true only when this activity is not the task root and was started by a launcher MAIN
     * intent, for example when the launcher icon is tapped while the app already has a task.
     */
    @Override
    public boolean isNotRootActivity(Bundle savedInstanceState) {
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                return true;
            }
        }

        return false;
    }



    @Override
    public void initView() {

        // With a live connection no login is needed, so the splash animation and latch are skipped
        // entirely.
        if (IMClient.getInstance().isIMConnected()) {

            Bundle bundle = new Bundle();
            ArrayList list = new ArrayList<>();
            Intent intent = getIntent();
            final Bundle extras = intent.getExtras();
            final String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                final String type = intent.getType();

                // getShapeOnePath returns "" when the intent has no EXTRA_STREAM, so "path" can be
                // empty here.
                bundle.putString("path", getShapeOnePath());
                bundle.putInt("one", 1);
                bundle.putString("type", type);
                readyGoThenKill(ShapeAllActivity.class, bundle);


            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                //分享多张图片,文件

                list.add(getShapePath());
                bundle.putParcelableArrayList("list", list);
                bundle.putInt("one", 2);
                readyGoThenKill(ShapeAllListActivity.class, bundle);


            } else {
                // "one" = -1 tells MainActivity that nothing was shared; 1 and 2 mark single and
                // multiple shares.
                bundle.putInt("one", -1);
                readyGoThenKill(MainActivity.class, bundle);
            }



                return;


        }


        m_tvVersion.setText("v " + ToolAndroid.getVersionName(this));
        //这里取消通知
        NotificationUtils.getInstance().cancelNotification();


        // One count is for the animation end and one is for the login outcome. It must exist
        // before _waitForNextPage and _animate run, because both use it.
        mLatch = new CountDownLatch(2);


        // The waiter starts first so a login that finishes before the animation still cannot
        // navigate early.
        _waitForNextPage();
        _animate();
        _grant();

    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        switch (event.getCode()) {
            //登录成功
            case 8:
                // Event 8 is login success. The database and the AMap cache directory are set up
                // before the countdown, so they are ready when the next screen opens.
                mLoginSuccess = true;
                IMClient.getInstance().initDB();
                //这里初始化Amap cache目录
                AMapMgr.getInstance().setCacheDir(FileMgr.getDiskCacheDir()+ File.separator);
                if (mLatch != null){
                    mLatch.countDown();
                }
                break;
            //登录失败
            case 9:
            // Codes 9 and 33 are both treated as failure. The event data is cast to String for the
            // toast text.
            case 33:
                mLoginSuccess = false;
                ToolToast.showShort(SplashActivity.this, (String) event.getData());
                if (mLatch != null) {
                    mLatch.countDown();
                }
                break;
        }
    }



    /**
     * A background thread blocks until both counts are in; an interrupt is only printed and
     * routing still happens. On success, a non-null getShapePath leads to the list screen, a
     * non-empty getShapeOnePath leads to the single-item screen, and otherwise the app goes to
     * MainActivity. On failure it goes to LoginActivity.
     */
    private void _waitForNextPage() {
        new Thread(() -> {
            try {
                mLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();

            }
            runOnUiThread(() -> {
                // The app status is set to 1 before any navigation, whichever screen follows.
                AppStatusManager.getInstance().setAppStatus(1);
                if (mLoginSuccess) {
                    // getShapePath is non-null only for ACTION_SEND_MULTIPLE with at least one
                    // resolved path, so only the multiple-share branch below can match here. The
                    // call resolves the Uris again, which may copy files a second time.
                    if(this.getShapePath()!=null){
                        Bundle bundle = new Bundle();
                        ArrayList list = new ArrayList<>();
                        Intent intent = getIntent();
                        final Bundle extras = intent.getExtras();
                        final String action = intent.getAction();
                        if (Intent.ACTION_SEND.equals(action)) {
                            final String type = intent.getType();

                            bundle.putString("path", getShapeOnePath());
                            bundle.putInt("one", 1);
                            bundle.putString("type", type);
                            readyGoThenKill(ShapeAllActivity.class, bundle);


                        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                            //分享多张图片,文件

                            list.add(getShapePath());
                            bundle.putParcelableArrayList("list", list);
                            bundle.putInt("one", 2);
                            readyGoThenKill(ShapeAllListActivity.class, bundle);


                        }
                    }else if(!TextUtils.isEmpty(getShapeOnePath())){
                        Bundle bundle = new Bundle();
                        ArrayList list = new ArrayList<>();
                        Intent intent = getIntent();
                        final Bundle extras = intent.getExtras();
                        final String action = intent.getAction();
                        if (Intent.ACTION_SEND.equals(action)) {
                            final String type = intent.getType();

                            bundle.putString("path", getShapeOnePath());
                            bundle.putInt("one", 1);
                            bundle.putString("type", type);
                            readyGoThenKill(ShapeAllActivity.class, bundle);


                        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                            //分享多张图片,文件

                            list.add(getShapePath());
                            bundle.putParcelableArrayList("list", list);
                            bundle.putInt("one", 2);
                            readyGoThenKill(ShapeAllListActivity.class, bundle);


                        }
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putInt("one", -1);
                        readyGoThenKill(MainActivity.class, bundle);
                    }


                } else {
                    // Reached both for a reported login failure and for missing stored
                    // credentials.
                    readyGoThenKill(LoginActivity.class);
                }
            });
        }).start();
    }

    /**
     * The image animation takes the latch's non-login count when it ends, then swaps the image for
     * the spinner that shows until routing happens.
     */
    private void _animate() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLatch.countDown();
                mImageView.setVisibility(View.GONE);
                mSpinKitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mImageView.setVisibility(View.VISIBLE);
        mImageView.startAnimation(animation);
    }

    private void _grant() {
        login();

    }

    /**
     * The login needs all four stored settings. When they are all present, the IM client gets the
     * name and password and its result arrives later through doEvent as code 8, 9 or 33.
     */
    private void login() {
        String serverAddr = PrefSetting.getInstance().getServerAddress();
        String serverPort = PrefSetting.getInstance().getServerPort();
        String userID = PrefSetting.getInstance().getUserAccount();
        String pwd = PrefSetting.getInstance().getUserPwd();
        if (!TextUtils.isEmpty(serverAddr) &&
                !TextUtils.isEmpty(serverPort) &&
                !TextUtils.isEmpty(userID) &&
                !TextUtils.isEmpty(pwd)) {
            IMClient.getInstance().m_strLoginName = userID;
            IMClient.getInstance().m_strLoginPassword = pwd;
            IMClient.getInstance().login();
        } else {
            // Any empty setting fails at once and counts down the login half of the latch, so the
            // waiter still gets released.
            mLoginSuccess = false;
            mLatch.countDown();
        }
    }

    /**
     * The first button quits the app and the second button runs _grant, which attempts the login
     * again.
     */
    private void _showConfirmDialog() {
        DialogUtil.showCheckPermissionDialog(this,
                R.string.dialog_title_tip,
                R.string.app_grant_permissions,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _quit();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _grant();
                    }
                });
    }


    private void _quit() {
        mApplication.exitApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }





    /**
     * Returns paths only for ACTION_SEND_MULTIPLE with EXTRA_STREAM. A Uri whose resolution throws
     * is logged and skipped. The result is null when no path resolved or an exception reached the
     * outer catch, for example a null Uri list failing at size().
     */
    private ArrayList<String> getShapePath() {
        Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        final String action = intent.getAction();
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && extras.containsKey(Intent.EXTRA_STREAM)) {
            try {
                //从extra字段中获得URI列表
                ArrayList<Uri> uri = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                Log.d("list", "size" + uri.size());
                ArrayList<String> pathlist = new ArrayList<String>();
                if (uri != null && uri.size() != 0) {
                    for (int i = 0; i < uri.size(); i++) {
                        //将URI转换为file path
                        try {
                            pathlist.add(getRealPathFromURI(this, uri.get(i)));
                        } catch (Exception e) {
                            Log.e(getClass().getName(), e.toString());
                        }
                    }
                    if (!pathlist.isEmpty()) {
                        return pathlist;
                    }

                }
                FileUtilLog.getInstance().writeTxtToFile("未出异常");

            } catch (Exception e) {
                Log.d("list", "size" + e.getMessage());
                FileUtilLog.getInstance().writeTxtToFile("列表异常");
                Log.e(getClass().getName(), e.toString());
            }

        }
        return null;
    }
    /**
     * Copies in 8192-byte chunks. On success, os is set to null before ins is closed. If the read
     * fails after three chunks, os is still open, so the partial file is closed and deleted; a
     * failure in the final ins.close() leaves the finished file in place.
     */
    public static void inputstreamtofile(InputStream ins,File file) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            os = null;
            ins.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(ins);
            // Only a copy that did not finish is removed.
            if (os != null) {
                closeQuietly(os);
                file.delete();
            }
        }
    }

    /**
     * Close errors are swallowed so that cleanup during failure handling cannot throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Acts only when notifications are off. The first button opens this app's system settings
     * page, and the second button just dismisses the dialog.
     */
    private void checkNotifition() {

        boolean isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!isOpened) {


            DialogUtil.showCheckPermissionDialog(this,
                    R.string.dialog_title_tip,
                    R.string.notification,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();

                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // On API 9 and above, the standard app-details action with a
                            // "package:" Uri is used; the older branch targets the Settings app's
                            // InstalledAppDetails class directly.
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


    /**
     * Builds external storage root + "/QD". mkdir creates only that last level when it is missing,
     * and the path is returned whether or not creation succeeded.
     */
    private static String getPath() {

        String path =Environment.getExternalStorageDirectory()+"/QD";
        File file = new File(path);
        if (!file.exists()) {

            file.mkdir();
        }
        return path;
    }





    /**
     * Handles only ACTION_SEND with EXTRA_STREAM. If resolving the Uri throws, the content is
     * copied into QD instead. The result is "" for any other intent.
     */
    private String getShapeOnePath() {
        Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        final String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action) && extras.containsKey(Intent.EXTRA_STREAM)) {
            try {

                //从extra字段从获得一个URI
                //noinspection ConstantConditions
                 final Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);

                String path = getRealPathFromURI(this, uri);
               FileUtilLog.getInstance().writeTxtToFile("未出异常路径:"+path);
                return path;
            } catch (Exception e) {
                return copyToFile((Uri) extras.getParcelable(Intent.EXTRA_STREAM));
            }

        }
        return "";
    }

    /**
     * 把 uri 的内容复制到 QD 目录下的同名文件，返回它的路径；打不开时返回 ""
     */
    private String copyToFile(Uri uri) {
        // The encoded path keeps escapes such as %2F inside one segment, so splitting on "/"
        // separates real segments only.
        String path = uri.getEncodedPath();
        InputStream iss= null;
        try {
            iss = this.getContentResolver().openInputStream(uri);
            // For example, "/docs/a%2Fb.pdf" gives the last segment "a%2Fb.pdf", which decodes to
            // "a/b.pdf", and getName then reduces it to "b.pdf".
            String[] names = path.split("/");
            //只保留文件名，防止路径穿越
            String name = new File(URLDecoder.decode(names[names.length-1])).getName();
            File file = new File(getPath()+"/"+name);
            inputstreamtofile(iss,file);
            // inputstreamtofile deletes the file when the copy fails, so a missing file means
            // failure. Only the FileNotFoundException from openInputStream reaches the catch.
            if (!file.exists()) {
                return "";
            }
            String ab = file.getAbsolutePath();

            FileUtilLog.getInstance().writeTxtToFile("出异常路径:"+ab);

            return ab;
        } catch (FileNotFoundException fileNotFoundException) {
            FileUtilLog.getInstance().writeTxtToFile("其他异常:"+fileNotFoundException.getLocalizedMessage());
            fileNotFoundException.printStackTrace();
            return "";
        }
    }
    /**
     * 通过uri获取文件的绝对路径；不在 MediaStore 里的（没有 _data 列，或没有提供者回答的 content://）
     * 复制一份到 QD 目录
     */
    @SuppressWarnings("deprecation")
    public String getRealPathFromURI(Activity context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Asks the provider for the MediaStore _data column, which holds a file path.
        Cursor cursor = context.managedQuery(contentUri, proj, null, null,
                null);
        if (cursor == null) {
            return "file".equals(contentUri.getScheme()) ? contentUri.getPath() : copyToFile(contentUri);
        } else {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The checks run in order, so a missing column, an empty cursor and an empty value all
            // fall back to copying.
            if (column_index < 0 || !cursor.moveToFirst() || TextUtils.isEmpty(cursor.getString(column_index))) {
                return copyToFile(contentUri);
            }
            return cursor.getString(column_index);
        }
    }

    /**
     * Back is ignored, so the splash cannot be left while the latch is still pending.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

}
