/*
 * Drives the chat screen end to end under Robolectric against an in-process IM server that is
 * started for each test from one data file. Each test creates peer clients, logs the app user in
 * and opens a chat through the AppHost rule. It then waits with runUntil for results to show up in
 * the chat adapter, the local stores, the server's offline queue or a peer's inbox. Every peer
 * goes into a shared list so that stop can close them all before the server stops. The helpers
 * read the open ChatActivity's adapter data and attached RecyclerView rows, so they only see what
 * that screen holds.
 */
package com.syvalio.qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevo.base.ConfigManager;
import com.garrevo.base.MsgHelper;
import com.garrevo.core.IMMsg;
import com.selrivex.chat.ChatLayout;
import com.selrivex.chat.entity.FromMsg;
import com.selrivex.chat.entity.Msg;
import com.selrivex.chat.entity.ToMsg;
import com.syvalio.qd.im.db.DBContactManager;
import com.syvalio.qd.im.db.DBHistoryMsgManager;
import com.syvalio.qd.im.db.DBRecentMsgManager;
import com.syvalio.qd.im.model.EntContact;
import com.syvalio.qd.ui.activity.ChatActivity;
import com.syvalio.qd.ui.activity.HistoryMessageActivity;
import com.syvalio.qd.ui.activity.MessageTextActivity;
import com.syvalio.qd.ui.widget.HBDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import imserver.ImServer;

