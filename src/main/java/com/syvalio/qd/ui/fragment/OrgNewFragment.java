/*
 * Builds the contacts screen: a ViewPager of four child fragments (friends, contact groups, teams,
 * organization units), switched either by swiping or by four top buttons, with setUI keeping one
 * button highlighted to match the current page. The toolbar's more item opens a popup menu whose
 * entries open input dialogs or start the QR scanner. The group and team dialogs call IMClient and
 * show a loading indicator. doEvent handles the result codes: it hides that indicator, re-requests
 * the affected list and shows a success toast. initView must run before any menu tap, because it
 * is what builds the popup.
 */
package com.syvalio.qd.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.garrevo.consant.SdkConst;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.activity.UserInfoActivity;
import com.syvalio.qd.ui.activity.QrScanActivity;
import com.syvalio.qd.constant.RequestCode;
import com.syvalio.qd.ui.base.ViewPagerAdapter;
import com.syvalio.qd.ui.fragmento.FriendListFragment;
import com.syvalio.qd.ui.fragmento.ContactGroupFragment;
import com.syvalio.qd.ui.fragmento.TeamListFragment;
import com.syvalio.qd.ui.fragmento.OrgUnitFragment;
import com.syvalio.qd.ui.util.FastUtil;
import com.syvalio.qd.ui.util.ScreenShotListenManager;
import com.syvalio.qd.ui.widget.PopupMenu;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolToast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.Controller;

