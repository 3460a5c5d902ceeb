/*
 * Signs the user in to the IM server and moves to the main screen on success. initView prefills
 * saved credentials, handles a forced re-login request, starts an update check and shows a
 * one-time notice. login validates the input and the saved server address, hands the credentials
 * to IMClient and shows a loading indicator. The outcome comes back later through doEvent, which
 * dismisses the indicator and then either saves the credentials and session and opens
 * MainActivity, or shows the error. A downloaded update path reported by event is stored on
 * AppClient and installed from onActivityResult.
 */
package com.syvalio.qd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.syvalio.qd.R;
import com.syvalio.qd.api.AppClient;
import com.syvalio.qd.common.FileMgr;
import com.syvalio.qd.entity.VersionEntity;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.pref.PrefSetting;
import com.syvalio.qd.ui.update.UpdateSupport;
import com.syvalio.qd.ui.util.FastUtil;
import com.syvalio.qd.ui.widget.DialogUtil;
import com.syvalio.qd.ui.widget.ShowInfoDialog;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.tool.ToolAndroid;
import com.selrivex.devkit.tool.ToolToast;
import com.calrerex.amaplocation.AMapMgr;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoginActivity extends AppBaseActivity {
	
	@BindView(R.id.edit_account)
	AppCompatEditText m_etAccount;
	
	@BindView(R.id.edit_password)
	AppCompatEditText m_etPassword;
	
	@BindView(R.id.btn_sure)
	Button m_btnLogin;
	
	@BindView(R.id.btn_register)
	Button m_btnRegister;
	
	@BindView(R.id.tv_version)
	TextView m_tvVersion;

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void initView() {		
		m_tvVersion.setText("v " + ToolAndroid.getVersionName(this));
		
		// Fields are filled from the values saved by the last successful login.
		m_etAccount.setText(PrefSetting.getInstance().getUserAccount());
		m_etPassword.setText(PrefSetting.getInstance().getUserPwd());

		if (getIntent() != null) {
			// On a forced re-login, the IM connection is dropped and the saved password erased, so
			// only the account stays prefilled. A non-empty message extra is shown to explain why.
			if (getIntent().getBooleanExtra("relogin", false)) {
				IMClient.getInstance().disconnect();
				PrefSetting.getInstance().setUserPwd("");
				m_etPassword.setText("");
				String reason = getIntent().getStringExtra("message");
				if (!TextUtils.isEmpty(reason)) {
					DialogUtil.showMsgDialog(this, reason);
				}
			}
			if (getIntent().getBooleanExtra("finishMain", false)) {
				// When the finishMain extra is set, posts an event with code 88 on the default
				// RxBus for other subscribers.
				RxBus.getDefault().post(new Event<>(88));
			}
		}
		_doUpdate();
		showInfo();
	}

	private void showInfo() {
		// The notice appears on every start until the user confirms it once. Cancelling exits the
		// whole app.
		if(!PrefSetting.getInstance().getSure()) {
			ShowInfoDialog showInfoDialog = new ShowInfoDialog(this);
			showInfoDialog.setListener(new ShowInfoDialog.OnSureClickListener() {
				@Override
				public void onSureClick() {
					PrefSetting.getInstance().setSureInfo(true);
				}

				@Override
				public void onCancel() {
					mApplication.exitApp();
				}
			});
			showInfoDialog.show();
		}
	}
	
	@OnClick(R.id.btn_register)
	void register() {
		// Request code 12 is matched in onActivityResult to copy the returned login name into the
		// account field.
		readyGoForResult(RegisterActivity.class, 12, null);
		ToolToast.showShort("暂未开放...");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// Code 12 returns from registration with the new login name. Code 11100 installs the file
		// path stored when event 12345 arrived; an empty path is skipped.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			String loginName= data.getStringExtra("loginName");
			m_etAccount.setText(loginName);
		} else if(requestCode == 11100 && resultCode == RESULT_OK) {
			String localpath = AppClient.getInstance().getLocalUpdatePath();
			if (!TextUtils.isEmpty(localpath)) {
				ToolAndroid.installApk(this, localpath);
			}
		}
	}
	
	@OnClick(R.id.btn_sure)
	void login() {// 登陆
		String account = m_etAccount.getText().toString().trim();
		String password = m_etPassword.getText().toString().trim();
		// Checks run in order: account, password, then server. The first failure shows its message
		// and stops, and a missing host or port also opens the server dialog.
		if (TextUtils.isEmpty(account)) {
			ToolToast.showShort(this, getString(R.string.empty_account));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToolToast.showShort(this, getString(R.string.empty_password));
			return;
		}
		String host = PrefSetting.getInstance().getServerAddress();
		String port = PrefSetting.getInstance().getServerPort();
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
			ToolToast.showShort(getString(R.string.input_ip_address_first));
			setServer();
			return;
		}
		// The loading indicator stays up until doEvent receives code 8, 9, 33 or 202, each of
		// which dismisses it. The credentials are set on the IMClient singleton before login(),
		// which takes no arguments.
		showLoading();
		IMClient.getInstance().m_strLoginName = account;
		IMClient.getInstance().m_strLoginPassword = password;
		IMClient.getInstance().login();
	}
	
	@OnClick(R.id.iv_setting)
	void setServer() {
		// The dialog cannot be cancelled, so it closes only through the footer close or confirm
		// button.
		DialogPlus dialog = DialogPlus.newDialog(mThis)
		.setCancelable(false)
		.setExpanded(false)
		.setGravity(Gravity.CENTER)
		.setHeader(R.layout.dialog_header_common)
		.setFooter(R.layout.dialog_footer_common)
		.setContentHolder(new ViewHolder(R.layout.dialog_set_server_address))
		.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(DialogPlus dialog, View view) {
				if (view.getId() == R.id.footer_close_button) {
					dialog.dismiss();
				} else if (view.getId() == R.id.footer_confirm_button) {
					String strIp = FastUtil.getTextView(dialog.getHolderView(), R.id.et_ip).getText().toString();
					String strPort = FastUtil.getTextView(dialog.getHolderView(), R.id.et_port).getText().toString();
					// Both values must be non-empty before they are saved. On a failure the dialog
					// stays open so the user can correct it.
					if (TextUtils.isEmpty(strIp)) {
						ToolToast.showShort(getString(R.string.input_ip_address));
						return;
					}
					if (TextUtils.isEmpty(strPort)) {
						ToolToast.showShort(getString(R.string.input_ip_port));
						return;
					}
					PrefSetting.getInstance().setServerAddress(strIp);
					PrefSetting.getInstance().setServerPort(strPort);
					dialog.dismiss();
					ToolToast.showShort(getString(R.string.server_address_set_success));
				}
			}
		}).create();
		// Header and holder views are reached only after create(), so the title and the currently
		// saved address and port are filled in here.
		FastUtil.getTextView(dialog.getHeaderView(), R.id.tv_title).setText(R.string.set_server_address);
		FastUtil.getTextView(dialog.getHolderView(), R.id.et_ip).setText(PrefSetting.getInstance().getServerAddress());
		FastUtil.getTextView(dialog.getHolderView(), R.id.et_port).setText(PrefSetting.getInstance().getServerPort());
		dialog.show();
	}

	@Override
	public void doEvent(Event event) {
		super.doEvent(event);
		int code = event.getCode();
		switch (code) {
		case 8:
			// login succeeded
			IMClient.getInstance().initDB();
			// The account and password are saved from the input fields only after the server
			// accepted them, together with IMClient's session id. MainActivity then receives one =
			// -1, and this screen is finished.
			PrefSetting.getInstance().setUserAccount(m_etAccount.getText().toString().trim());
			PrefSetting.getInstance().setUserPwd(m_etPassword.getText().toString().trim());
			PrefSetting.getInstance().setSessionId(IMClient.getInstance().getSessionId());
			AMapMgr.getInstance().setCacheDir(FileMgr.getDiskCacheDir("image") + File.separator);
			dismissLoading();
			Bundle bundle = new Bundle();
			bundle.putInt("one", -1);
			readyGoThenKill(MainActivity.class, bundle);
			break;
		case 9:
		// Codes 9 and 33 carry the error text as event data, which is shown as is.
		case 33:
			dismissLoading();
			ToolToast.showShort(this, (String) event.getData());
			break;
		// Code 202 reports that the account may not log in from a phone.
		case 202:
			dismissLoading();
			ToolToast.showShort(this, "当前账号不能进行手机登录");
			break;
		case 12345:
			{
				// update package downloaded
				String strFilePath = (String) event.getData();
				// The path is kept on AppClient, where onActivityResult reads it back for
				// installation.
				AppClient.getInstance().setLocalUpdatePath(strFilePath);
				UpdateSupport._checkInstallApkPermission(this, strFilePath);
			}
			break;
		case 83:
			// Code 83 runs the update check again.
			_doUpdate();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, the whole application is also exited.
		super.onBackPressed();
		mApplication.exitApp();
	}
	
	@Override
	public boolean displayHomeAsUpEnable() {
		return false;
	}
	
	public void _doUpdate() {
		// Called from initView and again on event 83.
		AppClient.getInstance().setCheckedUpdate();
	}


	private void getUpdateVersion() {
		OkHttpClient okHttpClient = new OkHttpClient();
		MediaType.parse("application/json; charset=utf-8");
		final Request request = new Request.Builder()
				.url("http://updates.example/down/update.json")
				.build();
		final Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("jsonError", e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				Log.d("jsonError", result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						VersionEntity entity = new Gson().fromJson(result, VersionEntity.class);
						if(entity.getData() != null && entity.getData().getAndroid_client() != null) {
							try {
								String newVersion = entity.getData().getAndroid_client();
								newVersion = newVersion.replaceAll("\\.", "");

								String nowVersion = ToolAndroid.getVersionName(LoginActivity.this);
								nowVersion = nowVersion.replaceAll("\\.", "");
								int newVersionNum = Integer.parseInt(newVersion);
								int nowVersionNum = Integer.parseInt(nowVersion);
								if (newVersionNum > nowVersionNum) {
									UpdateSupport._showNetEnvConfirmDialog(LoginActivity.this, "http://updates.example/down/qd.apk");
								}
							} catch (Exception e) {
							}
						}
					}
				});
			}
		});
	}
}
