/*
 * Shows the saved favourites in a RecyclerView and lets the user open, forward, delete or search
 * them. initView reads the launch extras and attaches a SlimAdapter over the shared mList, then
 * loads rows from DBCollectManager. The category labels and the search box call loadList(type,
 * key), which hands any matches to CollectListTypeActivity and leaves this list as it is.
 * entCollectToIMMsg turns each EntCollect row into an IMMsg, used both to draw the row and to send
 * or forward it. mChoose and mChooseList hold a multi-select mode that setUI toggles and that the
 * delete and share buttons act on.
 */
package com.syvalio.qd.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.garrevo.consant.SdkConst;
import com.garrevo.core.IMMsg;
import com.garrevo.util.CommonUtil;
import com.syvalio.qd.R;
import com.syvalio.qd.api.net.RxScheduler;
import com.syvalio.qd.entity.EntCollect;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.db.DBCollectManager;
import com.syvalio.qd.im.entity.IMLocation;
import com.syvalio.qd.im.util.ConvertUtil;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.syvalio.qd.ui.widget.DialogUtil;
import com.syvalio.qd.ui.widget.PnPopupMenu;
import com.selrivex.chat.adapter.MsgItemInjectorCollect;
import com.selrivex.chat.callback.OnCollectItemClickListener;
import com.selrivex.chat.entity.FromMsg;
import com.selrivex.chat.entity.Msg;
import com.selrivex.chat.entity.ToMsg;
import com.selrivex.devkit.audio.AudioPlayManager;
import com.selrivex.devkit.audio.IAudioPlayListener;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.tool.ToolAndroid;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.UIUtil;
import com.calrerex.amaplocation.AMAPShowActivity;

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
 * 功能： 收藏列表 <br>
 */
