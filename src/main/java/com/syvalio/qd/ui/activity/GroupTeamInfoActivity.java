/*
 * Shows a team's members in a five-column grid followed by an add tile and, for the team creator,
 * a remove tile, and lets the user add a member, remove one or quit the team. initView reads the
 * team id, type and name from the intent, builds the adapter and asks IMClient for the member list
 * with requestLIMM; the reply arrives as event 91 in doEvent, which rebuilds mList. The two tiles
 * open AddUserTeamActivity for a result, and onActivityResult then calls addTeam or
 * removeTeamUser; events 61 and 69 lead back to requestLIMM and so to a fresh event 91. mRemoving
 * is set just before a removal so that the next event 69 reloads the list; after quitTeam it
 * instead posts event 122 and closes the screen.
 */
package com.syvalio.qd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.garrevo.consant.SdkConst;
import com.garrevo.core.org.IMUmItem;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.NavEntity;
import com.syvalio.qd.ui.util.BundleUtil;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.tool.ToolToast;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class GroupTeamInfoActivity extends AppBaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_name)
    AppCompatTextView m_tvName;
    @BindView(R.id.tv_team_note)
    AppCompatTextView m_tvNote;
    @BindView(R.id.rl_team_msg)
    RelativeLayout mRelativeTeamMsg;
    @BindView(R.id.rl_find_message)
    RelativeLayout mRelativeFindMsg;
    @BindView(R.id.nested_scroll_view)
    NestedScrollView mNestedScrollView;

    SlimAdapter mAdapter;
    /**
     * Backs the grid: IMUmItem members first, then NavEntity tiles; the adapter picks the cell
     * layout from each element's type.
     */
    private List<Object> mList = new ArrayList<>();
    /**
     * Members from the last matching event 91, used by the duplicate check in onActivityResult and
     * by the lookup in removeTeamUser.
     */
    private List<IMUmItem> mUserList = new ArrayList<>();
    /**
     * Team id; it filters event 91 replies and goes into every IMClient call on this screen.
     */
    private String m_strPItemID;
    private int m_nPItemType;
    /** A member removal (RTMU) is on its way: event 69 reloads instead of closing. */
    private boolean mRemoving;

    @Override
    public void initView() {
        m_strPItemID = BundleUtil.getChatId(getIntent());
        m_nPItemType = BundleUtil.getChatType(getIntent());
        m_tvName.setText(BundleUtil.getChatName(getIntent()));

        mNestedScrollView.setNestedScrollingEnabled(false);
        // Five cells per row, so seven members plus the add tile make eight cells, laid out as a
        // row of 5 and a row of 3.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        mAdapter =
            SlimAdapter.create()
                .register(R.layout.item_team_user_add, new SlimInjector<NavEntity>() {
                    @Override
                    public void onInject(final NavEntity data, final IViewInjector injector) {
                        injector.with(R.id.iv_icon, new IViewInjector.Action<ImageView>() {
                            @Override
                            public void action(ImageView view) {
                                view.setImageResource(data.icon);
                            }
                        }).clicked(R.id.iv_icon, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();

                                // Only these two icons are ever added as tiles, so searchType is 2
                                // for remove and 1 for add; the request code below is chosen from
                                // the same icon test.
                                if (data.icon == R.drawable.ic_team_remove) {
                                    bundle.putInt("searchType", 2);
                                } else if (data.icon == R.drawable.ic_team_add) {
                                    bundle.putInt("searchType", 1);
                                }
                                // 112 for the remove tile, 111 for the add tile (onActivityResult)
                                readyGoForResult(AddUserTeamActivity.class,
                                    data.icon == R.drawable.ic_team_remove ? 112 : 111, bundle);
                            }
                        });
                    }
                })
                .register(R.layout.item_team_user, new SlimInjector<IMUmItem>() {

                    @Override
                    public void onInject(final IMUmItem data, IViewInjector injector) {
                        // Member cell: tapping the avatar opens UserInfoActivity with this
                        // member's id and name under chat_id and chat_name.
                        injector.text(R.id.iv_title, data.m_strName)
                            .clicked(R.id.iv_icon, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("chat_id", data.m_strID);
                                    bundle.putString("chat_name", data.m_strName);
                                    bundle.putInt("searchType", 2);
                                    readyGo(UserInfoActivity.class, bundle);
                                }
                            });
                    }
                })
                .attachTo(mRecyclerView);
        // The grid starts empty and fills once event 91 rebuilds mList and notifies the adapter.
        mAdapter.updateData(mList);

        // The loading view stays up until doEvent dismisses it on the member-list reply.
        showLoading();

        IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_TEAM, m_strPItemID);

        mRelativeTeamMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // NoticeActivity gets the team id under teamId along with the fixed id value.
                bundle.putString("id", "3");
                bundle.putString("teamId", m_strPItemID);
                readyGo(NoticeActivity.class, bundle);
            }
        });
        findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTeam();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String strUserID;
        String strUserName;

        // Only a RESULT_OK return is handled; the chosen user's id and name come back in the
        // chat_id and chat_name extras.
        if (resultCode == RESULT_OK) {
            strUserID = data.getExtras().getString("chat_id");
            strUserName = data.getExtras().getString("chat_name");
            // A removal request skips the duplicate check below; membership is checked inside
            // removeTeamUser instead.
            if (requestCode == 112) {
                removeTeamUser(strUserID, strUserName);
                return;
            }
            // If the chosen user already appears in mUserList, a toast is shown and no add request
            // is sent.
            for (int i = 0; i < mUserList.size(); i++) {
                if (strUserID.equals(mUserList.get(i).m_strID)) {
                    ToolToast.showShort("已在群内");
                    return;
                }
            }
            // Loading stays up until event 61 or event 111 dismisses it.
            showLoading();

            addTeam(strUserID, strUserName);
        }
    }

    private void addTeam(String strUserID, String strUserName) {
        IMClient.getInstance()
            .addTeam(m_strPItemID, BundleUtil.getChatName(getIntent()),
                IMClient.getInstance().m_strLoginName, strUserID, strUserName);
    }

    /**
     * The creator removes a member (RTMU); event 69 then reloads the members.
     */
    private void removeTeamUser(String strUserID, String strUserName) {
        // The request is sent only when the id matches a current member and is not the logged-in
        // user; if no member qualifies, the loop ends and a toast is shown.
        for (IMUmItem item : mUserList) {
            if (strUserID.equals(item.m_strID) && !strUserID.equals(IMClient.getInstance().m_strLoginName)) {
                // Set before the request so that the event 69 it triggers reloads the members
                // instead of closing the screen.
                mRemoving = true;
                showLoading();
                IMClient.getInstance()
                    .delTeamUser(m_strPItemID, BundleUtil.getChatName(getIntent()),
                        IMClient.getInstance().m_strLoginName, strUserID, strUserName);
                return;
            }
        }
        ToolToast.showShort("不在群内");
    }

    private void quitTeam() {
        // The logged-in user is passed as both the acting user and the user removed; mRemoving
        // stays false, so the resulting event 69 posts event 122 and finishes.
        IMClient.getInstance()
            .delTeamUser(m_strPItemID, BundleUtil.getChatName(getIntent()),
                IMClient.getInstance().m_strLoginName, IMClient.getInstance().m_strLoginName,
                IMClient.getInstance().getUserName());
    }

    @Override public void doEvent(Event event) {
        super.doEvent(event);
        switch (event.getCode()) {
            case 91:
                dismissLoading();
                // The data is an Object array holding a type, the team id and the member list; the
                // loading view is dismissed even when the reply is for another team and is
                // ignored.
                Object[] params2 = (Object[]) event.getData();
                int nGUType = (int) params2[0];
                String strTeamNumber = (String) params2[1];
                List<IMUmItem> userList = (List<IMUmItem>) params2[2];
                if (!m_strPItemID.equals(strTeamNumber)) return;
                // An empty team still shows the add tile.
                mList.clear();
                // A null or empty list becomes a new empty list, so mUserList is never null and
                // the add tile still appears.
                mUserList = ToolList.isEmpty(userList) ? new ArrayList<IMUmItem>() : userList;
                mList.addAll(mUserList);
                // Added after the members so the add tile is always the last cell; the creator
                // (RelType 1) also gets the remove tile.
                mList.add(new NavEntity(R.drawable.ic_team_add, 0));
                // One remove tile is added for each member with RelType 1 whose id equals the
                // login name; with three members and the user as creator, the grid shows 3
                // members, the add tile and the remove tile, 6 cells in all.
                for (IMUmItem item : mUserList) {
                    if (item.RelType == 1 && item.m_strID.equals(IMClient.getInstance().m_strLoginName)) {
                        mList.add(new NavEntity(R.drawable.ic_team_remove, 0));
                    }
                }
                mAdapter.notifyDataSetChanged();

                break;
            case 61:
                dismissLoading();
                // Event 61 reloads the members, which arrive again as event 91.
                IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_TEAM, m_strPItemID);
                break;
            case 111:
                // Event 111 only shows a toast and hides the loading view; the grid keeps its
                // current contents.
                ToolToast.showShort("添加失败");
                dismissLoading();
                break;
            case 69:
                if (mRemoving) {
                    // a member removed: show the members again
                    mRemoving = false;
                    dismissLoading();
                    IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_TEAM, m_strPItemID);
                    break;
                }
                // With no removal pending, event 69 posts event 122 carrying the team id and
                // closes this screen.
                RxBus.getDefault().post(new Event<>(122, m_strPItemID));
                finish();
                break;
        }
    }

    @OnClick(R.id.rl_find_message)
    void onClickHistoryMessage(){
        Bundle bundle = new Bundle();
        // HistoryMessageActivity reads these two extras in its initView.
        bundle.putString("chat_id", m_strPItemID);
        bundle.putInt("chat_type", m_nPItemType);
        readyGo(HistoryMessageActivity.class, bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_team_info;
    }
}
