/*
 * Lets the user pick a contact, team or organisation and send one or more local files to it as
 * chat messages. The file paths come in the launching intent and are kept in mPathList. mList is
 * the single list behind the SlimAdapter: getData fills it from the recent-chat database and
 * queues server requests, and doEvent appends headed sections as event codes 91 and 92 arrive. A
 * search replaces the whole list with matching users through event 63. Picking a user or team asks
 * for confirmation and sends every path through IMClient; picking any other entry opens
 * ShapeOneActivity with the same paths, and event 87 shows success and returns to MainActivity.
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
import com.syvalio.qd.CApplication;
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
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.FileUtil;
import com.selrivex.devkit.util.UIUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * Implements OnRefreshListener so that a pull on mRefreshLayout calls onRefresh.
 */
public class ShapeAllListActivity extends AppBaseActivity implements OnRefreshListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.edit_key)
    AppCompatEditText m_editKey;
    @BindView(R.id.btn_search)
    Button m_btnSearch;

    /**
     * Built once in _initAdapter; it picks a row layout by each element's class: EmptyEntity,
     * WrapEntity, String section headers and UserInfo search results.
     */
    SlimAdapter mAdapter;

    /**
     * Mixed list of String headers, WrapEntity<IMUmItem> rows, UserInfo search results and
     * EmptyEntity placeholders; getData and event 63 clear it, and every other path only adds to
     * it.
     */
    private List<Object> mList = new ArrayList<>();
    private boolean mIsShow = false;
    /**
     * Local file paths to share; each send and the hand-off to ShapeOneActivity uses this list.
     */
    private ArrayList<String> mPathList;
    private String path = "";
    private String type = "";
    private int size;
    private PopupMenu mPopMenu;
    /**
     * Created with the activity, so the requests queued in getData run on the main thread.
     */
    Handler mHandler = new Handler();

    private int m_nPItemType;
    private String m_strPItemID;

    @Override
    public int getLayoutId() {
        return R.layout.activity_shape_list;
    }

    @Override
    public void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(ShapeAllListActivity.this);
        mRecyclerView.setLayoutManager(manager);

        _initAdapter();
        mRefreshLayout.setOnRefreshListener(this);

        Bundle bundle = getIntent().getExtras();
        // The "list" extra holds one element that is itself the path list, the same shape the row
        // click builds for ShapeOneActivity; the extra must exist and hold at least one element,
        // or this line throws.
        mPathList = (ArrayList<String>) bundle.getParcelableArrayList("list").get(0);

        getSupportActionBar().setTitle("分享给好友");

        // The first load runs 200 ms after initView on a new Handler; later loads come from
        // onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 200);

        // Only created here; onResume registers it and onDestroy unregisters it.
        myBroadCastReceiver = new MyBroadCastReceiver();
    }

    /**
     * 广播接受者
     */
    private MyBroadCastReceiver myBroadCastReceiver;

    /**
     * Rebuilds the list from scratch: clears mList, starts the database read, then queues three
     * server requests at 0, 200 and 400 ms on mHandler.
     */
    void getData() {
        mList.clear();
        // The database read is asynchronous; processDBListLoaded puts the recent chats at the top
        // whether it finishes before or after the server sections arrive.
        _getListFromDB();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IMClient.getInstance().requestLIMM();
            }
        }, 0);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_3);
            }
        }, 200);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_SYSVIEW, SdkConst.ITEM_ID_1);
            }
        }, 400);
    }

    private void _getListFromDB() {
        // The emitter sends one list of recent contacts and completes; RxScheduler sets the
        // threads, and bindAutoDispose ties the subscription to this activity.
        Flowable.create(new FlowableOnSubscribe<List<EntContact>>() {
            @Override
            public void subscribe(FlowableEmitter<List<EntContact>> e) throws Exception {
                List<EntContact> list = DBRecentMsgManager.getInstance().getList();
                e.onNext(list);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).compose(RxScheduler.<List<EntContact>>Flo_io_main())
                .as(this.<List<EntContact>>bindAutoDispose()).subscribe(new Consumer<List<EntContact>>() {
            @Override
            public void accept(List<EntContact> list) throws Exception {
                processDBListLoaded(list);
                //停止加载
                mRefreshLayout.finishRefresh(1000);
            }
        });
    }

    /**
     * Puts the recent chats at the top. An empty database result adds no "最近聊天" header. Entries
     * with message type 1000 are skipped and not counted.
     */
    private void processDBListLoaded(List<EntContact> dbList) {
        // at is the next insert index, so the recent block stays at the front in database order:
        // if a 群聊 header and two rows are already there, the new header goes to 0, its rows to 1,
        // 2 and so on, and the server section shifts down.
        int at = 0;
        if (dbList.size() == 0) {
            return;
        }

        mList.add(at++, "最近聊天");
        StringBuilder sb = new StringBuilder();
        int m = 0;
        for (EntContact item : dbList) {
            if (item.getMsgType() == 1000) {
                continue;
            }
            m += 1;
            // m is counted before the check, so the 21st kept entry stops the loop: at most 20
            // rows are added.
            if (m > 20) {
                break;
            }

            IMUmItem entOne = new IMUmItem();
            entOne.m_strPic = item.getAvatar();
            entOne.m_strName = item.getChatName();
            entOne.m_strID = item.getChatId();

            // Type 7 becomes a team, 0 a user and 1001 a view; any other kept type leaves m_nType
            // as IMUmItem sets it.
            if (item.getMsgType() == 7) {
                entOne.m_nType = SdkConst.HS_ITEMTYPE_TEAM;
            } else if (item.getMsgType() == 0) {
                entOne.m_nType = SdkConst.HS_ITEMTYPE_USER;
            } else if (item.getMsgType() == 1001) {
                entOne.m_nType = SdkConst.HS_ITEMTYPE_VIEW;
            }

            WrapEntity<IMUmItem> entity = new WrapEntity<>();
            entity.setEntity(entOne);
            mList.add(at++, entity);

            // Runs once per added row, inside the loop.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 分享文件
     */
    private void sendData(String chatId, String chatName, int type) {

        // Users map to message type 0 and every other type to 7.
        if (type == SdkConst.HS_ITEMTYPE_USER) {
            type = 0;
        } else {
            type = 7;
        }

        // One message is sent per entry in mPathList, typed by that file.
        for (int i = 0; i < mPathList.size(); i++) {
            // Example: two paths whose MIME types are image/jpeg and application/pdf give two
            // messages, of kind "image" and "file"; each then gets the sender fields and its local
            // path before it goes to SendIMMessage.
            IMMsg msg = IMMsg.createMsg(type, getMsgType(mPathList.get(i)), chatId, chatName);
            fillMsg(msg);
            msg.setLocalPath(mPathList.get(i));

            IMClient.getInstance().SendIMMessage(msg, false);
        }
    }

    /**
     * 判断分享的是图片、视频、语音还是文件：按文件的 MIME 类型，"image" 和 "video" 不变，"audio"
     * 为 "voice"，其它都是 "file"
     */
    static String getMsgType(String path) {
        // The checks run in the order image, video, audio, so the first match wins; "audio/mpeg"
        // gives "voice" and "application/pdf" gives "file".
        String mime = FileUtil.getMimeType(new File(path));
        Log.d("type", mime);
        if (mime.contains("image")) {
            return "image";
        } else if (mime.contains("video")) {
            return "video";
        } else if (mime.contains("audio")) {
            return "voice";
        }
        return "file";
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        // -999 closes this screen; case 87 also posts -999 on RxBus.
        switch (event.getCode()) {
            case -999:
                finish();
                break;
            case 63:
                dismissLoading();
                // Search results replace the whole list. Entries whose login name matches the
                // current user are dropped, and an empty-data placeholder is shown when nothing is
                // left, for example when a search finds only oneself.
                List<UserInfo> listu = (List<UserInfo>) event.getData();

                mList.clear();
                if (ToolList.isEmpty(listu)) {
                    EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                } else {
                    for (UserInfo entOne : listu) {
                        if (!entOne.getLoginName().equals(IMClient.getInstance().getUserLoginName())) {
                            mList.add(entOne);
                        }
                    }
                    if (mList.size() == 0) {
                        EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case 91:
                mRefreshLayout.finishRefresh();
                // The payload is an Object[] of {int type, String id, List<IMUmItem> items}. Only
                // type 10 with id "-3", in any case, becomes a 群聊 section, and only type 100
                // becomes 组织; each is appended after what mList already holds. An empty list adds
                // no header.
                Object[] objList = (Object[]) event.getData();
                int type = (int) objList[0];
                String id = (String) objList[1];
                List<IMUmItem> list = (List<IMUmItem>) objList[2];
                if (type == 10 && id.equalsIgnoreCase("-3")) {
                    if (!ToolList.isEmpty(list)) {
                        mList.add("群聊");
                        for (IMUmItem entOne : list) {
                            WrapEntity<IMUmItem> entity = new WrapEntity<>();
                            entity.setEntity(entOne);
                            mList.add(entity);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                if (type == 100) {
                    if (!ToolList.isEmpty(list)) {
                        mList.add("组织");
                        for (IMUmItem entOne : list) {
                            WrapEntity<IMUmItem> entity = new WrapEntity<>();
                            entity.setEntity(entOne);
                            mList.add(entity);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 92:
                // Same payload shape as 91, but only user entries become rows; the 我的好友 header is
                // added whenever the list is non-empty, and the refresh spinner is not touched.
                Object[] objList1 = (Object[]) event.getData();
                int type1 = (int) objList1[0];
                String id1 = (String) objList1[1];
                List<IMUmItem> list1 = (List<IMUmItem>) objList1[2];
                if (!ToolList.isEmpty(list1)) {
                    mList.add("我的好友");
                    for (IMUmItem entOne : list1) {
                        if (entOne.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                            WrapEntity<IMUmItem> entity = new WrapEntity<>();
                            entity.setEntity(entOne);
                            mList.add(entity);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 87:
                // After a send succeeds: toast, post -999 on RxBus, then open MainActivity and
                // close this screen.
                ToolToast.showShort(this, "发送成功,请前往QD查看");
                RxBus.getDefault().post(new Event<>(-999));
                CApplication application = (CApplication) getApplication();
                readyGoThenKill(MainActivity.class);
                break;
        }
    }

    private void _initAdapter() {
        // Builds the adapter once, and only after the views are bound. mList is handed over here;
        // every later change edits mList in place and then calls notifyDataSetChanged.
        if (mAdapter == null && mRecyclerView != null) {
            mAdapter = SlimAdapter.create()
                    .register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                        @Override
                        public void onInject(EmptyEntity data, IViewInjector injector) {
                            EmptyListFiller.setItem(data, injector);
                        }
                    })
                    .register(R.layout.item_org, new SlimInjector<WrapEntity>() {
                        @Override
                        public void onInject(WrapEntity data, IViewInjector injector) {
                            final IMUmItem entOne = (IMUmItem) data.getEntity();

                            ImageView ivImage = (ImageView) injector.findViewById(R.id.iv_image);
                            // Icon by item type: a view gets the organisation icon, both group
                            // types the group icon, a team the team icon, and a user a round
                            // avatar with the default user icon as placeholder and error image.
                            if (entOne.m_nType == SdkConst.HS_ITEMTYPE_VIEW) {
                                ivImage.setImageResource(R.drawable.um_org);
                            } else if (entOne.m_nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM
                                    || entOne.m_nType == SdkConst.HS_ITEMTYPE_GROUP) {
                                ivImage.setImageResource(R.drawable.um_group);
                            } else if (entOne.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                                ivImage.setImageResource(R.drawable.um_team);
                            } else if (entOne.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                                ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(entOne.m_strPic),
                                        R.drawable.um_user, R.drawable.um_user, ivImage);
                            }

                            injector.visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE);
                            // Shows the name, or the ID when the name is empty.
                            injector.text(R.id.tv_name, TextUtils.isEmpty(entOne.m_strName) ? entOne.m_strID : entOne.m_strName);
                            injector.clicked(R.id.root, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Users and teams are send targets and ask for confirmation
                                    // first; any other entry is opened in ShapeOneActivity with
                                    // its type and ID as PItemType and PItemID.
                                    if (entOne.m_nType == SdkConst.HS_ITEMTYPE_USER
                                            || entOne.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                                        DialogUtil.showMsgDialog(ShapeAllListActivity.this,
                                                "确定要发送给" + entOne.m_strName,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        sendData(entOne.m_strID, entOne.m_strName, entOne.m_nType);
                                                    }
                                                },
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                });
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("title", entOne.m_strName);
                                        bundle.putInt("PItemType", entOne.m_nType);
                                        bundle.putString("PItemID", entOne.m_strID);
                                        // Wraps mPathList as the only element of the "list" extra,
                                        // matching what initView unpacks with get(0).
                                        ArrayList list = new ArrayList<>();
                                        list.add(mPathList);
                                        bundle.putParcelableArrayList("list", list);
                                        readyGo(ShapeOneActivity.class, bundle);
                                    }
                                }
                            });
                        }
                    })
                    .register(R.layout.item_text1, new SlimInjector<String>() {
                        @Override
                        public void onInject(String data, IViewInjector injector) {
                            // String elements are section headers such as 最近聊天, 群聊, 组织 and 我的好友.
                            injector.text(R.id.tv_title, data);
                        }
                    })
                    .register(R.layout.item_search, new SlimInjector<UserInfo>() {
                        @Override
                        public void onInject(UserInfo info, IViewInjector injector) {
                            // Row for a search result from event 63: name, round avatar, and a
                            // confirm-then-send click.
                            injector.visibility(R.id.line, info.isHideLine() ? View.INVISIBLE : View.VISIBLE);
                            injector.text(R.id.tv_title, info.getName())
                                    .with(R.id.iv_icon, new IViewInjector.Action<ImageView>() {
                                        @Override
                                        public void action(ImageView imageView) {
                                            ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(info.getPic()),
                                                    R.drawable.um_user, R.drawable.um_user, imageView);
                                        }
                                    })
                                    .clicked(R.id.linear, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            DialogUtil.showMsgDialog(ShapeAllListActivity.this,
                                                    "确定要发送给" + info.getName(),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // A search result is always sent as a user,
                                                            // addressed by its login name.
                                                            sendData(info.getLoginName(), info.getName(), SdkConst.HS_ITEMTYPE_USER);
                                                        }
                                                    },
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    });
                                        }
                                    });
                        }
                    })
                    .attachTo(mRecyclerView);

            mAdapter.updateData(mList);
        }
    }

    /**
     * Stamps the current user's login name, display name and avatar as the message sender.
     */
    private void fillMsg(IMMsg msg) {
        msg.sender = IMClient.getInstance().getUserLoginName();
        msg.sendername = IMClient.getInstance().getUserName();
        msg.m_strSenderAvatar = IMClient.getInstance().getUserAvatar();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Rebuilds the whole list, the same way as the first load.
        getData();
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

    /**
     * 监听home键的广播接收者
     */
    private class MyBroadCastReceiver extends BroadcastReceiver {

        /**
         * Acts only on ACTION_CLOSE_SYSTEM_DIALOGS. A true "myReason" extra aborts the broadcast;
         * otherwise a reason of "homekey" closes this screen, while "globalactions", "recentapps"
         * or no reason leave it open.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");  //用来识别按键
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                System.out.println("Intent.ACTION_CLOSE_SYSTEM_DIALOGS : "+ intent.getStringExtra("reason"));
                if (intent.getExtras() != null && intent.getExtras().getBoolean("myReason")) {
                    myBroadCastReceiver.abortBroadcast();
                }else  if(reason != null && !reason.equalsIgnoreCase("globalactions")) {
                    if(reason.equalsIgnoreCase("homekey")) {
                        finish();
                    }  else if(reason.equalsIgnoreCase("recentapps")) {
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the receiver each time the screen resumes; onDestroy does the matching
        // unregister.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        System.out.println("I'm coming, myBroadCastReceiver注册了!");
        registerReceiver(myBroadCastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myBroadCastReceiver);
        super.onDestroy();
    }

    @OnClick({R.id.btn_search})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // The key is trimmed, so an empty or blank key starts no search.
                String key = m_editKey.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    getUserList(key);
                }
                break;
        }
    }

    private void getUserList(String userName) {
        // The loading indicator shown here is dismissed when event 63 brings the results.
        showLoading();
        IMClient.getInstance().searchUser(userName);
    }
}
