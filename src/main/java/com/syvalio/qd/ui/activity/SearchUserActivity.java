/*
 * User search screen: a query is handed to IMClient.searchUser while a loading indicator shows.
 * The query can come from the send action, Enter, the search button, or the search_value extra.
 * The answer arrives asynchronously through doEvent, as event 63 carrying a list of UserInfo or as
 * event 33. mList is shared: initView seeds it and hands it to the adapter, and doEvent refills it
 * in place. Tapping a result opens UserInfoActivity with a chat bundle for that user.
 */
package com.syvalio.qd.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.entity.UserInfo;
import com.syvalio.qd.support.UserIconSupport;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.util.BundleUtil;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class SearchUserActivity extends AppBaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.edit_key)
    AppCompatEditText m_editKey;
    @BindView(R.id.btn_search)
    Button m_btnSearch;

    /**
     * Holds either UserInfo rows or the placeholder from EmptyListFiller; the adapter picks
     * item_search or item_empty by element type.
     */
    private List<UserInfo> mList = new ArrayList<>();
    private SlimAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_user;
    }

    @Override
    public void initView() {
        // Seeded with the empty placeholder so the empty-data message shows before any search
        // completes.
        EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = SlimAdapter.create()
                .register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                    @Override
                    public void onInject(EmptyEntity data, IViewInjector injector) {
                        EmptyListFiller.setItem(data, injector);
                    }
                }).
                        register(R.layout.item_search, new SlimInjector<UserInfo>() {
                            @Override
                            public void onInject(final UserInfo data, IViewInjector injector) {
                                // INVISIBLE rather than GONE keeps the divider's space; doEvent
                                // sets hideLine only on the last result.
                                injector.visibility(R.id.line, data.isHideLine() ? View.INVISIBLE : View.VISIBLE);
                                injector.text(R.id.tv_title, data.getName())
                                        .with(R.id.iv_icon, new IViewInjector.Action<ImageView>() {
                                            @Override
                                            public void action(ImageView view) {
                                                ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(data.getPic()),
                                                        R.drawable.um_user,
                                                        R.drawable.um_user,
                                                        view);
                                            }
                                        }).
                                        clicked(R.id.linear, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Bundle bundle = BundleUtil.getChatBundle(data.getLoginName(),
                                                        data.getName(),
                                                        0,
                                                        data.getPic());
                                                // putAll runs after the chat values are set, so this
                                                // activity's intent extras, search_value included,
                                                // go along to UserInfoActivity and replace any chat
                                                // value under the same key.
                                                bundle.putAll(getIntent().getExtras());
                                                readyGo(UserInfoActivity.class, bundle);
                                            }
                                        });

                            }
                        }).
                        attachTo(mRecyclerView);
        mAdapter.updateData(mList);
        // A non-empty search_value extra is shown in the field and searched right away, the same
        // as a manual search.
        String searchKey = getIntent().getStringExtra("search_value");
        if (!TextUtils.isEmpty(searchKey)) {
            m_editKey.setText(searchKey);
            getUserList(searchKey);
        }
    }

    @OnEditorAction(R.id.edit_key)
    boolean onSearchUser(TextView v, int actionId, KeyEvent event) {
        // Consumes the IME send action or an Enter key-down; an Enter key-up or any other action
        // returns false and is left to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            String key=m_editKey.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                getUserList(key);
            }
            // Returns true even for an empty key, so Enter on a blank field is swallowed without
            // searching.
            return true;
        }
        return false;
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        if (event.getCode()==63) {
            // The loading that getUserList started ends here on a result.
            dismissLoading();
            // Unchecked cast: event 63 is expected to carry a List of UserInfo.
            List<UserInfo> list = (List<UserInfo>) event.getData();
            mList.clear();
            if(ToolList.isEmpty(list)){
                EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
            }else{
                for(UserInfo userInfo:list){
                    // Drops the signed-in user from the results; for example, three hits of which
                    // one has the current login name leave two rows.
                    if(!userInfo.getLoginName().equals(IMClient.getInstance().getUserLoginName())){
                        mList.add(userInfo);
                    }
                }
                // If filtering removed every hit, the empty placeholder is shown, just as for a
                // null or empty list.
                if(mList.size()>0){
                    mList.get(mList.size()-1).setHideLine(true);
                }else{
                    EmptyListFiller.fill(mList, 0, UIUtil.dip2Px(32), R.string.empty_data);
                }
            }
            // mList was changed in place, so notifyDataSetChanged is called rather than handing a
            // new list to updateData.
            mAdapter.notifyDataSetChanged();
        } else if (event.getCode() == 33) {
            dismissLoading();
            ToolToast.showShort("服务器连接失败");
        }
    }

    @OnClick({R.id.btn_search})
    public void click(View view) {
        if (view.getId() == R.id.btn_search) {
            String search = m_editKey.getText().toString().trim();
            // Blank input is ignored and no loading is shown.
            if (TextUtils.isEmpty(search)) return;
            getUserList(search);
        }
    }

    private void getUserList(String search) {
        // The loading started here is dismissed in doEvent when event 63 or 33 arrives.
        showLoading();
        IMClient.getInstance().searchUser(search);
    }

}