/**
 * The chat screen against the IM server replacement: the app's user (zhangsan) chats through the UI with other users,
 * each a second client made of the app's own classes (CBaseClient with an IQDCallback).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Upper bound in milliseconds for every runUntil and waitFor here: if a condition is not met
     * in time, the assertion fails instead of the test hanging.
     */
    private static final long WAIT = 10000;

    /**
     * The rule owns the app and its activity stack. Tests reach screens, typing, clicks, menus and
     * the main looper only through it.
     */
    @Rule
    public final AppHost host = new AppHost();
    /**
     * Started anew in startServer for every test from the same data file, with all three ports
     * chosen free.
     */
    private ImServer server;
    /**
     * Filled only by peer(). stop closes each entry, so a client made any other way would stay
     * open after the test.
     */
    private final List<Peer> peers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        ImServer.log = false;
        // any free ports: these tests use the session port only, so they don't clash with another server running
        server = ImServer.start(Path.of("stubs/server/data.txt"), 0, 0, 0);
    }

    @After
    public void stop() {
        // All peer clients are closed first, and only then is the server stopped.
        for (Peer peer : peers) {
            peer.client.Close();
        }
        server.stop();
    }

    @Test
    public void oneToOneTextIsAckedReachesThePeerAndTheReplyShows() {
        Peer lisi = peer("lisi", "李四");
        // The app user logs in before lisi sends anything, so lisi's reply reaches an online
        // client and not the offline queue.
        loggedIn();
        lisi.login(host);
        ChatActivity chat = host.openChat("lisi", "李四", 0);

        host.type("content", "你好，李四");
        host.click("btn_send");
        // The state is read from the adapter's own IMMsg. A result of -1 means the row is not
        // shown yet, so the condition simply stays false.
        assertTrue(host.runUntil(() -> sendState(chat, "你好，李四") == IMMsg.SEND_STATE_SUCCESS, WAIT));
        IMMsg got = lisi.waitFor(host, m -> "你好，李四".equals(m.content));
        assertEquals("zhangsan", got.sender);
        assertEquals(0, got.msgtype);

        lisi.send("zhangsan", "张三", 0, "收到");
        assertTrue(host.runUntil(() -> host.find("收到") != null, WAIT));
        // A row built from a received message is a FromMsg. The reopened chat below expects the
        // app's own text as a ToMsg.
        assertTrue(shown(chat, "收到") instanceof FromMsg);

        // reopened, the chat shows its history from the local store
        host.back();
        ChatActivity again = host.openChat("lisi", "李四", 0);
        assertTrue(host.runUntil(() -> shown(again, "收到") != null && shown(again, "你好，李四") instanceof ToMsg, WAIT));
    }

    @Test
    public void teamTextReachesEveryMemberAndAMemberReplyShows() {
        Peer lisi = peer("lisi", "李四");
        Peer wangwu = peer("wangwu", "王五");
        loggedIn();
        lisi.login(host);
        wangwu.login(host);
        // The team is opened with its team id as chat id and chat type 7. Each member's copy must
        // carry the same values as talkid and msgtype.
        ChatActivity chat = host.openChat("T1", "移动开发群", 7);

        host.type("content", "大家好");
        host.click("btn_send");
        // Each member receives its own copy, and both arrive before the sender's acknowledged
        // state is checked.
        for (Peer member : List.of(lisi, wangwu)) {
            IMMsg got = member.waitFor(host, m -> "大家好".equals(m.content));
            assertEquals(7, got.msgtype);
            assertEquals("T1", got.talkid);
        }
        assertTrue(host.runUntil(() -> sendState(chat, "大家好") == IMMsg.SEND_STATE_SUCCESS, WAIT));

        wangwu.send("T1", "移动开发群", 7, "王五在");
        assertTrue(host.runUntil(() -> host.find("王五在") != null, WAIT));
        // team rows name their sender
        assertEquals("王五", ((IMMsg) shown(chat, "王五在").getMsg()).sendername);
    }

    @Test
    public void messageSentWhileOfflineShowsAfterLoginAndOpeningClearsTheUnreadCount() {
        Peer lisi = peer("lisi", "李四");
        // lisi logs in and sends before zhangsan has logged in at all, so the server has to queue
        // the message.
        lisi.login(host);
        lisi.send("zhangsan", "张三", 0, "你不在线时发的");
        // Waits until exactly one message sits in zhangsan's offline queue on the server before
        // the app logs in.
        assertTrue(host.runUntil(() -> server.offlineMessageIds("zhangsan").size() == 1, WAIT));

        loggedIn();
        // The queued message first shows up as an unread count of 1 on lisi's recent row. unread
        // returns -1 until that row exists.
        assertTrue(host.runUntil(() -> unread("lisi") == 1, WAIT));
        ChatActivity chat = host.openChat("lisi", "李四", 0);
        assertTrue(host.runUntil(() -> host.find("你不在线时发的") != null, WAIT));
        assertEquals(0, unread("lisi"));
    }

    @Test
    public void aCustomMessageOfAKindTheChatDoesNotKnowShowsNoTextBubble() {
        Peer lisi = peer("lisi", "李四");
        loggedIn();
        lisi.login(host);
        ChatActivity chat = host.openChat("lisi", "李四", 0);
        // Fifteen plain texts go in one at a time, and each is waited for before the next, so they
        // arrive in order and the custom message ends up last in the list. n is a final copy of i
        // for the lambda.
        for (int i = 1; i <= 15; i++) {
            lisi.send("zhangsan", "张三", 0, "第" + i + "条");
            int n = i;
            assertTrue(host.runUntil(() -> host.find("第" + n + "条") != null, WAIT));
        }
        // Built by hand so that extype can be set. shown still finds the row by its content, but
        // the row's text layout must be hidden.
        IMMsg shared = IMMsg.createMsg(0, "exmsg", "zhangsan", "张三");
        shared.extype = "WS_Share";
        shared.content = "分享";
        lisi.send(shared);
        assertTrue(host.runUntil(() -> shown(chat, "分享") != null, WAIT));
        RecyclerView list = chatLayout(chat).getRecyclerView();
        // Lets the list lay out, so the last adapter position has a view for findViewByPosition.
        host.run(500);
        View row = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        assertEquals(View.GONE, row.findViewById(R.id.text_layout).getVisibility());
    }

    @Test
    public void messageWithNoServerAckShowsFailedAfterTheTimeout() {
        loggedIn();
        // the server refuses a message to an unknown user with an ERR the client ignores: no ack comes
        ChatActivity chat = host.openChat("nobody", "无此人", 0);
        host.type("content", "发不出去");
        host.click("btn_send");
        // The message must first be seen as sending. 1.5 s later it is still sending, which shows
        // that no acknowledgement came.
        assertTrue(host.runUntil(() -> sendState(chat, "发不出去") == IMMsg.SEND_STATE_SENDING, WAIT));
        host.run(1500);
        assertEquals(IMMsg.SEND_STATE_SENDING, sendState(chat, "发不出去"));

        // 31 s pass: the message pool reports it failed (event 34), in the list and in the store
        shown(chat, "发不出去").getMsg().senddate = zeroZoneTime(System.currentTimeMillis() - 31000);
        assertTrue(host.runUntil(() -> sendState(chat, "发不出去") == IMMsg.SEND_STATE_FAILED, WAIT));
        host.run(200);
        // rowOf matches only a visible text_layout with exactly this text. On that row, iv_state
        // must now be visible.
        assertEquals(View.VISIBLE, rowOf(chat, "发不出去").findViewById(R.id.iv_state).getVisibility());
        // The history store's latest type-0 message for chat nobody must carry the failed state as
        // well.
        assertEquals(IMMsg.SEND_STATE_FAILED, DBHistoryMsgManager.getInstance().getLatestIMMsg("nobody", 0).m_nSendState);
    }

    @Test
    public void messageOfAnotherChatIsNotShownAndKeepsItsUnreadCount() {
        Peer lisi = peer("lisi", "李四");
        Peer wangwu = peer("wangwu", "王五");
        loggedIn();
        lisi.login(host);
        wangwu.login(host);
        ChatActivity chat = host.openChat("lisi", "李四", 0);

        // wangwu sends first, but the wait is only on lisi's message. After it, wangwu's text must
        // be missing from this chat and counted as one unread on wangwu's row, while the open chat
        // with lisi stays at 0.
        wangwu.send("zhangsan", "张三", 0, "给张三的私信");
        lisi.send("zhangsan", "张三", 0, "李四的消息");
        assertTrue(host.runUntil(() -> host.find("李四的消息") != null, WAIT));
        assertNull(shown(chat, "给张三的私信"));
        assertEquals(1, unread("wangwu"));
        assertEquals(0, unread("lisi"));
    }

    @Test
    public void encryptedTextIsPlainOnBothEndsWhenBothSetTheSamePassword() {
        Peer lisi = peer("lisi", "李四");
        loggedIn();
        lisi.login(host);
        host.openChat("lisi", "李四", 0);
        // zhangsan turns encryption on in the chat settings; lisi sets the same password for zhangsan
        host.click("menu_chat_setting");
        host.click("rl_encrypt");
        host.type("ct_pwd", "天王盖地虎");
        host.click("but_done");
        // The stored contact's encryption value becomes 1 once the password dialog is done.
        assertEquals(1, DBContactManager.getInstance().getContactByChatId("lisi").getEncryption());
        host.back();
        // Back on the chat, waitFor hands over the ChatActivity that the checks below read.
        ChatActivity chat = host.waitFor(ChatActivity.class, WAIT);
        ConfigManager.getInstance().setConfig("zhangsan", true, "天王盖地虎", false);

        host.type("content", "密文");
        host.click("btn_send");
        // Waits for the copy with flag bit 0x800 set. Its content does not arrive as the plain
        // text, and MsgHelper.execMsgFlag rewrites it in place to the plain text.
        IMMsg got = lisi.waitFor(host, m -> (m.msgflag & 0x800) == 0x800);
        assertNotEquals("密文", got.content);
        MsgHelper.execMsgFlag(got);
        assertEquals("密文", got.content);
        // The sender's own row still shows the plain text.
        assertTrue(shown(chat, "密文") instanceof ToMsg);

        // The reply is built through toZhangsan so that encrypt mode can be switched on before
        // lisi sends it. The received row must hold the plain text with its signature marked
        // validated.
        IMMsg reply = toZhangsan("回复");
        reply.openEncryptMode();
        lisi.send(reply);
        assertTrue(host.runUntil(() -> host.find("回复") != null, WAIT));
        assertTrue(shown(chat, "回复").getMsg().mEnSignValidated);
    }

    @Test
    public void readThenDeleteMessageIsShownOnceThenRemoved() {
        Peer lisi = peer("lisi", "李四");
        loggedIn();
        lisi.login(host);
        ChatActivity chat = host.openChat("lisi", "李四", 0);

        IMMsg sent = toZhangsan("看完就删");
        // Auto-delete mode is set before sending. The row then shows a placeholder instead of the
        // text.
        sent.openAutoDelMode();
        lisi.send(sent);
        assertTrue(host.runUntil(() -> shown(chat, "看完就删") != null, WAIT));
        host.run(300);
        // the row hides the text behind a placeholder until it is opened
        assertNull(host.find("看完就删"));
        // The row is found by its visible decrypt_layout, because the text itself is not on
        // screen.
        View placeholder = rowOf(chat, R.id.decrypt_layout).findViewById(R.id.decrypt_layout);
        placeholder.performClick();
        host.run(300);
        assertNotNull(host.waitFor(MessageTextActivity.class, WAIT));
        assertNotNull(host.find("看完就删"));
        host.back();
        host.waitFor(ChatActivity.class, WAIT);
        // After coming back from the text screen, the message is gone from the adapter and, looked
        // up by msgid, from the history store.
        assertNull(shown(chat, "看完就删"));
        assertFalse(DBHistoryMsgManager.getInstance().isMsgExist(sent.msgid));
    }

    @Test
    public void mutedChatRingsNoMoreForItsMessages() {
        // played collects every media source the app plays. It must hold one ring after the first
        // message and still only that one after muting.
        List<Object> played = AppHost.mediaPlayed();
        // The expected ring is the system default notification sound, wrapped as a Robolectric
        // DataSource so it compares equal with what was played.
        DataSource ring = DataSource.toDataSource(host.app, Settings.System.DEFAULT_NOTIFICATION_URI);
        Peer lisi = peer("lisi", "李四");
        loggedIn();
        lisi.login(host);
        ChatActivity chat = host.openChat("lisi", "李四", 0);
        lisi.send("zhangsan", "张三", 0, "响一声");
        assertTrue(host.runUntil(() -> shown(chat, "响一声") != null, WAIT));
        assertEquals(List.of(ring), played);

        host.click("menu_chat_setting");
        host.click("switch_mute");
        host.back();
        host.waitFor(ChatActivity.class, WAIT);
        host.run(1100);                             // past the ring's one-second pause
        lisi.send("zhangsan", "张三", 0, "静音了");
        assertTrue(host.runUntil(() -> shown(chat, "静音了") != null, WAIT));
        // Gives a ring time to start before the list of played sources is checked again.
        host.run(300);
        assertEquals(List.of(ring), played);
    }

    @Test
    public void historySearchFindsThisChatsMessagesWithTheKeywordOnly() {
        Peer lisi = peer("lisi", "李四");
        Peer wangwu = peer("wangwu", "王五");
        loggedIn();
        lisi.login(host);
        wangwu.login(host);
        ChatActivity chat = host.openChat("lisi", "李四", 0);
        // Two texts share the keyword, but one of them belongs to wangwu's chat. The wait covers
        // lisi's last message and wangwu's unread row, so all three are stored before the search.
        lisi.send("zhangsan", "张三", 0, "周五发布新版本");
        lisi.send("zhangsan", "张三", 0, "午饭吃什么");
        wangwu.send("zhangsan", "张三", 0, "周五一起聚餐");
        assertTrue(host.runUntil(() -> shown(chat, "午饭吃什么") != null && unread("wangwu") == 1, WAIT));

        // Opens the history screen through the shadow's menu click rather than a view id.
        shadowOf(chat).clickMenuItem(R.id.menu_chat_history);
        assertNotNull(host.waitFor(HistoryMessageActivity.class, WAIT));
        host.type("edit_key", "周五");
        assertTrue(host.runUntil(() -> host.find("周五发布新版本") != null, WAIT));
        // Neither the keyword match from the other chat nor this chat's text without the keyword
        // may appear.
        assertNull(host.find("周五一起聚餐"));
        assertNull(host.find("午饭吃什么"));
    }

    @Test
    public void redPacketFromThePanelShowsItsDialogAndOpenSendsIt() {
        Peer lisi = peer("lisi", "李四");
        loggedIn();
        lisi.login(host);
        ChatActivity chat = host.openChat("lisi", "李四", 0);
        // iv_ext opens the extension panel. The red packet tile is found by its label, and the
        // icon next to that label gets the click.
        host.click("iv_ext");
        ((View) host.find("红包").getParent()).findViewById(R.id.iv_icon).performClick();
        host.run(100);
        // The newest dialog must be an HBDialog that shows the default greeting. host.screen()
        // serves as the failure message.
        assertTrue(ShadowDialog.getLatestDialog() instanceof HBDialog);
        assertNotNull(host.screen(), host.find("恭喜发财，大吉大利"));

        host.click("tv_open");
        // tv_open sends it: the peer gets an HB_Send message whose content is the greeting, and
        // the dialog is no longer showing.
        IMMsg got = lisi.waitFor(host, m -> "HB_Send".equals(m.extype));
        assertEquals("恭喜发财，大吉大利", got.content);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.runUntil(() -> sendState(chat, "恭喜发财，大吉大利") == IMMsg.SEND_STATE_SUCCESS, WAIT));
    }

    // ---- helpers ----

    private Peer peer(String login, String name) {
        // Uses the password the server holds for this login and the server's IM port. Registering
        // the peer in peers lets stop close it.
        Peer peer = new Peer(login, name, server.password(login), server.imPort());
        peers.add(peer);
        return peer;
    }

    /** The app's user, zhangsan, logged in by the app itself. */
    private void loggedIn() {
        // Starts the app with a stored account for zhangsan on the server's IM port. Tests call it
        // before or after a peer sends, depending on whether the message should arrive live or
        // offline.
        host.startLoggedIn(server.imPort(), "zhangsan", server.password("zhangsan"));
    }

    /** A text message to the app's user, for a peer to send with flags set. */
    private static IMMsg toZhangsan(String text) {
        // Message type 0 with text/text, addressed to zhangsan. Callers switch on encrypt or
        // auto-delete mode before a peer sends it.
        IMMsg msg = IMMsg.createMsg(0, "text/text", "zhangsan", "张三");
        msg.content = text;
        return msg;
    }

    private static ChatLayout chatLayout(ChatActivity chat) {
        return chat.findViewById(R.id.chat_layout);
    }

    @SuppressWarnings("unchecked")
    private static Msg shown(ChatActivity chat, String content) {
        // Linear scan of the adapter data: the first message whose content equals the text wins,
        // so tests keep their texts unique. Entries with no IMMsg are skipped.
        for (Msg msg : (List<Msg>) chatLayout(chat).getChatAdapter().getData()) {
            if (msg.getMsg() != null && content.equals(msg.getMsg().content)) {
                return msg;
            }
        }
        return null;
    }

    private static int sendState(ChatActivity chat, String content) {
        Msg msg = shown(chat, content);
        // -1 stands for a message that is not shown yet.
        return msg == null ? -1 : msg.getMsg().m_nSendState;
    }

    /** The list row showing the message. */
    private static View rowOf(ChatActivity chat, String content) {
        // Only rows attached as RecyclerView children are searched, so the message must be laid
        // out on screen. A row whose text_layout is hidden never matches.
        RecyclerView list = chatLayout(chat).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_layout);
            if (text != null && text.getVisibility() == View.VISIBLE && content.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + content);
    }

    /** The list row where the view with this id is shown. */
    private static View rowOf(ChatActivity chat, int id) {
        // Returns the first attached row in which the view with this id is visible. A row that
        // lacks the view, or has it hidden, is passed over.
        RecyclerView list = chatLayout(chat).getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + chat.getResources().getResourceEntryName(id));
    }

    /** The conversation's unread count in the recent list, -1 while it has no row. */
    private static int unread(String chatId) {
        // Reads the recent-message store, not the UI.
        EntContact contact = DBRecentMsgManager.getInstance().getContactByChatId(chatId);
        return contact == null ? -1 : contact.getUnReadCount();
    }

    private static String zeroZoneTime(long millis) {
        // Formats in UTC with US digits, in the same pattern as the message's senddate text. For
        // example, 10:00:31 UTC minus 31000 ms prints as ...10:00:00 on the same day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
