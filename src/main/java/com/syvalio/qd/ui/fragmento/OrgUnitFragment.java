/*
 * Shows a list of organisation items and lets the user act on them through the IM client. The list
 * is filled from event 91 when its type is 100. Each accepted item is wrapped in a WrapEntity and
 * stored in mList. mList is handed to the adapter once in _initAdapter, then changed in place and
 * followed by notifyDataSetChanged, so the adapter and doEvent share that one list object. A tap
 * on a row starts LIMMActivity with the item's fields. A long press opens an option dialog whose
 * choices call IMClient and show the loading indicator. initView must run before event 91 arrives,
 * because doEvent uses mAdapter without a null check.
 */
package com.syvalio.qd.ui.fragmento;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.garrevo.consant.SdkConst;
import com.garrevo.core.org.IMUmItem;
import com.garrevo.core.org.MemberItem;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.activity.LIMMActivity;
import com.syvalio.qd.ui.adapter.LimmDialogAdapter;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.entity.NavEntity;
import com.syvalio.qd.ui.entity.WrapEntity;
import com.syvalio.qd.ui.fragment.BaseMainFragment;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.syvalio.qd.ui.util.FastUtil;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * Lists the items of type HS_ITEMTYPE_VIEW. Tapping one opens LIMMActivity, and a long press
 * offers actions that depend on the item type.
 */
public class OrgUnitFragment extends BaseMainFragment {

    /**
     * Filled by the generated view binding before initView runs; _initAdapter still checks it for
     * null before attaching.
     */
    @BindView(R.id.section_rv)
    RecyclerView mRecyclerView;
    /**
     * Stays null until _initAdapter builds it. The refresh branch of doEvent dereferences it
     * directly.
     */
    SlimAdapter mAdapter;
    /**
     * Holds WrapEntity rows, or only the empty placeholder when nothing is left to show.
     */
    private List<WrapEntity<MemberItem>> mList = new ArrayList<>();

