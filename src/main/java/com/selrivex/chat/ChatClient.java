/*
 * Keeps the ordered list of chat rows behind a chat screen and keeps its RecyclerView adapter in
 * step with it. appendMsg wraps each incoming IMMsg as an outgoing, incoming or tip row and adds
 * it at the tail or the head. processMessageTime then marks which rows show a timestamp, and the
 * matching notify call is made by position. Other methods find rows with indexOf to update send
 * state or avatars, or to swap a row for a tip. The bottom extension bar is a separate list that
 * the mode methods rebuild and that processExtClickEvent routes to OnExtClickListener by title
 * resource. setSender and setManagerData should be called before messages are appended, because
 * direction and role are fixed when a row is created.
 */
package com.selrivex.chat;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garrevo.core.IMMsg;
import com.garrevo.util.CommonUtil;
import com.selrivex.chat.callback.OnAvatarClickListener;
import com.selrivex.chat.callback.OnAvatarLongClickListener;
import com.selrivex.chat.callback.OnDownloadListener;
import com.selrivex.chat.callback.OnEncryptMsgClickListener;
import com.selrivex.chat.callback.OnExtClickListener;
import com.selrivex.chat.callback.OnMsgItemClickListener;
import com.selrivex.chat.callback.OnMsgItemLongClickListener;
import com.selrivex.chat.callback.OnMsgRefreshListener;
import com.selrivex.chat.callback.OnMsgSendListener;
import com.selrivex.chat.download.FileLoader;
import com.selrivex.chat.entity.ExtItem;
import com.selrivex.chat.entity.FromMsg;
import com.selrivex.chat.entity.Msg;
import com.selrivex.chat.entity.TipMsg;
import com.selrivex.chat.entity.ToMsg;
import com.selrivex.devkit.audio.AudioPlayManager;
import com.selrivex.devkit.tool.ToolList;
import com.selrivex.devkit.util.UIUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatClient {
    private String m_strPwd;
    /**
     * Rows shown by the chat adapter, handed to it in onCreate; every mutation below is followed
     * by a notify call using indices in this list, so these indices must match adapter positions.
     */
    private List<Msg> mMsgList;
    private List<ExtItem> mExtList;
    /**
     * Sender id treated as role 2 by getRole; while it is empty, every sender gets role 0.
     */
    private String mCreate = "";
    /**
     * Sender ids treated as role 1; setManagerData replaces the whole reference.
     */
    private List<String> mManagerList = new ArrayList<>();
    private AppCompatActivity mActivity;
    private ChatLayout mChatLayout;
    /**
     * Local user's id; appendMsg compares each message's sender with it to choose ToMsg or
     * FromMsg, so while it is null every message becomes incoming.
     */
    private String m_strSender;
    private OnEncryptMsgClickListener mOnEncryptMsgClickListener; //编码隐藏消息点击
    private OnDownloadListener mOnDownloadListener;

    public OnEncryptMsgClickListener getOnEncryptMsgClickListener() {
        return mOnEncryptMsgClickListener;
    }

    public void setOnEncryptMsgClickListener(OnEncryptMsgClickListener onEncryptMsgClickListener) {
        mOnEncryptMsgClickListener = onEncryptMsgClickListener;
    }

    public OnDownloadListener getOnDownloadListener() {
        return mOnDownloadListener;
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        mOnDownloadListener = onDownloadListener;
    }

    private OnMsgItemLongClickListener mOnMsgItemLongClickListener;

    public OnMsgItemLongClickListener getOnMsgItemLongClickListener() {
        return mOnMsgItemLongClickListener;
    }

    public void setOnMsgItemLongClickListener(OnMsgItemLongClickListener onMsgItemLongClickListener) {
        mOnMsgItemLongClickListener = onMsgItemLongClickListener;
    }

    private OnAvatarLongClickListener mOnAvatarLongClickListener;

    public OnAvatarLongClickListener getOnAvatarLongClickListener() {
        return mOnAvatarLongClickListener;
    }

    public void setOnAvatarLongClickListener(OnAvatarLongClickListener onAvatarLongClickListener) {
        this.mOnAvatarLongClickListener = onAvatarLongClickListener;
    }

    private OnMsgItemClickListener mOnMsgItemClickListener;

    public OnMsgItemClickListener getOnMsgItemClickListener() {
        return mOnMsgItemClickListener;
    }

    public void setOnMsgItemClickListener(OnMsgItemClickListener onMsgItemClickListener) {
        mOnMsgItemClickListener = onMsgItemClickListener;
    }

    private OnAvatarClickListener mOnAvatarClickListener;

    public OnAvatarClickListener getOnAvatarClickListener() {
        return mOnAvatarClickListener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
        this.mOnAvatarClickListener = onAvatarClickListener;
    }

    private OnExtClickListener mOnExtClickListener; //底部扩展栏点击监听

    public OnExtClickListener getOnExtClickListener() {
        return mOnExtClickListener;
    }

    public void setOnExtClickListener(OnExtClickListener onExtClickListener) {
        this.mOnExtClickListener = onExtClickListener;
    }

    private OnMsgRefreshListener mOnMsgRefreshListener; //下拉刷新

    public OnMsgRefreshListener getOnMsgRefreshListener() {
        return mOnMsgRefreshListener;
    }

    public void setOnMsgRefreshListener(OnMsgRefreshListener onMsgRefreshListener) {
        this.mOnMsgRefreshListener = onMsgRefreshListener;
    }

    private OnMsgSendListener mOnMsgSendListener; //消息重发的回调

    public OnMsgSendListener getOnMsgSendListener() {
        return mOnMsgSendListener;
    }

    public void setOnMsgSendListener(OnMsgSendListener onMsgSendListener) {
        mOnMsgSendListener = onMsgSendListener;
    }

    /**
     * Only stores references and creates empty lists; nothing reaches the adapters until onCreate.
     */
    public ChatClient(AppCompatActivity activity, ChatLayout chatLayout) {
        mActivity = activity;
        mChatLayout = chatLayout;
        mMsgList = new ArrayList<>();
        mExtList = new ArrayList<>();
    }

    /**
     * Registers with the FileLoader singleton, fills the extension bar with seven items and passes
     * both lists to their adapters; mExtList is not cleared first, so a second call appends seven
     * more items.
     */
    public void onCreate() {
        FileLoader.getInstance().init(this);
        mExtList.add(new ExtItem(R.drawable.selector_icon_image, R.string.ext_album));
        mExtList.add(new ExtItem(R.drawable.selector_icon_camera, R.string.ext_camera));
        mExtList.add(new ExtItem(R.drawable.selector_icon_video1, R.string.ext_video));
        mExtList.add(new ExtItem(R.drawable.selector_icon_location, R.string.ext_location));
        mExtList.add(new ExtItem(R.drawable.selector_icon_hongbao, R.string.ext_red_packet));
        mExtList.add(new ExtItem(R.drawable.selector_icon_collect, R.string.collect));
        mExtList.add(new ExtItem(R.drawable.selector_icon_card, R.string.card));
        if (mChatLayout != null) {
            mChatLayout.getExtAdapter().updateData(mExtList);
        }
        if (mChatLayout != null) {
            mChatLayout.getChatAdapter().updateData(mMsgList);
        }
    }

    /**
     * Pairs with onCreate: releases FileLoader and stops audio; with mChatLayout null, later list
     * changes skip every notify call.
     */
    public void onDestroy() {
        mActivity = null;
        mChatLayout = null;
        FileLoader.getInstance().release();
        AudioPlayManager.getInstance().stopPlay();
    }

    public String getSender() {
        return m_strSender;
    }

    public void setSender(String strSender) {
        this.m_strSender = strSender;
    }

    /**
     * Adds the batch in the given order, then notifies one inserted range.
     */
    public void appendMsgToTail(List<IMMsg> list) {
        if (ToolList.isEmpty(list)) {
            return;
        }

        // This is the last index before appending. For a list of 5 items oldSize is 4, so the
        // inserted range starts at 5; for an empty list it is -1, so the range starts at 0.
        int oldSize = mMsgList.size() - 1;

        for (int i = 0; i < list.size(); i++) {
            appendMsg(list.get(i), true);
        }

        //检查消息的显示时间
        processMessageTime(true);

        if (mChatLayout != null) {
            mChatLayout.getChatAdapter().notifyItemRangeInserted(oldSize + 1, list.size());
        }
    }

    /**
     * After the add, size - 1 is the new row's index, which is what the notify uses.
     */
    public void appendMsgToTail(IMMsg msg) {
        appendMsg(msg, true);

        processMessageTime(true);

        if (mChatLayout != null) {
            mChatLayout.getChatAdapter().notifyItemInserted(mMsgList.size() - 1);
        }
    }

    /**
     * Walks the batch from last to first and inserts each at index 0, so the final order matches
     * the batch: [A,B,C] onto [X] gives [C,X], then [B,C,X], then [A,B,C,X].
     */
    public void appendMsgToHead(List<IMMsg> list) {
        if (ToolList.isEmpty(list)) {
            return;
        }

        for (int i = list.size() - 1; i >= 0; i--) {
            appendMsg(list.get(i), false);
        }

        //检查消息的显示时间
        processMessageTime(false);

        if (mChatLayout != null) {
            mChatLayout.getChatAdapter().notifyItemRangeInserted(0, list.size());
        }

    }

    public void appendMsgToHead(IMMsg msg) {
        appendMsg(msg, false);
        //检查消息的显示时间
        processMessageTime(false);
        if (mChatLayout != null) {
            mChatLayout.getChatAdapter().notifyItemInserted(0);
        }
    }

    /**
     * The tip gets the current time from CommonUtil but no processMessageTime pass, since tip rows
     * are skipped by the time logic anyway.
     */
    public void appendTipMsg(String str) {
        TipMsg tip = new TipMsg();
        tip.setMessage(str);

        tip.setCreateTime(CommonUtil.GetZeroZoneTime());
        mMsgList.add(tip);
        if (mChatLayout != null) {
            mChatLayout.getChatAdapter().notifyItemInserted(mMsgList.size() - 1);
        }
    }

    private void sortMsgListByTime() {
        Collections.sort(mMsgList, new Comparator<Msg>() {
            Collator collator = Collator.getInstance(Locale.CHINA);

            @Override
            public int compare(Msg o1, Msg o2) {
                return 0;
            }
        });
    }

    /**
     * 消息中的时间显示
     */
    private void processMessageTime(boolean bAppend) {
        if (mMsgList.size() == 0) {
            return;
        }
        //消息是否在3分钟以内发送的，如果不是，则该消息要显示时间。

        for (int i = mMsgList.size() - 1; i >= 0; i--) {
            Msg curMsg = mMsgList.get(i);

            // A tip at index 0 is skipped before the i == 0 branch, so no row is forced to show a
            // time; the next row also finds no previous message and stays unflagged.
            if (curMsg instanceof TipMsg) {
                continue;
            }

            //当前面的一条消息显示了时间，则该消息后面所有消息都不在显示时间。
            if (bAppend) {
                if (curMsg.isShowTime()) {
                    break;
                }
            }

            //第一条消息应该显示时间
            if (i == 0) {
                curMsg.setShowTime(true);
                break;
            }

            IMMsg cur = curMsg.getMsg();

            IMMsg pre = getPreviousMsg(i - 1);
            if (pre != null && cur != null) {
                Date curDate = CommonUtil.ConvertServerTimeToLocalDate(cur.senddate);
                Date preDate = CommonUtil.ConvertServerTimeToLocalDate(pre.senddate);

                //大于3分钟则显示时间
                if ((curDate.getTime() - preDate.getTime()) > (3 * 60 * 1000)) {
                    curMsg.setShowTime(true);
                }
            }
        }
    }

    /**
     * Returns the payload of the nearest non-tip row at or before index, or null if none; an index
     * of -1 runs no iterations.
     */
    private IMMsg getPreviousMsg(int index) {
        for (int i = index; i >= 0; i--) {
            if (mMsgList.get(i) instanceof TipMsg) {
                continue;
            }

            return mMsgList.get(i).getMsg();
        }
        return null;
    }

    /**
     * Requires msg.sender to be non-null. Own messages always become ToMsg, even ex-type tips. For
     * others, an ex-type message whose extype is "WS_Tips" or starts with "SM" becomes a TipMsg
     * carrying only the content text; extype must be non-null whenever isContentTypeExMsg is true.
     * The role switch copies 0, 1 or 2 straight into setmType.
     */
    private void appendMsg(IMMsg msg, boolean bAppend) {
        if (msg.sender.equals(m_strSender)) {
            ToMsg tm = new ToMsg();

            int iRole = getRole(msg.sender);
            switch (iRole) {
                case 0:
                    tm.setmType(0);
                    break;
                case 1:
                    tm.setmType(1);
                    break;
                case 2:
                    tm.setmType(2);
                    break;
            }

            tm.setMsg(msg);
            if (bAppend) {
                mMsgList.add(tm);
            } else {
                mMsgList.add(0, tm);
            }
        } else {
            boolean bTips = false;
            // The tip row gets no IMMsg attached, so getLastMessage, refreshUserAvatar and the
            // send-state lookup never see it.
            if (msg.isContentTypeExMsg()) {
                bTips = "WS_Tips".equals(msg.extype);
                if (msg.extype.startsWith("SM")) {
                    bTips = true;
                }
            }

            if (bTips) {
                TipMsg tm = new TipMsg();
                tm.setMessage(msg.content);

                if (bAppend) {
                    mMsgList.add(tm);
                } else {
                    mMsgList.add(0, tm);
                }
            } else {
                FromMsg fm = new FromMsg();

                int iRole = getRole(msg.sender);
                switch (iRole) {
                    case 0:
                        fm.setmType(0);
                        break;
                    case 1:
                        fm.setmType(1);
                        break;
                    case 2:
                        fm.setmType(2);
                        break;
                }

                fm.setMsg(msg);
                if (bAppend) {
                    mMsgList.add(fm);
                } else {
                    mMsgList.add(0, fm);
                }
            }
        }

    }

    /**
     * Returns 2 for the creator, 1 for a listed manager and 0 otherwise. The result is stored on
     * the row when it is appended, so a later setManagerData does not change existing rows.
     */
    private int getRole(String sender) {
        if (TextUtils.isEmpty(mCreate)) {
            return 0;
        }
        if (sender.equals(mCreate)) {
            return 2;
        }
        for (int i = 0; i < mManagerList.size(); i++) {
            if (mManagerList.get(i).equals(sender)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Counts through the adapter rather than mMsgList, so it needs mChatLayout to be set.
     */
    public int getMsgCount() {
        return mChatLayout.getChatAdapter().getItemCount();
    }

    /**
     * Dispatches on the item's title resource id; a title that matches nothing does nothing.
     * ext_file, conversion and trans are only added by qdMode or msgMode.
     */
    public void processExtClickEvent(ExtItem extItem) {
        if (extItem.title == R.string.ext_album) {
            mOnExtClickListener.onExtAlbumClick();
        } else if (extItem.title == R.string.ext_camera) {
            mOnExtClickListener.onExtCameraClick();
        } else if (extItem.title == R.string.ext_file) {
            mOnExtClickListener.onExtFileClick();
        } else if (extItem.title == R.string.ext_video) {
            mOnExtClickListener.onExtVideoClick();
        } else if (extItem.title == R.string.ext_location) {
            mOnExtClickListener.onExtLocationClick();
        } else if (extItem.title == R.string.ext_red_packet) {
            mOnExtClickListener.onExtRedPacketClick();
        } else if (extItem.title == R.string.conversion) {
            mOnExtClickListener.onVideoConversionClick();
        } else if (extItem.title == R.string.collect) {
            mOnExtClickListener.onCollectClick();
        } else if (extItem.title == R.string.card) {
            mOnExtClickListener.onCardClick();
        } else if (extItem.title == R.string.trans) {
            mOnExtClickListener.onTransClick();
        }
    }

    /**
     * The row is found with indexOf, so Msg equality decides which position is refreshed.
     */
    public void notifyItemChanged(Msg msg) {
        if (mChatLayout != null) {
            mChatLayout.getChatAdapter().notifyItemChanged(mMsgList.indexOf(msg));
        }
    }

    /**
     * Needs the activity, so it is usable only between construction and onDestroy. Cancel just
     * closes the dialog; the positive button hands the same row to OnMsgSendListener, which does
     * the actual resend.
     */
    public void resendMessage(final Msg data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(UIUtil.getString(R.string.resend_tip));
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.resend, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOnMsgSendListener.onMsgResend(data);
            }
        });
        builder.show();
    }

    /**
     * Returns the payload of the newest FromMsg or ToMsg and skips tip rows; returns null when
     * there is none.
     */
    public IMMsg getLastMessage() {
        if (mMsgList.size() == 0) {
            return null;
        }

        for (int i = mMsgList.size() - 1; i >= 0; i--) {
            if (mMsgList.get(i) instanceof FromMsg || mMsgList.get(i) instanceof ToMsg) {
                return mMsgList.get(i).getMsg();
            }
        }
        return null;
    }

    /**
     * Matches sender ids case-insensitively, writes the new avatar into each matching IMMsg in
     * place and refreshes each such row separately.
     */
    public void refreshUserAvatar(String senderId, String senderAvatar) {
        if (ToolList.isEmpty(mMsgList)) {
            return;
        }

        for (int i = 0; i < mMsgList.size(); i++) {
            if (mMsgList.get(i).getMsg() == null) {
                continue;
            }

            IMMsg msg = mMsgList.get(i).getMsg();
            if (msg.sender.equalsIgnoreCase(senderId)) {
                msg.m_strSenderAvatar = senderAvatar;
                if (mChatLayout != null) {
                    mChatLayout.getChatAdapter().notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Matches dns against msgid case-sensitively and updates only the first match, then stops; dns
     * must be non-null.
     */
    public void onMessageSendStateChanged(String dns, int state) {
        if (ToolList.isEmpty(mMsgList)) {
            return;
        }

        for (int i = 0; i < mMsgList.size(); i++) {
            Msg msg = mMsgList.get(i);
            if (msg.getMsg() == null) {
                continue;
            }

            if (dns.equals(msg.getMsg().msgid)) {
                msg.getMsg().m_nSendState = state;
                if (mChatLayout != null) {
                    mChatLayout.getChatAdapter().notifyItemChanged(i);
                }
                break;
            }
        }
    }

    /**
     * Builds the same seven items as onCreate; clearing first makes each mode call replace the bar
     * rather than add to it.
     */
    public void disableRedPacketMode() {
        mExtList.clear();
        mExtList.add(new ExtItem(R.drawable.selector_icon_image, R.string.ext_album));
        mExtList.add(new ExtItem(R.drawable.selector_icon_camera, R.string.ext_camera));
        mExtList.add(new ExtItem(R.drawable.selector_icon_video1, R.string.ext_video));
        mExtList.add(new ExtItem(R.drawable.selector_icon_location, R.string.ext_location));
        mExtList.add(new ExtItem(R.drawable.selector_icon_hongbao, R.string.ext_red_packet));
        mExtList.add(new ExtItem(R.drawable.selector_icon_collect, R.string.collect));
        mExtList.add(new ExtItem(R.drawable.selector_icon_card, R.string.card));
        if (mChatLayout != null) {
            mChatLayout.getExtAdapter().updateData(mExtList);
        }
    }

    /**
     * Adds a file item, leaves out red packet and card, and adds conversion only when
     * muteColleagues is true, giving six or seven items.
     */
    public void qdMode(boolean muteColleagues) {
        mExtList.clear();
        mExtList.add(new ExtItem(R.drawable.selector_icon_image, R.string.ext_album));
        mExtList.add(new ExtItem(R.drawable.selector_icon_camera, R.string.ext_camera));
        mExtList.add(new ExtItem(R.drawable.selector_icon_file, R.string.ext_file));
        mExtList.add(new ExtItem(R.drawable.selector_icon_video1, R.string.ext_video));
        mExtList.add(new ExtItem(R.drawable.selector_icon_location, R.string.ext_location));
        if (muteColleagues) {
            mExtList.add(new ExtItem(R.drawable.selector_icon_conversion, R.string.conversion));
        }
        mExtList.add(new ExtItem(R.drawable.selector_icon_collect, R.string.collect));
        if (mChatLayout != null) {
            mChatLayout.getExtAdapter().updateData(mExtList);
        }
    }

    /**
     * Eight items: the onCreate set plus trans, placed before card.
     */
    public void msgMode() {
        mExtList.clear();
        mExtList.add(new ExtItem(R.drawable.selector_icon_image, R.string.ext_album));
        mExtList.add(new ExtItem(R.drawable.selector_icon_camera, R.string.ext_camera));
        mExtList.add(new ExtItem(R.drawable.selector_icon_video1, R.string.ext_video));
        mExtList.add(new ExtItem(R.drawable.selector_icon_location, R.string.ext_location));
        mExtList.add(new ExtItem(R.drawable.selector_icon_hongbao, R.string.ext_red_packet));
        mExtList.add(new ExtItem(R.drawable.selector_icon_collect, R.string.collect));
        mExtList.add(new ExtItem(R.drawable.selector_icon_trans, R.string.trans));
        mExtList.add(new ExtItem(R.drawable.selector_icon_card, R.string.card));
        if (mChatLayout != null) {
            mChatLayout.getExtAdapter().updateData(mExtList);
        }
    }

    /**
     * Builds the same seven items as disableRedPacketMode.
     */
    public void disableRedPacketMode1() {
        mExtList.clear();
        mExtList.add(new ExtItem(R.drawable.selector_icon_image, R.string.ext_album));
        mExtList.add(new ExtItem(R.drawable.selector_icon_camera, R.string.ext_camera));
        mExtList.add(new ExtItem(R.drawable.selector_icon_video1, R.string.ext_video));
        mExtList.add(new ExtItem(R.drawable.selector_icon_location, R.string.ext_location));
        mExtList.add(new ExtItem(R.drawable.selector_icon_hongbao, R.string.ext_red_packet));
        mExtList.add(new ExtItem(R.drawable.selector_icon_collect, R.string.collect));
        mExtList.add(new ExtItem(R.drawable.selector_icon_card, R.string.card));

        if (mChatLayout != null) {
            mChatLayout.getExtAdapter().updateData(mExtList);
        }
    }

    /**
     * Only stored and returned; nothing else in this class reads it.
     */
    public void setChatPwd(String strPwd) {
        m_strPwd = strPwd;
    }

    public String getChatPwd() {
        return m_strPwd;
    }

    /**
     * Collections.replaceAll swaps every element equal to msg for the tip, while the notify covers
     * the position found by indexOf. The tip gets no create time or payload.
     */
    public void replaceWithTipMessage(Msg msg) {
        int index = mMsgList.indexOf(msg);
        if (index == -1) {
            return;
        }

        TipMsg tipMsg = new TipMsg();
        tipMsg.setMessage(UIUtil.getString(R.string.message_removed));
        Collections.replaceAll(mMsgList, msg, tipMsg);
        if (mChatLayout != null) {
            mChatLayout.getChatAdapter().notifyItemChanged(index);
        }
    }

    /**
     * Shows a self-recall notice in place of the row; the false return lets callers tell that the
     * row was not in the list.
     */
    public boolean backWithTipMessage(Msg msg) {
        int index = mMsgList.indexOf(msg);
        if (index == -1) {
            return false;
        }

        TipMsg tipMsg = new TipMsg();
        tipMsg.setMessage("你已撤回一条消息");

        Collections.replaceAll(mMsgList, msg, tipMsg);

        if (mChatLayout != null) {
            mChatLayout.getChatAdapter().notifyItemChanged(index);
        }

        return true;
    }

    /**
     * The tip goes right after msg. When it lands at the tail it is inserted and the list scrolls to it.
     * Elsewhere the whole adapter is refreshed.
     */
    public boolean showTipMessageInPosition(String text, Msg msg) {
        // With 5 rows and msg at 4, the tip goes to 5 and the size becomes 6, so 5 == 5 and the
        // row is inserted and scrolled to. With msg at 2, the tip goes to 3, which is not 5, so
        // the whole adapter refreshes.
        int index = mMsgList.indexOf(msg);
        if (index == -1) {
            return false;
        }

        TipMsg tipMsg = new TipMsg();
        tipMsg.setMessage(text);
        mMsgList.add(index + 1, tipMsg);

        if (null != mChatLayout) {
            if (index + 1 == mMsgList.size() - 1) {
                mChatLayout.getChatAdapter().notifyItemInserted(index + 1);
                mChatLayout.getRecyclerView().scrollToPosition(index + 1);
            } else {
                mChatLayout.getChatAdapter().notifyDataSetChanged();
            }

        }

        return true;
    }

    /**
     * Same as backWithTipMessage, but with the text used when the other party recalls a message.
     */
    public boolean backWithTipMessage1(Msg msg) {
        int index = mMsgList.indexOf(msg);
        if (index == -1) {
            return false;
        }

        TipMsg tipMsg = new TipMsg();
        tipMsg.setMessage("对方撤回了一条消息");

        Collections.replaceAll(mMsgList, msg, tipMsg);

        if (mChatLayout != null) {
            mChatLayout.getChatAdapter().notifyItemChanged(index);
        }

        return true;
    }

    public void clearMsgListAndRefresh() {
        mMsgList.clear();
        if (mChatLayout != null) {
            mChatLayout.getChatAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the adapter, so the caller must refresh it before the next layout pass.
     */
    public void clearMsgList() {
        mMsgList.clear();
    }

    /**
     * Scans forward from the row after msg for the first incoming voice message whose m_clicked is
     * still 0; own messages and tips are skipped. Returns null when msg is absent or nothing
     * qualifies.
     */
    public Msg getNextUnReadVoiceMsg(final Msg msg) {
        int index = mMsgList.indexOf(msg);
        if (index == -1) {
            return null;
        }

        if (index == mMsgList.size() - 1) {
            return null;
        }

        for (int i = index + 1; i < mMsgList.size(); i++) {
            Msg nextMsg = mMsgList.get(i);
            if (nextMsg instanceof FromMsg) {
                FromMsg fromMsg = (FromMsg) nextMsg;
                if (fromMsg.getMsg().m_clicked != 0) {
                    continue;
                }
                if (fromMsg.getMsg().isContentTypeVoice()) {
                    return nextMsg;
                }
            }
        }

        return null;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes by the caller are
     * seen by getRole; only rows appended after this call use the new roles.
     */
    public void setManagerData(String m_strCreat, List<String> list_strManager) {
        this.mCreate = m_strCreat;
        this.mManagerList = list_strManager;
    }
}
