/*
 * Shows the signed-in user's avatar, name and account, with a fixed menu below whose entries open
 * other screens. initView fills the header from IMClient and builds the menu list, and
 * processNavClick maps a tapped entry to its action by the entry's title resource id. The update
 * entry fetches update.json from the IM server, compares its version with the installed one
 * through compareVersion and offers a download dialog when the server's is newer. Returning from
 * UserInfoActivity refreshes the header, and event 66 logs the user out to LoginActivity.
 */
package com.syvalio.qd.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.syvalio.qd.R;
import com.syvalio.qd.api.ApiManager;
import com.syvalio.qd.constant.RequestCode;
import com.syvalio.qd.entity.VersionEntity;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.db.DBUserManager;
import com.syvalio.qd.support.UserIconSupport;
import com.syvalio.qd.ui.activity.AboutUsActivity;
import com.syvalio.qd.ui.activity.ChangePasswordActivity;
import com.syvalio.qd.ui.activity.CollectListActivity;
import com.syvalio.qd.ui.activity.LoadMessageActivity;
import com.syvalio.qd.ui.activity.LoginActivity;
import com.syvalio.qd.ui.activity.MyTokenActivity;
import com.syvalio.qd.ui.activity.ProfileCodeActivity;
import com.syvalio.qd.ui.activity.SettingActivity;
import com.syvalio.qd.ui.activity.ShapeAppActivity;
import com.syvalio.qd.ui.activity.UserInfoActivity;
import com.syvalio.qd.ui.activity.YSActivity;
import com.syvalio.qd.ui.base.AppBaseFragment;
import com.syvalio.qd.ui.entity.NavEntity;
import com.syvalio.qd.ui.entity.SplitEntity;
import com.syvalio.qd.ui.pref.PrefSetting;
import com.syvalio.qd.ui.update.UpdateSupport;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolAndroid;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.ActivityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProfileFragment extends AppBaseFragment {

    @BindView(R.id.iv_header)
    ImageView m_ivHeader;
    @BindView(R.id.tv_name)
    TextView m_tvName;
    @BindView(R.id.tv_account)
    TextView m_tvAccount;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    SlimAdapter mAdapter;

    public static ProfileFragment newInstance(Bundle bundle) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    public void initView(View rootView) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        // The stored avatar value goes through UserIconSupport.getRealUrl before loading, with
        // um_user passed for both drawable arguments.
        ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(IMClient.getInstance().getUserAvatar())
                , R.drawable.um_user, R.drawable.um_user, m_ivHeader);
        m_tvAccount.setText(IMClient.getInstance().m_strLoginName);
        m_tvName.setText(IMClient.getInstance().getUserName());

        // Menu order is the list order; each SplitEntity becomes a separator row, and every entry
        // has icon 0, which onInject turns into a hidden icon view.
        List<Object> list = new ArrayList<>();
        list.add(new NavEntity(0, R.string.nav_invite, true));
        list.add(new NavEntity(0, R.string.nav_qrcode, false));
        list.add(new SplitEntity());
        list.add(new NavEntity(0, R.string.nav_user_info, true));
        list.add(new NavEntity(0, R.string.nav_my_collect, true));
        list.add(new NavEntity(0, R.string.nav_load_message, true));
        list.add(new NavEntity(0,R.string.nav_my_token,true));
        list.add(new NavEntity(0, R.string.nav_update_pwd, false));
        list.add(new SplitEntity());
        list.add(new NavEntity(0, R.string.nav_ys, true));
        list.add(new NavEntity(0, R.string.nav_setting, true));
        list.add(new NavEntity(0, R.string.nav_update_app, true));
        list.add(new NavEntity(0, R.string.nav_about_us, false));

        mAdapter = SlimAdapter.create()
                .register(R.layout.item_nav_split, new SlimInjector<SplitEntity>() {
                    @Override
                    public void onInject(SplitEntity data, IViewInjector injector) {

                    }
                })
                .register(R.layout.item_nav, new SlimInjector<NavEntity>() {
                    @Override
                    public void onInject(NavEntity data, IViewInjector injector) {

                        if (data.icon == 0) {
                            injector.gone(R.id.iv_icon);
                        } else {
                            injector.visible(R.id.iv_icon);
                            injector.image(R.id.iv_icon, data.icon);
                        }

                        // The line view's visibility is set both ways on every bind, so a recycled
                        // row never keeps another entry's divider state.
                        View view = injector.findViewById(R.id.line);
                        if (data.bottomLine) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }

                        injector.text(R.id.tv_title, data.title);
                        injector.clicked(R.id.linear, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                processNavClick(data);
                            }
                        });
                    }
                }).attachTo(mRecyclerView);

        mAdapter.updateData(list);
    }

    private void processNavClick(NavEntity data) {
        // The title resource id doubles as the action key, so a menu title changed in initView
        // needs the matching case here; titles without a case do nothing.
        switch (data.title) {
            case R.string.nav_about_us:
                readyGo(AboutUsActivity.class);
                break;
            case R.string.nav_setting:
                readyGo(SettingActivity.class);
                break;
            case R.string.nav_load_message:
                readyGo(LoadMessageActivity.class);
                break;
            case R.string.nav_invite:
                readyGo(ShapeAppActivity.class);
                break;
            case R.string.nav_qrcode:
                readyGo(ProfileCodeActivity.class);
                break;
            case R.string.nav_ys:
                readyGo(YSActivity.class);
                break;
            case R.string.nav_user_info:
                Bundle bundle = new Bundle();
                bundle.putString("chat_id", IMClient.getInstance().getUserLoginName());
                bundle.putInt("searchType", 3);
                // Same screen and extras as headImgClick; the result comes back in
                // onActivityResult.
                readyGoForResult(UserInfoActivity.class, RequestCode.USER_INFO, bundle);
                break;
            case R.string.nav_my_collect:
                Bundle b = new Bundle();
                b.putInt("type", 0);
                readyGo(CollectListActivity.class,b);
                break;
            case R.string.nav_update_pwd:
                readyGo(ChangePasswordActivity.class);
                break;
            case R.string.nav_update_app:
                getUpdateVersion();
                break;
            case R.string.nav_my_token:
                readyGo(MyTokenActivity.class);
                break;

        }
    }

    /**
     * Shows the loading indicator, then fetches update.json asynchronously; the callbacks dismiss
     * the indicator on the UI thread.
     */
    private void getUpdateVersion() {
        showLoading();
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // update.json and the package are served by the IM server's HTTP port (the server setting)
        final String down = "http://" + ApiManager.getInstance().getIMAddress() + ":" + ApiManager.IMG_PORT + "/down/";
        // down ends in /down/, so this requests down + "update.json", and the dialog later offers
        // down + "qd.apk" from the same place.
        String url = down + "update.json";
        // Captured now because the callbacks run later on an OkHttp worker thread and need an
        // Activity to post UI work to.
        final Activity activity = getActivity();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> {
                    dismissLoading();
                    ToolToast.showShort(activity, "检查更新失败");
                });

                Log.d("jsonError", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread; only the parsing, dialog and toasts are
                // posted to the UI thread.
                String result = response.body().string();
                Log.d("jsonError", result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        VersionEntity entity;
                        try {
                            // Malformed JSON is caught and treated like a null result, showing the
                            // same failure toast as onFailure.
                            entity = new Gson().fromJson(result, VersionEntity.class);
                        } catch (Exception ex) {
                            entity = null;
                        }
                        if (entity == null) {
                            ToolToast.showShort(activity, "检查更新失败");
                        } else if (entity.getData() != null && entity.getData().getAndroid_client() != null) {
                            // Reached only when the response names an Android version; with data
                            // or android_client absent, the check ends silently after dismissing
                            // the loader. A version string with a non-numeric segment makes
                            // compareVersion throw and lands in the catch below.
                            try {

                                // compare versions segment by segment as integers
                                String temp = entity.getData().getAndroid_client();
                                String temp1 = ToolAndroid.getVersionName(activity);

                                // Positive means the server's version is newer than the installed
                                // one, for example server 1.10 against installed 1.9.
                                if (compareVersion(temp, temp1) > 0)
                                    UpdateSupport._showUpdateDialog((AppCompatActivity) activity, entity.getData().getAndroid_client(), "16.8", null, 0,
                                            down + "qd.apk");
                                else {
                                    ToolToast.showShort(activity, "当前版本已是最新版本");
                                }
                            }catch (Exception ex){
                                ToolToast.showShort(activity, "检查更新失败");
                            }

                        }
                    }
                });


            }
        });
    }


    /**
     * Compares dot-separated integer versions segment by segment, treating missing segments as 0,
     * and returns the sign of the first difference. Traced: "1.10" vs "1.9" ties on 1, then 10 > 9
     * gives 1; "2.0" vs "2" pads the second to 0 and returns 0. A non-numeric segment throws
     * NumberFormatException.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    @Override
    public void doEvent(Event event) {
        // 66: session must log in again
        if (event.getCode() == 66) {
            // Clears the saved password and drops the IM connection before opening LoginActivity;
            // finishMain is passed for the login screen to read.
            PrefSetting.getInstance().setUserPwd("");
            IMClient.getInstance().disconnect();
            Bundle bundle = new Bundle();
            bundle.putBoolean("finishMain", true);
            readyGo(LoginActivity.class, bundle);
        }
    }

    @OnClick({R.id.iv_header, R.id.head_area})
    public void headImgClick() {
        Bundle bundle = new Bundle();
        bundle.putString("chat_id", IMClient.getInstance().getUserLoginName());
        bundle.putInt("searchType", 3);
        readyGoForResult(UserInfoActivity.class, RequestCode.USER_INFO, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts only to request code 6. The avatar is reloaded whatever the result code, while
        // the name is applied only on RESULT_OK with a non-empty "name" extra.
        if (requestCode == 6) {
            ToolGlide.loadRoundImg(IMClient.getInstance().getUserAvatar(), R.drawable.um_user,R.drawable.um_user, m_ivHeader);
            if (resultCode == Activity.RESULT_OK) {
                String username = data.getStringExtra("name");
                //更新用户name
                if (!TextUtils.isEmpty(username)) {
                    m_tvName.setText(username);
                    IMClient.getInstance().setUserName(username);
                }
                if (!TextUtils.isEmpty(username)) {
                    // Also stores the new name in DBUserManager under the current login name.
                    DBUserManager.getInstance().updateUser(null, IMClient.getInstance().getUserLoginName(), username, null);
                }
            }
        }
    }

    @Override
    public void onFirstUserVisible() {
        // The black status bar is set on first visibility here and again in onUserVisible each
        // time the tab is shown.
        ActivityUtil.setStatusBarColor(getActivity(), R.color.black);
    }

    @Override
    public void onUserVisible() {
        ActivityUtil.setStatusBarColor(getActivity(), R.color.black);
    }

    @Override
    public int getFragmentTitleResId() {
        return R.string.tab_mine;

    }
}
