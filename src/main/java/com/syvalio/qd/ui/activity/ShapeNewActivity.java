/*
 * Lets the user pick a contact or directory node from the IM directory and send the local file
 * named by the intent's path extra to that target as a message. Directory levels are requested
 * through the IMClient singleton, and the replies arrive later as bus events in doEvent. Those
 * events fill the shared mList, which the SlimAdapter renders. The root level merges replies for
 * three fixed item IDs, while each deeper level is a new instance of this activity opened with
 * PItemType and PItemID extras. The search box replaces the list with the user list carried by
 * event 63. Confirming a user or team target builds an IMMsg whose subtype comes from the type
 * extra; event 87 then shows a toast, posts event -999 and finishes.
 */
package com.syvalio.qd.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.garrevo.consant.SdkConst;
import com.garrevo.core.IMMsg;
import com.garrevo.core.org.IMUmItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.syvalio.qd.R;
import com.syvalio.qd.common.FileMgr;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.entity.UserInfo;
import com.syvalio.qd.support.UserIconSupport;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.entity.WrapEntity;
import com.syvalio.qd.ui.pref.PrefSetting;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.syvalio.qd.ui.widget.DialogUtil;
import com.syvalio.qd.ui.widget.PopupMenu;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.UIUtil;
import com.calrerex.amaplocation.AMapMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * Implements OnRefreshListener so that pull-to-refresh reloads whichever level is currently shown.
 */
