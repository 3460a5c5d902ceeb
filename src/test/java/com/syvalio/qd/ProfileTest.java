package com.syvalio.qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garrevo.core.IMMsg;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.db.DBHistoryMsgManager;
import com.syvalio.qd.im.db.DBRecentMsgManager;
import com.syvalio.qd.ui.activity.ChangePasswordActivity;
import com.syvalio.qd.ui.activity.LoadMessageActivity;
import com.syvalio.qd.ui.activity.MainActivity;
import com.syvalio.qd.ui.activity.UserInfoActivity;
import com.syvalio.qd.ui.pref.PrefSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import imserver.ImServer;

/**
 * The Me tab (issue 9) against the IM server replacement: zhangsan logs in through the app's start (stored account)
 * and edits his profile, changes his password and syncs his history from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")     // a tall phone: every row of the Me tab and the profile is laid out
public class ProfileTest {
    @Rule
    public final AppHost host = new AppHost();
    private ImServer server;
    private TimeZone zone;
    private Peer lisi;

    @Before
    public void setUp() throws Exception {
        // the server keeps message times in UTC (as the app's CommonUtil says); this phone runs in UTC too
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ImServer.log = false;
        server = ImServer.start(Path.of("stubs/server/data.txt"), 0, 0, 0);
        host.storeAccount(server.imPort(), "zhangsan", "123456");
    }

    @After
    public void tearDown() {
        if (lisi != null) {
            lisi.client.Close();
        }
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void profileFieldEditReachesTheServerAndTheMeTab() {
        openMe("个人信息");
        assertNotNull(host.waitFor(UserInfoActivity.class, 5000));
        assertTrue(host.screen(), host.runUntil(() -> host.find("研发经理") != null, 10000));   // JOBTITLE
        assertNotNull(host.find("专注移动开发"));

        tapRow("姓名");
        host.type("et_input", "张三丰");
        host.click("footer_confirm_button");
        assertTrue(host.runUntil(() -> "张三丰".equals(server.profile("zhangsan").get("NAME")), 10000));
        assertTrue(host.runUntil(() -> host.toastShown("修改成功"), 5000));
        host.run(500);                              // the profile is loaded again: its rows replace the old ones
        assertEquals(1, count(host.window(), "姓名"));
        assertNotNull(host.find("张三丰"));

        host.back();                                // the Me tab shows the new name (request USER_INFO)
        assertNotNull(host.waitFor(MainActivity.class, 5000));
        assertTrue(host.screen(), host.runUntil(() -> host.find("张三丰") != null, 5000));
        assertEquals("张三丰", IMClient.getInstance().getUserName());
    }

    @Test
    public void nameNeedsItsOwnRightWhileOtherFieldsNeedTheProfileRight() {
        openMe("个人信息");
        assertTrue(host.runUntil(() -> host.find("研发经理") != null, 10000));
        IMClient.getInstance().m_QDService.m_ClientMgr.m_LoginInfo.m_nIMPower = 0x10;

        tapRow("姓名");
        assertNull(host.find("et_input"));
        tapRow("手机");
        assertNotNull(host.find("et_input"));
        host.type("et_input", "13900000009");
        host.click("footer_confirm_button");
        assertTrue(host.runUntil(() -> "13900000009".equals(server.profile("zhangsan").get("MOBILE")), 10000));
        assertEquals("张三", server.profile("zhangsan").get("NAME"));
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndTheNextLoginTheNewOne() {
        openMe("修改密码");
        ChangePasswordActivity screen = host.waitFor(ChangePasswordActivity.class, 5000);
        assertNotNull(screen);

        fillPasswords("654321", "abc999", "abc999");
        assertEquals("旧密码错误", host.latestToast());
        fillPasswords("123456", "abc999", "abc998");
        assertEquals("两次输入的密码不一致", host.latestToast());
        assertEquals("123456", server.password("zhangsan"));

        fillPasswords("123456", "abc999", "abc999");
        assertTrue(host.screen(), host.runUntil(() -> host.toastShown("密码修改成功"), 10000));
        assertEquals("abc999", server.password("zhangsan"));
        assertEquals("abc999", PrefSetting.getInstance().getUserPwd());     // what the next start logs in with
        assertTrue(screen.isFinishing() || screen.isDestroyed());
    }

    @Test
    public void passwordRefusedByTheServerEndsTheWaitAndKeepsTheOldOne() {
        openMe("修改密码");
        ChangePasswordActivity screen = host.waitFor(ChangePasswordActivity.class, 5000);
        PrefSetting.getInstance().setUserPwd("stale1");       // stored password out of date

        fillPasswords("stale1", "abc999", "abc999");
        assertTrue(host.runUntil(() -> host.toastShown("密码修改失败:密码错误"), 10000));
        host.run(200);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("LoadingView"));
        assertFalse(screen.isFinishing());
        assertEquals("123456", server.password("zhangsan"));
        assertEquals("stale1", PrefSetting.getInstance().getUserPwd());
    }

    @Test
    public void historySyncBringsTheServersMessagesIntoTheDbAndConversations() {
        lisi = new Peer("lisi", "李四", "123456", server.imPort()).login(host);
        login();
        IMMsg msg = lisi.send("zhangsan", "张三", 0, "同步来的消息");
        assertTrue(host.runUntil(() -> DBHistoryMsgManager.getInstance().isMsgExist(msg.msgid), 10000));
        DBHistoryMsgManager.getInstance().deleteHistoryMessage(msg.msgid);      // gone from this phone only
        DBRecentMsgManager.getInstance().delete("lisi");
        assertFalse(DBHistoryMsgManager.getInstance().isMsgExist(msg.msgid));

        openMe("同步聊天记录");
        LoadMessageActivity screen = host.waitFor(LoadMessageActivity.class, 5000);
        assertNotNull(screen);
        assertEquals(daysAgo(3), text(screen, R.id.btn_start_time));            // "近3天": today and the 3 before
        assertEquals(daysAgo(0), text(screen, R.id.btn_end_time));
        host.click("radio_7");
        assertEquals(daysAgo(7), text(screen, R.id.btn_start_time));

        // a range picked on the calendar, before the message: nothing comes
        host.click("radio_by_my");
        host.click("btn_start_time");
        host.click("btn_last");
        host.click("1");
        host.click("btn_end_time");
        host.click("2");
        assertEquals(firstDaysOfLastMonth(1), text(screen, R.id.btn_start_time));
        assertEquals(firstDaysOfLastMonth(2), text(screen, R.id.btn_end_time));
        host.click("but_sure");
        host.run(1500);
        assertFalse(DBHistoryMsgManager.getInstance().isMsgExist(msg.msgid));

        host.click("radio_3");
        host.click("but_sure");
        assertTrue(host.runUntil(() -> host.toastShown("同步成功"), 10000));
        assertTrue(DBHistoryMsgManager.getInstance().isMsgExist(msg.msgid));
        assertNotNull(DBRecentMsgManager.getInstance().getContactByChatId("lisi"));
    }

    private MainActivity login() {
        host.launch();
        MainActivity main = host.waitFor(MainActivity.class, 15000);
        assertNotNull(host.screen(), main);
        host.run(500);
        return main;
    }

    /** From the app's start to a row of the Me tab. */
    private void openMe(String row) {
        if (!(host.top() instanceof MainActivity)) {
            login();
        }
        host.click("我的");
        tapRow(row);
    }

    /** Taps a list row by its title (the row takes the tap) and gives the screen it opens time to show. */
    private void tapRow(String title) {
        host.click(title);
        host.run(200);
    }

    private void fillPasswords(String old, String password, String again) {
        host.type("edit_old_password", old);
        host.type("edit_password", password);
        host.type("edit_again_password", again);
        host.click("btn_sure");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int count(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int n = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? 1 : 0;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                n += count(((android.view.ViewGroup) v).getChildAt(i), text);
            }
        }
        return n;
    }

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private static String firstDaysOfLastMonth(int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }
}
