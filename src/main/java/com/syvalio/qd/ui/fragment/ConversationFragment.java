/*
 * loadData rebuilds the rows from DBRecentMsgManager. It runs on start, when the page becomes
 * visible, on bus events that signal new, offline, recalled or cleared messages, and after every
 * row action. Each load fills missing chat names from DBUserManager, sums unread counts, adds a
 * placeholder when nothing remains and posts the total. injectContact binds each row by message
 * type. The double-tap callback registered on MainActivity drives scrollToNextUnread, which keeps
 * its last stop in mUnreadPosition.
 */
package com.syvalio.qd.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevo.util.CommonUtil;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.db.DBRecentMsgManager;
import com.syvalio.qd.im.db.DBUserManager;
import com.syvalio.qd.im.model.EntContact;
import com.syvalio.qd.im.model.EntUserInfo;
import com.syvalio.qd.im.util.ConvertUtil;
import com.syvalio.qd.support.UserIconSupport;
import com.syvalio.qd.ui.activity.MainActivity;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.EmptyEntity;
import com.syvalio.qd.ui.util.EmptyListFiller;
import com.syvalio.qd.ui.util.FastUtil;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.RxBus;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.util.SmartTimeUtil;
import com.selrivex.devkit.util.TLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * 消息：最近会话列表 (DBRecentMsgManager)，最新的在前，显示最后一条消息、时间和未读数。
 * 未读总数以 RxBus 74 发给 MainActivity 显示在标签上；双击“消息”标签滚到下一条未读会话。
 */
public class ConversationFragment extends BaseMainFragment {

    /** 好友请求 (CHF_Add) 在最近会话表中的类型 */
    private static final int MSG_TYPE_FRIEND_REQUEST = 1002;

    RecyclerView mRecyclerView;
    /**
     * Kept in a field so scrollToNextUnread can scroll to an exact position.
     */
    LinearLayoutManager mLayoutManager;

    /**
     * The adapter is given this same list object, so it is cleared and refilled in place, never
     * replaced. It holds either EntContact rows or one EmptyEntity placeholder.
     */
    private List<Object> mList = new ArrayList<>();
    SlimAdapter mAdapter;

    /** 上次双击滚到的未读行 */
    private int mUnreadPosition = -1;

    public static ConversationFragment newInstance(Bundle bundle) {
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation;
    }

    @Override
    public int getFragmentTitleResId() {
        return R.string.tab_msg;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = SlimAdapter.create()
                .register(R.layout.item_empty, new SlimInjector<EmptyEntity>() {
                    @Override
                    public void onInject(EmptyEntity data, IViewInjector injector) {
                        EmptyListFiller.setItem(data, injector);
                    }
                })
                .register(R.layout.item_conversation, new SlimInjector<EntContact>() {
                    @Override
                    public void onInject(EntContact data, IViewInjector injector) {
                        injectContact(data, injector);
                    }
                })
                .attachTo(mRecyclerView);
        mAdapter.updateData(mList);

        ((MainActivity) getActivity()).setCallHancler(new MainActivity.HandlerCall() {
            @Override
            public void click() {
                scrollToNextUnread();
            }
        });
        // Registered here and unregistered in onDestroyView, so onEventMainThread only runs while
        // the view exists.
        EventBus.getDefault().register(this);

        loadData();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        loadData();
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        switch (event.getCode()) {
            // These codes only trigger a reload; every other code is left to the base class.
            case 31:    //新消息
            case 67:    //离线消息
            case 80:    //群解散
            case 82:    //聊天记录被清空
            case 120:   //离线消息
                TLog.d("EventCode", String.valueOf(event.getCode()));
                loadData();
                break;
        }
    }

    /**
     * 116：双击消息标签刷新；118：消息被撤回，最近会话已更新
     */
    public void onEventMainThread(Event event) {
        if (event.getCode() == 116 || event.getCode() == 118) {
            loadData();
        }
    }

    private void loadData() {
        List<EntContact> contacts = DBRecentMsgManager.getInstance().getList();
        // Every load starts from an empty list, so rows that are gone from the table also leave
        // the screen.
        mList.clear();
        int unreadTotal = 0;
        if (contacts != null) {
            for (EntContact contact : contacts) {
                // Rows without a name take the user's name, or else the chat id. For example, chat
                // id "zhangsan" with no user record shows "zhangsan". The name is stored on the
                // contact, so it is also what the chat page and reply messages receive.
                if (TextUtils.isEmpty(contact.getChatName())) {
                    // 好友请求和系统消息没有从用户表、群表带出名称
                    EntUserInfo user = DBUserManager.getInstance().getUser(contact.getChatId());
                    contact.setChatName(user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : contact.getChatId());
                }
                // Only positive counts are added, so a zero or negative count cannot lower the
                // total.
                if (contact.getUnReadCount() > 0) {
                    unreadTotal += contact.getUnReadCount();
                }
                mList.add(contact);
            }
        }
        // Only when no rows were added does this add the placeholder. scrollToNextUnread skips it
        // because it is not an EntContact.
        EmptyListFiller.fillWhenEmpty(mList);
        mAdapter.notifyDataSetChanged();
        RxBus.getDefault().post(new Event<>(74, unreadTotal));
    }

