/*
 * Lists directory items and users fetched from IMClient so one can be picked, and each tree level
 * opens a new instance of this same screen. initView does one of three things: it requests the
 * children of the item named in the intent, it requests three fixed root items after one second,
 * or it first logs in with the saved account. Replies arrive later through doEvent, which replaces
 * or appends rows in mList, the list the adapter draws. A tapped non-user row opens a deeper level
 * and a tapped user opens UserInfoActivity, both with request code 14. A RESULT_OK reply carrying
 * chat_id and chat_name is passed on as this screen's result before it finishes, so a pick unwinds
 * through every open level.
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
import com.syvalio.qd.common.FileMgr;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.entity.UserInfo;
import com.syvalio.qd.support.UserIconSupport;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.entity.WrapEntity;
import com.syvalio.qd.ui.pref.PrefSetting;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.syvalio.qd.ui.widget.PopupMenu;
import com.selrivex.devkit.event.Event;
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
 * Serves as its own pull-to-refresh listener, and onRefresh reloads whichever level this instance
 * shows.
 */
public class AddUserTwoActivity extends AppBaseActivity implements OnRefreshListener {


    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.edit_key)
    AppCompatEditText m_editKey;
    @BindView(R.id.btn_search)
    Button m_btnSearch;

    SlimAdapter mAdapter;
    /**
     * Holds every row type at once: EmptyEntity, WrapEntity wrapping IMUmItem, and UserInfo, so it
     * is left untyped. It is handed to the adapter once in _initAdapter, and each later edit is
     * followed by notifyDataSetChanged.
     */
    private List mList = new ArrayList();

    private PopupMenu mPopMenu;

    /**
     * Set true in onStart and onRestart and false in onPause; case 91 is ignored while it is
     * false, so a level covered by a deeper one does not take that level's reply.
     */
    private boolean mIsShow = false;
    private int size;
    private int mIndex = 0;

    private MyBroadCastReceiver myBroadCastReceiver;
    /**
     * Stops onResume from registering the receiver twice, and stops onDestroy from unregistering
     * one that was never registered.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Created with no looper argument, so it posts to the thread that builds the activity;
     * onDestroy removes its pending delayed getData.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void initView() {

        // When connected, the list is set up and loading starts now; otherwise login runs first if
        // both saved credentials exist, and with either one missing control goes to LoginActivity
        // through readyGoThenKill.
        if (IMClient.getInstance().isIMConnected()) {

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            _initAdapter();

            mRefreshLayout.setOnRefreshListener(this);

            // A child level needs both a title and a PItemID, and PItemType falls back to
            // HS_ITEMTYPE_SYSVIEW when it is absent; missing either string means this is the top
            // level.
            if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("title")) &&
                    !TextUtils.isEmpty(getIntent().getStringExtra("PItemID"))) {

                getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
                m_nPItemType = getIntent().getIntExtra("PItemType", SdkConst.HS_ITEMTYPE_SYSVIEW);
                m_strPItemID = getIntent().getStringExtra("PItemID");

                mList.clear();
                // The reply reaches case 91, which appends to the list just cleared.
                IMClient.getInstance().requestLIMM(m_nPItemType, m_strPItemID);

            } else {
                getSupportActionBar().setTitle("分享给好友");

                // The top-level request is sent after a one-second delay; onDestroy removes this
                // runnable so it cannot run on a finished screen.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        getData();
                    }
                }, 1000);

            }
        } else {

            // The list is set up the same way as in the connected branch, but no data is requested
            // here; loading waits for case 8 in doEvent, which calls getData.
            if (!TextUtils.isEmpty(PrefSetting.getInstance().getUserAccount()) &&
                    !TextUtils.isEmpty(PrefSetting.getInstance().getUserPwd())) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                _initAdapter();
                mRefreshLayout.setOnRefreshListener(this);
                login();
            } else {
                readyGoThenKill(LoginActivity.class);
            }
        }

        // Created whichever branch ran, but registered only in onResume.
        myBroadCastReceiver = new MyBroadCastReceiver();
    }

    /**
     * Reloads the top level: it empties the rows at once, then sends three requests (one SYSVIEW,
     * two VIEW), and each reply appends its children in the order the replies arrive.
     */
    void getData() {
        mList.clear();
        mAdapter.notifyDataSetChanged();
        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_SYSVIEW, SdkConst.ITEM_ID_1);
        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_2);
        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_3);
    }


    /**
     * Places the saved account and password on IMClient before calling login(); the loading view
     * shown here is dismissed in doEvent.
     */
    void login() {
        String strName = PrefSetting.getInstance().getUserAccount();
        String strPwd = PrefSetting.getInstance().getUserPwd();
        showLoading();
        IMClient.getInstance().m_strLoginName = strName;
        IMClient.getInstance().m_strLoginPassword = strPwd;
        IMClient.getInstance().login();
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        // Events are told apart only by their integer code, and each case casts the payload to the
        // type it expects without a check, so a payload of another type throws ClassCastException.
        int code = (int) event.getCode();

        switch (code) {

            case 87:

                break;
            // Both codes carry a String, which is shown as a toast after the loading view is
            // hidden.
            case 9:
            case 33:

                dismissLoading();
                ToolToast.showShort(this, (String) event.getData());

                break;
            case -999:
                finish();
                break;
            // Replaces all rows with the returned users minus the logged-in one, and shows a
            // single empty row when none remain. Example: three results, one of them the current
            // login name, give two rows; a single result that is the user gives the empty row.
            case 63:
                dismissLoading();
                List<UserInfo> userInfos = (List<UserInfo>) event.getData();
                mList.clear();
                if (ToolList.isEmpty(userInfos)) {
                    EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                } else {
                    for (UserInfo userInfo : userInfos) {
                        if (!userInfo.getLoginName().equals(IMClient.getInstance().getUserLoginName()))
                            mList.add(userInfo);
                    }

                    if (mList.size() == 0) {
                        EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                    }

                }

                mAdapter.notifyDataSetChanged();

                break;
            case 91:
                // only the level on screen: a deeper level's reply is not this list
                if (!mIsShow) break;

                // Ends the refresh spinner on every reply handled here, even one with no items.
                mRefreshLayout.finishRefresh();

                // The payload is an Object array of error code, last ID and item list, in that
                // order.
                Object[] data_limm = (Object[]) event.getData();
                int nErrCode = (int) data_limm[0];
                String strLastID = (String) data_limm[1];
                List<IMUmItem> limm = (List<IMUmItem>) data_limm[2];

                // Appends rather than replaces, because each caller clears mList before
                // requesting; the three replies to getData therefore stack into one list.
                if (!ToolList.isEmpty(limm)) {
                    for (IMUmItem item : limm) {
                        // Wrapping an item sends it to the item_org layout in the adapter.
                        WrapEntity<IMUmItem> wrapEntity = new WrapEntity<>();
                        wrapEntity.setEntity(item);
                        mList.add(wrapEntity);

                        Log.d("adadadada", "doEvent: "+item.m_nType+"    "+item.m_strName);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                break;
            // Sets up the database, stores the session id and the image cache folder, and only
            // then loads the top level.
            case 8:

                IMClient.getInstance().initDB();
                PrefSetting.getInstance().setSessionId(IMClient.getInstance().getSessionId());
                AMapMgr.getInstance().setCacheDir(FileMgr.getDiskCacheDir("image") + File.separator);

                dismissLoading();

                getData();

                break;
            // Each of these codes hides the loading view and toasts success; autoRefresh starts a
            // refresh that calls onRefresh, which reloads this level.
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
     * Builds the adapter once: the null checks make later calls do nothing and skip the build when
     * the RecyclerView is unbound. SlimAdapter chooses a layout by the row's class: EmptyEntity
     * uses item_empty, WrapEntity uses item_org, and UserInfo uses item_search.
     */
    private void _initAdapter() {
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
                            // Only case 91 creates WrapEntity rows, and every one of them holds an
                            // IMUmItem.
                            final IMUmItem item = (IMUmItem) data.getEntity();
                            ImageView imageView = (ImageView) injector.findViewById(R.id.iv_image);
                            // Views, groups and teams get fixed icons, and users get their picture
                            // loaded with um_user as both placeholder and error image.
                            if (item.m_nType == SdkConst.HS_ITEMTYPE_VIEW) {//view
                                imageView.setImageResource(R.drawable.um_org);
                            } else if (item.m_nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM ||
                                    item.m_nType == SdkConst.HS_ITEMTYPE_GROUP) {//group
                                imageView.setImageResource(R.drawable.um_group);
                            } else if (item.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {//team
                                imageView.setImageResource(R.drawable.um_team);
                            } else if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {//user
                                ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(item.m_strPic), R.drawable.um_user,
                                        R.drawable.um_user, imageView);
                            }

                            injector.visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE);
                            // Shows the ID when the name is empty.
                            injector.text(R.id.tv_name, TextUtils.isEmpty(item.m_strName) ? item.m_strID : item.m_strName);

                            injector.clicked(R.id.root, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A user row opens the profile screen and any other type opens
                                    // a deeper level of this screen; both use request code 14,
                                    // which onActivityResult handles.
                                    if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("chat_id", ((IMUmItem) data.getEntity()).m_strID);
                                        bundle.putString("chat_name", ((IMUmItem) data.getEntity()).m_strName);
                                        bundle.putInt("searchType", 1);
                                        readyGoForResult(UserInfoActivity.class,14, bundle);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("title", item.m_strName);
                                        bundle.putInt("PItemType", item.m_nType);
                                        bundle.putString("PItemID", item.m_strID);
                                        readyGoForResult(AddUserTwoActivity.class,14, bundle);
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
                                            ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(data.getPic()), R.drawable.um_user,
                                                    R.drawable.um_user, view);
                                        }
                                    })
                                    .clicked(R.id.linear, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Bundle bundle = new Bundle();
                                            // Search rows pass the login name as chat_id, while
                                            // tree rows pass m_strID.
                                            bundle.putString("chat_id", data.getLoginName());
                                            bundle.putString("chat_name", data.getName());
                                            bundle.putInt("searchType", 1);
                                            readyGoForResult(UserInfoActivity.class,14, bundle);
                                        }
                                    });
                        }
                    })
                    .attachTo(mRecyclerView);

            // Binds mList once; later code edits mList and calls notifyDataSetChanged instead of
            // calling updateData again.
            mAdapter.updateData(mList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 14 with RESULT_OK is passed on, so a cancelled child leaves this level
        // open. The chosen id and name are copied into a fresh result, and the parent, also
        // waiting on 14, does the same.
        if (requestCode == 14 && resultCode ==RESULT_OK){
            String chat_id=data.getStringExtra
                    ("chat_id");
            String chat_name=data.getStringExtra
                    ("chat_name");
            Intent intent = new Intent();
            intent.putExtra
                    ("chat_id", chat_id);
            intent.putExtra
                    ("chat_name", chat_name);
            setResult(RESULT_OK, intent);
            finish();


        }
    }

    private void fillMsg(IMMsg imMsg) {
        imMsg.sender = IMClient.getInstance().getUserLoginName();
        imMsg.sendername = IMClient.getInstance().getUserName();
        imMsg.m_strSenderAvatar = IMClient.getInstance().getUserAvatar();
    }

    /**
     * Set only from the intent in initView; an empty ID marks the top level.
     */
    private int m_nPItemType;
    private String m_strPItemID;

    /**
     * Reloads the level on screen: the top level through getData, and a child level by clearing
     * the rows and requesting its own item again.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // the reply (91) appends, so the old rows go first
        if (TextUtils.isEmpty(m_strPItemID)) {
            getData();
            return;
        }
        mList.clear();
        mAdapter.notifyDataSetChanged();
        IMClient.getInstance().requestLIMM(m_nPItemType, m_strPItemID);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending delayed load, then unregisters only if onResume registered, because
        // unregistering an unregistered receiver throws IllegalArgumentException.
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiverRegistered) {
            unregisterReceiver(myBroadCastReceiver);
            mReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shape_list;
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
     * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS by its reason extra: homekey finishes this screen, and
     * the other reasons listed leave it open.
     */
    private class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                System.out.println("Intent.ACTION_CLOSE_SYSTEM_DIALOGS : " +
                        intent.getStringExtra("reason"));
                if (intent.getExtras() != null && intent.getExtras().getBoolean("myReason")) {
                    myBroadCastReceiver.abortBroadcast();
                } else if (reason != null) {
                    if (reason.equalsIgnoreCase("globalactions")) {

                    } else if (reason.equalsIgnoreCase("homekey")) {
                        // Home key press closes this screen
                        finish();
                    } else if (reason.equalsIgnoreCase("recentapps")) {

                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        System.out.println("I'm coming, myBroadCastReceiver注册了!");
        // onResume runs on every return to the foreground, so the flag keeps the receiver to a
        // single registration, which lasts until onDestroy.
        if (!mReceiverRegistered) {
            registerReceiver(myBroadCastReceiver, filter);
            mReceiverRegistered = true;
        }

    }


    @OnClick(R.id.btn_search)
    public void click(View v) {
        // The key is trimmed, so blank or spaces-only input sends nothing and shows no loading
        // view.
        if (v.getId() == R.id.btn_search) {
            String key = m_editKey.getText().toString().trim();
            if (!TextUtils.isEmpty(key))
                getUserList(key);
        }
    }

    /**
     * The loading view stays up until doEvent dismisses it.
     */
    private void getUserList(String key) {
        showLoading();
        IMClient.getInstance().searchUser(key);
    }

}
