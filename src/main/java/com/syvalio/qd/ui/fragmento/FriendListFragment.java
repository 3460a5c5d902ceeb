/*
 * Shows the org users as a contact list grouped under first-character section headers. initView
 * attaches a SlimAdapter to the RecyclerView with three registered row types: Contacts rows,
 * String headers and EmptyEntity placeholders. When doEvent receives code 92, it sorts the
 * delivered items, rebuilds the shared list field in place with headers and contacts, stores each
 * user through DBUserManager and notifies the adapter. initView must have run before such an event
 * arrives, because doEvent uses mSlimAdapter.
 */
package com.syvalio.qd.ui.fragmento;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.garrevo.consant.SdkConst;
import com.garrevo.core.org.IMUmItem;
import com.syvalio.qd.R;
import com.syvalio.qd.im.db.DBUserManager;
import com.syvalio.qd.support.UserIconSupport;
import com.syvalio.qd.ui.adapter.Contacts;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.fragment.BaseMainFragment;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.syvalio.qd.ui.util.FastUtil;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class FriendListFragment extends BaseMainFragment {
    @BindView(R.id.section_rv)
    RecyclerView mRecyclerView;

    SlimAdapter mSlimAdapter;

    /**
     * Mixed adapter rows: String headers, Contacts, or whatever EmptyListFiller.fillWhenEmpty adds
     * when there is nothing to show; doEvent clears and refills this same instance.
     */
    private List<Object> list = new ArrayList<>();

    public static FriendListFragment newInstance(Bundle args) {
        FriendListFragment fragment = new FriendListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment1;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each row type is registered with its own layout and injector, so the adapter picks the
        // layout by the class of each element in list.
        mSlimAdapter = SlimAdapter.create()
                .register(R.layout.item_org_user, new SlimInjector<Contacts>() {
                    @Override
                    public void onInject(Contacts data, IViewInjector injector) {
                        injector.text(R.id.tv_name, data.name)
                                .clicked(R.id.root, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The activity is looked up on each click rather than at
                                        // bind time, and the cast requires the host activity to
                                        // extend AppBaseActivity.
                                        AppBaseActivity mContext = (AppBaseActivity)getActivity();
                                        FastUtil.prepare2ChatPage(mContext, data.imUmItem.m_strID, data.imUmItem.m_strName, data.imUmItem.m_strPic, 0);
                                    }
                                });
                        ImageView imagView = (ImageView) injector.findViewById(R.id.iv_image);
                        // The stored picture value is turned into a loadable URL; the um_user
                        // drawable is passed for both fallback images.
                        String strPImg = UserIconSupport.getRealUrl(data.imUmItem.m_strPic);
                        ToolGlide.loadRoundImg(strPImg, R.drawable.um_user, R.drawable.um_user, imagView);
                    }
                })
                .register(R.layout.item_text1, new SlimInjector<String>() {
                    @Override
                    public void onInject(String data, IViewInjector injector) {
                        injector.text(R.id.tv_title, data);
                    }
                }).register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                    @Override
                    public void onInject(EmptyEntity emptyEntity, IViewInjector injector) {
                        EmptyListFiller.setItem(emptyEntity, injector);
                    }
                })
                .attachTo(mRecyclerView);
        // The list is bound once here; doEvent later changes only its contents and calls
        // notifyDataSetChanged, never updateData again.
        mSlimAdapter.updateData(list);
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        // org user list loaded; data is {result, title, items}
        if (event.getCode() == 92) {
            int ret = 0;
            String strTitleName = "";
            // These casts are unchecked: objs needs at least three elements, with an Integer at
            // index 0, a String at 1 and a List of IMUmItem at 2, or the cast or index throws.
            Object[] objs = (Object[]) event.getData();
            ret = (int) objs[0];
            strTitleName = (String) objs[1];
            List<IMUmItem> items = (List<IMUmItem>) objs[2];
            if (!ToolList.isEmpty(items)) {
                // Sorting first makes contacts that share a header adjacent, so each header string
                // lands directly before the first contact of its group.
                sortList(items);
                list.clear();
                // a user in two groups is listed once
                List<String> ids = new ArrayList<>();
                for (IMUmItem imUmItem : items) {
                    if (imUmItem.m_nType == SdkConst.HS_ITEMTYPE_USER && !ids.contains(imUmItem.m_strID)) {
                        ids.add(imUmItem.m_strID);
                        // The ID stands in for an empty name, the same rule sortList uses, so the
                        // sort order and the headers agree.
                        String uName = TextUtils.isEmpty(imUmItem.m_strName) ? imUmItem.m_strID : imUmItem.m_strName;
                        Contacts contact = new Contacts();
                        contact.header = HanziToPinyin.getFirstChar(uName);
                        contact.name = uName;
                        contact.imUmItem = imUmItem;
                        // Each accepted user is also saved locally with its raw name (possibly
                        // empty) and an empty first argument.
                        DBUserManager.getInstance().addUser("", imUmItem.m_strID, imUmItem.m_strName, imUmItem.m_strPic);

                        // The header is added only once, by String equality. For example, first
                        // chars "A", "A", "B" give ["A", contact, contact, "B", contact].
                        if (list.indexOf(contact.header) == -1) {
                            list.add(contact.header);
                        }
                        list.add(contact);
                    }
                }
                // This can happen even when items is non-empty, for example when none of them is a
                // user item, so the placeholder still appears.
                if (list.size() == 0) {
                    EmptyListFiller.fillWhenEmpty(list);
                }
                mSlimAdapter.notifyDataSetChanged();
            } else {
                // Null or empty items also replace any earlier rows with the empty placeholder.
                list.clear();
                EmptyListFiller.fillWhenEmpty(list);
                mSlimAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sorts by the first character of the display name only; Collections.sort is stable, so names
     * with the same first character keep their delivered order.
     */
    private static void sortList(List<IMUmItem> listImUmItem) {
        Collections.sort(listImUmItem, new Comparator<IMUmItem>() {
            @Override
            public int compare(IMUmItem user1, IMUmItem user2) {
                String uName1 = TextUtils.isEmpty(user1.m_strName) ? user1.m_strID : user1.m_strName;
                String uName2 = TextUtils.isEmpty(user2.m_strName) ? user2.m_strID : user2.m_strName;
                String char1 = HanziToPinyin.getFirstChar(uName1);
                String char2 = HanziToPinyin.getFirstChar(uName2);
                // The three branches reduce compareTo's result to -1, 0 or 1.
                if (char1.compareTo(char2) > 0) {
                    return 1;
                } else if (char1.compareTo(char2) < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    private void scrollToPosition(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // Offset 0 puts the row at the top edge; the cast matches the LinearLayoutManager set in
        // initView.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

}
