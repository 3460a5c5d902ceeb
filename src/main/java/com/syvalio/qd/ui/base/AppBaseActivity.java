/*
 * Base activity that listens on the app event bus and reacts to incoming audio or video call
 * requests, call teardown, re-login and IM reconnect events, and also offers loading-view and
 * AutoDispose helpers. doEvent dispatches on the event code. Call requests go through
 * processVideoConversionCall, which replies through IMClient with status -1, 0 or 1 and, on
 * accept, opens VideoConversionNActivity. Call events are acted on only by the instance whose
 * class name equals the task's top activity, so activities further down the back stack ignore the
 * same event. Reconnect events share this instance's mConnectIndex counter and the application's
 * mOpen flag.
 */
package com.syvalio.qd.ui.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.lifecycle.Lifecycle;

import com.syvalio.qd.CApplication;
import com.syvalio.qd.CrashHandler;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.model.EntAvMsg;
import com.syvalio.qd.ui.activity.VideoConversionNActivity;
import com.syvalio.qd.ui.pref.PrefSetting;
import com.syvalio.qd.ui.util.MediaPlayerUtil;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.loading.LoadingView;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.ui.BaseActivity;
import com.selrivex.devkit.util.TLog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.List;

public abstract class AppBaseActivity extends BaseActivity {
    protected AppBaseActivity mThis;
    protected CApplication mApplication;
    private LoadingView mLoadingView;
    /**
     * Incoming-call prompt. While it is non-null and showing, further requests get the -1 reply.
     * It is cleared on codes 104 and 105.
     */
    private AlertDialog mAVDialog;

    /*剩余的重连次数，每次间隔2s，用完后复位为3*/
    private int mConnectIndex = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so anything the base class's onCreate calls
        // back into here already sees mApplication and mLoadingView.
        CrashHandler.getInstance().setActivity(this);
        mThis = this;
        mApplication = (CApplication) getApplication();
        mLoadingView = new LoadingView();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean useEventBus() {
        // Returning true asks the base class to subscribe this activity so that doEvent receives
        // events. AppBaseMvpActivity returns false instead.
        return true;
    }

