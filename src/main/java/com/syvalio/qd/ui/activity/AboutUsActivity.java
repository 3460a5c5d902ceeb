/*
 * Shows the app icon and installed version name, and checks a remote update.json for a newer
 * Android client, both when the view is set up and when the check button is pressed. The check
 * fetches the JSON with OkHttp off the main thread, then on the UI thread parses it with Gson,
 * compares versions and either opens the update dialog for app.apk in the same /down/ directory or
 * shows a toast. Installing goes through shared state in AppClient: doEvent stores a package path
 * there, and onActivityResult later reads it back and installs it.
 */
package com.syvalio.qd.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.syvalio.qd.R;
import com.syvalio.qd.api.ApiManager;
import com.syvalio.qd.api.AppClient;
import com.syvalio.qd.entity.VersionEntity;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.fragment.ProfileFragment;
import com.syvalio.qd.ui.update.UpdateSupport;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolAndroid;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolToast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AboutUsActivity extends AppBaseActivity {
    @BindView(R.id.tv_version)
    TextView m_tvVersion;

    @BindView(R.id.iv_icon)
    ImageView m_ivIcon;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView() {
        ToolGlide.loadRoundImg("",
                              R.mipmap.ic_launcher,
                              R.mipmap.ic_launcher,
                              m_ivIcon);
        //获取版本号
        m_tvVersion.setText("v " + ToolAndroid.getVersionName(this));
        // The check runs automatically on every view setup, not only from the button.
        getUpdateVersion();

    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        switch (event.getCode()) {
            //检查安装apk权限
            case 12345:
                // The path is kept in AppClient before the permission check because
                // onActivityResult reads it from there, not from this event.
                String path = (String) event.getData();
                AppClient.getInstance().setLocalUpdatePath(path);
                UpdateSupport._checkInstallApkPermission(this, path);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11100 with RESULT_OK installs; a cancelled result or an empty stored
        // path does nothing.
        if (requestCode == 11100) {
            if (resultCode == Activity.RESULT_OK) {
                String installPath = AppClient.getInstance().getLocalUpdatePath();
                if (!TextUtils.isEmpty(installPath)) {
                    ToolAndroid.installApk(this, installPath);
                }
            }
        }
    }


    @OnClick(R.id.but_check_version)
    public void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.but_check_version:
                getUpdateVersion();
                break;
        }
    }

    public void _doUpdate() {
        AppClient.getInstance().setCheckedUpdate();
    }
    private void getUpdateVersion(){


        // The request is a plain GET with no body, built on a new client for each check.
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // update.json and the package are served by the IM server's HTTP port (the server setting)
        final String down = "http://" + ApiManager.getInstance().getIMAddress() + ":" + ApiManager.IMG_PORT + "/down/";
        final Request request = new Request.Builder()
                .url(down + "update.json")
                .build();
        // enqueue returns at once and the callbacks run on an OkHttp background thread, hence
        // runOnUiThread before any toast or dialog.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
               // A network failure is only logged, so the user sees no message.
               Log.d("jsonError", e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {


                   // The body is read here on the background thread because string() blocks and
                   // can be read only once.
                   final String result=response.body().string();
                    Log.d("jsonError", result);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        VersionEntity r;
                        try {
                            // Malformed JSON is caught and treated like a null result, giving the
                            // failure toast.
                            r = new Gson().fromJson(result, VersionEntity.class);
                        } catch (Exception ex) {
                            r = null;
                        }
                        if (r == null) {
                            ToolToast.showShort(AboutUsActivity.this, "检查更新失败");
                        } else if(r.getData()!=null) {

                            // A response whose data or android_client field is null shows nothing
                            // at all.
                            if (r.getData().getAndroid_client()!=null){
                                try {
                                    String newVersion=r.getData().getAndroid_client();
                                    String old_version=ToolAndroid.getVersionName(AboutUsActivity.this);
                                    // A positive result is taken to mean the remote version is
                                    // newer; an equal or older one shows the already-latest toast.
                                    if(ProfileFragment.compareVersion(newVersion, old_version)>0){

                                        UpdateSupport._showUpdateDialog(AboutUsActivity.this,
                                        r.getData().getAndroid_client(),"16.8",null,0,down + "app.apk");
                                    }else{
                                        ToolToast.showShort(AboutUsActivity.this,"当前版本已是最新版本");
                                    }
                                } catch (Exception ex) {
                                    ToolToast.showShort(AboutUsActivity.this, "检查更新失败");
                                }

                            }
                        }
                    }
                });


                }

        });
    }

}
