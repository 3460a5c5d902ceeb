/*
 * Runs a one-to-one video or audio call screen on top of an RTC VideoView. initView reads the
 * local user from IMClient and the peer from intent extras, wires the buttons, and 3000 ms later
 * calls doBusiness. doBusiness either creates a room and sends the invite (caller) or joins the
 * room id it was given (callee). doEvent reacts to bus codes 104 to 107: an answer result starts
 * the timer, or logs a failure and disconnects after 2000 ms; an end event disconnects. The
 * room-destroyed callback logs the call length through addMessage and closes the screen, and it or
 * onDestroy clears the in-call flag that initView set.
 */
package com.syvalio.qd.ui.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.garrevo.core.IMMsg;
import com.garrevo.util.CommonUtil;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.db.DBHistoryMsgManager;
import com.syvalio.qd.im.db.DBRecentMsgManager;
import com.syvalio.qd.im.model.EntAvMsg;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.util.MediaPlayerUtil;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.UIUtil;
import com.telvilia.rtc.sdk.VideoClient;
import com.telvilia.rtc.sdk.VideoView;
import com.telvilia.rtc.sdk.listener.OnCreateRoomCallback;
import com.telvilia.rtc.sdk.listener.OnDestroyRoomCallback;

public class VideoConversionNActivity extends AppBaseActivity {
    @BindView(R.id.video_view)
    VideoView mVideoView;
    @BindView(R.id.buttons_call_container)
    RelativeLayout mBottomPanel;
    @BindView(R.id.button_call_disconnect)
    ImageView m_ivDisconnect;
    @BindView(R.id.button_call_switch_camera)
    ImageView m_ivSwitchCamera;
    /**
     * Intent extra keys read in initView and doBusiness; EXTRA_ROOM_ID is read only when
     * EXTRA_IS_ROOM_CREATOR is false.
     */
    public static final String EXTRA_RECEIVER_ID = "receiver_id";
    public static final String EXTRA_RECEIVER_NAME = "receiver_name";
    public static final String EXTRA_IS_ROOM_CREATOR = "is_room_creator";
    public static final String EXTRA_ROOM_ID = "room_id";

    public static final String EXTRA_VIDEO_CALL_ENABLE = "videocall_enable";//是否需要视频通话，false的话则只打电话

    private VideoClient mVideoClient;

    private String m_strUserName;//用户名称
    private String m_strLoginName;//登录用户名
    private String m_strReceiverId;//目标用户名
    private String m_strReceiverName;//目标名称
    private boolean m_blRoomCreator;//是否为发起者
    private boolean mVideoCallEnable;//是否需要视频通话

    /**
     * Epoch milliseconds from System.currentTimeMillis; the callee sets it in doBusiness and the
     * caller sets it on answer code 106/107 with nRet 1, and it is the start point of the logged
     * duration.
     */
    private long mTime = 0;//开始拨打视频时间

    /**
     * Empty body, so the Back button cannot close the screen; it is left through the disconnect
     * button, the failure dialog or the room-destroyed callback.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        System.gc();
        // The in-call flag goes on before anything else; the room-destroyed callback and onDestroy
        // set it back to false.
        IMClient.getInstance().setVideoChatting(true);
        m_strLoginName = IMClient.getInstance().getUserLoginName();
        m_strUserName = IMClient.getInstance().getUserName();
        m_strReceiverId = getIntent().getStringExtra(EXTRA_RECEIVER_ID);
        m_strReceiverName = getIntent().getStringExtra(EXTRA_RECEIVER_NAME);
        // Missing extras default to the caller role and to audio only.
        m_blRoomCreator = getIntent().getBooleanExtra(EXTRA_IS_ROOM_CREATOR, true);
        mVideoCallEnable = getIntent().getBooleanExtra(EXTRA_VIDEO_CALL_ENABLE, false);
        // _valid only shows a toast and calls finish, so initView keeps running and still wires
        // the views; the delayed task below checks isFinishing and skips room setup in that case.
        _valid(m_strLoginName, "LoginName==null");
        _valid(m_strUserName, "UserName==null");
        _valid(m_strReceiverId, "ReceiverId==null");
        _valid(m_strReceiverName, "ReceiverName==null");

        if (mVideoCallEnable) {
            m_ivSwitchCamera.setVisibility(View.VISIBLE);
        } else {
            m_ivSwitchCamera.setVisibility(View.GONE);
        }
        mVideoView.setVideoCallEnable(mVideoCallEnable);
        mVideoView.onCreate(null);
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _toggleShowPanel();
            }
        });
        // mVideoClient is assigned further down in initView, and clicks are only delivered after
        // initView returns, so it is set by the time either handler runs.
        m_ivSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoClient.switchCamera();
            }
        });
        m_ivDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end notice sent to the peer matches the call type chosen by
                // EXTRA_VIDEO_CALL_ENABLE.
                if (mVideoCallEnable) {
                    IMClient.getInstance().AVEnd(m_strLoginName, m_strUserName, m_strReceiverId);
                } else {
                    IMClient.getInstance().AudioEnd(m_strLoginName, m_strUserName, m_strReceiverId);
                }
                MediaPlayerUtil.getInstance().stop();
                mVideoClient.disconnectRoom();
                // Hung up before the room setup began: no room calls back, so the screen closes here.
                if (!isFinishing()) {
                    finish();
                }
            }
        });

        // The client comes from the view; with no server address only a toast is shown and room
        // setup is still scheduled.
        mVideoClient = mVideoView.getVideoClient();
        if (TextUtils.isEmpty(IMClient.getInstance().getVideoConversionServer())) {
            ToolToast.showShort("Empty video conversion server.");
        } else {
            mVideoClient.setServer(IMClient.getInstance().getVideoConversionServer());
        }

        // Room setup starts 3000 ms after the view is built, unless the screen was closed meanwhile.
        UIUtil.postTaskDelay(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    doBusiness();
                }
            }
        }, 3000);
    }

    /**
     * Takes whole days, hours, minutes and seconds off by successive subtraction and appends only
     * non-zero units. Example: 3,723,456 ms gives 0 days, 1 hour, 2 minutes, 3 seconds, so
     * "1小时2分3秒", and the remaining 456 ms is not used. Any value under 1000 ms yields an empty
     * string.
     */
    public static String formatTime(Long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        // dd is 86,400,000, which fits in an int; each product with a Long is computed as long.
        Integer dd = hh * 24;

        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

        StringBuffer sb = new StringBuffer();
        if (day > 0) {
            sb.append(day + "天");
        }
        if (hour > 0) {
            sb.append(hour + "小时");
        }
        if (minute > 0) {
            sb.append(minute + "分");
        }
        if (second > 0) {
            sb.append(second + "秒");
        }
        return sb.toString();
    }

