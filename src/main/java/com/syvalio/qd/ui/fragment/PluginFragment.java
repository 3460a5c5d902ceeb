/*
 * Lists the add-ins received through IMClient under a pull-to-refresh layout, with a notice entry
 * inserted at the top, and launches the one a user taps. initView seeds the list, builds the
 * adapter once and requests the add-ins. The reply arrives later as event 90 in doEvent, which
 * rebuilds mList, re-inserts the notice entry and stops the refresh spinner. onRefresh repeats the
 * request. Tapping an add-in calls execPlugin, which picks a launch route by target type and can
 * copy named system values into the intent via putIntentParams.
 */
package com.syvalio.qd.ui.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.garrevo.base.CStrArray;
import com.garrevo.core.org.AddinItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.activity.NoticeActivity;
import com.syvalio.qd.ui.activity.WebViewActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.entity.NavEntity;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.TLog;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class PluginFragment extends BaseMainFragment implements OnRefreshListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    /**
     * Holds the notice NavEntity and the AddinItem objects; doEvent changes it in place and then
     * calls notifyDataSetChanged rather than handing the adapter a new list.
     */
    private List<Object> mList = new ArrayList<>();
    SlimAdapter mAdapter;
    public static PluginFragment newInstance(Bundle bundle) {
        PluginFragment pluginFragment = new PluginFragment();
        pluginFragment.setArguments(bundle);
        return pluginFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_plugin;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // A pull calls onRefresh, and the spinner keeps running until doEvent gets event 90 and
        // calls finishRefresh.
        mRefreshLayout.setOnRefreshListener(this);

        fillEmptyList();

        _initAdapter();

        IMClient.getInstance().RequestClientAddin();
    }

    private void _initAdapter() {
        // Creates the adapter only once and only after the RecyclerView is bound; later calls keep
        // the existing one.
        if (mAdapter == null && mRecyclerView != null) {
            // Layouts are chosen by the row's class: EmptyEntity uses item_empty, while NavEntity
            // and AddinItem share item_plugin but fill it differently.
            mAdapter = SlimAdapter.create().register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {@Override
                public void onInject(EmptyEntity data, IViewInjector injector) {EmptyListFiller.setItem(data, injector);}})
                .register(R.layout.item_plugin, new SlimInjector<NavEntity>() {
                    @Override
                    public void onInject(NavEntity data, IViewInjector injector) {
                        injector.image(R.id.iv_image, data.icon);
                        injector.text(R.id.tv_name, data.title);
                        // Every NavEntity row opens NoticeActivity with id "10"; the only
                        // NavEntity put in mList is the notice entry from fillEmptyList.
                        injector.clicked(R.id.root, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", "10");
                                readyGo(NoticeActivity.class,bundle);
                            }
                        });
                    }
                })
                .register(R.layout.item_plugin, new SlimInjector<AddinItem>() {
                    @Override
                    public void onInject(AddinItem data, IViewInjector injector) {
                        injector.with(R.id.iv_image, new IViewInjector.Action() {
                            @Override
                            public void action(View view) {
                                ImageView imageView = (ImageView)view;
                                ToolGlide.loadRoundImg(data.m_strImage, R.drawable.um_team, R.drawable.um_team, imageView);
                            }
                        });
                        injector.text(R.id.tv_name, data.m_strDispName);
                        injector.clicked(R.id.root, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                execPlugin(data);
                            }
                        });
                    }
                })
                .attachTo(mRecyclerView);

            mAdapter.updateData(mList);
        }
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);

        TLog.d("EventCode", String.valueOf(event.getCode()));

        // 90: add-in list received
        if (event.getCode() == 90) {
            mRefreshLayout.finishRefresh();

            // The list is rebuilt from scratch on each event, so repeated events do not pile up
            // duplicates; items for which HaveFunType(601) is true are left out.
            mList.clear();
            for ( AddinItem obj : IMClient.getInstance().getAddinItemList()) {
                if(obj.HaveFunType(601)) continue;
                mList.add(obj);
            }
            // The clear above also removed the notice entry, so it is put back at index 0.
            fillEmptyList();
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    public int getFragmentTitleResId() {
        return R.string.tab_app;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        IMClient.getInstance().RequestClientAddin();
    }

    //加入通知
    private void fillEmptyList() {
        mList.add(0, new NavEntity(R.mipmap.ic_notice, R.string.notice));

    }

    /**
     * Only target types 17, 18, 4 and 5 are handled; any other type does nothing. Params apply
     * only to 17 and 18.
     */
    public void execPlugin(AddinItem obj) {
        String szParams = obj.GetProp("Params");

        String szPackName;
        // 17: activity component, 18: launch package, 4: in-app web page, 5: external URL
        if(obj.m_nTargetType == 17) {
            try {
                Intent intent;

                intent = new Intent(Intent.ACTION_MAIN);
                szPackName = obj.m_strPackageName;
                // The package comes from m_strPackageName and the class from m_strTarget; if no
                // such activity exists, startActivity throws and the catch shows the error toast
                // with the display name.
                intent.setComponent(new ComponentName(szPackName, obj.m_strTarget));

                putIntentParams(intent, szParams);

                startActivity(intent);
            }
            catch (Exception e) {
                ToolToast.showShort(getContext(),getString(R.string.qd_exc_plugin_error) + obj.m_strDispName);
            }
        }
        else if(obj.m_nTargetType == 18) {
            // Here m_strTarget is a package name; the package manager returns null when it has no
            // launch intent, for instance when it is not installed.
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(obj.m_strTarget);
            if(intent == null) {
                ToolToast.showShort(getContext(),getString(R.string.app_not_found) + obj.m_strDispName);
            }
            else {
                putIntentParams(intent, szParams);
                startActivity(intent);
            }
        }
        else if(obj.m_nTargetType == 4) {
            Intent i = new Intent(getContext(), WebViewActivity.class);
            i.putExtra("url", obj.m_strTarget);
            i.putExtra("title", obj.m_strDispName);
            startActivity(i);
        }
        else if(obj.m_nTargetType == 5) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Any app handling ACTION_VIEW for this URI may open it; with none, startActivity
                // throws and the toast is shown.
                Uri content_url = Uri.parse(obj.m_strTarget);
                intent.setData(content_url);
                startActivity(intent);
            }
            catch (Exception e) {
                ToolToast.showShort(getContext(),getString(R.string.qd_exc_plugin_error) + obj.m_strDispName);
            }
        }
    }

    /**
     * Splits szParams on commas and adds one string extra per name, keyed by the name and valued
     * by GetSysValue for it; for example "a,b" gives extras a and b. An empty string returns
     * before any work.
     */
    public void putIntentParams(Intent intent, String szParams) {
        if(szParams.equals("")) return;
        CStrArray strArray = new CStrArray();
        int i, nSize;
        String szParValue;

        strArray.SplitString(szParams, ',');
        nSize = strArray.GetSize();
        for(i = 0; i < nSize; i++) {
            // szParams now holds the current name, not the whole list.
            szParams = strArray.GetData(i);
            szParValue = IMClient.getInstance().getService().GetSysValue(szParams);
            intent.putExtra(szParams, szParValue);
        }
    }
}