public class ShapeNewActivity extends AppBaseActivity implements OnRefreshListener {
    /**
     * The local file to send, read from the intent in initView and passed on to every nested level
     * opened by a row click; sendData refuses to send while it is empty.
     */
    private String path = "";
    /**
     * The content kind of the file, matched by substring in sendData; for example, a value of
     * image/png contains "image" and selects the image subtype.
     */
    private String type = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_shape_list;
    }

    @BindView(R.id.edit_key)
    AppCompatEditText m_editKey;
    @BindView(R.id.btn_search)
    Button m_btnSearch;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;


    SlimAdapter mAdapter;
    /**
     * The single backing list for the adapter, mixing EmptyEntity, WrapEntity and UserInfo rows
     * that SlimAdapter maps to the three registered layouts by class; every load clears it before
     * asynchronous replies append to it.
     */
    private List<Object> mList = new ArrayList<>();

    private int size;
    private PopupMenu mPopMenu;
    /**
     * The parent item of the level on screen; it stays empty at the root, where isReplyForLevel
     * accepts the three fixed root IDs instead and onRefresh calls getData.
     */
    private String m_strPItemID;
    private int m_nPItemType;

    /**
     * 当前是否是显示状态
     */
    private boolean isShow = false;

    @Override
    public void initView() {
        // Without an IM connection nothing is requested here. Event 8 later loads the
        // root entries through getData.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        _initAdapter();
        mRefreshLayout.setOnRefreshListener(this);
        // Read before the connection check, so that both the list path and the self-login path
        // keep the values for later sends and nested levels.
        path = getIntent().getExtras().getString("path");
        type = getIntent().getExtras().getString("type");
        if (IMClient.getInstance().isIMConnected()) {
            // A level that lacks either a title or a parent ID is treated as the root picker.
            if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra("title"))
                    || TextUtils.isEmpty(getIntent().getStringExtra("PItemID"))) {
                getSupportActionBar().setTitle("分享给好友");
                // The root request is posted 1000 ms later instead of being sent at once; the
                // activity's Looper runs it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getData();
                        // actions doing after 1 seconds
                    }
                }, 1000); // time in milliseconds (1 seconds)
            } else {
                getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
                // If the extra is missing, the parent type falls back to HS_ITEMTYPE_SYSVIEW.
                m_nPItemType = getIntent().getIntExtra("PItemType", SdkConst.HS_ITEMTYPE_SYSVIEW);
                m_strPItemID = getIntent().getStringExtra("PItemID");
                //设空 刷新页面
                mList.clear();
                // The reply comes back as event 91 and is only kept if its type and ID match the
                // values stored just above.
                IMClient.getInstance().requestLIMM(m_nPItemType, m_strPItemID);
            }
        } else {
            // With stored credentials the activity logs in by itself and waits for event 8 or 9;
            // otherwise it opens the login screen and closes.
            if (!TextUtils.isEmpty(PrefSetting.getInstance().getUserAccount())
                    && !TextUtils.isEmpty(PrefSetting.getInstance().getUserPwd())) {
                login();
            } else {
                readyGoThenKill(LoginActivity.class);
            }
        }
        // Created here but registered only in onResume.
        myBroadCastReceiver = new MyBroadCastReceiver();
    }

    /**
     * 获取分享的用户
     */
    void getData() {
        // Sends three separate requests, so up to three event-91 replies each append their items;
        // the final row order follows the order in which the replies arrive, not the order of the
        // requests.
        mList.clear();
        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_SYSVIEW, SdkConst.ITEM_ID_1);
        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_2);
        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_3);
    }

    /**
     * True when a list reply (event 91) answers the level shown: its parent item, or one of the
     * three root lists when it has none. The share pickers ShapeNew and ShapeOne both use it.
     */
    static boolean isReplyForLevel(int nPItemType, String strPItemID, int nItemType, String strItemID) {
        // Root case: with no parent ID, any reply for ITEM_ID_1, ITEM_ID_2 or ITEM_ID_3 is
        // accepted whatever its item type, so all three root lists merge into one.
        if (TextUtils.isEmpty(strPItemID)) {
            return strItemID != null && (strItemID.equals(SdkConst.ITEM_ID_1)
                    || strItemID.equals(SdkConst.ITEM_ID_2) || strItemID.equals(SdkConst.ITEM_ID_3));
        }
        // Nested case: both the type and the ID must match, so a late root reply that reaches a
        // nested level is ignored.
        return nItemType == nPItemType && strPItemID.equals(strItemID);
    }

    void login() {
        String loginName = PrefSetting.getInstance().getUserAccount();
        String password = PrefSetting.getInstance().getUserPwd();
        // The loading indicator stays until doEvent handles event 8 or 9.
        showLoading();
        // The credentials are placed on the shared client before login() is called.
        IMClient.getInstance().m_strLoginName = loginName;
        IMClient.getInstance().m_strLoginPassword = password;
        IMClient.getInstance().login();
    }

    @Override
    public void doEvent(Event event) {
        // The base class handles the event first; the cases below only add this screen's
        // reactions.
        super.doEvent(event);
        switch (event.getCode()) {
            case 8://登录成功,初始化IM数据库，获取联系人
                IMClient.getInstance().initDB();
                // The session ID from the client is saved into preferences before the list is
                // loaded.
                PrefSetting.getInstance().setSessionId(IMClient.getInstance().getSessionId());
                AMapMgr.getInstance().setCacheDir(FileMgr.getDiskCacheDir("image") + File.separator);
                dismissLoading();
                // After a login from this screen the root list is requested at once, without the
                // delay used in initView.
                getData();
                break;
            case 9://登录失败
                dismissLoading();
                ToolToast.showShort(this, (String) event.getData());
                break;
            case 33:
                dismissLoading();
                ToolToast.showShort(this, (String) event.getData());
                break;
            case 63:
                dismissLoading();
                // Unchecked cast: event 63 must carry a List<UserInfo>, and its results replace
                // whatever directory level was on screen.
                final List<UserInfo> userInfoList = (List<UserInfo>) event.getData();
                mList.clear();
                if (ToolList.isEmpty(userInfoList)) {
                    EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                } else {
                    for (UserInfo userInfo : userInfoList) {
                        // The signed-in user is dropped from the results; a search that matches
                        // only oneself therefore ends with the empty placeholder row below.
                        if (!userInfo.getLoginName().equals(IMClient.getInstance().getUserLoginName())) {
                            mList.add(userInfo);
                        }
                    }
                    if (mList.size() == 0) {
                        EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case 87:
                ToolToast.showShort(this, "发送成功,请前往QD查看");
                // Posts -999 before finishing; doEvent itself also handles -999 by calling finish.
                RxBus.getDefault().post(new Event<>(-999));
                finish();
                break;
            case 91:
                //获取联系人目录
                mRefreshLayout.finishRefresh();
                // The payload is an Object array of item type, parent item ID and child list, in
                // that order; a payload of any other shape makes these casts throw.
                Object[] data = (Object[]) event.getData();
                int nItemType = (int) data[0];
                String strItemID = (String) data[1];
                List<IMUmItem> list = (List<IMUmItem>) data[2];
                // Replies that are empty or for another level are dropped without notifying the
                // adapter, so the list keeps what earlier replies added.
                if (isReplyForLevel(m_nPItemType, m_strPItemID, nItemType, strItemID) && !ToolList.isEmpty(list)) {
                    for (IMUmItem item : list) {
                        WrapEntity entity = new WrapEntity();
                        entity.setEntity(item);
                        mList.add(entity);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
                dismissLoading();
                //刷新组织架构
                mRefreshLayout.autoRefresh();
                ToolToast.showShort(getString(R.string.operate_success));
                break;
            case -999:
                finish();
                break;
        }
    }

    private void _initAdapter() {
        // The guard ensures the adapter is built once, and only after view binding has set
        // mRecyclerView.
        if (mAdapter == null && mRecyclerView != null) {
            mAdapter = SlimAdapter.create()
                    .register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                        @Override
                        public void onInject(EmptyEntity entity, IViewInjector injector) {
                            EmptyListFiller.setItem(entity, injector);
                        }
                    })
                    .register(R.layout.item_org, new SlimInjector<WrapEntity>() {
                        @Override
                        public void onInject(WrapEntity entity, IViewInjector injector) {
                            // Every WrapEntity row built in doEvent wraps an IMUmItem, so this
                            // cast holds for the rows this activity adds.
                            final IMUmItem item = (IMUmItem) entity.getEntity();
                            ImageView icon = injector.findViewById(R.id.iv_image);
                            if (item.m_nType == SdkConst.HS_ITEMTYPE_VIEW) {
                                icon.setImageResource(R.drawable.um_org);
                            } else if (item.m_nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM
                                    || item.m_nType == SdkConst.HS_ITEMTYPE_GROUP) {
                                icon.setImageResource(R.drawable.um_group);
                            } else if (item.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                                icon.setImageResource(R.drawable.um_team);
                            } else if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                                // User rows load a rounded avatar, with um_user as both the
                                // placeholder and the error image.
                                ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(item.m_strPic),
                                        R.drawable.um_user, R.drawable.um_user, icon);
                            }
                            injector.visibility(R.id.line, entity.isHideLine() ? View.INVISIBLE : View.VISIBLE);
                            // The name falls back to the item ID when it is empty.
                            injector.text(R.id.tv_name, TextUtils.isEmpty(item.m_strName) ? item.m_strID : item.m_strName);
                            injector.clicked(R.id.root, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Any type other than user or team is treated as a container:
                                    // the click opens another instance one level down, carrying
                                    // path and type so that the eventual send still has the file;
                                    // users and teams are send targets, reached after a
                                    // confirmation dialog.
                                    if (item.m_nType != SdkConst.HS_ITEMTYPE_USER && item.m_nType != SdkConst.HS_ITEMTYPE_TEAM) {

                                        Bundle bundle = new Bundle();
                                        bundle.putString("title", item.m_strName);
                                        bundle.putInt("PItemType", item.m_nType);
                                        bundle.putString("PItemID", item.m_strID);
                                        bundle.putString("path", path);
                                        bundle.putString("type", type);
                                        readyGo(ShapeNewActivity.class, bundle);
                                    } else {
                                        DialogUtil.showMsgDialog(ShapeNewActivity.this, "确定要发送给" + item.m_strName, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Directory rows address the target by its item ID
                                                // and pass the item's own type, which decides the
                                                // message type in sendData.
                                                sendData(item.m_strID, item.m_strName, item.m_nType);
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    })
                    .register(R.layout.item_search, new SlimInjector<UserInfo>() {
                        @Override
                        public void onInject(final UserInfo data, IViewInjector injector) {
                            injector.visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE);
                            injector.text(R.id.tv_title, data.getName())
                                    .with(R.id.iv_icon, new IViewInjector.Action<ImageView>() {
                                        @Override
                                        public void action(ImageView view) {
                                            ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(data.getPic()),
                                                    R.drawable.um_user, R.drawable.um_user, view);
                                        }
                                    })
                                    .clicked(R.id.linear, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogUtil.showMsgDialog(ShapeNewActivity.this, "确定要发送给" + data.getName(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Search rows are users, addressed by login name.
                                                    sendData(data.getLoginName(), data.getName(), SdkConst.HS_ITEMTYPE_USER);
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });

                                        }
                                    });
                        }
                    })
                    .attachTo(mRecyclerView);
            // Later code mutates mList and calls notifyDataSetChanged instead of calling
            // updateData again.
            mAdapter.updateData(mList);
        }
    }

    @Override

    public void onRefresh(RefreshLayout refreshLayout) {
        // Re-requests the current level's directory into a cleared list. Event 91 appends the reply.
        if (TextUtils.isEmpty(m_strPItemID)) {
            getData();
        } else {
            mList.clear();
            IMClient.getInstance().requestLIMM(m_nPItemType, m_strPItemID);
        }
        // Notifying right away shows the cleared list while the replies are still pending.
        mAdapter.notifyDataSetChanged();
    }

    private void sendData(String targetID, String targetName, int itemType) {
        // Without a path nothing is sent, and the user only sees a toast.
        if (TextUtils.isEmpty(path)) {
            ToolToast.showShort(this, "发送文件路径为空");
            return;
        }
        // A user target gets message type 0, and any other target, such as a team, gets 7.
        int msgType = (itemType == SdkConst.HS_ITEMTYPE_USER) ? 0 : 7;
        String msgSubType = "file";
        Log.d("type", type);
        // The checks run in order and the first match wins; a type that contains none of these
        // words is sent with the file subtype.
        if (type.contains("image")) {
            msgSubType = "image";
        } else if (type.contains("video")) {
            msgSubType = "video";
        } else if (type.contains("audio")) {
            msgSubType = "voice";
        }

        IMMsg imMsg = IMMsg.createMsg(msgType, msgSubType, targetID, targetName);
        // The sender fields come from the signed-in account before the message is handed to the
        // client.
        fillMsg(imMsg);
        imMsg.setLocalPath(path);
        // Success is not known here; it arrives later as event 87 in doEvent.
        IMClient.getInstance().SendIMMessage(imMsg, false);
    }

    private void fillMsg(IMMsg msg) {
        msg.sender = IMClient.getInstance().getUserLoginName();
        msg.sendername = IMClient.getInstance().getUserName();
        msg.m_strSenderAvatar = IMClient.getInstance().getUserAvatar();
    }

    @Override
    protected void onStart() {
        isShow = true;
        super.onStart();
    }

    @Override
    protected void onRestart() {
        isShow = true;
        super.onRestart();
    }

    @Override
    protected void onPause() {
        isShow = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        System.out.println("I'm coming, myBroadCastReceiver注册了!");
        // The receiver is registered on every resume, and the flag allows onDestroy to unregister
        // it.
        registerReceiver(myBroadCastReceiver, iFilter);
        isReceiverRegistered = true;

    }

    private MyBroadCastReceiver myBroadCastReceiver;
    private boolean isReceiverRegistered = false;

    @Override
    protected void onDestroy() {
        //注销广播
        if (isReceiverRegistered) {
            // Unregistering happens only here, and only when the flag shows a registration.
            unregisterReceiver(myBroadCastReceiver);
            isReceiverRegistered = false;
        }
        super.onDestroy();
    }

    //自定义广播接收器
    private class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String Action = intent.getAction();
            String Reason = intent.getStringExtra("reason");
            // Only close-system-dialogs broadcasts are acted on; their reason extra decides the
            // reaction.
            if (Action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                System.out.println("Intent.ACTION_CLOSE_SYSTEM_DIALOGS : " + intent.getStringExtra("reason"));
                Bundle bundle = intent.getExtras();
                // A true myReason extra makes the receiver abort the broadcast instead of reacting
                // to the reason.
                if (bundle != null && bundle.getBoolean("myReason")) {
                    myBroadCastReceiver.abortBroadcast();
                } else if (Reason != null) {
                    if (Reason.equalsIgnoreCase("globalactions")) {
                    } else if (Reason.equalsIgnoreCase("homekey")) {// 中断home键
                        // The home key closes the picker, while the other two reasons listed do
                        // nothing.
                        finish();
                    } else if (Reason.equalsIgnoreCase("recentapps")) {
                    }
                }
            }
        }
    }

    @OnClick(value = {R.id.btn_search})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                String key = m_editKey.getText().toString().trim();
                // A key that is blank after trimming, such as "   ", starts no search.
                if (!TextUtils.isEmpty(key)) {
                    getUserList(key);
                }
                break;
        }
    }

    //搜索用户
    private void getUserList(String key) {
        // doEvent dismisses this loading indicator when event 63, or event 33, arrives.
        showLoading();
        IMClient.getInstance().searchUser(key);
    }

}