    /**
     * Called once, from the delayed task in initView. The destroy callback is registered first so
     * it is in place for both roles before createRoom or connectRoom runs.
     */
    private void doBusiness() {
        mVideoClient.setOnDestroyRoomCallback(new OnDestroyRoomCallback() {
            @Override
            public void onRoomDestroyed() {
                // The player is released here, not just stopped, because the screen closes right
                // after.
                MediaPlayerUtil.getInstance().release();

                mVideoView.onDestroy();
                IMClient.getInstance().setVideoChatting(false);

                // For the caller 3500 ms is taken off. Example: answer at 10,000 and destroy at
                // 70,000 gives 60,000 - 3,500 = 56,500 ms, logged as "56秒".
                long time = (System.currentTimeMillis() - mTime);
                if (mIsSender) {
                    time -= 2000 + 1500;
                }
                // The local side is recorded as sender only when this side created the room.
                // mTime stays 0 when no answer came (hung up first, or busy/rejected, already logged
                // as 通话失败): no duration is logged then.
                if (mTime != 0) {
                    addMessage(mIsSender, "通话时间:" + formatTime(time));
                }
                finish();
            }
        });

        // The ring-back tone and the invite both wait for onRoomCreated, because the invite
        // carries the room id that only exists once the room is created; createRoom is called
        // after the callback is set.
        if (m_blRoomCreator) {//为发起者
            mIsSender = true;
            mVideoClient.setOnCreateRoomCallback(new OnCreateRoomCallback() {
                @Override
                public void onRoomCreated(String roomId) {
                    MediaPlayerUtil.getInstance().play(getApplicationContext(), R.raw.raw_call);
                    if (mVideoCallEnable) {
                        _setTitleText(String.format(getString(R.string.invite_video_chat), m_strReceiverName));
                        IMClient.getInstance().AVReq("", roomId, m_strLoginName, m_strUserName, m_strReceiverId);
                    } else {
                        _setTitleText(String.format(getString(R.string.invite_audio_chat), m_strReceiverName));
                        IMClient.getInstance().AudioReq("", roomId, m_strLoginName, m_strUserName, m_strReceiverId);
                    }
                }

                @Override
                public void onFailure() {
                    // The dialog cannot be cancelled, so OK is the only way out and it closes the
                    // screen.
                    new AlertDialog.Builder(mThis).setCancelable(false).setTitle(R.string.dialog_title_tip).setMessage(R.string.create_rtc_room_failure).setPositiveButton(R.string.label_txt_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                }
            });
            mVideoClient.createRoom(m_strLoginName);
        } else {//为接受者
            // Callee side: timing starts at once, and with mIsSender false no 3500 ms is
            // subtracted later.
            mTime = System.currentTimeMillis();
            mIsSender = false;
            if (mVideoCallEnable) {
                _setTitleText(String.format(getString(R.string.video_chat_to), m_strReceiverName));
            } else {
                _setTitleText(String.format(getString(R.string.audio_chat_to), m_strReceiverName));
            }
            String roomId = getIntent().getStringExtra(EXTRA_ROOM_ID);
            _valid(roomId, "RoomId==null");
            mVideoClient.connectRoom(m_strLoginName, roomId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded to the RTC view only when the view field is bound.
        if (mVideoView != null) {
            mVideoView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Closed without the room being destroyed (room creation failed, invalid extras): the
        // call view leaves the bus and the app leaves the call, so later callers aren't answered busy.
        if (mVideoView != null && mVideoView.getVideoClient() != null) {
            mVideoView.onDestroy();
            IMClient.getInstance().setVideoChatting(false);
        }
        super.onDestroy();
        System.gc();
    }

    /**
     * Stores a text record of the call in the chat with the peer. sender true makes the local user
     * the sender and the peer the receiver; false swaps the two. The record is written to the
     * recent and history tables, then posted on the bus with codes 87 and 31.
     */
    private void addMessage(boolean sender, String content) {
        String senderId;
        String senderName;
        String receiverId;
        String receiverName;
        if (sender) {
            senderId = m_strLoginName;
            senderName = m_strUserName;
            receiverId = m_strReceiverId;
            receiverName = m_strReceiverName;
        } else {
            senderId = m_strReceiverId;
            senderName = m_strReceiverName;
            receiverId = m_strLoginName;
            receiverName = m_strUserName;
        }
        Log.d("hhhhh", receiverId + "   " + receiverName + "   " + senderId + "   " + senderName);
        //这里的sender重接
        IMMsg msg = IMMsg.createMsg(0, "text/text", receiverId, receiverName);

        msg.sender = senderId;
        msg.sendername = senderName;

        msg.pic = "";
        msg.content = content;
        msg.senddate = CommonUtil.GetZeroZoneTime();
        msg.m_nSendState = 2;

        DBRecentMsgManager.getInstance().addN(msg, sender);//saved to recent
        DBHistoryMsgManager.getInstance().addMsg2HistoryTableN(msg);//saved to history

        RxBus.getDefault().post(new Event<>(87, msg));
        RxBus.getDefault().post(new Event<>(31, msg));
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);

        // Only the answer (106/107) or the end (104/105) stops the ring-back; other events
        // (messages, contact loads) leave it on.
        if (event.getCode() >= 104 && event.getCode() <= 107) {
            MediaPlayerUtil.getInstance().stop();
        }

        // Cases 106 and 107 cast the event data to EntAvMsg; nRet chooses the outcome.
        switch (event.getCode()) {
            case 104:
            case 105://通话结束
                mVideoClient.disconnectRoom();
                break;
            case 106:
            case 107:
                EntAvMsg msg = (EntAvMsg) event.getData();
                // nRet -1 (busy) and 0 (rejected) both log a failure with the local user as
                // sender, show the title and a toast, and disconnect only after 2000 ms, so the
                // notice stays on screen that long; mTime stays 0 here.
                if (msg.nRet == -1) {
                    _setTitleText(getString(R.string.target_is_busy));
                    mIsStarting = false;
                    addMessage(true, "通话失败:对方正忙");
                    Toast.makeText(getApplicationContext(), getString(R.string.target_is_busy), Toast.LENGTH_LONG).show();
                    UIUtil.postTaskDelay(new Runnable() {
                        @Override
                        public void run() {
                            mVideoClient.disconnectRoom();
                        }
                    }, 2000);
                } else if (msg.nRet == 0) {
                    _setTitleText(getString(R.string.target_reject_chat));
                    mIsStarting = false;
                    addMessage(true, "通话失败:对方已拒绝");
                    Toast.makeText(getApplicationContext(), getString(R.string.target_reject_chat), Toast.LENGTH_LONG).show();
                    UIUtil.postTaskDelay(new Runnable() {
                        @Override
                        public void run() {
                            mVideoClient.disconnectRoom();
                        }
                    }, 2000);
                } else if (msg.nRet == 1) {
                    mIsStarting = true;
                    mTime = System.currentTimeMillis();
                    if (mVideoCallEnable)
                        _setTitleText(String.format(getString(R.string.video_chat_to), m_strReceiverName));
                    else {
                        _setTitleText(String.format(getString(R.string.audio_chat_to), m_strReceiverName));
                    }
                }
                break;
        }
    }

    /**
     * Shows or hides the bottom buttons and the toolbar together, keyed off the panel's current
     * visibility; tapping the video view calls it.
     */
    private void _toggleShowPanel() {
        if (View.GONE == mBottomPanel.getVisibility()) {
            mBottomPanel.setVisibility(View.VISIBLE);
            mToolBar.setVisibility(View.VISIBLE);
        } else {
            mBottomPanel.setVisibility(View.GONE);
            mToolBar.setVisibility(View.GONE);
        }
    }

    /**
     * On a null or empty value, shows the hint and calls finish; it neither throws nor returns a
     * result, so the caller carries on past it.
     */
    private void _valid(String value, String hint) {
        if (TextUtils.isEmpty(value)) {
            ToolToast.showShort(hint + "   请检查后重试");
            finish();
        }
    }

    private void _setTitleText(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * mIsStarting is written on answer results; mIsSender is set in doBusiness and chooses the
     * record direction and the 3500 ms offset in the destroy callback.
     */
    private boolean mIsStarting = false;
    private boolean mIsSender = false;

    /**
     * The layout must contain the four view ids that the binding class looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_video_conversion;
    }
}
