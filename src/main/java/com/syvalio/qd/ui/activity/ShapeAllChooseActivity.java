/*
 * Forwards a batch of chat messages to a recipient the user picks. On start it reads the messages
 * passed in the intent. It then fills one list, mList, shown through a multi-type SlimAdapter:
 * recent chats come from the local database, and group, organization and friend sections come as
 * bus events after staggered IMClient requests. A user search replaces the whole list. Tapping a
 * user or team row asks for confirmation and sends each message with its sender and recipient
 * rewritten; other rows open ShapeToChooseActivity with the same message list. A receiver
 * registered on resume closes the screen when the home key is pressed.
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
import com.garrevo.util.CommonUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.syvalio.qd.R;
import com.syvalio.qd.api.net.RxScheduler;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.db.DBRecentMsgManager;
import com.syvalio.qd.im.entity.UserInfo;
import com.syvalio.qd.im.model.EntContact;
import com.syvalio.qd.support.UserIconSupport;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.entity.WrapEntity;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.syvalio.qd.ui.widget.DialogUtil;
import com.syvalio.qd.ui.widget.PopupMenu;
import com.selrivex.chat.entity.Msg;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.UIUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ShapeAllChooseActivity extends AppBaseActivity implements OnRefreshListener {
    /**
     * Delay in milliseconds before the first load that initView schedules.
     */
    public static final int WAIT_TIME       = 200;

    /**
     * Offset of the first staggered request in getData; WAIT_TIME_2 is the gap between the later
     * ones, so with 0 and 200 the three requests fire at 0, 200 and 400 ms.
     */
    public static final int WAIT_TIME_1 = 0;
    public static final int WAIT_TIME_2 = 200;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.edit_key)
    AppCompatEditText m_editKey;
    @BindView(R.id.btn_search)
    Button m_btnSearch;

    SlimAdapter               mAdapter;
    /**
     * Backing list handed to the adapter through updateData and then changed in place, so every
     * change must be followed by a notify call. It mixes String section headers, WrapEntity rows
     * holding IMUmItem, UserInfo search rows and the empty placeholders added by EmptyListFiller.
     */
    private List<Object> mList = new ArrayList<>();
    private PopupMenu mPopMenu;

    private int m_nPItemType;
    private String m_strPItemID;
    private int size;

    private boolean mIsShow = false;

    //本地文件路径
    private String path = "";
    //消息类型
    private String type = "";
    /**
     * Messages to forward, replaced in initView by the list taken from the intent.
     */
    private List<Msg> mSendList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_shape_list;
    }

    @Override
    public void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        _initAdapter();
        mRefreshLayout.setOnRefreshListener(this);
        // The "list" extra is an ArrayList whose first element is itself the message list, the
        // same shape the drill-down click builds before readyGo, which is why element 0 is cast to
        // List<Msg>.
        mSendList = (List<Msg>) getIntent().getExtras().getParcelableArrayList("list").get(0);

        getSupportActionBar().setTitle("分享给好友");

        // The first load is deferred by WAIT_TIME ms rather than run during initView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, WAIT_TIME);

        // Created here, registered in onResume and unregistered in onDestroy.
        myBroadCastReceiver = new MyBroadCastReceiver();
    }
    Handler mHandler = new Handler();

    /**
     * Clears the list, starts the database read and schedules three server requests whose results
     * come back through doEvent codes 91 and 92. Because each section is appended when its event
     * arrives, the order of the server sections follows arrival order, not request order.
     */
    void getData() {
        mList.clear();
        // processDBListLoaded puts the recent chats at the top whenever the DB result arrives,
        // before or after the server sections.
        _getListFromDB();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IMClient.getInstance().requestLIMM();
            }
        }, WAIT_TIME_1);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_3);
            }
        }, WAIT_TIME_1 + WAIT_TIME_2);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_SYSVIEW, SdkConst.ITEM_ID_1);
            }
        }, WAIT_TIME_1 + 2 * WAIT_TIME_2);
    }

    private void _getListFromDB() {
        // The database read runs inside subscribe, emits one list and completes. The RxScheduler
        // transformer sets the threads and bindAutoDispose ties the subscription to this activity.
        Flowable.create(new FlowableOnSubscribe<List<EntContact>>() {
            @Override
            public void subscribe(FlowableEmitter<List<EntContact>> emitter) throws Exception {
                emitter.onNext(DBRecentMsgManager.getInstance().getList());
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(RxScheduler.<List<EntContact>>Flo_io_main())
                .as(this.<List<EntContact>>bindAutoDispose())
                .subscribe(new Consumer<List<EntContact>>() {
                    @Override
                    public void accept(List<EntContact> entContacts) throws Exception {
                        processDBListLoaded(entContacts);
                        // Ends the pull-to-refresh animation after a 1000 ms delay, once the
                        // database section is in place.
                        mRefreshLayout.finishRefresh(1000);
                    }
                });
    }

    /**
     * Fills the "recent chats" section at the top. An empty DB list adds no header and no adapter
     * notification.
     */
    private void processDBListLoaded(List<EntContact> list) {

        // Insertion index, so the header and contacts go to the front in order: header at 0, first
        // contact at 1, second at 2, pushing down any server sections already added.
        int at = 0;
        if (list.size() == 0) return;

        mList.add(at++, "最近聊天");

        Iterator<EntContact> iterator = list.iterator();
        StringBuilder strUserIDs = new StringBuilder();
        int nCount = 0;

        // Skipped type-1000 items do not count toward the limit; for example, 25 contacts with
        // three of type 1000 among the first 23 yield exactly 20 rows.
        while (iterator.hasNext()) {
            EntContact item = iterator.next();
            // 跳过审批类会话
            if (item.getMsgType() == 1000)
                continue;

            // The count is pre-incremented and the loop stops past 20, so at most 20 contacts are
            // kept.
            if (++nCount > 20)
                break;

            IMUmItem buddyItem = new IMUmItem();
            buddyItem.m_strPic = item.getAvatar();
            buddyItem.m_strName = item.getChatName();
            buddyItem.m_strID = item.getChatId();

            // 会话类型: 7 群聊, 0 单聊, 1001 组织
            if (item.getMsgType() == 7)
                buddyItem.m_nType = SdkConst.HS_ITEMTYPE_TEAM;
            else if (item.getMsgType() == 0)
                buddyItem.m_nType = SdkConst.HS_ITEMTYPE_USER;
            else if (item.getMsgType() == 1001)
                buddyItem.m_nType = SdkConst.HS_ITEMTYPE_VIEW;

            WrapEntity wrapEntity = new WrapEntity<IMUmItem>();
            wrapEntity.setEntity(buddyItem);
            mList.add(at++, wrapEntity);
            // Notifies after each insert rather than once after the loop.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        switch (event.getCode()) {
            // User search results: the whole list is replaced, the signed-in user is dropped, and
            // a placeholder row is shown if nothing remains, for example when the only match is
            // the current user.
            case 63:
                dismissLoading();
                List<UserInfo> u  = (List<UserInfo>) event.getData();
                mList.clear();
                if (ToolList.isEmpty(u)) {
                    EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                } else {
                    for (UserInfo userInfo : u) {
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
            // After a successful send, posts code -999 on RxBus, which any subscriber handling it
            // as case -999 does here answers by finishing, then closes this screen.
            case 87:
                ToolToast.showShort(ShapeAllChooseActivity.this, "发送成功,请前往QD查看");
                RxBus.getDefault().post(new Event<>(-999));
                finish();
                break;

            // Payload is [update type, id string, item list]. Type 10 with id "-3" appends a 群聊
            // section and type 100 appends a 组织 section, each only when the list is non-empty;
            // other combinations add nothing but still stop the refresh animation.
            case 91:
                mRefreshLayout.finishRefresh();
                Object[] arrayMuc = (Object[]) event.getData();
                int nMucUpdateType = (int) arrayMuc[0];
                String sream = (String) arrayMuc[1];
                List<IMUmItem> listMuc = (List<IMUmItem>) arrayMuc[2];

                if (nMucUpdateType == 10 && sream.equalsIgnoreCase("-3")) {
                    if (!ToolList.isEmpty(listMuc)) {
                        mList.add("群聊");

                        for (IMUmItem item : listMuc) {
                            WrapEntity wrapEntity = new WrapEntity<IMUmItem>();
                            wrapEntity.setEntity(item);
                            mList.add(wrapEntity);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                if (nMucUpdateType == 100) {
                    if (!ToolList.isEmpty(listMuc)) {
                        mList.add("组织");
                        for (IMUmItem item : listMuc) {
                            WrapEntity wrapEntity = new WrapEntity<IMUmItem>();
                            wrapEntity.setEntity(item);
                            mList.add(wrapEntity);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

                break;
            // Payload has the same [type, id, list] shape; only the list is used. The 我的好友 header
            // is added whenever the list is non-empty, even if none of its items is a user, since
            // only user-type items become rows.
            case 92:
                Object[] arrayFriend = (Object[]) event.getData();
                int nType = (int) arrayFriend[0];
                String strItemID = (String) arrayFriend[1];
                List<IMUmItem> listFriend = (List<IMUmItem>) arrayFriend[2];

                if (!ToolList.isEmpty(listFriend)) {
                    mList.add("我的好友");
                    for (IMUmItem item : listFriend) {
                        if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                            WrapEntity wrapEntity = new WrapEntity<IMUmItem>();
                            wrapEntity.setEntity(item);
                            mList.add(wrapEntity);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case -999:
                finish();
                break;
        }
    }

    private void _initAdapter() {
        // Builds the adapter once; the null checks keep a second call from creating another one.
        // Rows are matched to layouts by the class of each mList element.
        if (mAdapter == null && mRecyclerView != null) {
            mAdapter = SlimAdapter.create().register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                        @Override
                        public void onInject(EmptyEntity data, IViewInjector injector) {
                            EmptyListFiller.setItem(data, injector);
                        }
                    }
            ).register(R.layout.item_org, new SlimInjector<WrapEntity>() {
                @Override
                public void onInject(final WrapEntity entity, IViewInjector injector) {
                    final IMUmItem item = (IMUmItem) entity.getEntity();
                    ImageView imageView = injector.findViewById(R.id.iv_image);

                    // Group, organization and team rows get fixed icons, while user rows load the
                    // avatar with the default user icon as placeholder and error image.
                    if (item.m_nType == SdkConst.HS_ITEMTYPE_VIEW) {
                        imageView.setImageResource(R.drawable.um_org);
                    } else if (item.m_nType == SdkConst.HS_ITEMTYPE_GROUP) {
                        imageView.setImageResource(R.drawable.um_group);
                    } else if (item.m_nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM) {
                        imageView.setImageResource(R.drawable.um_group);
                    } else if (item.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                        imageView.setImageResource(R.drawable.um_team);
                    } else if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                        ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(item.m_strPic),
                                R.drawable.um_user, R.drawable.um_user, imageView);
                    }

                    // Shows the ID when the name is empty.
                    injector.visibility(R.id.line, entity.isHideLine() ? View.INVISIBLE : View.VISIBLE)
                            .text(R.id.tv_name, TextUtils.isEmpty(item.m_strName) ? item.m_strID : item.m_strName)
                            .clicked(R.id.root, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Users and teams are sent to directly after confirmation; any
                                    // other type opens a drill-down screen to pick inside it.
                                    if (item.m_nType == SdkConst.HS_ITEMTYPE_USER || item.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                                        DialogUtil.showMsgDialog(ShapeAllChooseActivity.this, "确定要发送给" + item.m_strName,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        //逐条发送待分享的消息
                                                        int msgType = 0;
                                                        // 0 is a single chat and 7 a group chat, the same
                                                        // codes processDBListLoaded maps from the database.
                                                        if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                                                            msgType = 0;
                                                        } else {
                                                            msgType = 7;
                                                        }
                                                        // Each message object in mSendList is changed in
                                                        // place: type, recipient, sender, a fresh id,
                                                        // cleared receivers, send state 3 and current
                                                        // zero-zone time. Then it is sent, so a second
                                                        // confirmation overwrites the same objects.
                                                        for (int i = 0; i < mSendList.size(); i++) {
                                                            IMMsg imMsg = mSendList.get(i).getMsg();
                                                            Log.d("sendMsg", imMsg.toString());
                                                            imMsg.msgtype = msgType;
                                                            IMMsg.setSendInfo(imMsg, item.m_strID, item.m_strName, msgType);
                                                            fillMsg(imMsg);
                                                            imMsg.newMsgId();
                                                            imMsg.receivers = "";
                                                            imMsg.m_nSendState = 3;
                                                            imMsg.senddate = CommonUtil.GetZeroZoneTime();
                                                            Log.d("sendMsg", imMsg.toString());
                                                            IMClient.getInstance().SendIMMessage(imMsg, false);

                                                        }
                                                    }
                                                },
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                    }
                                                });
                                    } else {
                                        // Passes the message list wrapped as element 0 of an
                                        // ArrayList, the same shape initView unpacks.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("title", item.m_strName);
                                        bundle.putInt("PItemType", item.m_nType);
                                        bundle.putString("PItemID", item.m_strID);
                                        ArrayList list = new ArrayList<>();
                                        list.add(mSendList);
                                        bundle.putParcelableArrayList("list", list);
                                        readyGo(ShapeToChooseActivity.class, bundle);
                                    }
                                }
                            });
                }
            }).register(R.layout.item_text1, new SlimInjector<String>() {
                @Override
                public void onInject(String data, IViewInjector injector) {
                    injector.text(R.id.tv_title, data);
                }
            }).register(R.layout.item_search, new SlimInjector<UserInfo>() {
                        @Override
                        public void onInject(final UserInfo data, IViewInjector injector) {
                            injector.visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE)
                                    .text(R.id.tv_title, data.getName())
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
                                    // Search results are always sent as single chats (type 0),
                                    // addressed by login name.
                                    DialogUtil.showMsgDialog(ShapeAllChooseActivity.this, "确定要发送给" + data.getName(),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    for (int i = 0; i < mSendList.size(); i++) {
                                                        IMMsg imMsg = mSendList.get(i).getMsg();
                                                        imMsg.msgtype = 0;
                                                        IMMsg.setSendInfo(imMsg, data.getLoginName(), data.getName(), 0);
                                                        fillMsg(imMsg);
                                                        imMsg.newMsgId();
                                                        imMsg.receivers = "";
                                                        imMsg.m_nSendState = 3;
                                                        imMsg.senddate = CommonUtil.GetZeroZoneTime();
                                                        IMClient.getInstance().SendIMMessage(imMsg, false);
                                                    }
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            });
                                }
                            });
                        }
                    }
            )
                    .attachTo(mRecyclerView);
            mAdapter.updateData(mList);
        }
    }

    private void sendData(String userId, String userName, int msgType) {
        int chatType = msgType == SdkConst.HS_ITEMTYPE_USER ? 0 : 7;
        Log.d("type", type);
        IMMsg imMsg = IMMsg.createMsg(chatType, type.contains("image") ? "image" : type.contains("video") ? "video" : type.contains("audio") ? "voice" : "file", userId, userName);
        fillMsg(imMsg);
        imMsg.setLocalPath(path);
        IMClient.getInstance().SendIMMessage(imMsg, false);
    }

    /**
     * Stamps the current IM user as sender; both send loops call it before newMsgId.
     */
    private void fillMsg(IMMsg imMsg) {
        imMsg.sender = IMClient.getInstance().getUserLoginName();
        imMsg.sendername = IMClient.getInstance().getUserName();
        imMsg.m_strSenderAvatar = IMClient.getInstance().getUserAvatar();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        getData();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        mIsShow = true;
        super.onStart();
    }

    @Override
    protected void onRestart() {
        mIsShow = true;
        super.onRestart();
    }

    @Override
    protected void onPause() {
        mIsShow = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS so the receiver can react to the home key.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        System.out.println("I'm coming, myBroadCastReceiver注册了!");
        registerReceiver(myBroadCastReceiver, filter);
    }

    private MyBroadCastReceiver myBroadCastReceiver;

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onResume.
        unregisterReceiver(myBroadCastReceiver);
        super.onDestroy();
    }

    @OnClick(R.id.btn_search)
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                String method = m_editKey.getText().toString().trim();
                if (!TextUtils.isEmpty(method)) {
                    getUserList(method);
                }
                break;
        }
    }

    private void getUserList(String key) {
        // The loading indicator is dismissed when the search result arrives as event 63.
        showLoading();
        IMClient.getInstance().searchUser(key);
    }

    /**
     * Reads the "reason" extra of the close-system-dialogs broadcast. A true "myReason" extra
     * aborts the broadcast and stops, "homekey" finishes the activity, and "globalactions",
     * "recentapps" or a missing reason change nothing.
     */
    private class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");

            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                System.out.println("Intent.ACTION_CLOSE_SYSTEM_DIALOGS : " + intent.getStringExtra("reason"));
                if(intent.getExtras() != null) {
                    if(intent.getExtras().getBoolean("myReason")) {
                        myBroadCastReceiver.abortBroadcast();
                        return;
                    }
                }
                if (reason != null && !reason.equalsIgnoreCase("globalactions")) {
                    // "homekey"表示点击Home键
                    if (reason.equalsIgnoreCase("homekey")) finish();
                        // "recentapps"表示点击最近打开的应用  最近打开的应用的键
                    else if (reason.equalsIgnoreCase("recentapps")) {
                    }
                }
            }
        }
    }
}
