/*
 * Shows one level of an organisation tree as a refreshable list, and opens the next level or a
 * user's details on tap. initView reads the level's type and ID from the intent, binds the adapter
 * to mList and starts a refresh. onRefresh sends a request through IMClient, and the reply comes
 * back later as an event in doEvent. doEvent drops replies for other levels, rebuilds mList in
 * place and notifies the adapter. The adapter must exist before any reply arrives, which holds
 * because initView creates it before autoRefresh.
 */
package com.syvalio.qd.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevo.consant.SdkConst;
import com.garrevo.core.org.IMUmItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.support.UserIconSupport;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.entity.WrapEntity;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolList;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * 组织机构: one level of the tree, the items LIMM returns for the PItemType/PItemID extras (views,
 * departments, custom groups, teams, users). A user opens UserInfoActivity; any other item opens
 * the next level in another LIMMActivity. Opened by OrgUnitFragment and OrgFragment with title,
 * PItemType and PItemID.
 */
public class LIMMActivity extends AppBaseActivity implements OnRefreshListener {

    RecyclerView mRecyclerView;
    SmartRefreshLayout mRefreshLayout;

    SlimAdapter mAdapter;
    /**
     * WrapEntity rows, or only the empty placeholder.
     */
    private List<Object> mList = new ArrayList<>();
    /**
     * The type and ID of the level being listed, set once in initView; they drive both the request
     * and the filter on replies.
     */
    private int m_nPItemType;
    private String m_strPItemID;

    @Override
    public int getLayoutId() {
        return R.layout.activity_limm;
    }

    @Override
    public void initView() {
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        // Without a PItemType extra the level defaults to HS_ITEMTYPE_SYSVIEW; PItemID is then
        // null, and TextUtils.equals still matches a reply whose ID is also null.
        m_nPItemType = getIntent().getIntExtra("PItemType", SdkConst.HS_ITEMTYPE_SYSVIEW);
        m_strPItemID = getIntent().getStringExtra("PItemID");
        mRecyclerView = findViewById(R.id.recycler_view);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // SlimAdapter picks the injector by the class of each row: EmptyEntity for the
        // placeholder, WrapEntity for items.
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
                        // The cast holds because doEvent only wraps IMUmItem objects.
                        final IMUmItem item = (IMUmItem) data.getEntity();
                        ImageView imageView = (ImageView) injector.findViewById(R.id.iv_image);
                        if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                            ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(item.m_strPic), R.drawable.um_user,
                                    R.drawable.um_user, imageView);
                        } else if (item.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
                            imageView.setImageResource(R.drawable.um_team);
                        } else if (item.m_nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM) {
                            imageView.setImageResource(R.drawable.um_group);
                        } else {
                            // views and departments
                            imageView.setImageResource(R.drawable.um_org);
                        }
                        // The name falls back to the ID, so an item with an empty name and ID "u1"
                        // shows "u1". The divider is hidden only on rows doEvent flagged, which is
                        // the last one.
                        injector.visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE)
                                .text(R.id.tv_name, TextUtils.isEmpty(item.m_strName) ? item.m_strID : item.m_strName)
                                .clicked(R.id.root, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        if (item.m_nType == SdkConst.HS_ITEMTYPE_USER) {
                                            // view the user, with the "发消息" button
                                            bundle.putString("chat_id", item.m_strID);
                                            bundle.putString("chat_name", item.m_strName);
                                            // The values are passed through unchanged to
                                            // UserInfoActivity.
                                            bundle.putInt("searchType", 2);
                                            readyGo(UserInfoActivity.class, bundle);
                                        } else {
                                            // The tapped item becomes the parent of a new
                                            // activity, so each level keeps its own state and its
                                            // own reply filter.
                                            bundle.putString("title", item.m_strName);
                                            bundle.putInt("PItemType", item.m_nType);
                                            bundle.putString("PItemID", item.m_strID);
                                            readyGo(LIMMActivity.class, bundle);
                                        }
                                    }
                                });
                    }
                })
                .attachTo(mRecyclerView);
        // The adapter keeps this list object; doEvent changes it in place, so reassigning mList
        // would leave the adapter showing the old list.
        mAdapter.updateData(mList);

        mRefreshLayout.setOnRefreshListener(this);
        // shows the refresh header and asks for this level through onRefresh
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Returns at once; the result arrives later through doEvent, and the refresh header stays
        // visible until a matching reply comes.
        IMClient.getInstance().requestLIMM(m_nPItemType, m_strPItemID);
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        // Event 91 carries an Object[] of the item type (int), the item ID (String) and the child
        // items (List of IMUmItem).
        if (event.getCode() == 91) {
            Object[] data = (Object[]) event.getData();
            int nItemType = (int) data[0];
            String strItemID = (String) data[1];
            List<IMUmItem> list = (List<IMUmItem>) data[2];
            // Replies for other levels (another LIMMActivity in the stack, the contacts tab) are not
            // this list.
            if (nItemType != m_nPItemType || !TextUtils.equals(strItemID, m_strPItemID)) {
                return;
            }
            // The refresh header is stopped only after the reply is known to match, so replies for
            // other levels leave it running.
            mRefreshLayout.finishRefresh();
            mList.clear();
            if (!ToolList.isEmpty(list)) {
                for (IMUmItem item : list) {
                    WrapEntity<IMUmItem> entity = new WrapEntity<>();
                    entity.setEntity(item);
                    mList.add(entity);
                }
                ((WrapEntity) mList.get(mList.size() - 1)).setHideLine(true);
            }
            // A null or empty reply leaves mList empty here, and the filler then adds the
            // placeholder row instead of showing a blank list.
            EmptyListFiller.fillWhenEmpty(mList);
            mAdapter.notifyDataSetChanged();
        }
    }
}
