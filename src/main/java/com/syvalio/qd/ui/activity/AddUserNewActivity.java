/*
 * Shows a sectioned list of people and places to share with, and hands the chosen chat back to
 * whoever opened this screen. initView builds the adapter over the shared mList and loads the list
 * 200 ms later through getData. Recent chats come from the local database. The friend, group-chat
 * and organization sections come from IMClient requests whose replies reach doEvent. The search
 * button replaces every section with matching users, which arrive as event 63. Tapping a row opens
 * a detail or sub-list screen with request code 14. An OK result from that screen is forwarded as
 * this activity's own result, and the activity then finishes.
 */
package com.syvalio.qd.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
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

/**
 * 分享给好友
 */
public class AddUserNewActivity extends AppBaseActivity implements OnRefreshListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    /**
     * Built once in _initAdapter and given mList there. Code here edits mList and then calls
     * notifyDataSetChanged instead of passing a new list.
     */
    SlimAdapter mAdapter;

    /**
     * Holds mixed rows: String section headers, WrapEntity<IMUmItem> share targets, UserInfo
     * search hits, and whatever EmptyListFiller.fill adds. The adapter picks a layout from each
     * element's class.
     */
    private List<Object> mList = new ArrayList<>();
    @BindView(R.id.edit_key)
    AppCompatEditText m_editKey;
    @BindView(R.id.btn_search)
    Button m_btnSearch;

    private int size;
    private PopupMenu mPopMenu;
    private boolean mIsShow = false;
    private String path = "";
    private String type = "";
    private int m_nPItemType;
    private String m_strPItemID;

    @Override
    public void initView()
    {
        LinearLayoutManager m = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(m);
        // Must run before getData, which calls mAdapter.notifyDataSetChanged. It only builds the
        // adapter if ButterKnife has already bound mRecyclerView.
        _initAdapter();
        mRefreshLayout.setOnRefreshListener(this);

        getSupportActionBar().setTitle("分享给好友");

        // The first load is posted through mHandler, so onDestroy can drop it if the screen closes
        // within the 200 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 200);

        // Only created here. It is registered in onResume and unregistered in onDestroy.
        myBroadCastReceiver = new AddUserNewActivity.MyBroadCastReceiver();

    }

    /**
     * Created with the activity, so it posts to the main thread. Every delayed load goes through
     * this one handler, which lets a single removeCallbacksAndMessages(null) cancel them all.
     */
    Handler mHandler = new Handler();

    /**
     * Clears the list, reads recent chats from the DB, then sends three requests 0, 200 and 400 ms
     * apart. Their replies come back as events 92 and 91 and are appended as sections in the order
     * they arrive; processDBListLoaded puts the recent chats above them.
     */
    void getData()
    {
        // Clearing first keeps a pull-to-refresh from appending a second copy of each section.
        mList.clear();
        mAdapter.notifyDataSetChanged();

        // Asynchronous. Its rows are inserted at the top whenever the read finishes, so the
        // requests below do not wait for it.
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

    /**
     * Wraps the database read in a Flowable that emits the whole list once and then completes, so
     * accept runs once per call.
     */
    private void _getListFromDB() {
        Flowable.create(new FlowableOnSubscribe<List<EntContact>>() {
            @Override
            public void subscribe(FlowableEmitter<List<EntContact>> emitter) throws Exception {
                emitter.onNext(DBRecentMsgManager.getInstance().getList());
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(new Consumer<List<EntContact>>() {
                    @Override
                    public void accept(List<EntContact> l) throws Exception {
                        processDBListLoaded(l);

                        // The 1000 ms delay keeps the refresh animation briefly visible. Event 91
                        // also ends the same indicator, and whichever call comes first stops it.
                        mRefreshLayout.finishRefresh(1000);
                    }
                });
    }

    /**
     * Puts up to 19 recent chats under one header at the top; l must not be null. An empty
     * l adds nothing, not even the header. A non-empty l always adds the header, even if every
     * entry is skipped.
     */
    private void processDBListLoaded(List<EntContact> l) {
        // Counts the inserted rows so they land at indices 0, 1, 2 ahead of anything already
        // appended. For example, l = [type 1000, type 0, type 7] skips the first entry, then puts
        // the header at 0, a user row at 1 and a team row at 2.
        int at = 0;

        if (l.size()!=0) {
            StringBuilder sb = new StringBuilder();
            int _index = 0;
            mList.add(at++, "最近聊天");
            for (EntContact c : l) {
                // Type 1000 entries are skipped before the counter moves, so they do not use up
                // any of the 19 slots.
                if (c.getMsgType() == 1000) {
                    continue;
                }
                _index++;
                // The check runs before the row is added. The 20th kept entry raises _index to 20
                // and stops the loop without being shown.
                if (_index>=20) {
                    break;
                }
                IMUmItem item = new IMUmItem();
                item.m_strPic = c.getAvatar();
                item.m_strName = c.getChatName();
                item.m_strID = c.getChatId();
                // Maps the stored message type to an item type: 7 becomes team, 0 becomes user and
                // 1001 becomes view. Any other value leaves m_nType as IMUmItem starts it, so the
                // icon branches in the adapter may not match.
                if (c.getMsgType() == 7) {
                    item.m_nType = SdkConst.HS_ITEMTYPE_TEAM;
                } else if (c.getMsgType() == 0) {
                    item.m_nType = SdkConst.HS_ITEMTYPE_USER;
                } else if (c.getMsgType() == 1001) {
                    item.m_nType = SdkConst.HS_ITEMTYPE_VIEW;
                }
                WrapEntity<IMUmItem> wrapEntity = new WrapEntity<>();
                wrapEntity.setEntity(item);
                mList.add(at++, wrapEntity);
                mAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void doEvent(Event ev) {
        // The base class handles the event first. For codes 92 and 91 the payload is Object[] {int
        // param, String parent item id, List<IMUmItem>}.
        super.doEvent(ev);
        switch (ev.getCode()) {
            case 92: {

                // These are unchecked casts, so a payload of any other shape throws
                // ClassCastException here.
                Object[] _obj = (Object[]) (Object[])ev.getData();
                int m_nParam = (int)_obj[0];
                String m_strPItemID = (String) _obj[1];
                List<IMUmItem> lst = (List<IMUmItem>)_obj[2];

                // The header depends on the whole reply being non-empty, but only user items pass
                // the filter below. A reply holding only non-user items therefore leaves a bare
                // 我的好友 header.
                if (!ToolList.isEmpty(lst)) {
                    mList.add("我的好友");
                    for (IMUmItem l : lst) {
                        if (l.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                            WrapEntity<IMUmItem> wrapEntity = new WrapEntity<>();
                            wrapEntity.setEntity(l);
                            mList.add(wrapEntity);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                break;
            }

            case 91: {

                // Ends the refresh indicator at once, even when the reply adds nothing.
                mRefreshLayout.finishRefresh();

                Object[] _obj = (Object[]) (Object[])ev.getData();
                int m_nParam = (int)_obj[0];
                String m_strPItemID = (String) _obj[1];
                List<IMUmItem> lst = (List<IMUmItem>)_obj[2];
                // Only the reply with param 10 and parent id -3 becomes the 群聊 section. The id
                // must be non-null for equalsIgnoreCase to be called.
                if (m_nParam == 10 && m_strPItemID.equalsIgnoreCase("-3")) {
                    if (!ToolList.isEmpty(lst)) {
                        mList.add("群聊");
                        for (IMUmItem l : lst) {
                            WrapEntity<IMUmItem> wrapEntity = new WrapEntity<>();
                            wrapEntity.setEntity(l);
                            mList.add(wrapEntity);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

                // Param 100 becomes 组织 whatever the id is. A reply matching neither check adds
                // nothing.
                if (m_nParam == 100) {
                    if (!ToolList.isEmpty(lst)) {
                        mList.add("组织");
                        for (IMUmItem l : lst) {
                            WrapEntity<IMUmItem> wrapEntity = new WrapEntity<>();
                            wrapEntity.setEntity(l);
                            mList.add(wrapEntity);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

                break;
            }

            case 63:
            {
                dismissLoading();
                // Search results replace every section rather than being appended.
                List<UserInfo> l = (List<UserInfo>) ev.getData();
                mList.clear();
                if (ToolList.isEmpty(l)) {
                    EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                }
                else {
                    for (UserInfo userInfo : l) {
                        //去除当前用户
                        if (!userInfo.getLoginName().equals(IMClient.getInstance().getUserLoginName())) {
                            mList.add(userInfo);
                        }
                    }
                    // Also covers the case where the only hit was yourself, which leaves an empty
                    // list that gets the placeholder.
                    if (mList.size()==0) {
                        EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                    }
                }
                mAdapter.notifyDataSetChanged();

                break;
            }

            case 87:
                ToolToast.showShort(this,"发送成功,请前往QD查看");
                // Posts -999 on RxBus before finishing, so every subscriber that handles -999
                // closes too. This class handles it below.
                RxBus.getDefault().post(new Event<>(-999));
                finish();
                break;

            case -999:
                finish();
                break;

            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 下拉刷新
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reloads every section; the recent-chat read ends the refresh indicator.
        getData();
    }


    private void _initAdapter() {
        if (mAdapter == null && mRecyclerView != null) {
            // Registers one layout per row class: EmptyEntity, WrapEntity, String header and
            // UserInfo.
            mAdapter = SlimAdapter.create()
                    .register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                        @Override
                        public void onInject(EmptyEntity data, IViewInjector injector) {
                            EmptyListFiller.setItem(data, injector);
                        }
                    })
                    .register(R.layout.item_org, new SlimInjector<WrapEntity>() {
                        @Override
                        public void onInject(final WrapEntity data, IViewInjector injector) {

                            // Every WrapEntity this class creates wraps an IMUmItem, and this cast
                            // relies on that.
                            final IMUmItem item = (IMUmItem)data.getEntity();

                            ImageView imageView = (ImageView)injector.findViewById(R.id.iv_image);

                            // The icon is chosen by item type. Only user rows load a picture,
                            // through ToolGlide, with um_user as both the placeholder and the
                            // error image.
                            if (item.m_nType == SdkConst.HS_ITEMTYPE_VIEW) {
                                imageView.setImageResource(R.drawable.um_org);
                            }
                            else if (item.m_nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM || item.m_nType == SdkConst.HS_ITEMTYPE_GROUP) {
                                imageView.setImageResource(R.drawable.um_group);
                            }
                            else if (item.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                                imageView.setImageResource(R.drawable.um_team);
                            }
                            else if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                                ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(item.m_strPic), R.drawable.um_user, R.drawable.um_user, imageView);
                            }


                            injector
                                    .visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE)
                                    .text(R.id.tv_name, TextUtils.isEmpty(item.m_strName) ? item.m_strID : item.m_strName)
                                    .clicked(R.id.root, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Users open UserInfoActivity. Every other type opens
                                            // AddUserTwoActivity with this item as its parent.
                                            // Both use request code 14 so onActivityResult can
                                            // pass the pick back.
                                            if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                                                Bundle args = new Bundle();
                                                args.putString("chat_id", ((IMUmItem) data.getEntity()).m_strID);
                                                args.putString("chat_name", ((IMUmItem)data.getEntity()).m_strName);
                                                args.putInt("searchType",1);
                                                readyGoForResult(UserInfoActivity.class, 14,args);
                                            }
                                            else {

                                                Bundle args = new Bundle();
                                                args.putString("title", item.m_strName);
                                                args.putInt("PItemType", item.m_nType);
                                                args.putString("PItemID", item.m_strID);

                                                readyGoForResult(AddUserTwoActivity.class, 14,args);
                                            }
                                        }
                                    });
                        }
                    })
                    .register(R.layout.item_text1, new SlimInjector<String>() {
                        @Override
                        public void onInject(String data, IViewInjector injector) {
                            injector
                                    .text(R.id.tv_title, data);
                        }
                    })
                    .register(R.layout.item_search, new SlimInjector<UserInfo>() {
                        @Override
                        public void onInject(final UserInfo data, IViewInjector injector) {

                            injector
                                    .visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE)
                                    .text(R.id.tv_title, data.getName())
                                    .with(R.id.iv_icon, new IViewInjector.Action<ImageView>() {
                                        @Override
                                        public void action(ImageView view) {
                                            ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(data.getPic()), R.drawable.um_user, R.drawable.um_user, view);
                                        }
                                    })
                                    .clicked(R.id.linear, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Bundle args = new Bundle();
                                            // Search rows use the login name as chat_id, whereas
                                            // list rows use the item's m_strID.
                                            args.putString("chat_id", data.getLoginName());
                                            args.putString("chat_name", data.getName());
                                            args.putInt("searchType",1);
                                            readyGoForResult(UserInfoActivity.class, 14,args);
                                        }
                                    });
                        }
                    })
                    .attachTo(mRecyclerView);

            // Hands mList to the adapter once. Later changes appear through notifyDataSetChanged.
            mAdapter.updateData(mList);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results are ignored. On an OK result data must be
        // non-null, because its extras are read directly.
        if (requestCode==14 && resultCode == RESULT_OK) {
            String chat_id = data.getStringExtra("chat_id");
            String chat_name = data.getStringExtra("chat_name");
            Intent intent = new Intent();
            intent.putExtra("chat_id",chat_id);
            intent.putExtra("chat_name",chat_name);
            // Forwards chat_id and chat_name unchanged, then finishes, so the pick reaches whoever
            // started this screen.
            setResult(RESULT_OK,intent);
            finish();
        }
    }
    private void sendData(String userId, String name, int chatType) {
        // This local holds the chat type: 0 for a user, 7 otherwise. this.type is the media type
        // string checked below.
        int type = (chatType == SdkConst.HS_ITEMTYPE_USER ? 0 : 7);
        Log.d("type",this.type);
        String msgType;
        // The checks run in order, so the first match wins. For example, "audio/mpeg" gives
        // "voice" and anything unmatched gives "file".
        if (this.type.contains("image")) {
            msgType = "image";
        }else if (this.type.contains("video")) {
            msgType = "video";
        }else if (this.type.contains("audio")) {
            msgType = "voice";
        }else {
            msgType = "file";
        }
        IMMsg msg = IMMsg.createMsg(type, msgType, userId, name);
        fillMsg(msg);
        msg.setLocalPath(path);
        // fillMsg must run before the send so the message carries the signed-in user as its
        // sender.
        IMClient.getInstance().SendIMMessage(msg,false);
    }

    private void fillMsg(IMMsg msg) {
        msg.sender = IMClient.getInstance().getUserLoginName();
        msg.sendername = IMClient.getInstance().getUserName();
        msg.m_strSenderAvatar = IMClient.getInstance().getUserAvatar();
    }
    @Override
    protected void onStart() {
        // mIsShow stays true from start or restart until pause.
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
        // Listens for the system-dialog close broadcast so the home key can end this screen. It is
        // registered on every resume.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        System.out.println("I'm coming, myBroadCastReceiver注册了!");
        registerReceiver(myBroadCastReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        // Cancels any pending getData and request posts so none of them run after destroy.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(myBroadCastReceiver);
        super.onDestroy();
    }

    private MyBroadCastReceiver myBroadCastReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_shape_list;
    }
    private class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason = intent.getStringExtra("reason");
            // Extras with myReason set to true abort the broadcast and skip the reason check.
            // Otherwise only the "homekey" reason finishes the screen, while "globalactions" and
            // "recentapps" do nothing.
            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                System.out.println("Intent.ACTION_CLOSE_SYSTEM_DIALOGS : " + intent.getStringExtra("reason"));
                if(intent.getExtras()!=null && intent.getExtras().getBoolean("myReason")){
                    myBroadCastReceiver.abortBroadcast();
                    return;
                }
                if (reason != null) {
                    if (reason.equalsIgnoreCase("globalactions")) {//长按HOME键

                    }else if (reason.equalsIgnoreCase("homekey")) {//短按HOME键
                        finish();
                    }else if (reason.equalsIgnoreCase("recentapps")) {//双击HOME键
                    }

                }
            }
        }
    }
    @OnClick({R.id.btn_search})
    public void click(View v) {
        if (v.getId() == R.id.btn_search) {

            // Trimming means input made only of spaces counts as empty and starts no search.
            String strUserName = m_editKey.getText().toString().trim();
            if (!TextUtils.isEmpty(strUserName)) {
                getUserList(strUserName);
            }
        }
    }
    private void getUserList(String strName)
    {
        // The loading view stays up until event 63 arrives and calls dismissLoading.
        showLoading();
        IMClient.getInstance().searchUser(strName);
    }

}
