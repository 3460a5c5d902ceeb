/*
 * Shows the user's groups as a two-section expandable list: one header row for groups the user
 * created and one for groups joined, each followed by its group rows while expanded. A code-91
 * event with type 10 and ID "-3" rebuilds mList and mMap from the delivered items, while codes 69,
 * 122 and 78 ask IMClient for that list again. mMap holds each section's wrapped groups by header
 * text. Header rows look it up both to show a count and to insert or remove those same wrappers in
 * mList when tapped. Long-pressing a group row opens a popup at the last touch point whose single
 * entry asks IMClient to delete the group.
 */
package com.syvalio.qd.ui.fragmento;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.garrevo.consant.SdkConst;
import com.garrevo.core.org.IMUmItem;
import com.garrevo.core.org.MemberItem;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.entity.NavEntity;
import com.syvalio.qd.ui.entity.WrapEntity;
import com.syvalio.qd.ui.fragment.BaseMainFragment;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.syvalio.qd.ui.util.FastUtil;
import com.syvalio.qd.ui.widget.BubblePopupView;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.tool.ToolToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class TeamListFragment extends BaseMainFragment {

    @BindView(R.id.section_rv)
    RecyclerView mRecyclerView;

    SlimAdapter mAdapter;
    /**
     * Flat row list the adapter renders, mixing NavEntity headers, WrapEntity group rows and
     * whatever EmptyListFiller adds when there are no items.
     */
    private List<Object> mList = new ArrayList<>();
    /**
     * Keyed by header text (MY_TEAM or MY_JOIN). Collapsing removes this map's lists from mList,
     * so the rows in mList must be the same wrapper objects stored here.
     */
    private Map<String,List<WrapEntity<MemberItem>>> mMap= new HashMap<>();

    /**
     * These strings are both the header titles and the mMap keys, since header rows look up their
     * groups by data.content.
     */
    public static final String MY_JOIN = "我加入的群";//群列表
    public static final String MY_TEAM = "我创建的群";//群列表


    @Override
    public void initView(android.view.View view) {
        super.initView(view);
        // _initAdapter attaches to mRecyclerView, so the layout manager is set first.
        LinearLayoutManager mManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mManager);
        _initAdapter();
    }

    private void _initAdapter() {
        // Builds the adapter only once, and skips setup while the RecyclerView is unbound.
        if (mAdapter == null && mRecyclerView != null) {

            mAdapter = SlimAdapter.create()



                    .register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                        @Override
                        public void onInject(EmptyEntity entity, IViewInjector injector) {
                            EmptyListFiller.setItem(entity, injector);
                        }
                    })

                    .register(R.layout.item_org_team, new SlimInjector<NavEntity>() {
                        @Override
                        public void onInject(NavEntity data, IViewInjector injector) {
                            // The count comes from mMap at bind time, so a header with no entry or
                            // an empty list reads "0个群".
                            List<WrapEntity<MemberItem>> list =  mMap.get(data.content);
                            if(list==null||list.size()==0){
                                injector.text(R.id.tv_number,  "0个群");
                            }else {
                                injector.text(R.id.tv_number, list.size()+"个群");
                            }
                            ImageView mIvArrow = (ImageView)injector.findViewById(R.id.iv_arrow);
                            // The arrow reflects isShow: down when the section is expanded, right
                            // when collapsed.
                            if (data.isShow){
                                mIvArrow.setImageResource(R.drawable.ic_arrow_d);
                            }else {
                                mIvArrow.setImageResource(R.drawable.ic_arrow_r);
                            }
                            // item_org_team is ContactGroupFragment's group row: its delete icon is not for a header
                            injector.gone(R.id.iv_del);
                            injector.text(R.id.tv_name, data.content)
                                    .clicked(R.id.root, new android.view.View.OnClickListener() {
                                        @Override
                                        public void onClick(android.view.View v) {
                                            // Uses the list captured at bind time; an empty
                                            // section never toggles, so its isShow stays false.
                                            if(list==null||list.size()==0){
                                                return;
                                            }
                                            if (data.isShow){
                                                data.isShow = false;
                                                List<WrapEntity<MemberItem>> mNewList =  mMap.get(data.content);
                                                // Collapsing drops the section's group rows from
                                                // mList via removeAll.
                                                mList.removeAll(mNewList);

                                            }else {
                                                // Expanding inserts the groups right after the
                                                // header. For example, a header at index 0 with 2
                                                // groups puts them at 1 and 2 and pushes the next
                                                // header to 3.
                                                mList.addAll(mList.indexOf(data)+1,list);
                                                mAdapter.notifyDataSetChanged();
                                                data.isShow = true;
                                            }
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    })
                                    .longClicked(R.id.root, new android.view.View.OnLongClickListener() {

                                        @Override
                                        public boolean onLongClick(android.view.View v) {
                                            // Consumes long presses on headers so they trigger
                                            // nothing further.
                                            return true;
                                        }
                                    });
                        }
                    })

                    .register(R.layout.item_org_user2, new SlimInjector<WrapEntity>() {
                        @Override
                        public void onInject(WrapEntity entity, IViewInjector injector) {
                            // Group rows wrap IMUmItem objects in the code-91 rebuild, which is
                            // what makes this cast hold.
                            final IMUmItem item = (IMUmItem) entity.getEntity();
                            ImageView ivAvatar = (ImageView) injector.findViewById(R.id.iv_image);
                            ivAvatar.setImageResource(R.drawable.um_team);

                            ((ConstraintLayout)injector.findViewById(R.id.root)).setOnTouchListener(new android.view.View.OnTouchListener() {
                                @Override
                                public boolean onTouch(android.view.View v, MotionEvent event) {
                                    // Records the raw screen position of each touch. Returning
                                    // false leaves the event unconsumed, so the click and
                                    // long-click listeners still fire, and showOptionItemDialog
                                    // places its popup at this point.
                                    mRawX = event.getRawX();
                                    mRawY = event.getRawY();
                                    return false;
                                }
                            });
                            // Falls back to the group ID when the name is empty.
                            injector.text(R.id.tv_name, TextUtils.isEmpty(item.m_strName) ? item.m_strID : item.m_strName)

                                    .clicked(R.id.root, new android.view.View.OnClickListener() {
                                        @Override
                                        public void onClick(android.view.View v) {
                                            // Opens the chat page for this group's ID, name and
                                            // picture; 7 is passed through as given.
                                            FastUtil.prepare2ChatPage((AppBaseActivity) getActivity(), item.m_strID, item.m_strName, item.m_strPic, 7);
                                        }
                                    })

                                    .longClicked(R.id.root, new android.view.View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(android.view.View v) {
                                            showOptionItemDialog(injector,item);
                                            return true;
                                        }
                                    });
                        }
                    })

                    .attachTo(mRecyclerView);

            mAdapter.updateData(mList);
        }
    }

    /**
     * Handles only code 122, issuing the same list request that doEvent issues for it.
     */
    public void onEventMainThread(Event event) {
        Log.d("onEventMainThread", event.getCode() + "  frag");
        switch (event.getCode()) {
            case 122:
                IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_3);
                break;
        }
    }

    public static TeamListFragment newInstance(Bundle bundle) {
        TeamListFragment fragment = new TeamListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void doEvent(Event event) {
        // The base class sees every event before the cases below.
        super.doEvent(event);
        switch (event.getCode()) {


            // Both codes refetch the list through IMClient.
            case 69:
            case 122:
                IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_3);
                break;

            case 91: {
                // The payload is an Object array: [0] the event type as an int, [1] an item ID
                // string, [2] the item list. Only type 10 with ID "-3", compared
                // case-insensitively, is handled.
                Object o[] = (Object[]) event.getData();
                int nEventType = (int)o[0];
                String strEventItemID = (String)o[1];
                if (nEventType == 10 && strEventItemID.equalsIgnoreCase("-3")) {
                    List<IMUmItem> list = (List<IMUmItem>) o[2];
                    // A null or empty list replaces all rows with the empty placeholder.
                    if (ToolList.isEmpty(list)){
                        mList.clear();
                        EmptyListFiller.fillWhenEmpty(mList);
                        mAdapter.notifyDataSetChanged();
                    }else {


                        mList.clear();
                        mMap.clear();
                        // Only items whose m_nType is HS_ITEMTYPE_TEAM become rows; the others are
                        // dropped.
                        List<IMUmItem> mTeamList = new ArrayList<>();
                        for (IMUmItem imUmItem : list) {
                            if (imUmItem.m_nType== SdkConst.HS_ITEMTYPE_TEAM){
                                mTeamList.add(imUmItem);
                            }
                        }


                        // The headers go in first, MY_TEAM before MY_JOIN, both collapsed. At this
                        // point mList holds only these two NavEntity objects, which is why the
                        // loop below can cast every element.
                        mList.add(new NavEntity(MY_TEAM, false));

                        mList.add(new NavEntity(MY_JOIN, false));

                        List<WrapEntity<MemberItem>> mNewList1 = new ArrayList<>();
                        List<WrapEntity<MemberItem>> mNewList2 = new ArrayList<>();
                        for (int i = 0; i < mTeamList.size(); i++) {
                            IMUmItem item = mTeamList.get(i);
                            WrapEntity<MemberItem> mWrapEntity = new WrapEntity<>();
                            mWrapEntity.setEntity(item);
                            // RelType 1 puts the group under MY_TEAM; any other value puts it
                            // under MY_JOIN.
                            if (item.RelType==1){
                                mNewList1.add(mWrapEntity);
                            }else {
                                mNewList2.add(mWrapEntity);
                            }

                        }
                        mMap.put(MY_TEAM,mNewList1);
                        mMap.put(MY_JOIN,mNewList2);

                        Map<NavEntity,List<WrapEntity<MemberItem>>> map = new HashMap<>();
                        // Marks each non-empty section expanded and records it for insertion.
                        // Empty sections stay collapsed with no rows under them.
                        for (int i = 0; i < mList.size(); i++) {
                            NavEntity entity = (NavEntity) mList.get(i);
                            List<WrapEntity<MemberItem>> mNewList =  mMap.get(entity.content);
                            if (mNewList==null||mNewList.size()==0){
                                continue;
                            }
                            map.put(entity,mNewList);
                            entity.isShow = true;
                        }
                        Set<Map.Entry<NavEntity, List<WrapEntity<MemberItem>>>> set2 = map.entrySet();
                        // Each insertion looks up its header's current index, so HashMap order
                        // does not matter. For example, with 2 created and 1 joined, the result is
                        // [MY_TEAM, c1, c2, MY_JOIN, j1] either way.
                        for (Map.Entry<NavEntity, List<WrapEntity<MemberItem>>> bean : set2) {
                            mList.addAll(mList.indexOf(bean.getKey())+1,bean.getValue());
                        }


                        mAdapter.notifyDataSetChanged();


                    }
                }
            }
            break;


            // Hides the loading indicator, refetches the list and reports success.
            case 78:
                dismissLoading();
                IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_3);
                ToolToast.showShort(getString(R.string.operate_success));
                break;
        }
    }


    /**
     * mRawX and mRawY hold the last touch point recorded by a group row's touch listener.
     */
    float mRawX, mRawY,mRawUX, mRawUY;

    private void showOptionItemDialog(IViewInjector injector, final IMUmItem imUmitem) {
        final View view = injector.findViewById(R.id.root);
        BubblePopupView mBubblePopupView = new BubblePopupView(getContext());
        // The popup appears at the stored touch point rather than at the row's edge.
        mBubblePopupView.setShowTouchLocation(true);
        mBubblePopupView.setmReversalHeight(80f);
        List<String> strings = new ArrayList<>();
        String strDel = "删除群";
        strings.add(strDel);
        mBubblePopupView.showPopupListWindow(view, 1, mRawX, mRawY, strings, new BubblePopupView.PopupListListener() {
            @Override
            public boolean showPopupList(android.view.View adapterView, android.view.View contextView, int contextPosition) {
                // Returning true lets the popup show for every row.
                return true;
            }

            @Override
            public void onPopupListClick(android.view.View view, int index, int position) {
                // With a single entry, any click deletes the group, passing its ID, the login name
                // and the user name. Loading is shown first; doEvent's case 78 is the only place
                // here that hides it.
                showLoading();
                IMClient.getInstance().delTeam( imUmitem.m_strID,  IMClient.getInstance().m_strLoginName, IMClient.getInstance().getUserName());
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        // This layout must contain section_rv, because the view binding requires it.
        return R.layout.fragment3;
    }


}
