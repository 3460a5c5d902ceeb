/*
 * Shows a fixed three-row navigation list (organization, friends, teams) in a RecyclerView inside
 * a pull-to-refresh layout. initView fills mList and resets the adapter, then _initAdapter builds
 * a SlimAdapter that draws each NavEntity row and makes a tap open LIMMActivity with a title, an
 * item type and an item id taken from SdkConst. The rows never change after they are built, and
 * pulling to refresh only stops the spinner.
 */
package com.syvalio.qd.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.garrevo.consant.SdkConst;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.syvalio.qd.R;
import com.syvalio.qd.ui.activity.LIMMActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.entity.NavEntity;
import com.syvalio.qd.ui.entity.Navigation;
import com.syvalio.qd.ui.util.EmptyListFiller;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * Description:组织机构
 */
public class OrgFragment extends BaseMainFragment implements OnRefreshListener {

    /**
     * Bound by OrgFragment_ViewBinding. It is null before binding and again after unbind, which is
     * why _initAdapter checks it.
     */
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    /**
     * Set to null by initView on every view build, so _initAdapter makes a new adapter for the
     * newly bound RecyclerView.
     */
    SlimAdapter mAdapter;
    @BindView(R.id.refreshLayout) SmartRefreshLayout mRefreshLayout;

    private long lastRefresh;
    private List<Navigation> mList = new ArrayList<>();

    /**
     * Factory that attaches the given bundle as the fragment's arguments; passing null leaves the
     * fragment with no arguments.
     */
    public static OrgFragment newInstance(Bundle bundle) {
        OrgFragment g = new OrgFragment();
        g.setArguments(bundle);
        return g;
    }

    @Override public int getLayoutId() {
        return R.layout.fragment_org;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        LinearLayoutManager m = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(m);
        // Clearing first means a re-created view has exactly three rows, instead of gaining
        // another three each time.
        mList.clear();
        // The three rows differ only in their title string resource, and that resource id is what
        // the click handler later matches on.
        mList.add(new NavEntity(0, R.string.nav_org, true));
        mList.add(new NavEntity(0, R.string.nav_friend, true));
        mList.add(new NavEntity(0, R.string.nav_team, true));
        mRefreshLayout.setOnRefreshListener(this);
        // Without this reset, the null check in _initAdapter would skip adapter creation and the
        // newly bound RecyclerView would have no adapter.
        mAdapter = null;
        _initAdapter();
    }

    private void _initAdapter() {
        // The adapter is built once per view. It needs mRecyclerView to be bound already, so this must
        // run after the views are bound.
        if (mAdapter == null && mRecyclerView != null) {
            mAdapter = SlimAdapter.create()
                    .register(R.layout.item_empty,
                            new SlimInjector<EmptyEntity>() {
                                // Empty-state rows are drawn by the shared EmptyListFiller. mList
                                // here holds only NavEntity rows.
                                @Override public void onInject(EmptyEntity data, IViewInjector injector) {
                                    EmptyListFiller.setItem(data, injector);
                                }
                            })
                    .register(R.layout.item_org,
                            new SlimInjector<NavEntity>() {
                                @Override public void onInject(final NavEntity data, IViewInjector injector) {
                                    // The divider is hidden with INVISIBLE rather than GONE, so it
                                    // keeps its space and every row has the same height whatever
                                    // the bottomLine flag says.
                                    injector.visibility(R.id.line, data.bottomLine ? View.VISIBLE : View.INVISIBLE)
                                            .text(R.id.tv_name, data.getTitle())
                                            .clicked(R.id.root, new View.OnClickListener() {
                                                @Override public void onClick(View view) {
                                                    // The title resource id picks the target. The
                                                    // organization row sends HS_ITEMTYPE_SYSVIEW with
                                                    // ITEM_ID_1, the friends row sends HS_ITEMTYPE_VIEW
                                                    // with ITEM_ID_2, and the teams row sends
                                                    // HS_ITEMTYPE_VIEW with ITEM_ID_3. A row whose title
                                                    // matches none of the three does nothing when
                                                    // tapped.
                                                    if(data.title==R.string.nav_org){
                                                        Bundle bundle = new Bundle();
                                                        // The title is passed to LIMMActivity as resolved
                                                        // text, not as the resource id.
                                                        bundle.putString("title", getString(data.title));
                                                        bundle.putInt("PItemType", SdkConst.HS_ITEMTYPE_SYSVIEW);
                                                        bundle.putString("PItemID", SdkConst.ITEM_ID_1);
                                                        readyGo(LIMMActivity.class, bundle);
                                                    }
                                                    else if(data.title==R.string.nav_friend)
                                                    {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("title", getString(data.title));
                                                        bundle.putInt("PItemType", SdkConst.HS_ITEMTYPE_VIEW);
                                                        bundle.putString("PItemID", SdkConst.ITEM_ID_2);
                                                        readyGo(LIMMActivity.class, bundle);
                                                    }
                                                    else if(data.title==R.string.nav_team)
                                                    {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("title", getString(data.title));
                                                        bundle.putInt("PItemType", SdkConst.HS_ITEMTYPE_VIEW);
                                                        bundle.putString("PItemID", SdkConst.ITEM_ID_3);
                                                        readyGo(LIMMActivity.class, bundle);
                                                    }
                                                }
                                            });
                                }
                            })
                    .attachTo(mRecyclerView);
            mAdapter.updateData(mList);
        }
    }

    @Override public void onFirstUserVisible() {
        super.onFirstUserVisible();
        lastRefresh = 0;
    }

    @Override public void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Ends the refresh at once. Nothing is reloaded, because the rows are fixed.
        mRefreshLayout.finishRefresh();
    }

    @Override
    public int getFragmentTitleResId() {
        return R.string.tab_orig;
    }
}
