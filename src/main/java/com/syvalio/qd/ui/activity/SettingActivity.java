/*
 * Settings screen built as one RecyclerView list of mixed items: separators, navigation rows for
 * clearing the cache, the launch-screen dialog and reconnecting, a voice switch row and a sign-out
 * row. SlimAdapter picks each row's layout by the element's type, so the SplitEntity, NavEntity,
 * Integer and String entries map to four layouts. Row taps call into DataCleanSupport, DialogUtil,
 * IMClient and PrefSetting. The reconnect outcome comes back later through doEvent as event 119.
 */
package com.syvalio.qd.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.support.DataCleanSupport;
import com.syvalio.qd.support.NotificationUtils;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.NavEntity;
import com.syvalio.qd.ui.entity.SplitEntity;
import com.syvalio.qd.ui.pref.PrefSetting;
import com.syvalio.qd.ui.widget.DialogUtil;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.tool.ToolToast;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class SettingActivity extends AppBaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    SlimAdapter mAdapter;

    @Override
    public void doEvent(Event event) {
        super.doEvent(event); // reconnect failures (110/111) end the loading there
        // Ends the loading started by the reconnect row and shows a short toast.
        if (event.getCode() == 119) {
            dismissLoading();
            ToolToast.showShort("连接成功");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<Object> list = new ArrayList<>();
        // Stays empty if the cache size cannot be read, so the clear row then shows no size hint.
        String size = "";
        try {
            size = DataCleanSupport.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        list.add(new SplitEntity());
        list.add(new NavEntity(0, R.string.nav_clear, false, size));
        list.add(new SplitEntity());
        list.add(new NavEntity(0, R.string.nav_auto_launch, false));
        list.add(new SplitEntity());
        list.add(new NavEntity(0, R.string.txt_re, false));
        list.add(new SplitEntity());
        // The Integer 1 and the empty String are type markers only: their values are never read,
        // and they just select the voice switch layout and the sign-out layout.
        list.add(1);
        list.add(new SplitEntity());
        list.add("");
        mAdapter = SlimAdapter.create().
                register(R.layout.item_nav_split, new SlimInjector<SplitEntity>() {
                    @Override
                    public void onInject(SplitEntity data, IViewInjector injector) {
                    }
                }).
                register(R.layout.item_nav, new SlimInjector<NavEntity>() {
                    @Override
                    public void onInject(final NavEntity data, IViewInjector v) {
                        // An icon of 0 hides the image view entirely instead of loading a
                        // resource.
                        if (data.icon == 0) {
                            v.gone(R.id.iv_icon);
                        } else {
                            v.visible(R.id.iv_icon);
                            v.image(R.id.iv_icon, data.icon);
                        }
                        View line = v.findViewById(R.id.line);
                        // bottomLine switches the divider between VISIBLE and GONE, so a hidden
                        // line takes no space.
                        if (data.bottomLine) {
                            line.setVisibility(View.VISIBLE);
                        } else {
                            line.setVisibility(View.GONE);
                        }
                        v.text(R.id.tv_title, data.title);
                        v.text(R.id.tv_hint, data.content);
                        v.clicked(R.id.linear, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dispatch is by the row's title string resource, so each title
                                // must stay unique among the NavEntity rows; a title outside these
                                // three cases does nothing on tap.
                                switch (data.title) {
                                    case R.string.txt_re:
                                        // The loading shown here stays until doEvent receives the
                                        // reconnect outcome.
                                        showLoading();
                                        IMClient.getInstance().reconnectOnPause();
                                        break;
                                    case R.string.nav_clear:
                                        DataCleanSupport.clearAllCache(getApplicationContext());
                                        String cacheSize;
                                        try {
                                            // The size is read again after clearing and written
                                            // into the same NavEntity, so the redrawn row shows
                                            // the new size; if reading throws, no toast appears
                                            // and the old size stays.
                                            cacheSize = DataCleanSupport.getTotalCacheSize(getApplicationContext());
                                            data.content = cacheSize;
                                            ToolToast.showShort(getApplicationContext(), getString(R.string.clear_success));
                                            mAdapter.notifyDataSetChanged();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case R.string.nav_auto_launch:
                                        DialogUtil.showStartInterfaceDialog(SettingActivity.this);
                                        break;
                                }
                            }
                        });
                    }
                }).
                register(R.layout.item_setting_voice, new SlimInjector<Integer>() {
                    @Override
                    public void onInject(Integer data, IViewInjector injector) {
                        Switch aSwitch = (Switch) injector.findViewById(R.id.switch_mute);
                        // The switch is set from the saved preference on every bind, so a rebind
                        // after notifyDataSetChanged reads back the value just written.
                        aSwitch.setChecked(PrefSetting.getInstance().getVoice());
                        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Writes the new state straight to PrefSetting and then redraws
                                // the list.
                                if (isChecked) {
                                    PrefSetting.getInstance().setVoice(true);
                                } else {
                                    PrefSetting.getInstance().setVoice(false);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).register(R.layout.item_login_out, new SlimInjector<String>() {
            @Override
            public void onInject(String data, IViewInjector injector) {
                    injector.clicked(R.id.btn_out, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sign-out needs confirmation; cancel does nothing.
                            new AlertDialog.Builder(SettingActivity.this)
                                    .setTitle(R.string.dialog_title_tip)
                                    .setMessage(R.string.sure_sign_out)
                                    .setNegativeButton(R.string.dialog_cancel, null)
                                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On confirm the steps run in this order: post event
                                            // 66 on RxBus, log out of IMClient, cancel the
                                            // notification, then finish this screen.
                                            RxBus.getDefault().post(new Event<>(66));
                                            IMClient.getInstance().loginOut();
                                            NotificationUtils.getInstance().cancelNotification();
                                            finish();
                                        }
                                    }).show();
                        }
                    });
            }
        }).
                attachTo(mRecyclerView);
        // Rows appear in exactly the order added above, with a separator before each item.
        mAdapter.updateData(list);
    }
}
