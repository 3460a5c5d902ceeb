/*
 * Searches the stored messages of one chat by keyword and lists the matches as incoming message
 * bubbles. Each text change in edit_key cancels any pending message on mHandler and posts a new
 * one 500 ms later; its handleMessage calls loadList with the text. loadList queries
 * DBHistoryMsgManager through an RxJava Flowable scheduled by RxScheduler, then replaces the
 * contents of mList and notifies the adapter, falling back to the empty filler when nothing
 * matches. The chat id and type used by the query come from the chat_id and chat_type intent
 * extras.
 */
package com.syvalio.qd.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lqr.emoji.EmojiManager;
import com.lqr.emoji.MoonUtils;
import com.garrevo.core.IMMsg;
import com.garrevo.util.CommonUtil;
import com.syvalio.qd.R;
import com.syvalio.qd.api.net.RxScheduler;
import com.syvalio.qd.im.db.DBHistoryMsgManager;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.util.SmartTimeUtil;
import com.selrivex.devkit.util.UIUtil;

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

public class HistoryMessageActivity extends AppBaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    SlimAdapter mAdapter;
    /**
     * Holds either the EmptyEntity filler or IMMsg rows; the adapter picks the layout from each
     * element's type.
     */
    private List mList = new ArrayList<>();
    private String m_strChatId;
    private int m_nChatType;
    /**
     * Only one kind of message is posted here, and its obj is the search text.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadList((CharSequence) msg.obj);
        }
    };

    @Override
    public void initView() {
        m_strChatId = getIntent().getStringExtra("chat_id");
        m_nChatType = getIntent().getIntExtra("chat_type", 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // The screen shows the empty filler until the first search returns.
        EmptyListFiller.fillWhenEmpty(mList);
        _initAdapter();
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a search still pending, so loadList is not started after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean displayHomeAsUpEnable() {
        return false;
    }

    @OnClick(R.id.btn_cancel)
    void onClickBack(){
        finish();
    }

    private void _initAdapter() {
        // Builds the adapter once, and only after the RecyclerView has been bound.
        if(mAdapter == null && mRecyclerView != null) {
            mAdapter = SlimAdapter.create()
                    .register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                        @Override
                        public void onInject(EmptyEntity data, final IViewInjector viewInjector) {
                            EmptyListFiller.setItem(data, viewInjector);
                        }
                    })
                    .register(R.layout.item_msg_from, new SlimInjector<IMMsg>() {
                        @Override
                        public void onInject(final IMMsg data, IViewInjector viewInjector) {
                            viewInjector.gone(R.id.progress_view);
                            viewInjector.gone(R.id.v_point);
                            viewInjector.gone(R.id.iv_state);
                            viewInjector.gone(R.id.iv_auto_del);
                            viewInjector.gone(R.id.iv_encrypt);
                            viewInjector.gone(R.id.progress_view);
                            viewInjector.gone(R.id.iv_state);
                            viewInjector.gone(R.id.iv_auto_del);
                            viewInjector.gone(R.id.iv_encrypt);
                            viewInjector.visible(R.id.tv_send_time);
                            // Send time is the server time converted to a local date, then
                            // formatted by SmartTimeUtil.
                            viewInjector.text(R.id.tv_send_time, SmartTimeUtil.getText(CommonUtil.ConvertServerTimeToLocalDate(data.senddate).getTime(), true))
                                    .text(R.id.tv_name, data.sendername);

                            ImageView ivAvatar = viewInjector.findViewById(R.id.iv_avatar);
                            // Uses data.pic when m_strSenderAvatar is empty; default_avatar is
                            // passed for both fallback images.
                            ToolGlide.loadRoundImg(TextUtils.isEmpty(data.m_strSenderAvatar) ? data.pic : data.m_strSenderAvatar, R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);

                            viewInjector.gone(R.id.decrypt_layout);
                            viewInjector.visible(R.id.text_layout);
                            TextView tvContent = viewInjector.findViewById(R.id.text_layout);
                            // Caps the bubble at 70% of the screen width, e.g. 756 px on a 1080 px
                            // screen.
                            tvContent.setMaxWidth((int) (UIUtil.screenWidth * 0.7f));
                            // data.content is overwritten with the converted text before MoonUtils
                            // renders it into the bubble.
                            data.content = EmojiManager.convertMmoji2Emoji(data.content);
                            MoonUtils.identifyFaceExpression(UIUtil.getContext(), tvContent, data.content, 0);
                        }
                    }).attachTo(mRecyclerView);

            mAdapter.updateData(mList);
        }
    }

    @OnTextChanged(R.id.edit_key)
    void onSearchContentChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Empty text returns early: clearing the box neither searches nor clears the results, and
        // a search already pending from earlier text still runs.
        if(TextUtils.isEmpty(charSequence))return;

        // debounce: search only after typing pauses
        mHandler.removeCallbacksAndMessages(null);

        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = charSequence;
        // Typing "a" then "b" quickly posts twice, but the second post cancels the first, so one
        // search for "ab" runs 500 ms after the last keystroke.
        mHandler.sendMessageDelayed(msg, 500);
    }

    private void loadList(final CharSequence strKeyword){
        Flowable.create(new FlowableOnSubscribe<List<IMMsg>>() {
            @Override
            public void subscribe(FlowableEmitter<List<IMMsg>> e) throws Exception {
                // The query runs when the Flowable is subscribed, before the results are passed on
                // to the consumer.
                List<IMMsg> msgList = DBHistoryMsgManager.getInstance().getHistoryIMMessageList(m_strChatId, m_nChatType, strKeyword.toString());
                e.onNext(msgList);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(RxScheduler.Flo_io_main())
                .as(bindAutoDispose())
                .subscribe(new Consumer<List<IMMsg>>() {
                    @Override
                    public void accept(List<IMMsg> list) throws Exception {
                        // When the query returns no messages, mList is reset to the empty filler
                        // instead of being left empty.
                        if(ToolList.isEmpty(list)){
                            mList.clear();
                            EmptyListFiller.fillWhenEmpty(mList);
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        mList.clear();
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_history_message;
    }

}
