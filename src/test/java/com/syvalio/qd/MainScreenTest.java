/*
 * Checks the main screen against an ImServer, with zhangsan logged in by the stored account and
 * lisi as a Peer who logs in during setUp, before the app launches. Tests switch tabs by clicking
 * the navigation bar's children, have lisi send messages or requests, and then read the recycler
 * view's rows, the Messages tab's badge and posted notifications. The helper login waits up to 15
 * seconds for MainActivity and gives it 500 ms to load. badge walks the first tab's view tree for
 * the first visible number.
 */
package com.syvalio.qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garrevo.core.IMMsg;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.activity.ChatActivity;
import com.syvalio.qd.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;

import imserver.ImServer;

/**
 * The main screen against the IM server replacement: zhangsan logs in through the app's start (stored
 * account), lisi is a second client made of the app's own QDService.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final AppHost host = new AppHost();
    private ImServer server;
    private Peer lisi;

    @Before
    public void setUp() throws Exception {
        ImServer.log = false;
        server = ImServer.start(Path.of("stubs/server/data.txt"), 0, 0, 0);
        // With an account and password stored, launch logs zhangsan in on its own and skips the
        // login screen.
        host.storeAccount(server.imPort(), "zhangsan", "123456");
        // the second user logs in first, so that the app's client is the last one set up
        lisi = new Peer("lisi", "李四", "123456", server.imPort()).login(host);
    }

    @After
    public void tearDown() {
        // lisi is closed unconditionally because setUp always creates him.
        lisi.client.Close();
        server.stop();
    }

    @Test
    public void mainScreenShowsFourTabsThatSwitch() {
        MainActivity main = login();
        ViewGroup tabs = main.findViewById(R.id.navigation);
        // Tabs 0 to 3 are the navigation's children in order, and after each tap the pager's
        // current item must match the tab's index.
        assertEquals(4, tabs.getChildCount());
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());

        tab(main, 1);
        assertEquals(1, pager.getCurrentItem());
        // btn_fre is present once page 1 is showing.
        assertNotNull(host.find("btn_fre"));
        tab(main, 2);
        assertEquals(2, pager.getCurrentItem());
        // The add-in list comes from the server, so this waits up to 10 seconds.
        assertTrue(host.runUntil(() -> host.find("记事本") != null, 10000));   // the add-ins the server lists
        tab(main, 3);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("zhangsan", ((TextView) host.find("tv_account")).getText().toString());
        tab(main, 0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void backGoesHomeAndKeepsTheMainScreen() {
        MainActivity main = login();
        // Back on the main screen starts the home screen instead of finishing;
        // getNextStartedActivity reads the intent that the activity started.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void messageFromAnotherUserShowsUnreadAndBadgeUntilOpened() {
        MainActivity main = login();
        // Type 0 is a one-to-one message, as Peer.send documents.
        lisi.send("zhangsan", "张三", 0, "你好，在吗");
        assertTrue(host.runUntil(() -> host.find("你好，在吗") != null, 10000));
        // Row 0 is lisi's conversation, the only one with a message at this point.
        View row = row(main, 0);
        assertEquals("李四", text(row, R.id.tv_name));
        assertEquals("1", text(row, R.id.tv_unread));
        assertEquals("1", badge(main));

        // Opening the row starts the chat with chat_id lisi; once back on the main screen and
        // after 300 ms to refresh, tv_unread is GONE and the badge shows nothing.
        row.performClick();
        ChatActivity chat = host.waitFor(ChatActivity.class, 5000);
        assertNotNull(chat);
        assertEquals("lisi", chat.getIntent().getStringExtra("chat_id"));
        chat.finish();
        host.waitFor(MainActivity.class, 5000);
        host.run(300);
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.tv_unread).getVisibility());
        assertNull(badge(main));
    }

    @Test
    public void messageInBackgroundShowsTheNotification() {
        login();
        // With the app in the background, the message is expected as a notification rather than on
        // a visible screen.
        host.home();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

        lisi.send("zhangsan", "张三", 0, "后台消息");
        // Notifications are posted asynchronously, so the manager's count is polled.
        assertTrue(host.runUntil(() -> shadowOf(manager).size() > 0, 10000));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("你有一条新消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens MainActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The channel id is the package name, and its importance must be at least the default.
        assertTrue(manager.getNotificationChannel(host.app.getPackageName()).getImportance() >= NotificationManager.IMPORTANCE_DEFAULT);
    }

    @Test
    public void friendRequestIsRefusedFromItsRow() {
        MainActivity main = login();
        // An exmsg whose extype is CHF_Add is sent from lisi to zhangsan as the friend request.
        IMMsg request = IMMsg.createMsg(0, "exmsg", "zhangsan", "张三");
        request.extype = "CHF_Add";
        lisi.send(request);
        assertTrue(host.runUntil(() -> host.find("请求添加你为好友") != null, 10000));
        assertEquals("1", badge(main));

        // Refusing removes the row and the badge synchronously; lisi then receives a reply whose
        // extype is CHF_False.
        host.click("拒绝");
        assertNull(host.find("请求添加你为好友"));
        assertNull(badge(main));
        lisi.waitFor(host, m -> "CHF_False".equals(m.extype));
    }

    @Test
    @Config(qualifiers = "w360dp-h240dp")
    public void doubleTapOnMessagesTabBringsTheNextUnreadRowIntoView() {
        MainActivity main = login();
        lisi.send("zhangsan", "张三", 0, "第一条");
        assertTrue(host.runUntil(() -> host.find("第一条") != null, 10000));
        host.run(1100);     // message times are in seconds: what zhangsan sends now is newer
        String[][] others = {{"wangwu", "王五"}, {"zhaoliu", "赵六"}, {"alice", "Alice Chen"}};
        // The app's own client sends to three other users, each creating a conversation newer than
        // lisi's, without any of those users logged in.
        for (String[] to : others) {
            IMMsg msg = IMMsg.createMsg(0, "text/text", to[0], to[1]);
            msg.content = "收到";
            IMClient.getInstance().SendIMMessage(msg, false);
            host.run(300);
        }
        // Leaving the Messages tab and coming back reloads the list in its new order.
        tab(main, 1);
        tab(main, 0);     // shown again: the list reloads, the unread row is now last, out of view
        assertNull(host.find("第一条"));
        // The unread message is off screen, but the badge still counts it.
        assertEquals("1", badge(main));

        tab(main, 0);
        tab(main, 0);     // the selected tab tapped twice within 500 ms
        assertNotNull(host.find("第一条"));
    }

    private MainActivity login() {
        host.launch();
        MainActivity main = host.waitFor(MainActivity.class, 15000);
        assertNotNull(host.screen(), main);
        // Gives the main screen 500 ms to load its lists before the test acts.
        host.run(500);
        return main;
    }

    /** Taps a tab of the bottom bar. */
    private void tab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(index).performClick();
        // 100 ms lets the pager and the tab's page settle after the click.
        host.run(100);
    }

    private View row(Activity main, int position) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so callers ask only
        // for a row on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The number shown on the Messages tab, or null when it shows none. */
    private static String badge(Activity main) {
        // Child 0 of the navigation is the Messages tab.
        ViewGroup messagesTab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(0);
        return shownNumber(messagesTab);
    }

    /**
     * Searches depth-first and returns the first visible TextView whose text is digits with an
     * optional trailing plus, such as "1" or "99+". A hidden view ends the search of its whole
     * subtree, so a gone badge yields null.
     */
    private static String shownNumber(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().matches("\\d+\\+?")) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String found = shownNumber(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
