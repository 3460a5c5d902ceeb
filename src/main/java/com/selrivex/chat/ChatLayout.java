/*
 * A chat screen built on a FrameLayout: a pull-to-refresh message list, a text input with a send
 * or plus button, an emoji panel, a four-column extension grid, a hold-to-record voice button and
 * a multi-select bar. onCreate must run before any other method, because it inflates the layout,
 * finds every view, builds both adapters and wires the listeners. Sends, refreshes and extension
 * taps are passed to the ChatClient it creates. The keyboard, emoji panel and extension grid are
 * kept from showing together: opening one hides the others. mIsAllChoose and mChooseList are read
 * each time a message row is bound, so changing selection mode clears the list and rebinds every
 * row.
 */
package com.selrivex.chat;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.liys.view.WaterWaveProView;
import com.lqr.emoji.EmojiManager;
import com.lqr.emoji.EmotionLayout;
import com.lqr.emoji.IEmotionSelectedListener;
import com.lqr.emoji.MoonUtils;
import com.garrevo.core.IMMsg;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selrivex.chat.adapter.MsgItemInjector;
import com.selrivex.chat.audio.AudioRecorderPanel;
import com.selrivex.chat.callback.OnAvatarLongClickListener;
import com.selrivex.chat.entity.ExtItem;
import com.selrivex.chat.entity.FromMsg;
import com.selrivex.chat.entity.Msg;
import com.selrivex.chat.entity.TipMsg;
import com.selrivex.chat.entity.ToMsg;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.EditTextUtil;
import com.selrivex.devkit.util.SoftKeyBoardUtil;
import com.selrivex.devkit.util.TLog;
import com.selrivex.devkit.util.UIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * Handles clicks for the send, emoji, plus and voice/keyboard buttons, forwards pull-to-refresh,
 * and receives emoji panel selections, which it only logs.
 */
