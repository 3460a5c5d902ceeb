/*
 * Shows the user's contact groups as an expandable list, with member rows placed under their group
 * row. Event 92 delivers a flat item list that doEvent splits into group wrappers (mList) and
 * member wrappers (mUserList), pairs members to groups by parent id in mMap, then inserts each
 * group's members right after it, already expanded. Tapping a group row inserts or removes its
 * member rows in mList. Long presses open bubble menus at the screen point recorded by the row's
 * touch listener, which trigger rename, add-member, delete-group or delete-member calls on
 * IMClient. Codes 94–97 end the loading state and call requestLIMM. mGroupId carries the chosen
 * group through the add-member screen and back.
 */
package com.syvalio.qd.ui.fragmento;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.garrevo.consant.SdkConst;
import com.garrevo.core.org.IMUmItem;
import com.garrevo.core.org.MemberItem;
import com.syvalio.qd.CApplication;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.support.UserIconSupport;
import com.syvalio.qd.ui.activity.AddUserNewActivity;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.entity.WrapEntity;
import com.syvalio.qd.ui.entity.WrapEntity1;
import com.syvalio.qd.ui.fragment.BaseMainFragment;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.syvalio.qd.ui.util.FastUtil;
import com.syvalio.qd.ui.widget.BubblePopupView;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ContactGroupFragment extends BaseMainFragment {

    @BindView(R.id.section_rv)
    RecyclerView mRecyclerView;

    /**
     * Created once by _initAdapter and kept across repeated initView calls.
     */
    SlimAdapter mAdapter;

    CApplication mApplication;
    /**
     * 代替 SlimAdapter自带数据容器
     */
    private List<Object> mList = new ArrayList<>();
    /**
     * Holds every non-group item from the last non-empty event 92 list; cleared and refilled on
     * each such event.
     */
    private List<WrapEntity1<MemberItem>> mUserList = new ArrayList<>();

    /**
     * 存点击分组 用来显示成员
     */
    private Map<String, List<WrapEntity1<MemberItem>>> mMap = new HashMap<>();

    /**
     * Id of the group last tapped, long-pressed or picked for adding; onActivityResult and
     * doApiAddGroupMember send the new member to this group, so it must be set before
     * AddUserNewActivity opens.
     */
    private String mGroupId = "";

    @Override
    public void initView(View view) {
        super.initView(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        _initAdapter();
        // Kept so doEvent can publish mMap to the application and onActivityResult can read it
        // back.
        mApplication = (CApplication) getActivity().getApplication();
    }

    /**
     * Registers three row kinds by data class: EmptyEntity placeholder, WrapEntity group row and
     * WrapEntity1 member row. mList is handed to updateData once; the event and click handlers
     * afterwards only change mList and call notifyDataSetChanged.
     */
    private void _initAdapter() {

        // Guard so a repeated initView reuses the existing adapter, attaching it to the new
        // recycler view instead of creating another.
        if (mAdapter != null && mRecyclerView != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
        if (mAdapter == null && mRecyclerView != null) {

            mAdapter = SlimAdapter.create()
                    .register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                        @Override
                        public void onInject(EmptyEntity entity, IViewInjector injector) {
                            EmptyListFiller.setItem(entity, injector);
                        }
                    })
                    .register(R.layout.item_org_team, new SlimInjector<WrapEntity>() {
                        @Override
                        public void onInject(WrapEntity data, IViewInjector injector) {

                            // Group rows wrap IMUmItem, as doEvent builds them, so this cast holds
                            // for every row in mList.
                            IMUmItem item = (IMUmItem) data.getEntity();

                            ConstraintLayout root = injector.findViewById(R.id.root);

                            // Returning false leaves the touch unconsumed, so click and long click
                            // still fire; the raw screen point stored here is where
                            // showOptionItemDialog places its popup.
                            root.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    mRawX = event.getRawX();
                                    mRawY = event.getRawY();
                                    return false;
                                }
                            });

                            // Looked up at bind time and captured by the click listener below; a
                            // group with no mMap entry shows a count of 0.
                            List<WrapEntity1<MemberItem>> list = mMap.get(item.m_strID);

                            if (list == null || list.size() == 0) {
                                injector.text(R.id.tv_number, "0人");
                            } else {
                                injector.text(R.id.tv_number, list.size() + "人");
                            }

                            ImageView imageView = injector.findViewById(R.id.iv_arrow);

                            // isShow marks an expanded group; the arrow points down when expanded
                            // and right when collapsed.
                            if (data.isShow) {
                                imageView.setImageResource(R.drawable.ic_arrow_d);
                            } else {
                                imageView.setImageResource(R.drawable.ic_arrow_r);

                            }
                            // Falls back to the id when the group has no name.
                            injector.text(R.id.tv_name,
                                    TextUtils.isEmpty(item.m_strName) ? item.m_strID : item.m_strName);

                            injector.clicked(R.id.root, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Set before the empty check so a long press or add-member
                                    // flow on an empty group still targets it.
                                    mGroupId = item.m_strID;
                                    // Groups without members cannot expand or collapse.
                                    if (list == null || list.size() == 0) {
                                        return;
                                    }
                                    if (data.isShow) {
                                        //点击一次隐藏 setShow false 并删除对应index的子item
                                        data.isShow = false;
                                        // Collapsing takes this group's member rows back out of
                                        // mList.
                                        mList.removeAll(list);
                                    } else {
                                        // Expanding inserts the members just after the group row;
                                        // e.g. a group at index 2 with 3 members fills indexes 3–5
                                        // and every later row moves down by 3.
                                        mList.addAll(mList.indexOf(data) + 1, list);
                                        mAdapter.notifyDataSetChanged();
                                        data.isShow = true;
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }).longClicked(R.id.root, new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    mGroupId = item.m_strID;
                                    showOptionItemDialog(injector, item);
                                    return true;
                                }
                            }).clicked(R.id.iv_del, v -> {
                                new AlertDialog.Builder(getContext())
                                        .setTitle(R.string.dialog_title_tip)
                                        .setMessage(R.string.ensure_exec_this)
                                        .setNegativeButton(R.string.dialog_cancel, null)
                                        .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                                            showLoading();
                                            IMClient.getInstance().delMyGroup(item.m_strID);
                                        })
                                        .show();
                            });
                        }
                    })
                    .register(R.layout.item_org_user2, new SlimInjector<WrapEntity1>() {
                        @Override
                        public void onInject(WrapEntity1 data, IViewInjector injector) {
                            // doEvent stores IMUmItem objects inside WrapEntity1<MemberItem>, so
                            // member rows read them back as IMUmItem.
                            IMUmItem item = (IMUmItem) data.getEntity();

                            ImageView imageView = injector.findViewById(R.id.iv_image);
                            ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(item.m_strPic),
                                    R.drawable.um_user, R.drawable.um_user, imageView);

                            ConstraintLayout root = injector.findViewById(R.id.root);

                            // Member rows record into their own coordinate pair, read by
                            // showOptionItemDialog1.
                            root.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    mRawUX = event.getRawX();
                                    mRawUY = event.getRawY();
                                    return false;
                                }
                            });

                            injector.text(R.id.tv_name, TextUtils.isEmpty(item.m_strName)
                                    ? item.m_strID : item.m_strName)
                                    .clicked(R.id.root, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the chat page for this member using id, name
                                            // and picture.
                                            FastUtil.prepare2ChatPage((AppBaseActivity) getActivity(),
                                                    item.m_strID, item.m_strName, item.m_strPic, 0);
                                        }
                                    }).longClicked(R.id.root, new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {

                                            // data.groupId was set in doEvent when the member was
                                            // matched to its group, so deletion targets that
                                            // group.
                                            showOptionItemDialog1(injector, data.groupId, item);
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
     * Stores the given bundle as the fragment arguments.
     */
    public static ContactGroupFragment newInstance(Bundle args) {
        ContactGroupFragment fragment = new ContactGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        switch (event.getCode()) {

            case 92:

                // Payload layout is error code, group id, then the item list.
                Object[] bb9 = (Object[]) event.getData();

                int nErrCode9 = (int) bb9[0];
                String groupId = (String) bb9[1];
                List<IMUmItem> list = (List<IMUmItem>) bb9[2];

                // The branch depends only on whether the list has items; an empty or null list
                // shows the placeholder.
                if (!ToolList.isEmpty(list)) {
                    //请求成功
                    mList.clear();
                    mUserList.clear();
                    mMap.clear();

                    for (IMUmItem item : list) {
                        // Only the two group types become group rows; every other item type is
                        // treated as a member.
                        if (item.m_nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM
                                || item.m_nType == SdkConst.HS_ITEMTYPE_GROUP) {
                            //分组
                            WrapEntity<IMUmItem> wrap = new WrapEntity<>();
                            wrap.setEntity(item);
                            mList.add(wrap);
                        } else {
                            //成员
                            WrapEntity1<MemberItem> wrap = new WrapEntity1<>();
                            wrap.setEntity(item);
                            mUserList.add(wrap);
                        }
                    }

                    // For each group, scans every member and keeps those whose m_pid equals the
                    // group id, so the cost is groups times members. Groups with no match get no
                    // mMap entry, and a member whose m_pid matches no group lands in no list and
                    // is not shown.
                    if (mList.size() != 0 && mUserList.size() != 0) {
                        for (int i = 0; i < mList.size(); i++) {

                            List<WrapEntity1<MemberItem>> list2 = new ArrayList<>();
                            // At this point mList holds only group wrappers, so the cast is valid
                            // for every index.
                            WrapEntity<IMUmItem> wrap = (WrapEntity<IMUmItem>) mList.get(i);
                            IMUmItem imUmItem = wrap.getEntity();

                            for (int j = 0; j < mUserList.size(); j++) {//分组的people
                                WrapEntity1<MemberItem> wrap2 = mUserList.get(j);
                                IMUmItem item = (IMUmItem) wrap2.getEntity();
                                if (imUmItem.m_strID.equals(item.m_pid)) {
                                    wrap2.groupId = imUmItem.m_strID;
                                    list2.add(wrap2);
                                }
                            }
                            if (list2.size() != 0) {
                                mMap.put(imUmItem.m_strID, list2);
                            }
                        }
                    }

                    //组成混合数据列表
                    Map<Object, List<WrapEntity1<MemberItem>>> map = new HashMap<>();
                    // Every group that has members is collected for insertion and marked expanded.
                    for (int i = 0; i < mList.size(); i++) {

                        WrapEntity<IMUmItem> wrap = (WrapEntity<IMUmItem>) mList.get(i);
                        IMUmItem imUmItem = wrap.getEntity();

                        List<WrapEntity1<MemberItem>> list1 = mMap.get(imUmItem.m_strID);
                        if (list1 == null || list1.size() == 0) continue;
                        map.put(wrap, list1);

                        wrap.isShow = true;
                    }

                    // indexOf is evaluated at the moment of each insertion, so blocks added
                    // earlier do not misplace later ones; e.g. groups A and B with 2 and 1
                    // members: A's members go to indexes 1–2, B moves to 3 and its member goes to
                    // 4. HashMap order does not matter because each block lands after its own
                    // group.
                    for (Map.Entry<Object, List<WrapEntity1<MemberItem>>> entry : map.entrySet()) {
                        mList.addAll(mList.indexOf(entry.getKey()) + 1, entry.getValue());
                    }
                    // after the loops above, which take every row for a group
                    EmptyListFiller.fillWhenEmpty(mList);
                    // After the refresh the same mMap object is handed to the application, where
                    // onActivityResult checks for duplicate members.
                    mAdapter.notifyDataSetChanged();

                    //给Application同步数据

                    mApplication.mMap = mMap;

                } else {
                    //没有数据
                    mList.clear();
                    // Only mList is reset here; the empty filler supplies the placeholder row.
                    EmptyListFiller.fillWhenEmpty(mList);
                    mAdapter.notifyDataSetChanged();
                }

                break;
            // Each of these codes ends the loading state started before the IMClient call, asks
            // for the list again and shows a success toast.
            case 94:
            case 95:
            case 96:
            case 97:
                dismissLoading();
                IMClient.getInstance().requestLIMM();
                ToolToast.showShort(getString(R.string.operate_success));
                break;
        }
    }

    /**
     * Request code 14 is what onActivityResult matches to treat the returned contact as a new
     * group member.
     */
    private void addGroupMember() {
        Bundle b = new Bundle();
        readyGoForResult(AddUserNewActivity.class, 14, b);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Extras are read only on a successful result with request code 14.
        if (requestCode == 14
                && resultCode == Activity.RESULT_OK) {

            // The add screen returns the chosen contact's id and name under these keys.
            String tid = data.getStringExtra("chat_id");
            String tname = data.getStringExtra("chat_name");

            //先判断改群是否已经存在该成员了
            if (mApplication.mMap != null && mApplication.mMap.size() != 0
                    && mApplication.mMap.get(mGroupId) != null) {
                // Linear scan of the target group's members in the application's map; a matching
                // id stops with a toast and no request is sent.
                for (int i = 0; i < mApplication.mMap.get(mGroupId).size(); i++) {
                    WrapEntity1<MemberItem> wrap = mApplication.mMap.get(mGroupId).get(i);
                    IMUmItem item = (IMUmItem) wrap.getEntity();

                    if (item.m_strID.equals(tid)) {
                        ToolToast.showShort("成员已存在");
                        return;
                    }
                }
            }


            // Reached when the group has no member list yet or the id was not found among its
            // members.
            doApiAddGroupMember(tid, tname);
        }
    }

    /**
     * Uses mGroupId, so the request goes to whichever group was set last.
     */
    private void doApiAddGroupMember(String did, String name) {
        showLoading();
        IMClient.getInstance().addGroupFriend(mGroupId, did, name);
    }


    /**
     * Offers three options whose positions 0, 1 and 2 map to rename, add member and delete group
     * in doThat.
     */
    private void showOptionItemDialog(IViewInjector injector, IMUmItem imUmitem) {
        View view = injector.findViewById(R.id.root);
        BubblePopupView popupView = new BubblePopupView(getContext());
        popupView.setShowTouchLocation(true);
        popupView.setmReversalHeight(80);
        List<String> list = new ArrayList<>();
        list.add("修改组名");
        list.add("添加成员");
        list.add("删除该组");
        // Anchored at the raw point recorded by the group row's touch listener just before the
        // long press.
        popupView.showPopupListWindow(view, 1, mRawX, mRawY,
                list, new BubblePopupView.PopupListListener() {
                    @Override
                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                        return true;
                    }

                    @Override
                    public void onPopupListClick(View contextView, int contextPosition, int position) {
                        doThat(position, imUmitem);
                    }
                });
    }

    /**
     * Single option; choosing it starts loading and removes this member from groupId.
     */
    private void showOptionItemDialog1(IViewInjector injector, String groupId, IMUmItem imUmitem) {
        View view = injector.findViewById(R.id.root);
        BubblePopupView popupView = new BubblePopupView(getContext());
        popupView.setShowTouchLocation(true);
        popupView.setmReversalHeight(80);
        List<String> list = new ArrayList<>();
        list.add("删除成员");
        popupView.showPopupListWindow(view, 1, mRawUX, mRawUY,
                list, new BubblePopupView.PopupListListener() {
                    @Override
                    public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                        return true;
                    }

                    @Override
                    public void onPopupListClick(View contextView, int contextPosition, int position) {
                        showLoading();
                        IMClient.getInstance().delGroupFriend(groupId, imUmitem.m_strID);
                    }
                });
    }

    /**
     * position is the index in the option list built by showOptionItemDialog.
     */
    private void doThat(int position, IMUmItem imUmitem) {
        switch (position) {
            case 0:
                //修改组名
                UIUtil.postTaskDelay(new Runnable() {
                    @Override
                    public void run() {
                        renameGroupName(imUmitem);
                    }
                }, 500);
                break;
            case 1:
                //添加成员
                mGroupId = imUmitem.m_strID;
                addGroupMember();
                break;
            // Same confirm-then-delete path as the row's delete icon.
            case 2:
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.dialog_title_tip)
                        .setMessage(R.string.ensure_exec_this)
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                            showLoading();
                            IMClient.getInstance().delMyGroup(imUmitem.m_strID);
                        })
                        .show();
                break;
        }
    }

    /**
     * Builds a non-cancelable input dialog: close only dismisses, confirm needs non-empty text and
     * sends the rename request, while empty text shows a toast and keeps the dialog open.
     */
    private void renameGroupName(IMUmItem imUmitem) {
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setCancelable(false)
                .setExpanded(false)
                .setGravity(Gravity.CENTER)
                .setHeader(R.layout.dialog_header_common)
                .setFooter(R.layout.dialog_footer_common)
                .setContentHolder(new ViewHolder(R.layout.dialog_input))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.footer_close_button) {
                            dialog.dismiss();
                        } else if (view.getId() == R.id.footer_confirm_button) {
                            String groupName = FastUtil.getTextView(dialog.getHolderView(),
                                    R.id.et_input).getText().toString();
                            if (TextUtils.isEmpty(groupName)) {
                                ToolToast.showShort(getString(R.string.please_input));
                                return;
                            }
                            dialog.dismiss();
                            showLoading();
                            IMClient.getInstance().renameMyGroup(imUmitem.m_strID, groupName);
                        }
                    }
                })
                .create();
        // The header title is set on the created dialog before it is shown.
        FastUtil.getTextView(dialog.getHeaderView(), R.id.tv_title).setText(R.string.input_group_name);
        dialog.show();
    }

    /**
     * Last raw touch point on a group row, used to place the group menu.
     */
    float mRawX;
    float mRawY;

    /**
     * Last raw touch point on a member row, used to place the member menu.
     */
    float mRawUX;
    float mRawUY;

    @Override
    public int getLayoutId() {
        return R.layout.fragment2;
    }

}
