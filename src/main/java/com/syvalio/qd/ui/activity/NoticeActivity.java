/*
 * Shows a paged, pull-to-refresh list of notices of one type, and for type "3" of one team.
 * Requests go out through IMClient.getNotice with a page number, and each reply arrives later as
 * an event with code 99 carrying JSON, which doEvent parses with Gson. mRefresh tells doEvent
 * whether the pending request was a refresh, which replaces the list, or a load-more, which
 * appends to it. mPageIndex holds the last page loaded and advances only when a load-more reply
 * arrives. Tapping a notice opens NoticeDetailsActivity with that item serialized in the bundle.
 */
package com.syvalio.qd.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.entity.NoticeNew;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolList;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * 通知
 */
public class NoticeActivity extends AppBaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private SlimAdapter mAdapter;
    /**
     * The adapter is given this list by updateData, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced. It holds notice entries and may also hold
     * EmptyEntity items, and the adapter picks each layout by the element's class.
     */
    private List<Object> mList;
    // 页码
    private int mPageIndex = 1;
    // 是否是刷新操作
    private boolean mRefresh;
    // 公告类型
    private String mBDType = "";

    private String mTeamId = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    public void initView() {
        // The launching intent must carry extras with an "id" string; teamId is read only for type
        // "3" and stays empty otherwise.
        mBDType = getIntent().getExtras().getString("id");
        if (mBDType.equals("3")) {
            mTeamId = getIntent().getExtras().getString("teamId");
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mList = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = SlimAdapter.create()
                .register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                    @Override
                    public void onInject(final EmptyEntity items, IViewInjector holder) {
                        EmptyListFiller.setItem(items, holder);
                    }
                })
                .register(R.layout.item_notice, new SlimInjector<NoticeNew.DataBean.ListBean>() {
                    @Override
                    public void onInject(final NoticeNew.DataBean.ListBean data, IViewInjector holder) {
                        holder.text(R.id.tv_desc, data.getSubject());
                        holder.text(R.id.tv_message, data.getCreator());
                        holder.text(R.id.tv_time, data.getCreateDate());
                        holder.clicked(R.id.relative1, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", data);
                                readyGo(NoticeDetailsActivity.class, bundle);
                            }
                        });
                    }
                })
                .updateData(mList)
                .attachTo(mRecyclerView);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setEnableLoadMore(true);
        mPageIndex = 1;
        mRefresh = true;
        // The first load counts as a refresh of page 1, so its reply replaces the list.
        IMClient.getInstance().getNotice(mPageIndex, mBDType, mTeamId);
    }

    @Override
    public void doEvent(final Event event) {
        super.doEvent(event);
        if (event.getCode() == 99) {
            // Which spinner to close depends on the kind of request that was pending.
            if (mRefresh) {
                mRefreshLayout.finishRefresh();
            } else {
                mRefreshLayout.finishLoadMore();
            }
            String json = (String) event.getData();
            if (!TextUtils.isEmpty(json)) {
                Log.d("json", json);
                NoticeNew entity = new Gson().fromJson(json, NoticeNew.class);
                if (mRefresh) {
                    // mRefresh is reset here, so a later reply is treated as an append unless
                    // onRefresh sets it again.
                    mRefresh = false;
                    mList.clear();
                    if (!ToolList.isEmpty(entity.getData().getList())) {
                        mList.addAll(entity.getData().getList());
                    }
                    EmptyListFiller.fillWhenEmpty(mList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The page advances before the list is checked, so an empty page still counts.
                    // For example, after page 1, load-more asks for page 2, and this reply sets
                    // mPageIndex to 2 even if page 2 had no items.
                    mPageIndex++;
                    if (!ToolList.isEmpty(entity.getData().getList())) {
                        mList.addAll(entity.getData().getList());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // An empty reply on load-more leaves both the list and mPageIndex unchanged.
                if (mRefresh) {
                    mList.clear();
                    EmptyListFiller.fillWhenEmpty(mList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPageIndex = 1;
        mRefresh = true;
        IMClient.getInstance().getNotice(mPageIndex, mBDType, mTeamId);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        mRefresh = false;
        // Asks for the next page without changing mPageIndex; doEvent increments it only when the
        // reply comes back.
        IMClient.getInstance().getNotice(mPageIndex + 1, mBDType, mTeamId);
    }
}
