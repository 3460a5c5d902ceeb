package com.syvalio.qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.garrevo.base.CCmdMgr;
import com.garrevo.core.IMCmd;
import com.garrevo.core.IMMsg;
import com.garrevo.util.CAdXMLMgr;
import com.garrevo.util.CAtXMLItem;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.db.DBHistoryMsgManager;
import com.syvalio.qd.ui.activity.ChatActivity;
import com.syvalio.qd.ui.activity.MainActivity;
import com.syvalio.qd.ui.activity.VideoConversionNActivity;
import com.syvalio.qd.ui.util.MediaPlayerUtil;
import com.telvilia.rtc.stub.MediaServerStandIn;
import com.telvilia.rtc.stub.MediaStandIn;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import imserver.ImServer;

/**
 * Audio and video calls between the app's user (lisi) and zhangsan through the IM server replacement. zhangsan is the
 * app's own client classes (a CBaseClient with an IQDCallback) for the call signalling, and a session on the media
 * server stand-in with a stand-in peer connection for the room.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private static final long WAIT = 30000;

    @Rule
    public final AppHost host = new AppHost();
    private ImServer server;
    private CallPeer zhangsan;

    @Before
    public void setUp() throws Exception {
        ImServer.log = false;
        server = ImServer.start(Path.of("stubs/server/data.txt"), 0, 0, 0);
        // zhangsan's client comes first, so the app's client is the last to take the client singletons (message pool)
        zhangsan = new CallPeer();
        for (int raw : new int[]{R.raw.raw_call, R.raw.raw_receive_call}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + host.app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        zhangsan.login(host);
        host.storeAccount(server.imPort(), "lisi", server.password("lisi"));
        host.launch();
        assertNotNull(host.screen(), host.waitFor(MainActivity.class, WAIT));
    }

    @After
    public void tearDown() {
        // a call left open would keep the call singletons (VideoManager, the sticky bus, IMClient's flag) busy
        if (host.top() instanceof VideoConversionNActivity) {
            host.top().findViewById(R.id.button_call_disconnect).performClick();
            host.run(200);
        }
        zhangsan.close();
        server.stop();
    }

    @Test
    public void incomingCallAcceptedThenHungUp() {
        String roomId = zhangsan.createRoom();
        zhangsan.signal(cmd -> cmd.AVReq("", roomId, "zhangsan", "张三", "lisi"));

        assertTrue("the incoming-call dialog", host.runUntil(() -> callDialog() != null, WAIT));
        assertEquals(Integer.valueOf(R.raw.raw_receive_call), ringing());
        host.click("接听");
        assertEquals("1", zhangsan.answer("AVReq_Ret").GetProp("Ret"));
        assertNull(ringing());

        VideoConversionNActivity call = host.waitFor(VideoConversionNActivity.class, WAIT);
        assertNotNull(call);
        // the app joins zhangsan's room, asks to connect, and the two exchange offer and answer
        assertTrue("in zhangsan's room, connected", host.runUntil(() -> zhangsan.connected, WAIT));
        assertEquals("与 张三 视频通话", call.getSupportActionBar().getTitle().toString());
        talk(2000);

        host.click("button_call_disconnect");
        assertEquals("lisi", zhangsan.answer("AVEnd").GetProp("LoginName"));
        assertTrue("zhangsan sees lisi leave the room", host.runUntil(() -> zhangsan.peerLeft, WAIT));
        assertFalse(host.top() instanceof VideoConversionNActivity);
        assertFalse(IMClient.getInstance().isVideoChatting());
        // the callee's log: zhangsan wrote to lisi
        IMMsg log = onlyCallLog();
        assertTrue(log.content, log.content.matches("通话时间:\\d+秒"));
        assertEquals("zhangsan", log.sender);
        assertEquals("lisi", log.m_strReceiverId);
        assertEquals("李四", log.talkname);
    }

    @Test
    public void callerGivesUpJustAfterTheAnswer() {
        String roomId = zhangsan.createRoom();
        zhangsan.signal(cmd -> cmd.AudioReq("", roomId, "zhangsan", "张三", "lisi"));
        assertTrue(host.runUntil(() -> callDialog() != null, WAIT));
        host.click("接听");
        zhangsan.answer("AudioReq_Ret");
        assertNotNull(host.waitFor(VideoConversionNActivity.class, WAIT));
        // zhangsan hangs up before lisi's phone is in the room: the room is gone when it tries
        zhangsan.media.leaveRoom();
        zhangsan.signal(cmd -> cmd.AudioEnd("zhangsan", "张三", "lisi"));
        assertTrue("the call screen closes", host.runUntil(() -> host.top() instanceof MainActivity, WAIT));
        assertFalse(IMClient.getInstance().isVideoChatting());
    }

    @Test
    public void outgoingCallAcceptedThenHungUpByThePeer() {
        callFromChat("视频通话", "正在邀请 张三 视频通话…");
        String roomId = zhangsan.answer("AVReq").GetProp("AvTalkID");
        zhangsan.signal(cmd -> cmd.AVReq_Ret("zhangsan", "张三", 1, "lisi"));
        VideoConversionNActivity call = (VideoConversionNActivity) host.top();
        assertTrue(host.runUntil(() -> "与 张三 视频通话".equals(call.getSupportActionBar().getTitle().toString()), WAIT));
        assertNull("the ring-back stops", ringing());

        // zhangsan's phone joins the room, asks lisi to connect and sends its offer; the app answers
        zhangsan.join(roomId);
        assertTrue("connected", host.runUntil(() -> zhangsan.connected, WAIT));
        talk(5000);

        zhangsan.signal(cmd -> cmd.AVEnd("zhangsan", "张三", "lisi"));
        assertTrue("the call screen closes", host.runUntil(() -> host.top() instanceof ChatActivity, WAIT));
        assertTrue("zhangsan sees lisi leave the room", host.runUntil(() -> zhangsan.peerLeft, WAIT));
        assertFalse(IMClient.getInstance().isVideoChatting());
        IMMsg log = onlyCallLog();
        assertTrue(log.content, log.content.matches("通话时间:\\d+秒"));
        assertEquals("lisi", log.sender);
        assertEquals("zhangsan", log.m_strReceiverId);
    }

    @Test
    public void outgoingCallRejected() {
        callFromChat("语音通话", "正在邀请 张三 语音通话…");
        CAtXMLItem request = zhangsan.answer("AudioReq");
        assertEquals("lisi", request.GetProp("LoginName"));
        assertFalse("the room to join", request.GetProp("AvTalkID").isEmpty());

        zhangsan.signal(cmd -> cmd.AudioReq_Ret("zhangsan", "张三", 0, "lisi"));
        assertTrue(host.runUntil(() -> "对方已拒绝".equals(host.latestToast()), WAIT));
        assertTrue("the call screen closes", host.runUntil(() -> host.top() instanceof ChatActivity, WAIT));
        assertFalse(IMClient.getInstance().isVideoChatting());
        // one log, no second "通话时间" when the room goes
        IMMsg log = onlyCallLog();
        assertEquals("通话失败:对方已拒绝", log.content);
        assertEquals("lisi", log.sender);
        assertEquals("zhangsan", log.m_strReceiverId);
    }

    @Test
    public void callerHangsUpBeforeAnAnswer() {
        callFromChat("语音通话", "正在邀请 张三 语音通话…");
        zhangsan.answer("AudioReq");
        // a chat message meanwhile leaves the ring-back on
        zhangsan.send("lisi", "李四", 0, "在吗");
        assertTrue(host.runUntil(() -> !DBHistoryMsgManager.getInstance().getHistoryIMMessageList("zhangsan", 0, "在吗").isEmpty(), WAIT));
        assertEquals(Integer.valueOf(R.raw.raw_call), ringing());

        host.click("button_call_disconnect");
        assertEquals("lisi", zhangsan.answer("AudioEnd").GetProp("LoginName"));
        assertTrue(host.runUntil(() -> host.top() instanceof ChatActivity, WAIT));
        assertNull(ringing());
        // no duration for a call nobody answered
        assertEquals(Collections.emptyList(), callLog());
    }

    @Test
    public void callerHangsUpBeforeTheRoomIsMade() {
        placeCall("语音通话");
        host.click("button_call_disconnect");
        assertEquals("lisi", zhangsan.answer("AudioEnd").GetProp("LoginName"));
        assertTrue("the call screen closes", host.runUntil(() -> host.top() instanceof ChatActivity, WAIT));
        host.run(4000);                             // past the room setup's 3 s delay
        assertNull("no invite after hanging up", zhangsan.unanswered("AudioReq"));
        assertFalse(IMClient.getInstance().isVideoChatting());
    }

    @Test
    public void callWhileInACallIsAnsweredBusy() {
        callFromChat("视频通话", "正在邀请 张三 视频通话…");
        zhangsan.answer("AVReq");
        String roomId = zhangsan.createRoom();
        zhangsan.signal(cmd -> cmd.AudioReq("", roomId, "zhangsan", "张三", "lisi"));
        assertEquals("-1", zhangsan.answer("AudioReq_Ret").GetProp("Ret"));
        assertNull(callDialog());
        assertTrue(host.top() instanceof VideoConversionNActivity);

        // and the caller who gets busy sees it
        zhangsan.signal(cmd -> cmd.AVReq_Ret("zhangsan", "张三", -1, "lisi"));
        assertTrue(host.runUntil(() -> "对方正忙".equals(host.latestToast()), WAIT));
        assertTrue(host.runUntil(() -> host.top() instanceof ChatActivity, WAIT));
        assertEquals("通话失败:对方正忙", onlyCallLog().content);
    }

    @Test
    public void autoChatAcceptsWithoutAsking() {
        host.app.getSharedPreferences("qd_setting", 0).edit().putBoolean("auto_chat", true).commit();
        String roomId = zhangsan.createRoom();
        zhangsan.signal(cmd -> cmd.AudioReq("", roomId, "zhangsan", "张三", "lisi"));

        assertEquals("1", zhangsan.answer("AudioReq_Ret").GetProp("Ret"));
        assertNull(callDialog());
        assertNull(ringing());
        assertNotNull(host.waitFor(VideoConversionNActivity.class, WAIT));
        assertTrue(host.runUntil(() -> zhangsan.connected, WAIT));
    }

    // ---- the app's side ----

    /** Opens the chat with zhangsan and places a call through its "+" panel; waits for the ring-back. */
    private void callFromChat(String kind, String title) {
        VideoConversionNActivity call = placeCall(kind);
        assertTrue("ringing back", host.runUntil(() -> Integer.valueOf(R.raw.raw_call).equals(ringing()), WAIT));
        assertEquals(title, call.getSupportActionBar().getTitle().toString());
    }

    /** Opens the chat with zhangsan and picks the call kind in its "+" panel; returns the call screen. */
    private VideoConversionNActivity placeCall(String kind) {
        host.openChat("zhangsan", "张三", 0);
        host.click("iv_ext");
        View item = (View) host.find("音视频通话").getParent();
        item.findViewById(R.id.iv_icon).performClick();
        host.run(100);
        ListView kinds = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < kinds.getCount(); i++) {
            if (kind.equals(kinds.getItemAtPosition(i))) {
                kinds.performItemClick(kinds.getChildAt(i), i, i);
            }
        }
        VideoConversionNActivity call = host.waitFor(VideoConversionNActivity.class, WAIT);
        assertNotNull(host.screen(), call);
        return call;
    }

    private static List<IMMsg> callLog() {
        List<IMMsg> log = DBHistoryMsgManager.getInstance().getHistoryIMMessageList("zhangsan", 0, "通话");
        return log == null ? Collections.emptyList() : log;
    }

    private static IMMsg onlyCallLog() {
        List<IMMsg> log = callLog();
        assertEquals(1, log.size());
        return log.get(0);
    }

    /** The incoming-call dialog (AppBaseActivity's), if it shows. */
    private static AlertDialog callDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** The raw resource the call sound player plays, or null when it is silent. */
    private static Integer ringing() {
        try {
            Field f = MediaPlayerUtil.class.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            MediaPlayer player = (MediaPlayer) f.get(MediaPlayerUtil.getInstance());
            return player != null && player.isPlaying() ? shadowOf(player).getSourceResId() : null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets ms of the app's clock pass (the call log takes its duration from it). */
    private void talk(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        assertTrue(host.runUntil(() -> SystemClock.uptimeMillis() >= end, WAIT));
    }

    // ---- zhangsan ----

    /** zhangsan: call signalling on his client, and a session on the media server stand-in for the room. */
    private class CallPeer extends Peer {
        final MediaStandIn connection = new MediaStandIn(true);
        MediaServerStandIn.Session media;
        String roomCreated;
        boolean connected;
        boolean peerLeft;

        CallPeer() {
            super("zhangsan", "张三", server.password("zhangsan"), server.imPort());
        }

        /** Sends call signalling the way IMClient does, off the main thread. */
        void signal(Consumer<CCmdMgr> call) {
            new Thread(() -> call.accept(client.m_CmdMgr)).start();
        }

        /** The Param of the next call signalling message of this name that reached zhangsan. */
        CAtXMLItem answer(String name) {
            assertTrue("zhangsan gets " + name, host.runUntil(() -> unanswered(name) != null, WAIT));
            IMCmd cmd = unanswered(name);
            commands.remove(cmd);
            return CAdXMLMgr.XParseXmlString(cmd.GetContent()).GetPropList("Param").get(0);
        }

        /** Call signalling comes as N_RCM of msgtype 1 with the XML IMClient reads (IMClient.OnQDRecCmd). */
        private IMCmd unanswered(String name) {
            for (IMCmd cmd : commands) {
                if ("N_RCM".equalsIgnoreCase(cmd.m_strCmdName) && cmd.getPropDataToInt("msgtype") == 1
                        && name.equals(CAdXMLMgr.XParseXmlString(cmd.GetContent()).GetProp("Name"))) {
                    return cmd;
                }
            }
            return null;
        }

        String createRoom() {
            String roomId = "room-" + System.nanoTime();
            media().createRoom(roomId);
            assertTrue(host.runUntil(() -> roomId.equals(roomCreated), WAIT));
            return roomId;
        }

        void join(String roomId) {
            media().joinRoom(roomId);
        }

        /** zhangsan's media server session, at the address his login reply named. */
        private MediaServerStandIn.Session media() {
            if (media == null) {
                media = MediaServerStandIn.login(client.m_LoginInfo.m_strAVServer, "zhangsan", listener);
            }
            return media;
        }

        void close() {
            if (media != null) {
                media.logout();
            }
            client.Close();
        }

        final MediaServerStandIn.Listener listener = new MediaServerStandIn.Listener() {
            @Override
            public void onRoomJoined(String roomId, List<Integer> peerIds) {
                for (int peerId : peerIds) {
                    media.requestConnect(peerId);
                }
            }

            @Override
            public void onConnectAllowed(int peerId) {
                media.sendMessage(peerId, connection.createOffer());
            }

            @Override
            public void onConnectRequest(int peerId) {
                media.allowConnect(peerId);
            }

            @Override
            public void onPeerMessage(int peerId, String msg) {
                try {
                    String answer = connection.onRemoteMessage(msg);
                    if (answer != null) {
                        media.sendMessage(peerId, answer);
                    }
                    connected = true;
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onPeerLeft(int peerId) {
                peerLeft = true;
            }

            @Override
            public void onRoomCreated(String roomId) {
                roomCreated = roomId;
            }

            @Override public void onLoggedIn(int peerId) { }
            @Override public void onLoginFailed(boolean unreachable) { }
            @Override public void onRoomFailed(String roomId) { }
            @Override public void onPeerJoined(int peerId) { }
            @Override public void onConnectRejected(int peerId) { }
        };
    }
}
