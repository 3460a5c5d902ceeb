/*
 * Shows a list of collected entries (EntCollect) passed in through the intent and lets the user
 * enter an edit mode to pick entries, then delete or forward the picked ones. Each entry is turned
 * into an IMMsg by entCollectToIMMsg, both to render its row through MsgItemInjectorCollect and to
 * send it. mList holds the rows, mChooseList the picked rows and mChoose the edit flag; setUI
 * flips that flag and refreshes the adapter, so the button handlers call it last. When the
 * intent's type is 1, tapping a row asks for confirmation and sends that entry to the chat given
 * by the intent's id and name.
 */
package com.syvalio.qd.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.syvalio.qd.entity.EntCollect;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.db.DBCollectManager;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.widget.DialogUtil;
import com.selrivex.chat.adapter.MsgItemInjectorCollect;
import com.selrivex.chat.callback.OnCollectItemClickListener;
import com.selrivex.chat.entity.Msg;
import com.selrivex.chat.entity.ToMsg;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.tool.ToolToast;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class CollectListTypeActivity extends AppBaseActivity implements View.OnClickListener{
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.edit_key)
    AppCompatEditText m_etSearch;

    @BindView(R.id.btn_done)
    TextView m_btnChoose;

    @BindView(R.id.linear_shape_more)
    LinearLayout mLinear;

    @BindView(R.id.btn_shape)
    Button m_btnShape;
    @BindView(R.id.btn_del)
    Button m_btnDel;
    @BindView(R.id.tv_title)
    TextView m_tvTitle;
    /**
     * Rows shown by the adapter; on delete, entries are removed from it by object equality.
     */
    private List<EntCollect> mList = new ArrayList<>();
    /**
     * Entries picked in edit mode. It is cleared when edit mode is entered, and contains on it
     * decides each row's radio check state at bind time.
     */
    private List<EntCollect> mChooseList = new ArrayList<>();


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * True while edit mode is on; each row bind reads it to decide whether to show the radio and
     * attach the row click toggle.
     */
    private boolean mChoose = false;

    @Override
    public void initView() {
        m_tvTitle.setText("收藏列表");

        // The extras must be present. Type 1 carries a chat target (name, id and msgType) used
        // when a row is tapped; any other type leaves those fields at their defaults, so row taps
        // send nothing.
        Bundle bundle = getIntent().getExtras();
        mType = bundle.getInt("type");
        if (mType == 1){
            mName = bundle.getString("name");
            mId = bundle.getString("id");
            mMsgType = bundle.getInt("msgType");
        }

        m_btnChoose.setText("编辑");
        // The list extra is a list whose first element is itself the list of entries, the same
        // nesting this activity builds when it forwards entries to ShapeAllChooseActivity.
        ArrayList<EntCollect> list = (ArrayList<EntCollect>) getIntent().getExtras().getParcelableArrayList("list").get(0);
        mList.addAll(list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Runs after the layout manager is set and after mList is filled, because the adapter is
        // built only once and receives mList when it is created.
        _initAdapter();

        m_btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               setUI();
            }
        });

        m_btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap with nothing picked is ignored. Otherwise each picked entry is deleted
                // from the database and from mList, and then setUI leaves edit mode and rebinds
                // the rows.
                if (mChooseList.size() == 0)
                    return;
                else{
                    for (int i = 0 ; i < mChooseList.size(); i++ ){
                        DBCollectManager.getInstance().delCollect(mChooseList.get(i));
                        mList.remove(mChooseList.get(i));
                    }
                    setUI();
                    // Posts event code 5656 on the shared RxBus once all deletions are done.
                    RxBus.getDefault().post(new Event<>(5656));
                }
            }
        });

        m_btnShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps each picked entry as a ToMsg carrying its converted IMMsg, then nests the
                // list inside a one-element list under the list key, so three picked entries
                // become [[m1, m2, m3]].
                if (mChooseList.size() == 0){
                    return;
                }else{
                    Bundle bundle = new Bundle();
                    List<ToMsg> list = new ArrayList<>();
                    for (int i = 0 ;i <mChooseList.size(); i++ ){
                        EntCollect entity = mChooseList.get(i);
                        ToMsg msg = new ToMsg();
                        IMMsg imMsg = entCollectToIMMsg(entity);
                        msg.setMsg(imMsg);
                        list.add(msg);
                    }
                    List<ArrayList<ToMsg>> lists = new ArrayList<>();
                    lists.add((ArrayList<ToMsg>) list);

                    bundle.putParcelableArrayList("list",(ArrayList) lists);
                    readyGo(ShapeAllChooseActivity.class,bundle);

                    // Leaves edit mode after starting the forward screen; mChooseList keeps its
                    // entries until edit mode is entered again.
                    setUI();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Copies the entry's fields onto a new IMMsg. localPath is copied only when non-empty, so
     * IMMsg keeps its own default otherwise. contentSize is parsed as a decimal int: "2048" gives
     * content_length 2048, an empty or null size leaves content_length unset, and a non-numeric
     * size throws NumberFormatException.
     */
    private IMMsg entCollectToIMMsg(EntCollect collect) {

        IMMsg imMsg = new IMMsg();
        imMsg.senddate = collect.createDate;
        imMsg.content_type = collect.collectType;
        imMsg.timeLength = collect.timeLength;
        imMsg.sendername = collect.name;
        imMsg.attachname = collect.attachName;
        imMsg.attachsize = collect.attachSize;
        if (!TextUtils.isEmpty(collect.localPath)){
            imMsg.m_strAttachLocal = collect.localPath;
        }
        imMsg.content = collect.content;
        if (!TextUtils.isEmpty(collect.contentSize)){
            imMsg.content_length = Integer.parseInt(collect.contentSize);
        }
        return imMsg;
    }

    /**
     * Toggles edit mode. Entering it clears any earlier selection and shows the delete/share bar;
     * leaving it hides the bar but keeps mChooseList. notifyDataSetChanged rebinds every row so
     * that radio visibility and row click handling follow the new mode.
     */
    private void setUI(){
        if (mChoose){
            mChoose = false ;
            m_btnChoose.setText("编辑");
            mLinear.setVisibility(View.GONE);
        }else{
            m_btnChoose.setText("取消");
            mChooseList.clear();
            mLinear.setVisibility(View.VISIBLE);
            mChoose = true;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void  doEvent(Event event){
        super.doEvent(event);

        // On event code 87 the activity shows a short toast and closes.
        if (event.getCode() == 87){
            ToolToast.showShort(this,"发送成功");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending messages and callbacks on the handler so that none of them run after
        // the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @OnClick(R.id.btn_sure)
    void onClickBack() {
        // The key is trimmed first, so a key of only spaces counts as empty and returns early.
        String key = m_etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(key))
            return;

    }

    SlimAdapter mAdapter;

    /**
     * Builds the adapter only once and only after the recycler view has been bound; later calls do
     * nothing.
     */
    private void _initAdapter() {
        if (mAdapter == null && null != mRecyclerView) {
            mAdapter = SlimAdapter.create().register(R.layout.item_msg_collect, new SlimInjector<EntCollect>() {
                @Override
                public void onInject(EntCollect data, IViewInjector injector) {
                    Log.d("adadadwqd",data.toString());

                    // The radio itself is not clickable, so taps reach the row's view_group
                    // listener, which is the only place that changes the selection. The check
                    // state is recomputed from mChooseList on every bind because a recycled view
                    // keeps the previous row's state.
                    RadioButton button = injector.findViewById(R.id.radio);
                    button.setClickable(false);
                    button.setChecked(mChooseList.contains(data));
                    if (mChoose){
                        button.setVisibility(View.VISIBLE);
                        injector.clicked(R.id.view_group, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Flips both the radio and the entry's membership in mChooseList;
                                // the same EntCollect object is added or removed, so contains
                                // finds it on later binds.
                                if (button.isChecked()){
                                    button.setChecked(false);
                                    mChooseList.remove(data);
                                }else{
                                    button.setChecked(true);
                                    mChooseList.add(data);
                                }
                            }
                        });
                    }else
                        button.setVisibility(View.GONE);

                    ToMsg msg = new ToMsg();
                    // A new IMMsg is built on each bind and captured by the click callback below,
                    // so the message sent is this copy and not the Msg passed to onMsgItemClick.
                    IMMsg imMsg = entCollectToIMMsg(data);
                    msg.setMsg(imMsg);
                    MsgItemInjectorCollect.inject(msg, injector, new OnCollectItemClickListener() {
                        @Override
                        public void onMsgItemClick(Msg msg) {
                            // Only a type 1 launch has a target; for any other type, row taps do
                            // nothing.
                            if (mType == 1){
                                DialogUtil.showMsgDialog(CollectListTypeActivity.this, "确定要发送给"+mName, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        int type ;
                                        if (mMsgType == SdkConst.HS_ITEMTYPE_USER){
                                            // 单聊
                                            type = 0;
                                        }else {
                                            // 群聊
                                            type = 7;
                                        }
                                        imMsg.msgtype = type;
                                        // Before sending, the target and sender are filled in, a
                                        // new client id is generated, the send state is set to 3
                                        // and the send date is reset to zero-zone time, replacing
                                        // the creation date copied from the entry.
                                        IMMsg.setSendInfo(imMsg, mId, mName, type);
                                        //收集发送人信息
                                        fillMsg(imMsg);
                                        // 产生新的客户端流水ID
                                        imMsg.newMsgId();
                                        // 发送状态
                                        imMsg.m_nSendState = 3;
                                        imMsg.senddate = CommonUtil.GetZeroZoneTime();



                                        IMClient.getInstance().SendIMMessage(imMsg, false);

                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onMsgItemLongClick(Msg msg, View view) {

                        }
                    });
                }
            }).attachTo(mRecyclerView);

            mAdapter.updateData(mList);
        }
    }

    /**
     * Sets the sender to the logged-in user's login name, display name and avatar from IMClient,
     * overwriting the sendername copied from the collected entry.
     */
    private void fillMsg(IMMsg imMsg) {
        imMsg.sender = IMClient.getInstance().getUserLoginName();
        imMsg.sendername = IMClient.getInstance().getUserName();
        imMsg.m_strSenderAvatar = IMClient.getInstance().getUserAvatar();
    }

    @Override
    public boolean displayHomeAsUpEnable() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_collect_type_list;
    }

    /**
     * Chat target read from the intent when type is 1; otherwise these defaults stay.
     */
    private int mType  = 0;
    private String mName = "";
    private String mId = "";
    private int mMsgType = 0;
}
