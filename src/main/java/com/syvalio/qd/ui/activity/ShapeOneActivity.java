/*
 * Lets the user pick a person, team or organisation node and send a list of local files to it as
 * IM messages. The file paths arrive in the intent's "list" extra as that list's first element. A
 * page either loads the root lists or, when given a title and PItemID, the children of one node.
 * Nested nodes open new instances of this activity with the same paths. Server replies come back
 * through doEvent as numbered events that append rows to mList, the list shown through a
 * SlimAdapter with one layout per row class. If the IM link is down the page first logs in with
 * stored credentials and builds the list once event 8 arrives.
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

public class ShapeOneActivity extends  AppBaseActivity implements OnRefreshListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.edit_key)
    AppCompatEditText m_editKey;
    @BindView(R.id.btn_search)
    Button m_btnSearch;

    /**
     * Built by _initAdapter, either from initView or from the login event 8, and null until then.
     */
    SlimAdapter mAdapter;
    /**
     * Rows shown by the adapter: WrapEntity for tree nodes, UserInfo for search hits and an
     * EmptyEntity placeholder. Reloads and searches clear it in place rather than replacing it.
     */
    private List<Object> mList = new ArrayList<>();
    private PopupMenu mPopMenu;
    /**
     * True from onStart or onRestart until onPause.
     */
    private boolean mIsShow = false;
    /**
     * Node whose children this page lists, read from the PItemType and PItemID extras. On the root
     * page these stay 0 and null, and onRefresh checks the ID to choose between reloading the root
     * lists and reloading this node.
     */
    private int m_nPItemType;
    private String m_strPItemID;

    /**
     * Counts send replies (event 87). When it reaches mPathList.size() the page closes.
     */
    private  int mIndex=0;
    /**
     * Local file paths to share; each chosen recipient gets one message per path.
     */
    private ArrayList<String> mPathList ;

    private int size ;


    @Override
    public void initView() {
        // The list is built here only when the IM link is already up. Otherwise setup waits for
        // event 8 after login.
        if (IMClient.getInstance().isIMConnected()) {

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            _initAdapter();
            mRefreshLayout.setOnRefreshListener(this);
            // The "list" extra is an ArrayList whose first element is itself the path list. This
            // matches how a nested node is opened below, with the paths wrapped in a one-element
            // list.
            mPathList = (ArrayList<String>) getIntent().getExtras().getParcelableArrayList("list").get(0);
            // With both a title and a PItemID the page shows one node's children: the title is the
            // node's name and that node's list is requested. Otherwise this is the root share
            // page.
            if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("title")) && !TextUtils.isEmpty(getIntent().getStringExtra("PItemID"))) {
                getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
                m_nPItemType = getIntent().getIntExtra("PItemType", SdkConst.HS_ITEMTYPE_SYSVIEW);
                m_strPItemID = getIntent().getStringExtra("PItemID");
                mList.clear();
                // The reply comes back as event 91 and is appended to mList.
                IMClient.getInstance().requestLIMM(m_nPItemType, m_strPItemID);
            }else {
                // Root page: a fixed title, then the root lists are requested through getData
                // after a one-second delay.
                getSupportActionBar().setTitle("分享给好友");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getData();
                    }
                }, 1000);
            }
        } else {
            // Without both a stored account and a stored password, go to LoginActivity and close
            // this page. With both, log in and wait for event 8.
            if (TextUtils.isEmpty(PrefSetting.getInstance().getUserAccount()) || TextUtils.isEmpty(PrefSetting.getInstance().getUserPwd())) {
                readyGoThenKill(LoginActivity.class);
            } else {
                login();
            }
        }
        // Created here, registered in onResume and unregistered in onDestroy.
        myBroadCastReceiver=new MyBroadCastReceiver();
    }

    /**
     * 获取数据
     */
    void getData() {
        // Sends three list requests: HS_ITEMTYPE_SYSVIEW with ITEM_ID_1, and HS_ITEMTYPE_VIEW with
        // ITEM_ID_2 and with ITEM_ID_3. Each reply arrives separately as event 91 and is appended,
        // so the root list is built up in reply order.
        mList.clear();
        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_SYSVIEW, SdkConst.ITEM_ID_1);
        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_2);
        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_3);
    }

    /**
     * 登录
     */
    void login() {
        // Credentials come from PrefSetting. They are copied into IMClient's login fields because
        // login() takes no arguments.
        String account = PrefSetting.getInstance().getUserAccount();
        String pwd = PrefSetting.getInstance().getUserPwd();

        // The loading view stays up until a later event calls dismissLoading.
        showLoading();
        IMClient.getInstance().m_strLoginName = account;
        IMClient.getInstance().m_strLoginPassword = pwd;
        IMClient.getInstance().login();
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        // The event code is cast to int, so each case below matches one numeric code posted on the
        // bus.
        switch ((int) event.getCode()) {

            //IM登录成功
            case 8:
                // After login: open the IM database, store the new session id in preferences, and
                // set the map cache directory to the disk image cache.
                IMClient.getInstance().initDB();
                PrefSetting.getInstance().setSessionId(IMClient.getInstance().getSessionId());
                AMapMgr.getInstance().setCacheDir(FileMgr.getDiskCacheDir("image") + File.separator);
                dismissLoading();
                // If initView ran while the link was down, the list was never set up. This repeats
                // that setup once, since mAdapter is null only in that case.
                if (mAdapter == null) {
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                    _initAdapter();
                    mRefreshLayout.setOnRefreshListener(this);
                    mPathList = (ArrayList<String>) getIntent().getExtras().getParcelableArrayList("list").get(0);
                }
                // getData requests the root lists.
                getData();
                break;
            //关闭分享页
            case -999:
                // Any instance that receives -999 closes, which also closes the nested share pages
                // once sending is complete.
                finish();
                break;
            //失败提示
            case 9:
                dismissLoading();
                ToolToast.showShort(this, (String) event.getData());
                break;
            case 33:
                dismissLoading();
                ToolToast.showShort(this, (String) event.getData());
                break;

            //加载LIMM指令返回
            case 91:
                // Stops the pull-to-refresh spinner whatever the reply holds.
                mRefreshLayout.finishRefresh();
                // The event data is an Object[] holding the result code, the key and a list of
                // IMUmItem.
                Object[] data = (Object[]) event.getData();
                int result = (int) data[0];
                String key = (String) data[1];
                List<IMUmItem> list = (List<IMUmItem>) data[2];
                // A reply is kept only when ShapeNewActivity.isReplyForLevel accepts it for this
                // page's item type and ID and it carries items. Each item is wrapped and appended,
                // so several replies build up one list.
                if (ShapeNewActivity.isReplyForLevel(m_nPItemType, m_strPItemID, result, key) && !ToolList.isEmpty(list)) {
                    for (IMUmItem imUmItem : list) {
                        WrapEntity entity = new WrapEntity();
                        entity.setEntity(imUmItem);
                        mList.add(entity);
                        Log.d("adadadada", "doEvent: "+imUmItem.m_nType+"    "+imUmItem.m_strName);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            //搜索用户返回
            case 63:
                // Search results replace whatever the list showed before.
                dismissLoading();
                List<UserInfo> userInfo = (List<UserInfo>) event.getData();
                mList.clear();
                if (ToolList.isEmpty(userInfo)) {
                    EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                } else {
                    // The logged-in user is dropped by login name. If that leaves nothing, for
                    // example when the search matches only oneself, the empty placeholder row is
                    // shown instead.
                    for(UserInfo info: userInfo){
                        if(!info.getLoginName().equals(IMClient.getInstance().getUserLoginName())){
                            mList.add(info);
                        }
                    }

                    if (mList.size() == 0) {
                        EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case 87 :            //---消息发送返回,全部发送完后关闭
                // There is one reply per sent message. With 3 paths, the third event 87 shows the
                // toast, posts -999 so the other share pages close, and closes this page.
                mIndex++;
                if(mIndex==mPathList.size()){
                    ToolToast.showShort(this,"发送成功,请前往QD查看");
                    RxBus.getDefault().post(new Event<>(-999));
                    finish();
                }
                break;
            // After any of these codes the list is reloaded through autoRefresh, which triggers
            // onRefresh.
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
                dismissLoading();
                mRefreshLayout.autoRefresh();
                ToolToast.showShort(getString(R.string.operate_success));
                break;
        }
    }

    /**
     * The guard builds the adapter at most once, and only after view binding has set
     * mRecyclerView.
     */
    private void _initAdapter() {
        if (mAdapter == null && mRecyclerView != null) {
            // Rows are matched to layouts by their class: EmptyEntity, WrapEntity and UserInfo
            // each get their own layout.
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
                            // The entity is cast to IMUmItem; event 91 is the only code here that
                            // creates WrapEntity rows.
                            IMUmItem item = (IMUmItem) data.getEntity();
                            ImageView imageView = injector.findViewById(R.id.iv_image);
                            // The icon depends on the item type. Users get their avatar loaded as
                            // a round image, with the default user drawable used while loading and
                            // on error; other types not listed set no image here.
                            if (item.m_nType == SdkConst.HS_ITEMTYPE_VIEW) {
                                imageView.setImageResource(R.drawable.um_org);
                            } else if (item.m_nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM || item.m_nType == SdkConst.HS_ITEMTYPE_GROUP) {
                                imageView.setImageResource(R.drawable.um_group);
                            } else if (item.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                                imageView.setImageResource(R.drawable.um_team);
                            } else if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                                ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(item.m_strPic), R.drawable.um_user, R.drawable.um_user, imageView);
                            }
                            // The shown name falls back to the item ID when the name is empty.
                            injector.visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE)
                                    .text(R.id.tv_name, TextUtils.isEmpty(item.m_strName) ? item.m_strID : item.m_strName)
                                    .clicked(R.id.root, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Users and teams are send targets, and confirming
                                            // sends the files to them. Any other type opens a
                                            // nested page for that node.
                                            if (item.m_nType == SdkConst.HS_ITEMTYPE_USER || item.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                                                DialogUtil.showMsgDialog(ShapeOneActivity.this, "确定要发送给" + item.m_strName, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // imType is 0 for a user and 7 for a team, and it is
                                                        // passed as the first argument of IMMsg.createMsg.
                                                        int imType = 0;
                                                        if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                                                            imType = 0;
                                                        } else {
                                                            imType = 7;
                                                        }

                                                        // One message per path, typed by its file, all to
                                                        // the same target, each stamped with the current sender.
                                                        for(int i=0;i<mPathList.size();i++){
                                                            IMMsg msg = IMMsg.createMsg(imType, ShapeAllListActivity.getMsgType(mPathList.get(i)), item.m_strID, item.m_strName);
                                                            fillMsg(msg);
                                                            msg.setLocalPath(mPathList.get(i));
                                                            // Replies to these sends arrive as event 87, which
                                                            // counts them toward closing the page.
                                                            IMClient.getInstance().SendIMMessage(msg,false);
                                                        }


                                                    }
                                                }, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                            } else {
                                                // The nested page receives the node's name, type and
                                                // ID, plus the same paths wrapped as the first
                                                // element of "list", which is how initView unpacks
                                                // them.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("title", item.m_strName);
                                                bundle.putInt("PItemType", item.m_nType);
                                                bundle.putString("PItemID", item.m_strID);
                                                ArrayList pathlist = new ArrayList<>();
                                                pathlist.add(mPathList);
                                                bundle.putParcelableArrayList("list",pathlist);
                                                readyGo(ShapeOneActivity.class, bundle);
                                            }
                                        }
                                    });
                        }
                    })
                    .register(R.layout.item_search, new SlimInjector<UserInfo>() {
                        @Override
                        public void onInject(UserInfo data, IViewInjector injector) {

                            // Search rows show the user's name and round avatar. Tapping a row
                            // asks for confirmation and then sends every path directly to that
                            // user's login name.
                            injector.visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE)
                                    .text(R.id.tv_title, data.getName())
                                    .with(R.id.iv_icon, new IViewInjector.Action<ImageView>() {

                                        @Override
                                        public void action(ImageView view) {
                                            ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(data.getPic()), R.drawable.um_user, R.drawable.um_user, view);
                                        }
                                    })
                                    .clicked(R.id.linear, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            DialogUtil.showMsgDialog(ShapeOneActivity.this, "确定要发送给" + data.getName(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Always 0, the same value used for a user node in
                                                    // the tree.
                                                    int imType = 0;
                                                    for(int i=0;i<mPathList.size();i++){
                                                        IMMsg msg = IMMsg.createMsg(imType, ShapeAllListActivity.getMsgType(mPathList.get(i)), data.getLoginName(), data.getName());
                                                        fillMsg(msg);
                                                        msg.setLocalPath(mPathList.get(i));
                                                        IMClient.getInstance().SendIMMessage(msg,false);
                                                    }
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
            // mList is handed over once here. Afterwards the code only changes mList in place and
            // calls notifyDataSetChanged.
            mAdapter.updateData(mList);
        }
    }


    /**
     * ---填充IM消息发送者信息
     *
     * @param msg
     */
    private void fillMsg(IMMsg msg) {
        // The sender's login name, display name and avatar are read from the current IMClient
        // session.
        msg.sender=IMClient.getInstance().getUserLoginName();
        msg.sendername=IMClient.getInstance().getUserName();
        msg.m_strSenderAvatar=IMClient.getInstance().getUserAvatar();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Uses the item type and ID taken from the intent. At the root level the root lists are
        // reloaded instead.
        mList.clear();
        // Clearing and notifying first removes the old rows before the new replies are appended.
        mAdapter.notifyDataSetChanged();
        if (TextUtils.isEmpty(m_strPItemID)) {
            getData();
        } else {
            IMClient.getInstance().requestLIMM(m_nPItemType, m_strPItemID);
        }
    }


    /**
     * 内部类----BroadcastReceiver
     *
     * @desc 接收系统广播:CLOSE_SYSTEM_DIALOGS,点击[Home]键时关闭页面
     */
    private class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Read before the action check, and used only for ACTION_CLOSE_SYSTEM_DIALOGS.
            String reason = intent.getStringExtra("reason");

            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                System.out.println("Intent.ACTION_CLOSE_SYSTEM_DIALOGS : " + intent.getStringExtra("reason"));

                // When the "myReason" extra is true, it calls abortBroadcast and skips the reason
                // checks.
                if (intent.getExtras() != null && intent.getExtras().getBoolean("myReason")) {
                    myBroadCastReceiver.abortBroadcast();       //---终止当前广播的继续传播，达到广播拦截效果
                } else if (reason != null) {
                    // Only "homekey" closes the page. "globalactions", "recentapps" and any other
                    // reason are ignored.
                    if (reason.equalsIgnoreCase("globalactions")) {
                        //---系统全局菜单,不处理
                    } else if (reason.equalsIgnoreCase("homekey")) {         //---点击[Home]键
                        finish();
                    } else if (reason.equalsIgnoreCase("recentapps")) {
                        //---[Recent]键,不处理
                    }
                }
            }


        }
    }

    private MyBroadCastReceiver myBroadCastReceiver;


    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(myBroadCastReceiver);
        } catch (IllegalArgumentException e) {
            // onResume never ran, so it was not registered.
        }
        super.onDestroy();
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
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        System.out.println("I'm coming, myBroadCastReceiver注册了!");
        // Registration happens each time the page resumes, with a filter for
        // ACTION_CLOSE_SYSTEM_DIALOGS only.
        registerReceiver(myBroadCastReceiver, systemFilter);
    }


    @OnClick({R.id.btn_search})
    public void click( View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                // The key is trimmed, and a blank key sends no search.
                String key = m_editKey.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    getUserList(key);
                }
                break;
        }
    }

    /**
     * 根据关键字获取好友列表
     *
     * @param key
     */
    private void getUserList(String key) {
        // Loading stays up until the search reply, event 63, dismisses it.
        showLoading();
        IMClient.getInstance().searchUser(key);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shape_list;
    }
}