    /**
     * The layout manager is set on the recycler view before the adapter is created and attached.
     */
    @Override
    public void initView(android.view.View view) {
        super.initView(view);
        LinearLayoutManager mManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mManager);
        _initAdapter();
    }


    /**
     * The guard makes repeat calls do nothing once an adapter exists, and skips building one while
     * no recycler view is bound.
     */
    private void _initAdapter() {
        if (mAdapter == null && mRecyclerView != null) {

            // SlimAdapter picks the row layout by the class of each list entry: EmptyEntity
            // entries use item_empty, and WrapEntity entries use item_org.
            mAdapter = SlimAdapter.create()

                    .register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                        @Override
                        public void onInject(EmptyEntity entity, IViewInjector injector) {
                            EmptyListFiller.setItem(entity, injector);
                        }
                    })

                    .register(R.layout.item_org, new SlimInjector<WrapEntity>() {
                        @Override
                        public void onInject(WrapEntity entity, IViewInjector injector) {
                            // Assumes every WrapEntity holds an IMUmItem. doEvent only ever wraps
                            // IMUmItem objects, so entries it builds satisfy this.
                            final IMUmItem item = (IMUmItem) entity.getEntity();
                            ImageView ivAvatar = (ImageView) injector.findViewById(R.id.iv_image);
                            // Every row gets the same organisation icon whatever the item's type;
                            // no image is loaded from the item.
                            ivAvatar.setImageResource(R.drawable.um_org);
                            // Rows flagged with isHideLine keep their divider space but hide the
                            // divider.
                            injector.visibility(R.id.line, entity.isHideLine() ?
                                    android.view.View.INVISIBLE : android.view.View.VISIBLE)

                                    .text(R.id.tv_name, TextUtils.isEmpty(item.m_strName) ? item.m_strID : item.m_strName)

                                    .clicked(R.id.root, new android.view.View.OnClickListener() {
                                        @Override
                                        public void onClick(android.view.View v) {
                                            // LIMMActivity receives the name under "title", the
                                            // type under "PItemType" and the ID under "PItemID".
                                            Bundle data = new Bundle();
                                            // The title is m_strName as stored, without the ID
                                            // fallback that the row text uses. An item with an
                                            // empty name therefore passes an empty or null title.
                                            data.putString("title", item.m_strName);
                                            data.putInt("PItemType",  item.m_nType);
                                            data.putString("PItemID", item.m_strID);
                                            readyGo(LIMMActivity.class, data);
                                        }
                                    })

                                    .longClicked(R.id.root, new android.view.View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(android.view.View v) {
                                            // Consuming the long press stops the tap from also
                                            // opening LIMMActivity.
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
     * The row's injector is passed in so the dismiss listener can reset the background of the row
     * that was long-pressed.
     */
    private void showOptionItemDialog(IViewInjector injector, final IMUmItem imUmitem) {
        List<NavEntity> items = new ArrayList<>();
        // Custom groups get rename and quit, users get kick, and teams get nothing. Any type that
        // produces no entries returns here without showing a dialog.
        if (imUmitem.m_nType == SdkConst.HS_ITEMTYPE_GROUP_CUSTOM) {
            items.add(new NavEntity(0, R.string.pop_rename_group));
            items.add(new NavEntity(0, R.string.pop_quit_group));
        } else if (imUmitem.m_nType == SdkConst.HS_ITEMTYPE_TEAM) {
            // teams offer no options here
        } else if (imUmitem.m_nType == SdkConst.HS_ITEMTYPE_USER) {
            items.add(new NavEntity(0, R.string.pop_kick_member));
        }
        if (items.size() == 0) {
            return;
        }
        // The dialog's rows are built from the NavEntity list assembled above, in the same order.
        LimmDialogAdapter adapter = new LimmDialogAdapter(getContext(), items);
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setCancelable(true)
                .setExpanded(false)//全屏还是部分展示
                .setGravity(Gravity.CENTER)
                .setContentHolder(new ListHolder())
                .setAdapter(adapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(final DialogPlus dialogPlus, Object item, android.view.View view, int position) {
                        // Dispatch keys on the string resource ID stored as the NavEntity title.
                        // The switch cases must match the resources added in the type branches
                        // above.
                        int itemTitle = ((NavEntity) item).getTitle();
                        switch (itemTitle) {
                            case R.string.pop_rename_group:
                                // The list dialog is dismissed below right away; the rename dialog
                                // opens 500 ms later.
                                UIUtil.postTaskDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        renameGroupName(imUmitem);
                                    }
                                },500);
                                break;
                            // Shows a placeholder toast and sends no request.
                            case R.string.pop_quit_team:
                                ToolToast.showShort("开发中...");
                                break;
                            case R.string.pop_quit_group:
                                // Builds a confirmation alert; cancelling it closes the alert and
                                // does nothing else.
                                new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_title_tip)
                                        .setMessage(R.string.ensure_exec_this)
                                        .setNegativeButton(R.string.dialog_cancel, null)
                                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The quit request is sent only after the user
                                                // confirms in the alert.
                                                showLoading();
                                                IMClient.getInstance().delMyGroup(imUmitem.m_strID);
                                            }
                                        }).show();
                                break;
                            case R.string.pop_kick_member:
                                // Unlike quitting a group, kicking a member sends the request at
                                // once, with no confirmation. It passes the item's m_pid and
                                // m_strID.
                                showLoading();
                                IMClient.getInstance().delGroupFriend(imUmitem.m_pid, imUmitem.m_strID);
                                break;
                        }
                        // Runs for every entry, so the list dialog closes whatever was picked.
                        dialogPlus.dismiss();
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogPlus dialogPlus) {
                        // Restores the row's white background whichever way the dialog closes.
                        injector.background(R.id.root, R.color.white);
                    }
                })
                .create();
        // Tints the pressed row while the dialog is open. The dismiss listener above undoes this.
        injector.background(R.id.root, R.color.alpha_05_black);
        // Shown only after the row is tinted, so the tint is visible for the whole time the dialog
        // is open.
        dialog.show();
    }


    /**
     * Not cancelable, so only the footer's close and confirm buttons can dismiss it. The confirm
     * path sends the text exactly as typed.
     */
    private void renameGroupName(final IMUmItem imUmitem) {
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setCancelable(false)
                .setExpanded(false)//全屏还是部分展示
                .setGravity(Gravity.CENTER)
                .setHeader(R.layout.dialog_header_common)
                .setFooter(R.layout.dialog_footer_common)
                .setContentHolder(new ViewHolder(R.layout.dialog_input))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, android.view.View view) {
                        // Clicks on views other than the two footer buttons fall through both
                        // checks and are ignored.
                        if (view.getId() == R.id.footer_close_button) {
                            dialog.dismiss();
                        } else if (view.getId() == R.id.footer_confirm_button) {
                            // Reads the input field from the content holder view inflated from
                            // dialog_input.
                            String name = FastUtil.getTextView(dialog.getHolderView(), R.id.et_input).getText().toString();
                            // An empty name keeps the dialog open with a prompt. Whitespace-only
                            // text is not empty and is sent as is.
                            if (TextUtils.isEmpty(name)) {
                                ToolToast.showShort(getString(R.string.please_input));
                                return;
                            }
                            // The dialog closes before the loading indicator appears and the
                            // rename request is sent.
                            dialog.dismiss();
                            showLoading();
                            IMClient.getInstance().renameMyGroup(imUmitem.m_strID, name);
                        }
                    }
                })
                .create();
        // The shared header layout is reused, so its title is set here after the dialog has been
        // created.
        FastUtil.getTextView(dialog.getHeaderView(), R.id.tv_title).setText(R.string.input_group_name);
        dialog.show();
    }



    /**
     * Stores the bundle as fragment arguments; nothing in this class reads them back.
     */
    public static OrgUnitFragment newInstance(Bundle bundle) {
        OrgUnitFragment fragment = new OrgUnitFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        switch (event.getCode()) {
            // The payload must be an Object[] of at least two elements with a non-null Integer
            // first. For type 100 it needs a list in the third slot; otherwise a cast or unboxing
            // throws.
            case 91: {
                Object o[] = (Object[]) event.getData();
                int nEventType = (int)o[0];
                String strEventItemID = (String)o[1];
                // Only event type 100 refreshes this list. The item ID in o[1] is not checked.
                if (nEventType == 100) {
                    List<IMUmItem> list = (List<IMUmItem>) o[2];
                    if (ToolList.isEmpty(list)) {
                        // Clearing first makes the placeholder the list's only entry, so stale
                        // rows never show beside it.
                        mList.clear();
                        EmptyListFiller.fillWhenEmpty(mList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mList.clear();
                        for (IMUmItem imUmItem : list) {
                            // Keeps only view-type items and drops all other types.
                            if (imUmItem.m_nType== SdkConst.HS_ITEMTYPE_VIEW){
                                // Each accepted item gets a new wrapper whose hide-line flag is
                                // not set here, so its divider stays at the wrapper's default.
                                WrapEntity<MemberItem> entity = new WrapEntity<>();
                                entity.setEntity(imUmItem);
                                mList.add(entity);
                            }
                        }

                        // If filtering removes every item, the empty placeholder is shown, the
                        // same as for an empty input list.
                        if (mList.size() == 0) {
                            EmptyListFiller.fillWhenEmpty(mList);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Other event codes reach no case and are ignored apart from the call to super.
            break;
        }
    }


    /**
     * Only delegates to the base fragment; this class handles no result codes itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public int getLayoutId() {
        // This layout must contain a RecyclerView with ID section_rv, or the view binding throws
        // when the fragment is bound.
        return R.layout.fragment4;
    }


}