public class ChatLayout extends FrameLayout implements View.OnClickListener,
                                                       OnRefreshListener,
                                                       IEmotionSelectedListener {

    /**
     * Built in onCreate with the activity and this layout, and released in onDestroy; text and
     * audio sends, refreshes and extension taps are passed to it.
     */
    private ChatClient             mChatClient;
    private AudioRecorderPanel     mAudioRecorderPanel;          //语音布局
    private SoftKeyBoardUtil       mKeyBoardUtil;                //软键盘工具
    /**
     * Used to hide or show the soft keyboard from click handlers; cleared in onDestroy.
     */
    private AppCompatActivity mActivity;
    private View                   mRootView;
    private RecyclerView           mMsgView;                     //聊天消息列表
    private EditText               m_etMsg;                      //文本输入框
    private SlimAdapter            mChatAdapter;
    private SlimAdapter            mExtAdapter;
    private SmartRefreshLayout     mSmartRefresh;
    private FrameLayout            mEmotionContainer;
    private EmotionLayout          mEmotionLayout;
    private FrameLayout            mExtContainer;
    private RecyclerView           mExtView;
    private LinearLayout           mFooterPanel;
    private ImageView              m_ivExpression;              //表情图标
    private TextView               m_tvRecord;                  //录音按钮
    private ImageView              m_ivVoiceKeyboard;           //录音和键盘切换
    private Button m_btnSend;                   //发送按钮
    private ImageView m_ivExt;                    //加号图标
    private LinearLayout           m_relativeChooseAll;
    private ImageView              m_ivCollect;                 //收藏
    private ImageView              m_ivDel;                     //删除
    private ImageView              m_ivShape;                   //全选
    /**
     * Messages picked in multi-select mode, matched by contains and remove when rows are bound and
     * tapped; getChooseList returns this same list, not a copy.
     */
    private List<Msg>              mChooseList = new ArrayList<>();
    /**
     * True while multi-select mode is on; each row bind reads it to decide whether the radio shows
     * and the row is tappable.
     */
    private boolean                mIsAllChoose = false;

    /**
     * The constructors only call super; no child views exist until onCreate inflates the layout.
     */
    public ChatLayout(Context context) {
        super(context);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called once before any other public method, since every view field stays null until
     * it runs; the layout is inflated into this view itself.
     */
    public void onCreate(AppCompatActivity activity) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_chat, this, true);
        mChatClient = new ChatClient(activity, this);
        mActivity = activity;
        mAudioRecorderPanel = new AudioRecorderPanel(getContext());
        mKeyBoardUtil = new SoftKeyBoardUtil(activity);

        mFooterPanel = findViewById(R.id.input_box_layout);
        mRootView = findViewById(R.id.root_view);
        mMsgView = findViewById(R.id.msgView);
        m_btnSend = findViewById(R.id.btn_send);
        m_etMsg = findViewById(R.id.content);
        m_ivExpression = findViewById(R.id.input_expression_keyboard);
        mSmartRefresh = findViewById(R.id.refresh_layout);
        mEmotionContainer = findViewById(R.id.emotion_container);
        mEmotionLayout = findViewById(R.id.emotionLayout);
        mExtContainer = findViewById(R.id.ext_container);
        mExtView = findViewById(R.id.extLayout);
        m_ivExt = findViewById(R.id.iv_ext);
        m_tvRecord = findViewById(R.id.tv_record_audio);
        m_ivVoiceKeyboard = findViewById(R.id.input_voice_keyboard);
        m_relativeChooseAll = findViewById(R.id.linear_shape_more);
        m_ivCollect = findViewById(R.id.iv_collect);
        m_ivDel = findViewById(R.id.iv_del);
        m_ivShape = findViewById(R.id.iv_shape);
        mSmartRefresh.setRefreshHeader(new ClassicsHeader(getContext()));
        mSmartRefresh.setOnRefreshListener(this);
        m_btnSend.setOnClickListener(this);
        m_ivExpression.setOnClickListener(this);
        m_ivExt.setOnClickListener(this);
        m_ivVoiceKeyboard.setOnClickListener(this);

        // Builds mChatAdapter and mExtAdapter, which are null until here and are set on the two
        // lists just below.
        createChatAdapter();
        // Without an item animator, row updates such as progress changes or selection rebinds are
        // drawn without change animations.
        mMsgView.setItemAnimator(null);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mMsgView.setLayoutManager(manager);

        mMsgView.setAdapter(mChatAdapter);

        mExtView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mExtView.setAdapter(mExtAdapter);

        // Links the emoji panel to the message input; the input must hold focus when the panel
        // opens, which the emoji button handler requests.
        mEmotionLayout.attachEditText(m_etMsg);
        mEmotionLayout.setEmotionSelectedListener(this);
        // Any touch on the message list closes both bottom panels and the keyboard; returning
        // false leaves the event to the list, so scrolling and row taps still work.
        mMsgView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideExtLayout();
                hideEmotionLayout();
                SoftKeyBoardUtil.hideKeyboard(activity);
                return false;
            }
        });
        // When the keyboard appears, the emoji and extension panels are closed so only one thing
        // sits under the footer; on show or hide the list is scrolled so the newest message stays
        // in view.
        mKeyBoardUtil.setOnSoftKeyBoardChangeListener(new SoftKeyBoardUtil.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (mExtContainer.getVisibility() == View.VISIBLE) {
                    hideExtLayout();
                }
                if (mEmotionContainer.getVisibility() == View.VISIBLE) {
                    hideEmotionLayout();
                }
                scrollToBottom();
            }

            @Override
            public void keyBoardHide(int height) {
                scrollToBottom();
            }
        });
        mAudioRecorderPanel.setRecordListener(new AudioRecorderPanel.OnRecordListener() {
            @Override
            public void onRecordSuccess(String localPath, int duration) {
                // A recording is forwarded only if its file exists at the reported path; otherwise
                // nothing is sent and no message is shown.
                if (new File(localPath).exists()) {
                    mChatClient.getOnMsgSendListener().onAudioMsgSend(localPath, duration);
                }
            }

            @Override
            public void onRecordFail(String msg) {
                ToolToast.showShort(msg);
            }

            @Override
            public void onRecordStateChanged(AudioRecorderPanel.RecordState recordState) {}
        });
        // After every edit the send button and plus icon are swapped to match whether the input
        // holds any non-blank text.
        m_etMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                processSendOrExtButton();
            }
        });
        // The client is started only after the adapters and listeners above exist.
        mChatClient.onCreate();
        // A long press on an avatar adds a mention of the sender to the input. With sender name
        // "abc" and empty input the text becomes "@abc"; with input " hi " it becomes "hi @abc",
        // since existing text is trimmed first. The text is run through MoonUtils so emoji codes
        // show as images, and the cursor is moved to the end.
        mChatClient.setOnAvatarLongClickListener(new OnAvatarLongClickListener() {
            @Override
            public void onAvatarLongClick(IMMsg msg) {
                String content = m_etMsg.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    content = String.format("@%s", msg.sendername);
                    MoonUtils.identifyFaceExpression(UIUtil.getContext(), m_etMsg, content, ImageSpan.ALIGN_BOTTOM);
                    EditTextUtil.setEditTextCursorToTail(m_etMsg);
                } else {
                    content = String.format("%s @%s", content, msg.sendername);
                    MoonUtils.identifyFaceExpression(UIUtil.getContext(), m_etMsg, content, ImageSpan.ALIGN_BOTTOM);
                    EditTextUtil.setEditTextCursorToTail(m_etMsg);
                }
            }
        });
    }

    public void onDestroy() {
        mChatClient.onDestroy();
        mActivity = null;
    }

    /**
     * Stops the refresh header; callers invoke it once their load started from onRefresh is done.
     */
    public void finishRefresh() {
        mSmartRefresh.finishRefresh();
    }

    public ChatClient getClient() {
        return mChatClient;
    }

    /**
     * Type 0 shows the plain name in the default text color; type 1 prefixes an administrator
     * label and type 2 a group owner label, each with its own base color and a two-color gradient.
     * Any other type leaves the view's text and color as they were.
     */
    private void setNameColor(int type, TextView textView, String message) {
        switch (type) {
            case 0:
                textView.setText(message);
                textView.setTextColor(getContext().getColor(R.color.text_color));
                break;
            case 1:
                textView.setText("(管理员)" + message);
                textView.setTextColor(getContext().getColor(R.color.text_r));
                TextFontUtils.setGradientFont(textView, "#3300ff", "#33ffff");
                break;
            case 2:
                textView.setText("(群主)" + message);
                textView.setTextColor(getContext().getColor(R.color.text_g));
                TextFontUtils.setGradientFont(textView, "#ffff00", "#ff00ff");
                break;
        }
    }

    /**
     * Registers one row layout per data class: ToMsg rows, FromMsg rows and TipMsg rows in the
     * message list, and ExtItem tiles in the extension grid. Each adapter is attached to its own
     * RecyclerView.
     */
    private void createChatAdapter() {
        mChatAdapter = SlimAdapter.create()
            .register(R.layout.item_msg_to, new SlimInjector<ToMsg>() {
                @Override
                public void onInject(ToMsg data, IViewInjector injector) {
                    // The radio cannot be tapped itself, so only the row tap changes it; its
                    // checked state is recomputed from mChooseList on every bind because row views
                    // are reused.
                    RadioButton button = injector.findViewById(R.id.radio);
                    button.setClickable(false);
                    button.setChecked(mChooseList.contains(data));
                    //进度条
                    WaterWaveProView view = injector.findViewById(R.id.progress_view_file);
                    // Shows the file transfer progress from the message's Now and Max fields.
                    view.setProgress(data.getMsg().Now);
                    view.setMaxProgress(data.getMsg().Max);
                    // In selection mode a row tap toggles both the radio and the message's place
                    // in mChooseList, keeping the two in step. Outside it, the listener is cleared
                    // and the row made unclickable, so a reused row from selection mode stops
                    // toggling.
                    if (mIsAllChoose) {
                        button.setVisibility(View.VISIBLE);
                        injector.clicked(R.id.view_group, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (button.isChecked()) {
                                    button.setChecked(false);
                                    mChooseList.remove(data);
                                } else {
                                    button.setChecked(true);
                                    mChooseList.add(data);
                                }
                            }
                        });
                    } else {
                        button.setVisibility(View.GONE);
                        View group = injector.findViewById(R.id.view_group);
                        group.setOnClickListener(null);
                        group.setClickable(false);
                    }
                    // Message content is filled in after the selection state, then the sender name
                    // is styled by the row's type.
                    MsgItemInjector.inject(data, injector, mChatClient);
                    setNameColor(data.getmType(), injector.findViewById(R.id.tv_name), data.getMsg().sendername);
                    // Messages with msgtype 0 hide the sender name; all others show it.
                    if (data.getMsg().msgtype == 0) {
                        injector.findViewById(R.id.tv_name).setVisibility(View.GONE);
                    } else {
                        injector.findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
                    }

                }
            })
            .register(R.layout.item_msg_from, new SlimInjector<FromMsg>() {
                // Same steps as the ToMsg rows, with progress set before the radio.
                @Override
                public void onInject(FromMsg data, IViewInjector injector) {
                    //进度条
                    WaterWaveProView view = injector.findViewById(R.id.progress_view_file);
                    view.setProgress(data.getMsg().Now);
                    view.setMaxProgress(data.getMsg().Max);
                    RadioButton button = injector.findViewById(R.id.radio);
                    button.setClickable(false);
                    button.setChecked(mChooseList.contains(data));
                    if (mIsAllChoose) {
                        button.setVisibility(View.VISIBLE);
                        injector.clicked(R.id.view_group, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (button.isChecked()) {
                                    button.setChecked(false);
                                    mChooseList.remove(data);
                                } else {
                                    button.setChecked(true);
                                    mChooseList.add(data);
                                }
                            }
                        });
                    } else {
                        button.setVisibility(View.GONE);
                        View group = injector.findViewById(R.id.view_group);
                        group.setOnClickListener(null);
                        group.setClickable(false);
                    }
                    MsgItemInjector.inject(data, injector, mChatClient);
                    setNameColor(data.getmType(), injector.findViewById(R.id.tv_name), data.getMsg().sendername);
                    if (data.getMsg().msgtype == 0) {
                        injector.findViewById(R.id.tv_name).setVisibility(View.GONE);
                    } else {
                        injector.findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
                    }
                }
            })
            .register(R.layout.item_msg_tip, new SlimInjector<TipMsg>() {
                // Tip rows only show their text and take no part in selection.
                @Override
                public void onInject(TipMsg data, IViewInjector injector) {
                    injector.text(R.id.tv_message, data.getMessage());
                }
            })
            .attachTo(mMsgView);

        // Only the icon of an extension tile is clickable; the tapped ExtItem is handed to the
        // client.
        mExtAdapter = SlimAdapter.create()
            .register(R.layout.item_ext, new SlimInjector<ExtItem>() {
                @Override
                public void onInject(ExtItem data, IViewInjector injector) {
                    injector.image(R.id.iv_icon, data.icon);
                    injector.text(R.id.tv_title, data.title);
                    injector.clicked(R.id.iv_icon, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mChatClient.processExtClickEvent(data);
                        }
                    });
                }
            })
            .attachTo(mExtView);
    }

    /**
     * Picks the action by the clicked view's id; ids other than the four buttons are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_send) {
            // Blank or whitespace-only input is not sent. The input is cleared first, which
            // through the text watcher brings back the plus icon, and the emoji in the text are
            // converted before the text goes to the send listener.
            String content = m_etMsg.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            m_etMsg.setText("");
            content = EmojiManager.convertEmoji2Mmoji(content);
            mChatClient.getOnMsgSendListener().onTextMsgSend(content);
        } else if (view.getId() == R.id.input_expression_keyboard) {
            // A second tap on the emoji button closes the panels. Otherwise the keyboard is
            // hidden, and when it had been showing the panel change waits 400 ms, else 0 ms,
            // before hiding the extension grid and record button and opening the emoji panel.
            if (mEmotionContainer.getVisibility() == View.VISIBLE) {
                hideExtLayout();
                hideEmotionLayout();
            } else {
                SoftKeyBoardUtil.hideKeyboard(mActivity);
                int delay = mKeyBoardUtil.isKeyboardVisible() ? 400 : 0;
                UIUtil.postTaskDelay(new Runnable() {
                    @Override
                    public void run() {

                        hideExtLayout();
                        hideAudioButton();
                        // Focus goes to the input so the attached emoji panel has an input to act
                        // on.
                        m_etMsg.requestFocus();
                        showEmotionLayout();
                        scrollToBottom();
                    }
                }, delay);
            }
        } else if (view.getId() == R.id.iv_ext) {
            // The plus button only opens the extension grid, never closes it, using the same
            // keyboard delay as the emoji button.
            SoftKeyBoardUtil.hideKeyboard(mActivity);
            int delay = mKeyBoardUtil.isKeyboardVisible() ? 400 : 0;
            UIUtil.postTaskDelay(new Runnable() {
                @Override
                public void run() {

                    hideEmotionLayout();
                    hideAudioButton();
                    m_etMsg.requestFocus();
                    showExtLayout();

                    scrollToBottom();
                }
            }, delay);
        } else if (view.getId() == R.id.input_voice_keyboard) {

            // If the record button is showing, this returns to text mode: the input comes back,
            // send or plus is picked from the current text, and the keyboard opens with the cursor
            // at the end. Otherwise it switches to voice mode.
            if (m_tvRecord.getVisibility() == View.VISIBLE) {
                hideAudioButton();
                processSendOrExtButton();
                EditTextUtil.showSoftInputFromWindow(mActivity, m_etMsg);
                EditTextUtil.setEditTextCursorToTail(m_etMsg);
            } else {

                // The plus icon is shown even when text is present, since the input is hidden
                // while recording.
                m_btnSend.setVisibility(View.GONE);
                m_ivExt.setVisibility(View.VISIBLE);

                hideEmotionLayout();
                hideExtLayout();
                SoftKeyBoardUtil.hideKeyboard(mActivity);

                showAudioButton();
            }
        }
    }

    /**
     * Loading is left to the client's refresh listener; the header keeps spinning until
     * finishRefresh is called.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mChatClient.getOnMsgRefreshListener().onRefresh();
    }

    /**
     * Selections from the emoji panel are only logged here.
     */
    @Override
    public void onEmojiSelected(String key) {
        TLog.d("Emoji", key);
    }

    @Override
    public void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath) {
        TLog.d("Emoji", stickerName);
    }

    /**
     * Trimmed length decides the button: "  " trims to length 0, so the plus icon shows; "a" gives
     * length 1, so the send button shows.
     */
    private void processSendOrExtButton() {
        if (m_etMsg.getText().toString().trim().length() > 0) {
            m_btnSend.setVisibility(View.VISIBLE);
            m_ivExt.setVisibility(View.GONE);
        } else {
            m_btnSend.setVisibility(View.GONE);
            m_ivExt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches the recorder panel to the root view with the record button as its trigger, and
     * hides the input in its place.
     */
    public void showAudioButton() {
        m_tvRecord.setVisibility(View.VISIBLE);
        mAudioRecorderPanel.attach(mRootView, m_tvRecord);
        m_etMsg.setVisibility(View.GONE);
    }

    /**
     * Detaches the recorder panel and brings the input back.
     */
    public void hideAudioButton() {
        m_tvRecord.setVisibility(View.GONE);
        mAudioRecorderPanel.deAttach();
        m_etMsg.setVisibility(View.VISIBLE);
    }

    /**
     * The container's visibility is the state checked; the inner view is hidden with it.
     */
    public void hideEmotionLayout() {
        if (mEmotionContainer.getVisibility() == View.VISIBLE) {
            mEmotionLayout.setVisibility(View.GONE);
            mEmotionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only acts when the container is GONE, so an INVISIBLE container stays as it is.
     */
    public void showEmotionLayout() {
        if (mEmotionContainer.getVisibility() == View.GONE) {
            mEmotionLayout.setVisibility(View.VISIBLE);
            mEmotionContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the grid and its container together, only if the container is showing.
     */
    public void hideExtLayout() {
        if (mExtContainer.getVisibility() == View.VISIBLE) {
            mExtContainer.setVisibility(View.GONE);
            mExtView.setVisibility(View.GONE);
        }
    }

    public void showExtLayout() {
        if (mExtContainer.getVisibility() == View.GONE) {
            mExtContainer.setVisibility(View.VISIBLE);
            mExtView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The 100 ms delay lets the list lay out newly added items before scrolling. An empty list
     * does not scroll.
     */
    public void scrollToBottom() {
        UIUtil.postTaskDelay(new Runnable() {
            @Override
            public void run() {
                if (mChatAdapter.getItemCount() > 0) {
                    mMsgView.scrollToPosition(mChatAdapter.getItemCount() - 1);
                }
            }
        }, 100);
    }

    /**
     * Uses the same 100 ms delay as scrollToBottom; the position is passed to the list as given.
     */
    public void scrollToPosition(final int position) {
        UIUtil.postTaskDelay(new Runnable() {
            @Override
            public void run() {
                mMsgView.scrollToPosition(position);
            }
        }, 100);
    }

    /**
     * Animated form of scrollToBottom, with the same empty-list check.
     */
    public void smoothScrollToBottom() {
        UIUtil.postTaskDelay(new Runnable() {
            @Override
            public void run() {
                if (mChatAdapter.getItemCount() > 0) {
                    mMsgView.smoothScrollToPosition(mChatAdapter.getItemCount() - 1);
                }
            }
        }, 100);
    }

    public void smoothScrollToPosition(final int position) {
        UIUtil.postTaskDelay(new Runnable() {
            @Override
            public void run() {
                mMsgView.smoothScrollToPosition(position);
            }
        }, 100);
    }

    public SlimAdapter getChatAdapter() {
        return mChatAdapter;
    }

    public void setProgressCallBack() {
    }

    public SlimAdapter getExtAdapter() {
        return mExtAdapter;
    }

    public void hideFooterPanel() {
        mFooterPanel.setVisibility(GONE);
    }

    public void showFooterPanel() {
        mFooterPanel.setVisibility(VISIBLE);
    }

    public View getFooterPanelView() {
        return mFooterPanel;
    }

    /**
     * True if the keyboard, emoji panel or extension grid is showing, in that order of checks;
     * false only when none is.
     */
    public boolean isFooterPanelInBottom() {
        if (mKeyBoardUtil.isKeyboardVisible()) {
            return true;
        }
        if (mEmotionContainer.getVisibility() == VISIBLE) {
            return true;
        }
        if (mExtContainer.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Hides the keyboard only when it is showing, then closes both panels.
     */
    public void hideBottomPanel() {
        if (mKeyBoardUtil.isKeyboardVisible()) {
            SoftKeyBoardUtil.hideKeyboard(mActivity);
        }
        hideExtLayout();
        hideEmotionLayout();
    }


    /**
     * The list cannot scroll further down; this is also true when its content is too short to
     * scroll at all.
     */
    public boolean isScrollAtBottom() {
        //滚到底部
        return !mMsgView.canScrollVertically(1);
    }

    public boolean isScrollAtTop() {
        //到达顶部
        return !mMsgView.canScrollVertically(-1);
    }

    /**
     * The list is cleared before entering selection mode so earlier picks do not carry over;
     * rebinding every row shows the radios and makes rows tappable.
     */
    public void showAllChoose() {
        mChooseList.clear();//必须清除！
        m_relativeChooseAll.setVisibility(VISIBLE);
        mIsAllChoose = true;
        mChatAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the selection and rebinds every row so the radios hide and row taps stop toggling.
     */
    public void hideAllChoose() {
        mChooseList.clear();
        m_relativeChooseAll.setVisibility(GONE);
        mIsAllChoose = false;
        mChatAdapter.notifyDataSetChanged();
    }

    /**
     * This and the next two setters only wire the selection bar's buttons; their actions are left
     * to the caller, which can read getChooseList.
     */
    public void setOnAllChooseClick(OnClickListener listener) {
        m_ivShape.setOnClickListener(listener);
    }

    public void setCollectClick(OnClickListener listener) {
        m_ivCollect.setOnClickListener(listener);
    }

    public void setDelClick(OnClickListener listener) {
        m_ivDel.setOnClickListener(listener);
    }

    public List<Msg> getChooseList() {
        return mChooseList;
    }

    public EditText getSendView() {
        return m_etMsg;
    }

    public RecyclerView getRecyclerView() {
        return mMsgView;
    }
}
