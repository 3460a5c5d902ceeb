/*
 * Shows a pick list of people and groups, filled with recent chats from the local database, group
 * chats, organisation items and friends, or replaced by user search results. getData clears the
 * shared mList, starts an asynchronous database read and posts three staggered IMClient requests.
 * doEvent appends sections as events arrive, so their order follows arrival, and a search result
 * replaces the whole list. Tapping an entry opens UserInfoActivity or AddUserTwoActivity with
 * request code 14. An OK result from either is passed straight back to this screen's caller, and
 * the screen finishes.
 */
package com.syvalio.qd.ui.activity;

import android.content.Intent;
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
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolList;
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

public class AddUserTeamActivity extends AppBaseActivity implements OnRefreshListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.edit_key)
    AppCompatEditText m_editKey;
    @BindView(R.id.btn_search)
    Button m_btnSearch;
    SlimAdapter mAdapter;
    private int size;
    /**
     * Single backing list, handed to the adapter in _initAdapter, so every add or clear must be
     * followed by notifyDataSetChanged; it mixes String headers, WrapEntity items, UserInfo search
     * hits and EmptyEntity placeholders, and the adapter picks a layout by element class.
     */
    private List<Object> mList = new ArrayList<>();
    private String m_strPItemID;
    private int m_nPItemType;
    private boolean mIsShow = false;
    private PopupMenu mPopMenu;
    private String path = "";
    private String type = "";
    /**
     * Main-thread handler for the delayed loads; onDestroy removes all of its pending callbacks.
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
        // searchType 2: GroupTeamInfoActivity's remove tile
        getSupportActionBar().setTitle(getIntent().getIntExtra("searchType", 1) == 2 ? "移除成员" : "添加好友");

        // The first load starts 200 ms after the views are set up rather than directly inside
        // initView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 200);
    }

    /**
     * Reloads everything: recent chats come from the database, the other sections from the three
     * requests posted below.
     */
    void getData() {
        mList.clear();
        mAdapter.notifyDataSetChanged();
        _getListFromDB();
        // The requests are spaced 0, 200 and 400 ms apart rather than sent back to back.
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
        // The database list is read inside the Flowable, and the result reaches
        // processDBListLoaded through the RxScheduler transformer and bindAutoDispose.
        Flowable
                .create(new FlowableOnSubscribe<List<EntContact>>() {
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
                    public void accept(List<EntContact> entContacts) throws Exception {
                        processDBListLoaded(entContacts);
                        // Runs even when the database list is empty, because processDBListLoaded
                        // just returns, so the refresh indicator always stops here, 1000 ms later.
                        mRefreshLayout.finishRefresh(1000);
                    }
                });
    }

    /**
     * Puts the recent chats at the top; getData cleared mList, and sections whose replies came in
     * before this read stay below. An empty database list leaves the screen with no "最近聊天" header.
     */
    private void processDBListLoaded(List<EntContact> list) {
        // Insertion index: the header goes to 0 and each chat to the next slot, so recent chats
        // sit above any sections that were appended earlier, in database order.
        int at = 0;
        if (list.size() == 0) {
            return;
        }
        mList.add(at++, "最近聊天");
        Iterator iter = list.iterator();
        StringBuilder entityUmList = new StringBuilder();
        int nCount = 0;
        while (iter.hasNext()) {
            EntContact entity = (EntContact) iter.next();
            // Entries with message type 1000 are skipped and do not count toward the 20-item
            // limit.
            if (entity.getMsgType() == 1000) {
                continue;
            }
            nCount++;
            // The counter is checked after incrementing, so at most 20 recent chats are listed.
            if (nCount > 20) {
                break;
            }
            IMUmItem item = new IMUmItem();
            item.m_strPic = entity.getAvatar();
            item.m_strName = entity.getChatName();
            item.m_strID = entity.getChatId();
            // Type 7 maps to a team item, 0 to a user and 1001 to a view item; any other type
            // leaves m_nType at whatever IMUmItem starts with.
            if (entity.getMsgType() == 7) {
                item.m_nType = SdkConst.HS_ITEMTYPE_TEAM;
            } else if (entity.getMsgType() == 0) {
                item.m_nType = SdkConst.HS_ITEMTYPE_USER;
            } else if (entity.getMsgType() == 1001) {
                item.m_nType = SdkConst.HS_ITEMTYPE_VIEW;
            }

            WrapEntity entity1 = new WrapEntity();
            entity1.setEntity(item);
            mList.add(at++, entity1);
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        int code = event.getCode();

        switch (code) {
            // user search results
            case 63: {
                dismissLoading();
                // A search result replaces the whole list, so recent chats and all other sections
                // disappear until the next refresh.
                List<UserInfo> userInfoList = (List<UserInfo>) event.getData();
                mList.clear();
                if (ToolList.isEmpty(userInfoList)) {
                    EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                } else {
                    for (UserInfo info : userInfoList) {
                        // The signed-in user is left out of the results; if that leaves nothing,
                        // for example a search that only finds yourself, the empty placeholder is
                        // shown instead.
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
            }
            // group chats and organisation items
            case 91: {
                mRefreshLayout.finishRefresh();
                // The event data is an array: element 0 is the item type, 1 the parent item ID and
                // 2 the list of IMUmItem children.
                Object[] data = (Object[]) event.getData();
                int nType = (int) data[0];
                String strPItemID = (String) data[1];
                List<IMUmItem> entityUmList = (List<IMUmItem>) data[2];

                // Only type 10 with parent ID "-3" (compared ignoring case) becomes the group-chat
                // section, and type 100 becomes the organisation section; other payloads only stop
                // the refresh indicator.
                if (nType == 10 && strPItemID.equalsIgnoreCase("-3")) {
                    if (!ToolList.isEmpty(entityUmList)) {
                        mList.add("群聊");
                        for (int i = 0; i < entityUmList.size(); i++) {
                            IMUmItem umm = entityUmList.get(i);
                            WrapEntity entity = new WrapEntity();
                            entity.setEntity(umm);
                            mList.add(entity);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

                if (nType == 100) {
                    if (!ToolList.isEmpty(entityUmList)) {
                        mList.add("组织");
                        for (IMUmItem item : entityUmList) {
                            WrapEntity entity = new WrapEntity();
                            entity.setEntity(item);
                            mList.add(entity);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            // friend list, only user items are shown
            case 92: {
                Object[] data = (Object[]) event.getData();
                List<IMUmItem> entityUmList = (List<IMUmItem>) data[2];
                if (!ToolList.isEmpty(entityUmList)) {
                    // The header is added whenever the list is non-empty, even if none of its
                    // items pass the user-type filter below.
                    mList.add("我的好友");
                    for (IMUmItem item : entityUmList) {
                        if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                            WrapEntity entity = new WrapEntity();
                            entity.setEntity(item);
                            mList.add(entity);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Event -999 closes this screen.
            case -999:
                finish();
                break;
            default:
                break;
        }

    }

    private void _initAdapter() {
        // The adapter is built only once, and only after the recycler view has been bound.
        if (mAdapter != null || mRecyclerView == null) {
            return;
        }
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
                        IMUmItem item = (IMUmItem) data.getEntity();
                        ImageView icon = (ImageView) injector.findViewById(R.id.iv_image);
                        // The icon depends on item type: fixed drawables for view, group and team
                        // items, and a rounded avatar loaded from the resolved picture URL for
                        // users.
                        if (item.m_nType == SdkConst.HS_ITEMTYPE_VIEW) {
                            icon.setImageResource(R.drawable.um_org);
                        } else if (item.m_nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM || item.m_nType == SdkConst.HS_ITEMTYPE_GROUP) {
                            icon.setImageResource(R.drawable.um_group);
                        } else if (item.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                            icon.setImageResource(R.drawable.um_team);
                        } else if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                            ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(item.m_strPic),
                                    R.drawable.um_user, R.drawable.um_user, icon);
                        }
                        injector.visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE);
                        // Falls back to the ID when the item has no name.
                        injector.text(R.id.tv_name, TextUtils.isEmpty(item.m_strName) ? item.m_strID : item.m_strName);
                        injector.clicked(R.id.root, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Users open their profile; every other item type opens
                                // AddUserTwoActivity with its type and ID as the parent, so it can
                                // be browsed further. Both routes use request code 14, so
                                // onActivityResult can forward a pick.
                                if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("chat_id", ((IMUmItem) data.getEntity()).m_strID);
                                    bundle.putString("chat_name", ((IMUmItem) data.getEntity()).m_strName);
                                    bundle.putInt("searchType", 1);
                                    readyGoForResult(UserInfoActivity.class, 14, bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", item.m_strName);
                                    bundle.putInt("PItemType", item.m_nType);
                                    bundle.putString("PItemID", item.m_strID);
                                    readyGoForResult(AddUserTwoActivity.class, 14, bundle);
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
                        // Search hits open the profile by login name, with the same request code
                        // 14 as the list items.
                        injector.visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE);
                        injector.text(R.id.tv_title, data.getName())
                                .with(R.id.iv_icon, new IViewInjector.Action<ImageView>() {
                                    @Override
                                    public void action(ImageView view) {
                                        String url = UserIconSupport.getRealUrl(data.getPic());
                                        ToolGlide.loadRoundImg(
                                                url, R.drawable.um_user, R.drawable.um_user, view);
                                    }
                                })
                                .clicked(R.id.linear, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("chat_id", data.getLoginName());
                                        bundle.putString("chat_name", data.getName());
                                        bundle.putInt("searchType", 1);
                                        readyGoForResult(UserInfoActivity.class, 14, bundle);
                                    }
                                });
                    }
                })
                .attachTo(mRecyclerView);
        mAdapter.updateData(mList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 14 is handled; chat_id and chat_name are copied
        // unchanged into this screen's result before it finishes.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            String id = data.getStringExtra("chat_id");
            String name = data.getStringExtra("chat_name");
            Intent intent = new Intent();
            intent.putExtra("chat_id", id);
            intent.putExtra("chat_name", name);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void sendData(String id, String name, int itemType) {
        String msgType = "image";
        int entType = 0;
        if (itemType == SdkConst.HS_ITEMTYPE_USER) {
            entType = 0;
        } else {
            entType = 7;
        }
        Log.d("type", type);
        if (type.contains("image")) {
            msgType = "image";
        } else {
            if (type.contains("video")) {
                msgType = "video";
            } else if (type.contains("audio")) {
                msgType = "voice";
            } else {
                msgType = "file";
            }
        }
        IMMsg message = IMMsg.createMsg(entType, msgType, id, name);
        fillMsg(message);
        message.setLocalPath(path);
        IMClient.getInstance().SendIMMessage(message, false);
    }

    private void fillMsg(IMMsg message) {
        message.sender = IMClient.getInstance().getUserLoginName();
        message.sendername = IMClient.getInstance().getUserName();
        message.m_strSenderAvatar = IMClient.getInstance().getUserAvatar();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reloads every section; the recent-chat read ends the refresh indicator.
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
    }

    @Override
    protected void onDestroy() {
        // Drops delayed requests that have not run yet, so none fire after the screen is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick({R.id.btn_search})
    public void click(View view) {
        if (view.getId() == R.id.btn_search) {
            // The search key is trimmed, and a blank key is ignored without showing the loading
            // state.
            String key = m_editKey.getText().toString().trim();
            if (TextUtils.isEmpty(key)) {
                return;
            }
            getUserList(key);
        }

    }

    private void getUserList(String key) {
        // The loading indicator shown here is hidden when the search result arrives as event 63.
        showLoading();
        IMClient.getInstance().searchUser(key);
    }
}