public class OrgNewFragment extends BaseMainFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Controller mTabController;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * The four buttons act as tabs, and their order matches the page order in mFragments: btn_fre
     * is 0, btn_group 1, btn_qun 2 and btn_zz 3.
     */
    @BindView(R.id.btn_fre)
    Button m_btn1;
    @BindView(R.id.btn_group)
    Button m_btn2;
    @BindView(R.id.btn_qun)
    Button m_btn3;
    @BindView(R.id.btn_zz)
    Button m_btn4;

    /**
     * Built by initOptionMenu at the end of initView; onOptionsItemSelected calls show on it
     * without a null check.
     */
    private PopupMenu mPopMenu;
    private List<Fragment> mFragments = new ArrayList<>();

    private ScreenShotListenManager mManager;

    private boolean mFirstIn;
    public static OrgNewFragment newInstance(Bundle bundle) {
        OrgNewFragment g = new OrgNewFragment();
        g.setArguments(bundle);
        return g;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation_new;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        mToolbar.setTitle(this.getFragmentTitleResId());
        mToolbar.inflateMenu(R.menu.flavors_menu);
        mViewPager.addOnPageChangeListener(this);
        // A fresh list on every initView, so a rebuilt view does not add a second set of four
        // pages to the old list.
        mFragments = new LinkedList<>();
        mFragments.add(FriendListFragment.newInstance(null));
        mFragments.add(ContactGroupFragment.newInstance(null));
        mFragments.add(TeamListFragment.newInstance(null));
        mFragments.add(OrgUnitFragment.newInstance(null));
        // With four pages, a limit of 4 covers the farthest neighbor (at most 3 pages away from
        // any page), so all four child fragments stay created while the user switches between
        // them.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        // Using the child fragment manager ties the pages' lifecycle to this fragment rather than
        // to the host activity.
        mViewPager.setAdapter(new ViewPagerAdapter(this.getChildFragmentManager(), mFragments));
        // The pager already starts on page 0, so setCurrentItem(0) raises no onPageSelected.
        // setUI(0) is therefore called directly to highlight the first button.
        mViewPager.setCurrentItem(0);
        setUI(0);
        m_btn1.setOnClickListener(this);
        m_btn2.setOnClickListener(this);
        m_btn3.setOnClickListener(this);
        m_btn4.setOnClickListener(this);

        // refresh the contact lists a little after startup
        new Handler().postDelayed(new Runnable(){
            public void run() {
                IMClient.getInstance().requestLIMM();
                IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_SYSVIEW, SdkConst.ITEM_ID_1);
                IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_2);
                IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_3);
            }
        }, 3000);

        initOptionMenu();
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        // Only codes 93 and 121 are handled here; other codes get only the base class handling
        // above. Both codes hide the loading indicator, re-request data and show a success toast.
        // Code 93 re-requests the no-argument list, while code 121 re-requests only the
        // HS_ITEMTYPE_VIEW list for ITEM_ID_3.
        switch (event.getCode()) {
            case 93:
            {
                dismissLoading();
                IMClient.getInstance().requestLIMM();
                ToolToast.showShort(getString(R.string.operate_success));
                break;
            }
            case 121:
                dismissLoading();
                IMClient.getInstance().requestLIMM(SdkConst.HS_ITEMTYPE_VIEW, SdkConst.ITEM_ID_3);
                ToolToast.showShort(getString(R.string.operate_success));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onFirstUserVisible() {
        super.onFirstUserVisible();
    }

    @Override public void onUserVisible() {
        super.onUserVisible();
    }


    @Override
    public int getFragmentTitleResId() {
        return R.string.tab_contact;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the button highlight in step with swipes.
        setUI(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_fre:
                // setCurrentItem fires onPageSelected only when the page actually changes, so
                // setUI is also called directly. This way, tapping the button of the page already
                // shown still sets its highlight.
                mViewPager.setCurrentItem(0);
                setUI(0);
                break;
            case R.id.btn_group:
                mViewPager.setCurrentItem(1);
                setUI(1);
                break;
            case R.id.btn_qun:
                mViewPager.setCurrentItem(2);
                setUI(2);
                break;
            case R.id.btn_zz:
                mViewPager.setCurrentItem(3);
                setUI(3);
                break;
        }
    }

    /**
     * Gives the button at index number black text on the shape_btn_top background, and gives the
     * other three white text on a transparent background; values outside 0 to 3 change nothing.
     * Example: setUI(2) turns btn_qun black and highlighted, and turns btn_fre, btn_group and
     * btn_zz white.
     */
    private void setUI(int number){
        switch (number){
            case 0:
                m_btn1.setTextColor( Color.BLACK);
                m_btn2.setTextColor(Color.WHITE);
                m_btn3.setTextColor(Color.WHITE);
                m_btn4.setTextColor(Color.WHITE);
                m_btn1.setBackground(getResources().getDrawable(R.drawable.shape_btn_top));
                m_btn2.setBackground(getResources().getDrawable(R.color.transparent));
                m_btn3.setBackground(getResources().getDrawable(R.color.transparent));
                m_btn4.setBackground(getResources().getDrawable(R.color.transparent));
                break;
            case 1:
                m_btn1.setTextColor( Color.WHITE);
                m_btn2.setTextColor(Color.BLACK);
                m_btn3.setTextColor(Color.WHITE);
                m_btn4.setTextColor(Color.WHITE);
                m_btn2.setBackground(getResources().getDrawable(R.drawable.shape_btn_top));
                m_btn1.setBackground(getResources().getDrawable(R.color.transparent));
                m_btn3.setBackground(getResources().getDrawable(R.color.transparent));
                m_btn4.setBackground(getResources().getDrawable(R.color.transparent));
                break;
            case 2:
                m_btn1.setTextColor( Color.WHITE);
                m_btn2.setTextColor(Color.WHITE);
                m_btn3.setTextColor(Color.BLACK);
                m_btn4.setTextColor(Color.WHITE);
                m_btn3.setBackground(getResources().getDrawable(R.drawable.shape_btn_top));
                m_btn2.setBackground(getResources().getDrawable(R.color.transparent));
                m_btn1.setBackground(getResources().getDrawable(R.color.transparent));
                m_btn4.setBackground(getResources().getDrawable(R.color.transparent));
                break;
            case 3:
                m_btn1.setTextColor( Color.WHITE);
                m_btn2.setTextColor(Color.WHITE);
                m_btn3.setTextColor(Color.WHITE);
                m_btn4.setTextColor(Color.BLACK);
                m_btn4.setBackground(getResources().getDrawable(R.drawable.shape_btn_top));
                m_btn2.setBackground(getResources().getDrawable(R.color.transparent));
                m_btn3.setBackground(getResources().getDrawable(R.color.transparent));
                m_btn1.setBackground(getResources().getDrawable(R.color.transparent));
                break;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so the flavors menu is not added
        // twice when this callback runs again.
        menu.clear();
        inflater.inflate(R.menu.flavors_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.menu_more) {
            // The popup is anchored to the toolbar's own menu_more view. The result of super is
            // returned, so this method does not itself report the item as handled.
            mPopMenu.show(mToolbar.findViewById(R.id.menu_more));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds three entries (create group, create team and scan). The click listener dispatches on
     * each entry's title resource id, and notifyDataSetChanged is called last so the popup shows
     * the added entries.
     */
    private void initOptionMenu() {
        mPopMenu = new PopupMenu(getContext());
        mPopMenu.addItem(new PopupMenu.PopItem(0, R.drawable.ic_addw, R.string.pop_menu_create_group, true));
        mPopMenu.addItem(new PopupMenu.PopItem(0, R.drawable.ic_addw, R.string.pop_menu_create_team, true));
        mPopMenu.addItem(new PopupMenu.PopItem(0, R.drawable.ic_addw, R.string.pop_menu_scan, false));
        mPopMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
            @Override
            public void onItemClick(PopupMenu.PopItem item) {
                if (R.string.pop_menu_create_group == item.titleResId) {
                    createGroup(item);
                } else if (R.string.pop_menu_add_member == item.titleResId) {
                    addGroupMember(item);
                }else if (R.string.pop_menu_create_team == item.titleResId) {
                    createTeam();
                } else if (R.string.pop_menu_scan == item.titleResId) {
                    // a scanned qd:// code adds a friend or joins a team (QrScanActivity)
                    readyGoForResult(QrScanActivity.class, RequestCode.SCAN_CODE, null);
                }
            }
        });
        mPopMenu.notifyDataSetChanged();
    }

    /**
     * Asks for a team name in a centered dialog. setCancelable(false) means only the footer
     * buttons close it.
     */
    private void createTeam() {
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setCancelable(false)
                .setExpanded(false)
                .setGravity(Gravity.CENTER)
                .setHeader(R.layout.dialog_header_common)
                .setFooter(R.layout.dialog_footer_common)
                .setContentHolder(new ViewHolder(R.layout.dialog_input))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.footer_close_button) {
                            dialog.dismiss();
                        } else if (view.getId() == R.id.footer_confirm_button) {
                            String inputString = FastUtil.getTextView(dialog.getHolderView(),
                                    R.id.et_input).getText().toString();
                            // An empty name shows a toast and returns before dismiss, so the
                            // dialog stays open for another try.
                            if (TextUtils.isEmpty(inputString)) {
                                ToolToast.showShort(getString(R.string.please_input));
                                return;
                            }
                            dialog.dismiss();
                            // In this class, the loading indicator is hidden only by doEvent's
                            // handling of code 93 or 121.
                            showLoading();
                            // The team is created from the entered name plus the current user's
                            // login name and user name, both taken from IMClient.
                            IMClient.getInstance().newTeam(inputString, IMClient.getInstance().getUserLoginName(), IMClient.getInstance().getUserName());
                        }
                    }
                })
                .create();
        // The three dialogs in this class share the same header, footer and input layouts. They
        // differ only in this title and in what the confirm button does.
        FastUtil.getTextView(dialog.getHeaderView(), R.id.tv_title).setText(R.string.team_name);
        dialog.show();
    }
    /**
     * Same dialog flow as createTeam, except that confirm passes the entered name to newMyGroup.
     */
    private void createGroup(PopupMenu.PopItem item) {
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setCancelable(false)
                .setExpanded(false)
                .setGravity(Gravity.CENTER)
                .setHeader(R.layout.dialog_header_common)
                .setFooter(R.layout.dialog_footer_common)
                .setContentHolder(new ViewHolder(R.layout.dialog_input))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.footer_close_button) {
                            dialog.dismiss();
                        } else if (view.getId() == R.id.footer_confirm_button) {
                            String inputString = FastUtil.getTextView(dialog.getHolderView(),
                                    R.id.et_input).getText().toString();
                            if (TextUtils.isEmpty(inputString)) {
                                ToolToast.showShort(getString(R.string.please_input));
                                return;
                            }
                            dialog.dismiss();
                            showLoading();
                            IMClient.getInstance().newMyGroup(inputString);
                        }
                    }
                })
                .create();
        FastUtil.getTextView(dialog.getHeaderView(), R.id.tv_title).setText(R.string.input_group_name);
        dialog.show();
    }

    /**
     * Asks for member details. On confirm, it opens UserInfoActivity for a result, passing the
     * input as chat_id with searchType 1 and request code 14; no loading indicator is shown.
     */
    private void addGroupMember(PopupMenu.PopItem item) {
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setCancelable(false)
                .setExpanded(false)
                .setGravity(Gravity.CENTER)
                .setHeader(R.layout.dialog_header_common)
                .setFooter(R.layout.dialog_footer_common)
                .setContentHolder(new ViewHolder(R.layout.dialog_input))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.footer_close_button) {
                            dialog.dismiss();
                        } else if (view.getId() == R.id.footer_confirm_button) {
                            String inputString = FastUtil.getTextView(dialog.getHolderView(),
                                    R.id.et_input).getText().toString();
                            if (TextUtils.isEmpty(inputString)) {
                                ToolToast.showShort(getString(R.string.please_input));
                                return;
                            }
                            dialog.dismiss();
                            Bundle bundle = new Bundle();
                            bundle.putString("chat_id", inputString);
                            bundle.putInt("searchType", 1);
                            readyGoForResult(UserInfoActivity.class, 14, bundle);
                        }
                    }
                })
                .create();
        FastUtil.getTextView(dialog.getHeaderView(), R.id.tv_title).setText(R.string.input_member_info);
        dialog.show();
    }
}