    @Override
    public void doEvent(Event event) {
        TLog.d("EventCode", String.valueOf(event.getCode()));
        switch (event.getCode()) {
            // Codes 102 and 103 use the same request flow and differ only in is_video: true
            // replies with AVReq_Ret and opens the call with video on, false replies with
            // AudioReq_Ret and opens it with video off.
            case 102:
                processVideoConversionCall(event, true);
                break;
            case 103:
                processVideoConversionCall(event, false);
                break;
            // Only the topmost activity can have shown the prompt, so only that activity closes it
            // and stops the ringtone.
            case 104:
            case 105:
                if (getClass().getName().equals(getTopActivity())) {
                    if (mAVDialog != null && mAVDialog.isShowing()) {
                        mAVDialog.dismiss();
                        // Nulling the field means the next request is not treated as busy.
                        mAVDialog = null;
                    }
                    MediaPlayerUtil.getInstance().stop();
                }
                break;
            // Codes 72 and 71 both log in again through the application. Code 71 passes the event
            // data, which must be a String or the cast throws ClassCastException.
            case 72:
                mApplication.loginAgain(null);
                break;
            case 71:
                mApplication.loginAgain((String) event.getData());
                break;
            // Code 111 hides the loading view and, while mOpen is set, asks IMClient to reconnect
            // at once without touching the retry counter.
            case 111:
                dismissLoading();
                if (((CApplication) getApplication()).mOpen) {
                    IMClient.getInstance().reconnectOnPause();
                }
                break;
            // Each 110 event spends one retry. Starting from 3, three events each start a thread
            // that reconnects after 2 s. The fourth event hides loading, clears mOpen, resets the
            // counter to 3 and shows a failure toast.
            case 110: {
                // Captured as final so the anonymous thread can read the application's mOpen flag
                // after the delay.
                final CApplication application = (CApplication) getApplication();
                if (mConnectIndex != 0) {
                    mConnectIndex = mConnectIndex - 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The delay runs on its own thread, so doEvent returns right away
                                // instead of blocking for 2 s.
                                Thread.sleep(2 * 1000);
                            } catch (InterruptedException e) {
                                // An interrupt only cuts the delay short; the mOpen check and the
                                // reconnect still run.
                                e.printStackTrace();
                            }
                            // mOpen is read after the delay, so if the fourth 110 event clears it
                            // in the meantime, retries still pending skip their reconnect.
                            if (application.mOpen) {
                                IMClient.getInstance().reconnectOnPause();
                            }
                        }
                    }).start();
                } else {
                    dismissLoading();
                    application.mOpen = false;
                    mConnectIndex = 3;
                    ToolToast.showLong("连接服务器失败,请退出重试");
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void doAppRecycled() {
        // Unlike AppBaseMvpActivity, this only finishes and does not restart SplashActivity.
        finish();
    }

    /**
     * Answers a call request whose data is an EntAvMsg. It does nothing unless this activity is on
     * top. It replies busy if IMClient reports a chat in progress or a prompt is already showing.
     * It accepts at once if the auto-chat preference is on. Otherwise it plays a ringtone and
     * shows a reject/accept dialog.
     */
    private void processVideoConversionCall(Event event, boolean is_video) {
        if (getClass().getName().equals(getTopActivity())) {
            if (IMClient.getInstance().isVideoChatting()) {
                responseAvRequestForBusy(event, is_video);
                return;
            }
            final EntAvMsg entAvMsg = (EntAvMsg) event.getData();
            if (mAVDialog != null && mAVDialog.isShowing()) {
                responseAvRequestForBusy(event, is_video);
            } else {
                if (PrefSetting.getInstance().isAutoChat(getApplicationContext())) {
                    responseAvRequestForAccept(event, is_video);
                } else {
                    MediaPlayerUtil.getInstance().play(getApplicationContext(), R.raw.raw_receive_call);
                    // The dialog is not cancelable, so it closes only through its buttons or a
                    // 104/105 event.
                    mAVDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.qd_tip))
                            .setMessage(String.format(getString(R.string.request_audio_chat), entAvMsg.strCreatorUserName))
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.request_reject), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both buttons stop the ringtone that was started just before
                                    // the dialog, then send their reply.
                                    MediaPlayerUtil.getInstance().stop();
                                    responseAvRequestForReject(event, is_video);
                                }
                            })
                            .setPositiveButton(getString(R.string.request_accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MediaPlayerUtil.getInstance().stop();
                                    responseAvRequestForAccept(event, is_video);
                                }
                            }).create();
                    mAVDialog.show();
                }
            }
        }
    }

    /**
     * Matches by substring: the result is true when the top activity's full class name contains
     * this class's simple name. For example, a class named Main matches a top activity named
     * com.x.MainDetail. It also shows a toast on a match.
     */
    private boolean isTopActivity() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
        TLog.d("isTopActivity = " + cn.getClassName());
        boolean isTop;
        if (cn.getClassName().contains(getClass().getSimpleName())) {
            //当前的Activity处于栈顶
            ToolToast.showShort("顶层Activity:" + getClass().getSimpleName());
            isTop = true;
        } else {
            isTop = false;
        }
        TLog.d("isTop = " + isTop);
        return isTop;
    }

    /**
     * Returns the fully qualified class name of the top activity in the most recent task, or null
     * when getRunningTasks returns null. Callers compare it with getClass().getName(), so each
     * subclass matches only itself.
     */
    private String getTopActivity() {
        String topActivity = null;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        if (runningTasks != null) {
            ComponentName cn = runningTasks.get(0).topActivity;
            topActivity = cn.getClassName().toString();
        }
        return topActivity;
    }

    /**
     * Turns on the base class's custom pending transitions, using the FADE mode returned by
     * getOverridePendingTransitionMode.
     */
    @Override
    public boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    public boolean isApplyStatusBarTranslucency() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true here keeps the superclass from handling the home item as well.
        if (id == android.R.id.home) {
            onDisplayHomeAsUp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.FADE;
    }

    /**
     * 在ActionBar点击Menu.HOME按钮后运行的方法
     * 子类可重写此方法以实现特定需求
     */
    public void onDisplayHomeAsUp() {
        finish();
    }

    public void showLoading() {
        // The view is shown only when it is not already added, visible or being removed, so
        // repeated calls while it is up or closing don't show it a second time.
        if (mLoadingView != null && !mLoadingView.isAdded() && !mLoadingView.isVisible() && !mLoadingView.isRemoving()) {
            mLoadingView.show(getSupportFragmentManager(), LoadingView.class.getSimpleName());
        }
    }

    public void dismissLoading() {
        // Any exception thrown by dismiss is caught and ignored, so callers such as the 110 and
        // 111 handlers never see one.
        try {
            if (mLoadingView != null) {
                mLoadingView.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Converter for RxJava's as(...) that disposes the subscription when this activity reaches
     * ON_DESTROY.
     */
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }

    /**
     * Replies to the request's creator with status -1, through AVReq_Ret for video or AudioReq_Ret
     * for audio. The three reply helpers differ only in that status and in the accept helper also
     * opening the call screen.
     */
    private void responseAvRequestForBusy(Event event, boolean is_video) {
        final EntAvMsg entAvMsg = (EntAvMsg) event.getData();
        if (is_video) {
            IMClient.getInstance().AVReq_Ret(
                    IMClient.getInstance().getUserLoginName(),
                    IMClient.getInstance().getUserName(),
                    -1,
                    entAvMsg.strCreatorLoginName);
        } else {
            IMClient.getInstance().AudioReq_Ret(
                    IMClient.getInstance().getUserLoginName(),
                    IMClient.getInstance().getUserName(),
                    -1,
                    entAvMsg.strCreatorLoginName);
        }
    }

    /**
     * Same reply as the busy path but with status 0. Only the dialog's reject button sends it.
     */
    private void responseAvRequestForReject(Event event, boolean is_video) {
        final EntAvMsg entAvMsg = (EntAvMsg) event.getData();
        if (is_video) {
            IMClient.getInstance().AVReq_Ret(
                    IMClient.getInstance().getUserLoginName(),
                    IMClient.getInstance().getUserName(),
                    0,
                    entAvMsg.strCreatorLoginName);
        } else {
            IMClient.getInstance().AudioReq_Ret(
                    IMClient.getInstance().getUserLoginName(),
                    IMClient.getInstance().getUserName(),
                    0,
                    entAvMsg.strCreatorLoginName);
        }
    }

    /**
     * Sends status 1, then opens VideoConversionNActivity as the non-creator with the room ID and
     * the caller's login and display names.
     */
    private void responseAvRequestForAccept(Event event, boolean is_video) {
        final EntAvMsg entAvMsg = (EntAvMsg) event.getData();
        if (is_video) {
            IMClient.getInstance().AVReq_Ret(
                    IMClient.getInstance().getUserLoginName(),
                    IMClient.getInstance().getUserName(),
                    1,
                    entAvMsg.strCreatorLoginName);
        } else {
            IMClient.getInstance().AudioReq_Ret(
                    IMClient.getInstance().getUserLoginName(),
                    IMClient.getInstance().getUserName(),
                    1,
                    entAvMsg.strCreatorLoginName);
        }

        Intent intent = new Intent(getApplicationContext(), VideoConversionNActivity.class);
        intent.putExtra("room_id", entAvMsg.strRoomID);
        intent.putExtra("is_room_creator", false);
        intent.putExtra("receiver_id", entAvMsg.strCreatorLoginName);
        intent.putExtra("receiver_name", entAvMsg.strCreatorUserName);
        // Carries is_video, so a 103 request opens the same screen with video off.
        intent.putExtra("videocall_enable", is_video);
        startActivity(intent);
    }
}