public class CollectListActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Double-tap window in milliseconds, measured with SystemClock.uptimeMillis(); only text rows
     * use it.
     */
    private static final long CLICK_INTERVAL_TIME = 300;
    /**
     * Static, so every instance of this activity shares the last tap time; it is only updated when
     * a tap falls outside the window.
     */
    private static long lastClickTime;

    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;

    @BindView(R.id.tv_pic) TextView m_tvPic;
    @BindView(R.id.tv_txt) TextView m_tvTXT;
    @BindView(R.id.tv_video) TextView m_tvVideo;
    @BindView(R.id.tv_url) TextView m_tvUrl;
    @BindView(R.id.tv_location) TextView m_tvLocation;
    @BindView(R.id.tv_file) TextView m_tvFile;
    @BindView(R.id.tv_voice) TextView m_tvVoice;
    @BindView(R.id.tv_html) TextView m_tvHtml;
    @BindView(R.id.edit_key) AppCompatEditText m_etSearch;
    @BindView(R.id.linear_shape_more) LinearLayout mLinear;
    @BindView(R.id.btn_shape) Button m_btnShape;
    @BindView(R.id.btn_del) Button m_btnDel;
    @BindView(R.id.btn_done) TextView m_btnCancel;
    @BindView(R.id.tv_title) TextView m_tvTitle;

    /**
     * Rows picked in multi-select mode. The row click handler adds and removes them, entering the
     * mode clears them, and the delete and share buttons read them.
     */
    private List<EntCollect> mChooseList = new ArrayList<>();
    /**
     * True while multi-select mode is on; onInject reads it to show or hide each row's radio
     * button.
     */
    private boolean mChoose = false;
    /**
     * 1 means send mode: the extras also carry the target's name, id and msgType, taps send the
     * row instead of opening it, and long presses are ignored.
     */
    private int mType = 0;
    private String mName = "";
    private String mId = "";
    /**
     * Compared with SdkConst.HS_ITEMTYPE_USER to choose msgtype 0 or 7 when sending.
     */
    private int mMsgType = 0;

    SlimAdapter mAdapter; // 收藏列表的适配器
    /**
     * Raw list because it holds either one EmptyEntity placeholder or EntCollect rows; SlimAdapter
     * picks the layout by element class.
     */
    private List mList = new ArrayList(); //前端数据集

    /** 页面控件初始化 */
    @Override
    public void initView() {
        m_tvTitle.setText("收藏列表");

        // getExtras() is used without a null check, so this activity must be started with a Bundle
        // that has at least the type key.
        Bundle bundle = getIntent().getExtras();
        mType = bundle.getInt("type");
        if (mType == 1) { //代表是发送给指定会话
            mName = bundle.getString("name");
            mId = bundle.getString("id");
            mMsgType = bundle.getInt("msgType");
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Starts with a placeholder so the empty layout shows until loadList's result replaces the
        // contents.
        EmptyListFiller.fillWhenEmpty(mList);  //空的占位
        // Must run before loadList, whose callback calls notifyDataSetChanged on mAdapter.
        _initAdapter();
        // 获取收藏集合
        loadList();

        m_tvFile.setOnClickListener(this);
        m_tvPic.setOnClickListener(this);
        m_tvTXT.setOnClickListener(this);
        m_tvVideo.setOnClickListener(this);
        m_tvVoice.setOnClickListener(this);
        m_tvUrl.setOnClickListener(this);
        m_tvLocation.setOnClickListener(this);
        m_tvHtml.setOnClickListener(this);

        m_btnCancel.setText("取消");
        // Hidden until setUI enters multi-select mode; tapping it calls setUI again, which leaves
        // the mode.
        m_btnCancel.setVisibility(View.GONE);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUI();
            }
        });
        m_btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each chosen row is deleted from the database and removed from mList with
                // List.remove(Object). setUI then flips the mode, and the 5656 event makes doEvent
                // reload the list from the database.
                if(mChooseList.size() != 0){
                    for(int i = 0;i<mChooseList.size();i++) {
                        DBCollectManager.getInstance().delCollect(mChooseList.get(i));
                        mList.remove(mChooseList.get(i));
                    }
                    setUI();
                    RxBus.getDefault().post(new Event<>(5656));
                }
            }
        });
        m_btnShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds one ToMsg per chosen row and wraps the whole list as the single element
                // of an outer ArrayList so it fits putParcelableArrayList under "list". It then
                // opens ShapeAllChooseActivity and flips the selection mode.
                if(mChooseList.size() != 0) {
                    Bundle bundle = new Bundle();
                    List<ToMsg> list = new ArrayList<>();
                    for(int i = 0;i<mChooseList.size();i++){
                        EntCollect collect = mChooseList.get(i);
                        ToMsg toMsg = new ToMsg();
                        toMsg.setMsg(entCollectToIMMsg(collect));
                        list.add(toMsg);
                    }
                    ArrayList arrayLists = new ArrayList<>();
                    arrayLists.add((ArrayList<ToMsg>) list);
                    bundle.putParcelableArrayList("list", arrayLists);
                    readyGo(ShapeAllChooseActivity.class, bundle);
                    setUI();
                }
            }
        });
    }

    /**
     * Toggles multi-select mode. Entering shows mLinear and the cancel button and clears earlier
     * picks; leaving hides them but keeps mChooseList until the next entry. The full redraw makes
     * onInject show or hide every radio button.
     */
    private void setUI(){
        if(mChoose) {
            mChoose = false;
            mLinear.setVisibility(View.GONE);
            m_btnCancel.setVisibility(View.GONE);
        }else{
            m_btnCancel.setVisibility(View.VISIBLE);
            mChooseList.clear();
            mLinear.setVisibility(View.VISIBLE);
            mChoose = true;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Code 87 shows a toast and closes the activity; code 5656, which the batch delete posts,
     * reloads the list through loadList().
     */
    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        int code = event.getCode();
        if (code == 87) {
            ToolToast.showShort(this, "发送成功");
            finish();
        } else if (code == 5656) {
            loadList();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override protected void onDestroy() {
        super.onDestroy();
        // Drops any queued messages or callbacks so none run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Searches favourites whose content contains the key. An empty or blank key does nothing, and
     * matches open in CollectListTypeActivity.
     */
    @OnClick(R.id.btn_sure) void onClickBack() {
        String key = m_etSearch.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            loadList(null, "%" + key + "%");
        }
    }

    /**
     * 功能：初始化适配器 <br>
     */
    private void _initAdapter() {

        // Guarded so repeated calls don't rebuild the adapter, and nothing is attached while
        // mRecyclerView is unbound.
        if (mAdapter == null && mRecyclerView != null) {
            mAdapter = SlimAdapter.create()
                    .register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                        @Override public void onInject(EmptyEntity data, IViewInjector injector) {
                            EmptyListFiller.setItem(data, injector);
                        }
                    })
                    .register(R.layout.item_msg_collect, new SlimInjector<EntCollect>() {
                        // Runs on every bind, including recycled views, so visibility, checked
                        // state and click handlers are all set again for the current data.
                        @Override public void onInject(final EntCollect data, final IViewInjector injector) {
                            Log.d("adadadwqd", data.toString());
                            RadioButton button = injector.findViewById(R.id.radio);
                            // The button itself takes no taps; taps on view_group toggle both the
                            // button and mChooseList so the two stay in step.
                            button.setClickable(false);

                            if(mChoose){
                                button.setVisibility(View.VISIBLE);
                                // 复用的视图需与当前选中集合保持一致
                                button.setChecked(mChooseList.contains(data));
                                injector.clicked(R.id.view_group, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(button.isChecked()){
                                            button.setChecked(false);
                                            mChooseList.remove(data);
                                        }else{
                                            button.setChecked(true);
                                            mChooseList.add(data);
                                        }
                                    }
                                });
                            }else{
                                button.setVisibility(View.GONE);
                            }
                            ToMsg toMsg = new ToMsg();
                            // The same IMMsg instance is used for drawing and, in send mode, is
                            // the one changed and sent.
                            final IMMsg imMsg = entCollectToIMMsg(data);
                            toMsg.setMsg(imMsg);
                            // The listener gets the row's taps and long presses from
                            // MsgItemInjectorCollect.
                            MsgItemInjectorCollect.inject(toMsg, injector, new OnCollectItemClickListener() {
                                @Override public void onMsgItemClick(Msg msg) {
                                    if (mType == 1) {
                                        DialogUtil.showMsgDialog(CollectListActivity.this, "确定要发送给" + mName,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // A user conversation (mMsgType equal to
                                                        // HS_ITEMTYPE_USER) sends with msgtype 0; any other
                                                        // type uses 7. The value goes into both msgtype and
                                                        // setSendInfo.
                                                        int to;
                                                        if (mMsgType == SdkConst.HS_ITEMTYPE_USER) {
                                                            to = 0;
                                                        } else {
                                                            to = 7;
                                                        }
                                                        IMMsg sendMsg = imMsg;
                                                        sendMsg.msgtype = to;
                                                        IMMsg.setSendInfo(sendMsg, mId, mName, to);
                                                        // Sender fields come from the logged-in client; then
                                                        // a new id, send state 3 and a fresh senddate from
                                                        // CommonUtil.GetZeroZoneTime replace the values
                                                        // copied from the collect before SendIMMessage.
                                                        fillMsg(sendMsg);
                                                        sendMsg.newMsgId();
                                                        sendMsg.m_nSendState = 3;
                                                        sendMsg.senddate = CommonUtil.GetZeroZoneTime();
                                                        IMClient.getInstance().SendIMMessage(sendMsg, false);
                                                    }
                                                }, new DialogInterface.OnClickListener() {
                                                    @Override public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                    } else {
                                        // Text opens full-screen only on a double tap. With taps
                                        // at 1000 ms and 1200 ms, the gap of 200 is under 300, so
                                        // MessageTextActivity opens. A tap 400 ms after the last
                                        // recorded one only records the new time.
                                        if (imMsg.isContentTypeText()) {
                                            long currentClickTime = SystemClock.uptimeMillis();
                                            if ((currentClickTime - lastClickTime) < CLICK_INTERVAL_TIME) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("text", imMsg.content);
                                                readyGo(MessageTextActivity.class, bundle);
                                            } else {
                                                lastClickTime = currentClickTime;
                                            }
                                        } else if (imMsg.isContentTypeVoice()) {
                                            // Voice and file rows both go through execAttachment,
                                            // which checks the type again.
                                            execAttachment(imMsg);
                                        } else if (imMsg.isContentTypeFile()) {
                                            execAttachment(imMsg);
                                        } else if (imMsg.isContentTypeImage()) {
                                            // The preview gets a one-element list holding the
                                            // local path, starting at index 0.
                                            ArrayList<String> imageUrls = new ArrayList<>();
                                            imageUrls.add(imMsg.m_strAttachLocal);
                                            Bundle bundle = new Bundle();
                                            bundle.putStringArrayList("image_urls", imageUrls);
                                            bundle.putInt("image_index", 0);
                                            readyGo(PreviewImageActivity.class, bundle);
                                        } else if (imMsg.isContentTypeMap()) { //位置
                                            // content holds the location, which ConvertUtil parses
                                            // into latitude, longitude and address for the map
                                            // screen.
                                            IMLocation location = ConvertUtil.getIMLocation(imMsg.content);
                                            Intent intent = new Intent(CollectListActivity.this, AMAPShowActivity.class);
                                            intent.putExtra("AMAP_LATITUDE", location.lat);
                                            intent.putExtra("AMAP_LONGITUDE", location.lng);
                                            intent.putExtra("AMAP_ADDRESS", location.addr);
                                            startActivity(intent);
                                        } else if (imMsg.isContentTypeVideo()) { //视频
                                            // Videos and images open from the local attachment
                                            // path; links open from content.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", imMsg.m_strAttachLocal);
                                            readyGo(PlayVideoActivity.class, bundle);
                                        } else if (imMsg.isContentTypeURL()) { //链接
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", imMsg.content);
                                            readyGo(WebViewActivity.class, bundle);
                                        }
                                    }
                                }

                                @Override public void onMsgItemLongClick(Msg msg, View anchor) {
                                    // No menu in send mode.
                                    if (mType == 1)
                                        return;
                                    // The menu offers send and delete; each item carries the row's
                                    // EntCollect in object so processMsgItemPopEvent can act on
                                    // it.
                                    PnPopupMenu pop = new PnPopupMenu(getApplicationContext());
                                    PnPopupMenu.PopItem popItem = new PnPopupMenu.PopItem(R.string
                                            .text_send, null, UIUtil.getString(R.string.text_send), "", true);
                                    popItem.object = data;
                                    pop.addItem(popItem);

                                    popItem = new PnPopupMenu.PopItem(R.string.text_del, null, UIUtil.getString(R
                                            .string.text_del), "", true);
                                    popItem.object = data;
                                    pop.addItem(popItem);
                                    pop.setOnItemClickListener(new PnPopupMenu.OnItemClickListener() {
                                        @Override public void onItemClick(PnPopupMenu.PopItem item) {
                                            processMsgItemPopEvent(item);
                                        }
                                    });
                                    pop.notifyDataSetChanged();
                                    if (anchor instanceof TextView) {
                                        ((TextView) anchor).setTextIsSelectable(true);
                                    }
                                    // Incoming messages align the popup to the left of the anchor
                                    // and outgoing ones to the right.
                                    if (msg instanceof FromMsg) {
                                        pop.showUpAlignLeft(anchor);
                                    } else if (msg instanceof ToMsg) {
                                        pop.showUpAlignRight(anchor);
                                    }
                                }
                            });
                        }
                    })
                    .attachTo(mRecyclerView);
            // Attaches mList as the adapter's data; later code changes mList and calls
            // notifyDataSetChanged rather than passing a new list.
            mAdapter.updateData(mList);
        }
    }

    /**
     * Overwrites the sender fields with the logged-in user's name, display name and avatar.
     */
    private void fillMsg(IMMsg msg) {
        msg.sender = IMClient.getInstance().getUserLoginName();
        msg.sendername = IMClient.getInstance().getUserName();
        msg.m_strSenderAvatar = IMClient.getInstance().getUserAvatar();
    }

    /**
     * Copies the stored collect fields onto a new IMMsg. localPath and contentSize are only copied
     * when non-empty. contentSize goes through Integer.parseInt, so "2048" becomes content_length
     * 2048 and a non-numeric value throws NumberFormatException.
     */
    private IMMsg entCollectToIMMsg(EntCollect data) {
        IMMsg m = new IMMsg();
        m.senddate = data.createDate;
        m.content_type = data.collectType;
        m.timeLength = data.timeLength;
        m.sendername = data.name;
        m.attachname = data.attachName;
        m.attachsize = data.attachSize;
        if (!TextUtils.isEmpty(data.localPath)) {
            m.m_strAttachLocal = data.localPath;
        }
        m.content = data.content;
        if (!TextUtils.isEmpty(data.contentSize)) {
            m.content_length = Integer.parseInt(data.contentSize);
        }
        return m;
    }

    /* 处理消息列表项长按弹出菜单事件 */
    private void processMsgItemPopEvent(final PnPopupMenu.PopItem item) {
        // item.index is compared against the string resource ids the items were created with in
        // onMsgItemLongClick.
        EntCollect data = (EntCollect) item.object;
        if (item.index == R.string.text_send) { //单条转发
            // A single row is shared in the same shape as the batch share: a one-element ToMsg
            // list wrapped in an outer list under "list".
            Bundle bundle = new Bundle();
            ArrayList<ToMsg> toMsgArrayList = new ArrayList<>();
            ToMsg toMsg = new ToMsg();
            toMsg.setMsg(entCollectToIMMsg(data));
            toMsgArrayList.add(toMsg);
            ArrayList arrayLists = new ArrayList<>();
            arrayLists.add(toMsgArrayList);
            bundle.putParcelableArrayList("list", arrayLists);
            readyGo(ShapeAllChooseActivity.class, bundle);
        } else if (item.index == R.string.text_send_more) {
            setUI();
        } else if (item.index == R.string.text_del) { //删除
            // Deletes from the database and the visible list only; no event is posted here, so
            // unlike the batch delete mList is not reloaded.
            DBCollectManager.getInstance().delCollect(data);
            mList.remove(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Voice plays from its local path with a listener whose callbacks do nothing; files go to
     * ToolAndroid's preview intent. Other types are ignored.
     */
    private void execAttachment(IMMsg msg) {
        if (msg.isContentTypeVoice()) {
            AudioPlayManager.getInstance().startPlay(UIUtil.getContext(), Uri.parse(msg.m_strAttachLocal), new
                    IAudioPlayListener() {
                        @Override public void onStart(Uri uri) {
                        }

                        @Override public void onStop(Uri uri) {
                        }

                        @Override public void onComplete(Uri uri) {
                        }
                    });
        } else if (msg.isContentTypeFile()) {
            ToolAndroid.doPreviewFileIntent(CollectListActivity.this, msg.m_strAttachLocal);
        }
    }

    private void loadList() {
        // The database read happens when the Flowable is subscribed; it emits its one result list
        // and then completes.
        Flowable.create((FlowableOnSubscribe<List<EntCollect>>) flowableEmitter -> {
            List<EntCollect> tempList = new ArrayList<>();
            // Reads with arguments 0 and 10 from DBCollectManager.getList; this replaces the
            // tempList allocated just above.
            tempList = DBCollectManager.getInstance().getList(0,10);
            flowableEmitter.onNext(tempList);
            flowableEmitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(new Consumer<List<EntCollect>>() {
                    @Override
                    public void accept(List<EntCollect> list) throws Exception {
                        // An empty result resets mList to the placeholder; otherwise mList's
                        // contents are replaced. Both paths redraw.
                        if (ToolList.isEmpty(list)) {
                            mList.clear();
                            EmptyListFiller.fillWhenEmpty(mList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mList.clear();
                            mList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    private void loadList(String type, String key) {
        // Shows a loading indicator that accept dismisses.
        showLoading();
        Flowable.create((FlowableOnSubscribe<List<EntCollect>>) flowableEmitter -> {
            List<EntCollect> tempList = new ArrayList<>();
            // A non-empty type wins and key is ignored, so tv_url's empty key has no effect. With
            // a null or empty type, the content search uses key, for example "%abc%" from
            // onClickBack.
            if (!TextUtils.isEmpty(type))
                tempList = DBCollectManager.getInstance().getListByType(type);
            else
                tempList = DBCollectManager.getInstance().getListByContent(key);
            flowableEmitter.onNext(tempList);
            flowableEmitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(new Consumer<List<EntCollect>>() {
                    @Override
                    public void accept(List<EntCollect> list) throws Exception {
                        dismissLoading();
                        // Results never replace mList: no match shows a toast, otherwise the list
                        // and the send-mode fields go to CollectListTypeActivity.
                        if (ToolList.isEmpty(list)) {
                            ToolToast.showShort(CollectListActivity.this, "未查询到数据");
                        } else {
                            ArrayList arrayList = new ArrayList();
                            Bundle bundle = new Bundle();
                            // Wrapped as the sole element of an outer list, the same shape used
                            // for sharing.
                            arrayList.add(list);
                            bundle.putParcelableArrayList("list", arrayList);
                            bundle.putInt("type",mType);
                            bundle.putInt("msgType",mMsgType);
                            bundle.putString("name",mName);
                            bundle.putString("id",mId);
                            readyGo(CollectListTypeActivity.class,bundle);
                        }
                    }
                });
    }

    @Override
    public boolean displayHomeAsUpEnable() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_collect_list;
    }

    /**
     * Each category label maps to a collectType string passed to loadList; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_voice:
                loadList("voice",null);
                break;
            case R.id.tv_pic:
                loadList("image",null);
                break;
            case R.id.tv_location:
                loadList("map",null);
                break;
            case R.id.tv_url:
                loadList("text/url","");
                break;
            case R.id.tv_file:
                loadList("file",null);
                break;
            case R.id.tv_html:
                loadList("text/html",null);
                break;
            case R.id.tv_video:
                loadList("video",null);
                break;
            case R.id.tv_txt:
                loadList("text/text",null);
                break;
        }
    }

}