    private void injectContact(final EntContact data, IViewInjector injector) {
        // Type 7 is a team and type 0 a one-to-one chat; both open a chat page. Type 1002 shows
        // reply buttons. Every other type is labelled as a system row and is only marked read when
        // tapped.
        final boolean isTeam = data.getMsgType() == 7;
        final boolean isFriendRequest = data.getMsgType() == MSG_TYPE_FRIEND_REQUEST;
        final boolean isChat = isTeam || data.getMsgType() == 0;

        injector.with(R.id.iv_avatar, new IViewInjector.Action<ImageView>() {
            @Override
            public void action(ImageView view) {
                int placeholder = isTeam ? R.drawable.um_team : R.drawable.um_user;
                ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(data.getAvatar()), placeholder, placeholder, view);
            }
        });
        // Rows that are neither chats nor friend requests get the system label in front. For
        // example, chat name "x" shows as the label, a space, then "x".
        injector.text(R.id.tv_name, isChat || isFriendRequest ? data.getChatName()
                : getString(R.string.conversation_system) + " " + data.getChatName());
        // Server time is converted to local time before it is formatted relative to now; an empty
        // time shows nothing.
        injector.text(R.id.tv_time, TextUtils.isEmpty(data.getLastTime()) ? ""
                : SmartTimeUtil.getText(CommonUtil.ConvertServerTimeToLocalDate(data.getLastTime()).getTime()));
        injector.text(R.id.tv_content, isFriendRequest ? getString(R.string.conversation_friend_request)
                : data.getLastMessage());

        int unread = data.getUnReadCount();
        if (unread > 0) {
            // The badge is capped, so 150 unread shows "99+" and 42 shows "42".
            injector.text(R.id.tv_unread, unread > 99 ? "99+" : String.valueOf(unread));
            injector.visible(R.id.tv_unread);
        } else {
            injector.gone(R.id.tv_unread);
        }

        // Visibility is set on every bind because row views are recycled. Without this, a recycled
        // friend-request row would keep its buttons.
        injector.visibility(R.id.layout_friend_request, isFriendRequest ? View.VISIBLE : View.GONE);
        if (isFriendRequest) {
            injector.clicked(R.id.btn_agree, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMClient.getInstance().agreeAddFriend(ConvertUtil.getAgreeAddFriendIMMsg(data.getChatId(), data.getChatName()));
                    // After replying, the request row is deleted from the table and the list is
                    // reloaded, so the row disappears and the unread total is posted again.
                    DBRecentMsgManager.getInstance().delete(data.getChatId());
                    loadData();
                }
            });
            injector.clicked(R.id.btn_refuse, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMClient.getInstance().refuseAddFriend(ConvertUtil.getRefuseAddFriendIMMsg(data.getChatId(), data.getChatName()));
                    DBRecentMsgManager.getInstance().delete(data.getChatId());
                    loadData();
                }
            });
        }

        injector.clicked(R.id.layout_conversation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body of a friend-request row does nothing; only its two buttons respond.
                if (isFriendRequest) {
                    return;
                }
                // Every other row is marked read before it opens, then reloaded so the badge and
                // the posted total drop.
                DBRecentMsgManager.getInstance().updateToRead(data.getChatId());
                if (isChat) {
                    FastUtil.prepare2ChatPage((AppBaseActivity) getActivity(), data.getChatId(), data.getChatName(),
                            data.getAvatar(), data.getMsgType());
                }
                loadData();
            }
        });
    }

    /**
     * 双击消息标签：滚到上次位置之后的下一条未读会话，到底后从头找起
     */
    private void scrollToNextUnread() {
        // The size includes the placeholder. With zero rows the loop never runs, so the modulo
        // below never divides by zero.
        int size = mList.size();
        for (int i = 1; i <= size; i++) {
            // The search wraps past the end. Example: size 5 and last stop 3 checks 4, 0, 1, 2, 3,
            // so with one unread row at 3 it lands there again.
            int position = (mUnreadPosition + i) % size;
            Object item = mList.get(position);
            if (item instanceof EntContact && ((EntContact) item).getUnReadCount() > 0) {
                mUnreadPosition = position;
                // An offset of 0 puts the found row at the top of the list.
                mLayoutManager.scrollToPositionWithOffset(position, 0);
                return;
            }
        }
    }
}
