/*
 * Shows one notice in full and lists its attachments, letting the user download an attachment and
 * then open it. initView fills the header from the list item passed under "data". It then attaches
 * an adapter over mData, asks IMClient for the details and shows a loading indicator. The reply
 * arrives as an event with code 115, whose JSON overwrites the header texts and appends
 * attachments. Each attachment row's click handler reads the isFile, isDownLoad and path fields on
 * the attachment object itself, and download sets those fields once the file fetch finishes.
 */
package com.syvalio.qd.ui.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.syvalio.qd.R;
import com.syvalio.qd.api.net.RxScheduler;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.entity.NoticeDetails;
import com.syvalio.qd.im.entity.NoticeNew;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.widget.DialogUtil;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolAndroid;
import com.selrivex.devkit.tool.ToolToast;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * 通知详情
 */

public class NoticeDetailsActivity extends AppBaseActivity {
    @BindView(R.id.tv_name)
    TextView m_tvName;
    @BindView(R.id.tv_desc)
    TextView m_tvDesc;
    @BindView(R.id.tv_message)
    TextView m_tvMessage;
    @BindView(R.id.tv_time)
    TextView m_tvDate;
    @BindView(R.id.tv_send_name)
    TextView m_tvSendName;
    @BindView(R.id.tv_end_date)
    TextView m_tvEndDate;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    SlimAdapter mAdapter;

    /**
     * This list is handed to the adapter, and attachments are appended to it in place, so the
     * adapter sees them after notifyDataSetChanged.
     */
    List<NoticeDetails.DataBean.AttachListBean> mData = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice_details;
    }

    @Override
    public void initView() {
        // Requires the serialized list item under "data"; its creation date, creator name and
        // subject stay on screen until the details reply overwrites them.
        NoticeNew.DataBean.ListBean bean = (NoticeNew.DataBean.ListBean) getIntent().getExtras().getSerializable("data");
        m_tvDate.setText(bean.getCreateDate());
        m_tvName.setText(bean.getCreatorName());
        m_tvDesc.setText(bean.getSubject());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = SlimAdapter.create().register(R.layout.item_details, new SlimInjector<NoticeDetails.DataBean.AttachListBean>() {
            @Override
            public void onInject(NoticeDetails.DataBean.AttachListBean data, IViewInjector holder) {
                holder.text(R.id.tv_message, data.getAttachName());
                // Only rows flagged isFile get a click handler; doEvent sets that flag on every
                // attachment it receives.
                if (data.isFile) {
                    holder.clicked(R.id.tv_message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flags are read at click time from the same object that download
                            // updates. After a successful download, a tap opens the saved file
                            // instead of asking again.
                            if (data.isDownLoad) {
                                ToolAndroid.doPreviewFileIntent(NoticeDetailsActivity.this, data.path);
                            } else {
                                // The negative button does nothing, so cancelling just closes the
                                // dialog.
                                DialogUtil.showMsgDialog(NoticeDetailsActivity.this, "确定下载该附件?", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        download(data);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                            }
                        }
                    });
                }
            }
        }).attachTo(mRecyclerView);
        mAdapter.updateData(mData);
        IMClient.getInstance().getNoticeDetails(bean.getId());
        // Loading stays visible until the next event; every branch of doEvent dismisses it.
        showLoading();
    }

    @Override
    public void doEvent(final Event event) {
        super.doEvent(event);
        if (event.getCode() == 115) {
            String json = (String) event.getData();
            if (!TextUtils.isEmpty(json)) {
                Log.d("json", json);
                final NoticeDetails entity = new Gson().fromJson(json, NoticeDetails.class);
                // The details reply replaces the header from the list item and blanks the
                // description field.
                m_tvDate.setText("发布时间:" + entity.getData().getCreateDate());
                m_tvName.setText(entity.getData().getSubject());
                m_tvDesc.setText("");
                m_tvMessage.setText(entity.getData().getContent());
                m_tvSendName.setText(entity.getData().getCreatorName());
                m_tvEndDate.setText(entity.getData().getCreateDate());
                // fileCount arrives as a string and is compared with "0"; attachments are read
                // only when it differs and the list is non-null and non-empty.
                if (!entity.getData().getFileCount().equals("0")) {
                    final List<NoticeDetails.DataBean.AttachListBean> list = entity.getData().getAttachList();
                    if (list != null && list.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).isFile = true;
                        }
                        // Appended to whatever mData already holds rather than replacing it.
                        mData.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        dismissLoading();
                    } else {
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                }
            } else {
                dismissLoading();
            }
        } else {
            // Events with any other code also dismiss the loading indicator.
            dismissLoading();
        }
    }

    private void download(NoticeDetails.DataBean.AttachListBean listBeans) {
        showLoading();
        // DownloadFile runs inside the Flowable body when it is subscribed; the composed scheduler
        // transformer and bindAutoDispose decide its threads and its lifetime.
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                String path = IMClient.getInstance().DownloadFile(listBeans.getAttachUFL(), listBeans.getAttachName());
                // A null path is emitted as an empty string because RxJava 2 rejects null values
                // in onNext.
                e.onNext(path == null ? "" : path);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(RxScheduler.<String>Flo_io_main())
                .as(this.<String>bindAutoDispose())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        dismissLoading();
                        // An empty path means failure; isDownLoad is set back to false, so the
                        // next tap asks to download again.
                        if (TextUtils.isEmpty(path)) {
                            listBeans.isDownLoad = false;
                            ToolToast.showShort(getApplicationContext(), "文件下载失败");
                        } else {
                            ToolToast.showShort(getApplicationContext(), "文件下载成功");
                            listBeans.isDownLoad = true;
                            listBeans.path = path;
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });

    }
}
