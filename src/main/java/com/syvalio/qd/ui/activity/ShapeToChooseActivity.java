/*
 * Shows a list of destinations for a list of messages passed in through the intent, and sends the
 * messages to the destination the user confirms. The top level comes from three requestLIMM calls.
 * A nested level comes from one call for the item given in the intent extras. A typed search key
 * replaces the list with user search results. All replies arrive asynchronously in doEvent, which
 * rewrites mList, the list the adapter renders. Tapping a container item opens another instance of
 * this activity one level down and carries the same message list along. Confirming a user or team
 * rewrites and sends every message, and the activity closes once the count of send-state events
 * reaches the number of messages.
 */
package com.syvalio.qd.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.selrivex.chat.entity.Msg;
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

public class ShapeToChooseActivity extends AppBaseActivity implements OnRefreshListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    /**
     * Rendering follows the class of each mList element: EmptyEntity uses item_empty, WrapEntity
     * uses item_org and UserInfo uses item_search.
     */
    SlimAdapter mAdapter;
    /**
     * Holds EmptyEntity placeholders, WrapEntity-wrapped org items or UserInfo search results, and
     * is rebuilt by doEvent and onRefresh.
     */
    private List<Object> mList = new ArrayList<>();
    private List<Msg> mSendList = new ArrayList<>();
    /**
     * m_nPItemType and m_strPItemID are set only on a nested screen, and onRefresh uses an empty
     * m_strPItemID to choose a top-level reload.
     */
    private int m_nPItemType;
    private String m_strPItemID;

    @BindView(R.id.edit_key)
    AppCompatEditText m_editKey;

    @BindView(R.id.btn_search)
    Button m_btnSearch;

    @Override
    public int getLayoutId() {
        return R.layout.activity_shape_list;
    }

    @Override
    public void initView() {
        // The "list" extra is an ArrayList whose first element is itself the message list, the
        // same shape the item click handler builds before opening a nested screen. getExtras()
        // must not be null here.
        mSendList = (List) getIntent().getExtras().getParcelableArrayList("list").get(0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        _initAdapter();
        mRefreshLayout.setOnRefreshListener(this);
        // A nested screen needs both a non-empty title and a non-empty PItemID. Without either
        // one, the top-level lists are loaded instead.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("title")) && !TextUtils.isEmpty(getIntent().getStringExtra("PItemID"))) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
            // If PItemType is missing, it defaults to HS_ITEMTYPE_SYSVIEW.
            m_nPItemType = getIntent().getIntExtra("PItemType", SdkConst.HS_ITEMTYPE_SYSVIEW);
            m_strPItemID = getIntent().getStringExtra("PItemID");
            mList.clear();
            IMClient.getInstance().requestLIMM(m_nPItemType, m_strPItemID);

        } else {
            getSupportActionBar().setTitle("分享给好友");
            getData();

        }
    }

    /**
     * Each of the three requests is answered by its own code-91 event, which appends to mList. The
     * top level is therefore the three results joined in arrival order.
     */
    void getData() {
        mList.clear();
        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_SYSVIEW, SdkConst.ITEM_ID_1);
        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_2);
        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_3);
    }

    /**
     * Counts code-87 events since this instance was created. It is compared with mSendList.size()
     * to decide when to finish.
     */
    int index = 0;
    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        switch (event.getCode()) {
            case 8:// 初始化数据库并重新加载
                // Initializes the database, stores the session ID, sets the map cache directory,
                // and then reloads through getData.
                IMClient.getInstance().initDB();
                PrefSetting.getInstance().setSessionId(IMClient.getInstance().getSessionId());
                AMapMgr.getInstance().setCacheDir(FileMgr.getDiskCacheDir("image") + File.separator);

                dismissLoading();
                getData();
                break;
            case 91:// 列表数据返回
                // Results are dropped while the activity is paused. nItemType and strItemID are
                // read but never used to filter, so mIsShow is the only gate on appending.
                if (!mIsShow) {
                    return;
                }
                mRefreshLayout.finishRefresh();

                Object[] data = (Object[]) event.getData();
                Integer nItemType = (Integer) data[0];
                String strItemID = (String) data[1];
                List<IMUmItem> itemList = (List<IMUmItem>) data[2];
                // Each item is wrapped in a WrapEntity so that it renders with item_org. An empty
                // or missing list leaves mList and the adapter untouched, and no placeholder is
                // added.
                if (!ToolList.isEmpty(itemList)) {
                    for (IMUmItem item : itemList) {
                        WrapEntity wrapEntity = new WrapEntity();
                        wrapEntity.setEntity(item);
                        mList.add(wrapEntity);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 87: {// 发送消息状态
                index++;
                // With three messages, the third code-87 event shows the toast and finishes.
                // Because the test is equality, a count that has already passed the size never
                // triggers it again.
                if (index == mSendList.size()) {
                    ToolToast.showShort(ShapeToChooseActivity.this, "发送成功,请前往QD查看");
                    finish();
                }

                break;
            }
            case 9:
            case 33:
            {
                // Codes 9 and 33 carry a String, which is shown as a toast after the loading
                // indicator is hidden.
                dismissLoading();
                ToolToast.showShort(this, (String) event.getData());
                break;
            }
            case 63:// 查询分享用户列表
            {
                dismissLoading();
                List<UserInfo> users = (List<UserInfo>) event.getData();
                // Search results replace the whole list. The current user's own login name is
                // skipped. If the results are empty, or contain only the current user, a single
                // empty-data placeholder is shown instead.
                mList.clear();
                if (ToolList.isEmpty(users)) {
                    EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);

                } else {
                    for (UserInfo item : users) {
                        if( !item.getLoginName().equals( IMClient.getInstance().getUserLoginName())) //不能给自己发送
                            mList.add(item);
                    }
                    if( mList.size() == 0 )
                        EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:// 操作完成,刷新列表
            {
                dismissLoading();
                // autoRefresh leads to onRefresh, which reloads the current level, either the top
                // level or the nested item.
                mRefreshLayout.autoRefresh();
                ToolToast.showShort(getString(R.string.operate_success));
                break;
            }

        }
    }

    /**
     * Builds the adapter once, registering one layout per element class. After the initial
     * updateData, doEvent and onRefresh change mList in place and call notifyDataSetChanged rather
     * than calling updateData again.
     */
    private void _initAdapter() {
        // The guard stops a second build and skips building when the RecyclerView has not been
        // bound.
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
                            final IMUmItem item = (IMUmItem) data.getEntity();
                            ImageView imageView = (ImageView) injector.findViewById(R.id.iv_image);
                            // The icon depends on the item type: view, group or custom group, and
                            // team each use a fixed drawable. Users get their avatar URL loaded as
                            // a rounded image, with um_user as placeholder and error image. Other
                            // types set no image.
                            if (item.m_nType == SdkConst.HS_ITEMTYPE_VIEW) {
                                imageView.setImageResource(R.drawable.um_org);
                            } else if (item.m_nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM || item.m_nType == SdkConst.HS_ITEMTYPE_GROUP) {
                                imageView.setImageResource(R.drawable.um_group);
                            } else if (item.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                                imageView.setImageResource(R.drawable.um_team);
                            } else if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                                String pathNet = UserIconSupport.getRealUrl(item.m_strPic);
                                ToolGlide.loadRoundImg(pathNet, R.drawable.um_user, R.drawable.um_user, imageView);
                            }
                            // The row shows the item ID when the name is empty.
                            injector
                                    .visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE)
                                    .text(R.id.tv_name, TextUtils.isEmpty(item.m_strName) ? item.m_strID : item.m_strName)
                                    .clicked(R.id.root, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Items that are neither users nor teams are treated
                                            // as containers. Tapping one opens a nested instance
                                            // with its name, type and ID. The message list is
                                            // wrapped in a one-element list to match how initView
                                            // reads it.
                                            if (item.m_nType != SdkConst.HS_ITEMTYPE_USER && item.m_nType != SdkConst.HS_ITEMTYPE_TEAM) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("title", item.m_strName);
                                                bundle.putInt("PItemType", item.m_nType);
                                                bundle.putString("PItemID", item.m_strID);
                                                ArrayList list = new ArrayList<>();
                                                list.add(mSendList);
                                                bundle.putParcelableArrayList("list", list);
                                                readyGo(ShapeToChooseActivity.class, bundle);
                                            } else {
                                                DialogUtil.showMsgDialog(ShapeToChooseActivity.this, "确定要发送给" + item.m_strName, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The receive type is 0 for a user and 7 for a team.
                                                        // The same value goes into msgtype and into
                                                        // setSendInfo.
                                                        int recvtype = item.m_nType == SdkConst.HS_ITEMTYPE_USER ? 0 : 7;
                                                        // Each message is changed in place: chat type,
                                                        // receiver, current sender, a new message ID, send
                                                        // state 3 and a fresh timestamp. It is then sent. One
                                                        // send-state event per message drives the index count.
                                                        for(int i=0;i<mSendList.size();i++) {
                                                            IMMsg msg = mSendList.get(i).getMsg();
                                                            msg.msgtype = recvtype;
                                                            IMMsg.setSendInfo(msg, item.m_strID, item.m_strName, recvtype);
                                                            fillMsg(msg);
                                                            msg.newMsgId();
                                                            msg.receivers = "";
                                                            msg.m_nSendState = 3;
                                                            msg.senddate = CommonUtil.GetZeroZoneTime();
                                                            IMClient.getInstance().SendIMMessage(msg, false);
                                                        }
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
                        // Search results are always users, so the confirm path below uses receive
                        // type 0 and the login name as the receiver ID.
                        @Override
                        public void onInject(UserInfo data, IViewInjector injector) {
                            injector
                                    .visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE)
                                    .text(R.id.tv_title, data.getName())
                                    .with(R.id.iv_icon, new IViewInjector.Action<ImageView>() {
                                        @Override
                                        public void action(ImageView view) {
                                            // The avatar is resolved through UserIconSupport and
                                            // loaded as a rounded image, with um_user as
                                            // placeholder and error image.
                                            String pathNet = UserIconSupport.getRealUrl(data.getPic());
                                            ToolGlide.loadRoundImg(pathNet, R.drawable.um_user, R.drawable.um_user, view);
                                        }
                                    })
                                    .clicked(R.id.linear, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String msg = "确定要发送给" + data.getName();
                                            DialogUtil.showMsgDialog(ShapeToChooseActivity.this, msg, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Applies the same in-place rewrite and send as the
                                                    // org-item branch, so each message again yields one
                                                    // send-state event counted by index.
                                                    for(int i=0;i<mSendList.size();i++) {
                                                        IMMsg msg = mSendList.get(i).getMsg();
                                                        msg.msgtype = 0;
                                                        IMMsg.setSendInfo(msg, data.getLoginName(), data.getName(), 0);
                                                        fillMsg(msg);
                                                        msg.newMsgId();
                                                        msg.receivers = "";
                                                        msg.m_nSendState = 3;
                                                        msg.senddate = CommonUtil.GetZeroZoneTime();
                                                        IMClient.getInstance().SendIMMessage(msg, false);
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
                    }).attachTo(mRecyclerView);
            mAdapter.updateData(mList);
        }

    }

    /**
     * Overwrites the sender login name, display name and avatar with the logged-in user's values.
     * Both send loops call it right after setSendInfo.
     */
    private void fillMsg(IMMsg user) {
        user.sender = IMClient.getInstance().getUserLoginName();
        user.sendername = IMClient.getInstance().getUserName();
        user.m_strSenderAvatar = IMClient.getInstance().getUserAvatar();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // An empty m_strPItemID means the top level, which getData reloads. Otherwise only the
        // nested item is requested again. In both cases mList is cleared first, so the list shows
        // empty until the replies arrive.
        if (TextUtils.isEmpty(m_strPItemID)) {
            getData();
        } else {
            mList.clear();
            IMClient.getInstance().requestLIMM(m_nPItemType, m_strPItemID);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * True from onStart, onRestart or onResume until onPause; gates event 91.
     */
    private boolean mIsShow = false;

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
    protected void onResume() {
        mIsShow = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        mIsShow = false;
        super.onPause();
    }

    private PopupMenu mPopMenu;
    @OnClick({R.id.btn_search})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_search: // search
                // A key that is empty after trimming is ignored, and no search or loading
                // indicator is started.
                String key = m_editKey.getText().toString().trim();
                if (!TextUtils.isEmpty(key))
                    getUserList(key);
                break;

        }
    }

    /**
     * The loading indicator stays visible until a code-63 result, or a code-9 or code-33 message,
     * hides it in doEvent.
     */
    private void getUserList(String key) {
        showLoading();
        IMClient.getInstance().searchUser(key);
    }

}
