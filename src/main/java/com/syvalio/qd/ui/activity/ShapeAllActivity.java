/*
 * Lets the user pick a contact, group or org unit to receive the file whose path and type arrive
 * in the launching intent's extras. mList is a single mixed list shared by the loaders and the
 * adapter: String section titles, WrapEntity rows, UserInfo search hits and EmptyEntity
 * placeholders, each drawn by its own registered layout. getData rebuilds it from recent chats in
 * the local DB plus three staggered IMClient requests. doEvent appends sections, replaces
 * everything with search results, or leaves the screen once a send is reported. Tapping a user or
 * team asks for confirmation and sends; other rows open ShapeNewActivity one level down with the
 * same path and type.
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
import com.selrivex.devkit.util.UIUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ShapeAllActivity extends AppBaseActivity implements OnRefreshListener {
    SlimAdapter mAdapter;

    @BindView(R.id.btn_search)
    Button m_btnSearch;
    @BindView(R.id.edit_key)
    AppCompatEditText m_editKey;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    private int m_nPItemType;
    private String m_strPItemID;
    private PopupMenu mPopMenu;
    /**
     * Written by the DB load and doEvent and drawn by the adapter; its order is the on-screen
     * order, so each section title must sit directly before its rows.
     */
    private List<Object> mList = new ArrayList<>();
    private boolean mIsShow = false;

    private int size;
    private String path = "";
    private String type = "";
    private MyBroadCastReceiver myBroadCastReceiver;
    /**
     * Posts the staggered requests in getData; the first delayed load uses a separate Handler.
     */
    Handler mHandler = new Handler();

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
        // sendData needs path and type, and row clicks forward them to ShapeNewActivity; the
        // launching intent must carry extras or getExtras() returns null here.
        path = getIntent().getExtras().getString("path");
        type = getIntent().getExtras().getString("type");
        getSupportActionBar().setTitle("分享给好友");

        // Because the first getData runs 200 ms after initView, the first load's three IM requests
        // go out at about 200, 400 and 600 ms after initView.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getData();
            }
        }, 200);
        //广播接收者
        myBroadCastReceiver = new MyBroadCastReceiver();
    }

    /**
     * Sections are appended in whatever order the replies arrive; the recent chats go first. Only
     * this and the search result clear the list.
     */
    void getData() {
        // Clearing first keeps a pull-to-refresh from duplicating sections; it also drops any
        // search results on screen.
        mList.clear();
        _getListFromDB();
        // 依次错开请求各类列表
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IMClient.getInstance().requestLIMM();
            }
        }, 0);
        // Each delay counts from this getData call rather than from the previous request: 0, 200
        // and 400 ms.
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
        Flowable.create(new FlowableOnSubscribe<List<EntContact>>() {
            @Override
            public void subscribe(FlowableEmitter<List<EntContact>> emitter) throws Exception {
                // The whole recent-chat list is read in a single emission and the flow then
                // completes; the thread that runs the read is set by the transformer passed to
                // compose.
                emitter.onNext(DBRecentMsgManager.getInstance().getList());
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(new Consumer<List<EntContact>>() {
                    @Override
                    public void accept(List<EntContact> list) throws Exception {
                        processDBListLoaded(list);
                        // Ends the refresh spinner after a 1000 ms delay; case 91 in doEvent can
                        // end it sooner.
                        mRefreshLayout.finishRefresh(1000);
                    }
                });

    }

    /**
     * Puts the recent chats at the top, before any section doEvent appended before this result
     * arrived.
     */
    private void processDBListLoaded(List<EntContact> list) {
        // at is the next insert position from the top, so kept recent rows stay in DB order ahead
        // of anything already in mList. Example: with mList = [群聊, A] and two kept entries r1, r2,
        // the result is [最近聊天, r1, r2, 群聊, A].
        int at = 0;
        if (list.size() != 0) {
            mList.add(at++, "最近聊天");
        }
        int nCount = 0;
        StringBuilder sb = new StringBuilder();
        for (EntContact ec : list) {
            // 跳过类型为1000的会话，计数到20即停止
            if (ec.getMsgType() == 1000) {
                continue;
            }
            // Type-1000 entries are skipped before counting. The break fires when the 21st kept
            // entry is counted, so at most 20 rows are added.
            if (++nCount > 20) {
                break;
            }
            IMUmItem item = new IMUmItem();
            item.m_strPic = ec.getAvatar();
            item.m_strName = ec.getChatName();
            item.m_strID = ec.getChatId();
            // Message types 0 and 7 are the same two codes sendData uses when it builds a message
            // for a user or a team.
            if (ec.getMsgType() == 7) {  // 群组
                item.m_nType = SdkConst.HS_ITEMTYPE_TEAM;
            } else if (ec.getMsgType() == 0) {  // 同事
                item.m_nType = SdkConst.HS_ITEMTYPE_USER;
            } else if (ec.getMsgType() == 1001) {  // 块
                item.m_nType = SdkConst.HS_ITEMTYPE_VIEW;
            }
            // 其它的暂时不支持
            WrapEntity entity = new WrapEntity();
            entity.setEntity(item);
            mList.add(at++, entity);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理EventBus事件
     */
    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        // Codes handled here: 91 and 92 append sections, 63 replaces the list with search results,
        // 87 reports a finished send, and -999 closes this screen.
        switch (event.getCode()) {
            case 91:
                mRefreshLayout.finishRefresh();
                // The payload must be an Object[] of {item type int, item ID String,
                // List<IMUmItem>}; any other shape makes these casts throw ClassCastException.
                Object[] objs1 = (Object[]) event.getData();
                int nType1 = (int) objs1[0];
                String strID1 = (String) objs1[1];
                List<IMUmItem> listItem1 = (List<IMUmItem>) objs1[2];
                // Only type 10 with ID "-3" (matched ignoring case) becomes the 群聊 section, while
                // type 100 with any ID becomes 组织; other types add nothing, and an empty list adds
                // no title.
                if (nType1 == 10 && strID1.equalsIgnoreCase("-3")) {
                    if (!ToolList.isEmpty(listItem1)) {
                        mList.add("群聊");
                        for (IMUmItem item : listItem1) {
                            WrapEntity entity = new WrapEntity();
                            entity.setEntity(item);
                            mList.add(entity);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                if (nType1 == 100) {
                    if (!ToolList.isEmpty(listItem1)) {
                        mList.add("组织");
                        for (IMUmItem item : listItem1) {
                            WrapEntity entity = new WrapEntity();
                            entity.setEntity(item);
                            mList.add(entity);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 92:
                Object[] objs2 = (Object[]) event.getData();
                int nType2 = (int) objs2[0];
                String strID2 = (String) objs2[1];
                List<IMUmItem> listItem2 = (List<IMUmItem>) objs2[2];
                if (!ToolList.isEmpty(listItem2)) {
                    // The title is added once the list is non-empty, before the filter below drops
                    // every item that is not a user.
                    mList.add("我的好友");
                    for (IMUmItem item : listItem2) {
                        if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                            WrapEntity entity = new WrapEntity();
                            entity.setEntity(item);
                            mList.add(entity);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 63:
                dismissLoading();
                List<UserInfo> userList = (List<UserInfo>) event.getData();
                // Search results replace every section rather than joining them; a pull-to-refresh
                // through getData brings the sections back.
                mList.clear();
                if (ToolList.isEmpty(userList)) {
                    EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                } else {
                    for (UserInfo info : userList) {
                        // 只显示他人的，不显示自己的
                        if (!info.getLoginName().equals(IMClient.getInstance().getUserLoginName())) {
                            mList.add(info);
                        }
                    }
                    if (mList.size() == 0) {
                        EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            // 转发成功,回到首页
            case 87:
                ToolToast.showShort(this, "发送成功,请前往QD查看");
                // Posts the same -999 code that the case below answers with finish().
                RxBus.getDefault().post(new Event<>(-999));
                CApplication sampleApp = (CApplication) getApplication();
                readyGoThenKill(MainActivity.class);
                break;
            case -999:
                finish();
                break;
        }
    }

    private void _initAdapter() {
        // Creates the adapter once and only after the views are bound; after that, screen updates
        // go through mList plus notifyDataSetChanged.
        if (mAdapter != null || mRecyclerView == null) {
            return;
        }
        // Each register call matches list elements by their runtime class, so a new element type
        // put into mList needs its own register call here.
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
                        IMUmItem item = (IMUmItem) entity.getEntity();
                        ImageView iv_image = (ImageView) injector.findViewById(R.id.iv_image);
                        // A user row loads its avatar with um_user as placeholder and error image,
                        // other known types get a fixed drawable, and a type matching none of
                        // these leaves whatever image the reused view already shows.
                        if (item.m_nType == SdkConst.HS_ITEMTYPE_VIEW) {
                            //  图标处理
                            iv_image.setImageResource(R.drawable.um_org);
                        } else if (item.m_nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM || item.m_nType == SdkConst.HS_ITEMTYPE_GROUP) {
                            iv_image.setImageResource(R.drawable.um_group);
                        } else if (item.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                            iv_image.setImageResource(R.drawable.um_team);
                        } else if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                            ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(item.m_strPic), R.drawable.um_user, R.drawable.um_user, iv_image);
                        }

                        injector.visibility(R.id.line, entity.isHideLine() ? View.INVISIBLE : View.VISIBLE);
                        // Falls back to the ID when the name is null or empty; for example, a
                        // nameless item with ID "42" shows "42".
                        String strText = TextUtils.isEmpty(item.m_strName) ? item.m_strID : item.m_strName;
                        injector.text(R.id.tv_name, strText)
                                .clicked(R.id.root, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // 同事或群组直接发送，其它进入下一级列表
                                        if (item.m_nType == SdkConst.HS_ITEMTYPE_USER || item.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                                            DialogUtil.showMsgDialog(ShapeAllActivity.this, "确定要发送给" + item.m_strName, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    sendData(item.m_strID, item.m_strName, item.m_nType);
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                        } else {
                                            // The bundle forwards path and type so the next level
                                            // can send the same file; PItemType and PItemID
                                            // identify the tapped item.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("title", item.m_strName);
                                            bundle.putInt("PItemType", item.m_nType);
                                            bundle.putString("PItemID", item.m_strID);
                                            bundle.putString("path", path);
                                            bundle.putString("type", type);
                                            readyGo(ShapeNewActivity.class, bundle);
                                        }
                                    }
                                });
                    }

                })
                .register(R.layout.item_text1, new SlimInjector<String>() {
                    @Override
                    public void onInject(String title, IViewInjector injector) {
                        injector.text(R.id.tv_title, title);
                    }
                })
                .register(R.layout.item_search, new SlimInjector<UserInfo>() {
                    @Override
                    public void onInject(UserInfo data, IViewInjector injector) {
                        injector.visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE);
                        injector.text(R.id.tv_title, data.getName())
                                .with(R.id.iv_icon, new IViewInjector.Action<ImageView>() {
                                    @Override
                                    public void action(ImageView view) {
                                        ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(data.getPic()), R.drawable.um_user, R.drawable.um_user, view);
                                    }
                                })
                                .clicked(R.id.linear, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogUtil.showMsgDialog(ShapeAllActivity.this, "确定要发送给" + data.getName(), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Search hits are sent as a single user every time,
                                                // addressed by login name rather than display name.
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
        // Binds mList as the adapter's data; updateData is called only here.
        mAdapter.updateData(mList);
    }

    private void sendData(String receiverId, String receiverName, int m_nType) {
        // An empty or null path stops the send with a toast, and no message is built.
        if (TextUtils.isEmpty(path)) {
            ToolToast.showShort(this, "发送文件路径为空");
            return;
        }
        String msgType = "";
        // 0 for a user and 7 for anything else; for example, a team row gives 7.
        int m_msgType = m_nType == SdkConst.HS_ITEMTYPE_USER ? 0 : 7;
        Log.d("type", type);
        // Substring checks run in this order, so a type of "video/mp4" gives "video" and
        // "audio/mpeg" gives "voice"; anything unmatched, such as "application/pdf", is sent as
        // "file".
        if (type.contains("image")) {
            msgType = "image";
        } else if (type.contains("video")) {
            msgType = "video";
        } else if (type.contains("audio")) {
            msgType = "voice";
        } else {
            msgType = "file";
        }

        IMMsg imMsg = IMMsg.createMsg(m_msgType, msgType, receiverId, receiverName);
        fillMsg(imMsg);
        // The local file path is set on the message after the sender fields and before
        // SendIMMessage.
        imMsg.setLocalPath(path);
        IMClient.getInstance().SendIMMessage(imMsg, false);
    }

    private void fillMsg(IMMsg imMsg) {
        // Stamps the signed-in user's login name, display name and avatar as the sender.
        imMsg.sender = IMClient.getInstance().getUserLoginName();
        imMsg.sendername = IMClient.getInstance().getUserName();
        imMsg.m_strSenderAvatar = IMClient.getInstance().getUserAvatar();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reloads every section the same way as the first load.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Listens only for ACTION_CLOSE_SYSTEM_DIALOGS, which carries the reason extra that the
        // receiver checks.
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        System.out.println("I'm coming, myBroadCastReceiver注册了!");
        registerReceiver(myBroadCastReceiver, homeFilter);
    }

    @Override
    protected void onDestroy() {

        // Pairs with the registration in onResume; unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, for example if the
        // screen is destroyed before it resumes.
        unregisterReceiver(myBroadCastReceiver);
        super.onDestroy();
    }

    @OnClick(R.id.btn_search)
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // The key is trimmed, so an empty or all-space entry starts no search and shows no
                // loading indicator.
                String key = m_editKey.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    getUserList(key);
                }
                break;
        }
    }

    private void getUserList(String key) {
        // The loading indicator shown here is dismissed in case 63 of doEvent.
        showLoading();
        // path and type are read from the intent again, so rows from the search send the same file
        // as rows from the sections.
        path = getIntent().getExtras().getString("path");
        type = getIntent().getExtras().getString("type");
        IMClient.getInstance().searchUser(key);
    }


    /**
     * 监听ACTION_CLOSE_SYSTEM_DIALOGS广播，取出其中的reason值，
     * 如果reason值为homekey，则为点击了Home键，关闭当前界面。
     */
    private class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "homekey" reason finishes the screen; the power-menu and recent-apps
            // reasons pass through with no effect.
            String reason = intent.getStringExtra("reason");

            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                System.out.println("Intent.ACTION_CLOSE_SYSTEM_DIALOGS : " + intent.getStringExtra("reason"));
                // The myReason flag is checked before any reason, and abortBroadcast has an effect
                // only on an ordered broadcast.
                if (intent.getExtras() != null && intent.getExtras().getBoolean("myReason")
                        ) {   //带有myReason标记时中止广播
                    myBroadCastReceiver.abortBroadcast();
                } else if (reason != null) {
                    if (reason.equalsIgnoreCase("globalactions")) {
                        //长按电源键
                    } else if (reason.equalsIgnoreCase("homekey")) {
                        //按下Home键
                        finish();
                    } else if (reason.equalsIgnoreCase("recentapps")) {
                        //home键旁边的任务键
                    }
                }
            }
        }
    }

}
