/*
 * Runs the app's login flows in Robolectric against an ImServer that is started fresh before each
 * test and stopped after it, with the app hosted by the AppHost rule. Each test reaches a screen
 * through launch and waitFor, then acts through view ids or visible texts. It then checks the
 * screens started, the toasts, the stored preferences and whether the server reports the account
 * online. When a test creates a Peer as a second client, its connection is closed before the
 * server stops.
 */
package com.syvalio.qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.activity.LoginActivity;
import com.syvalio.qd.ui.activity.MainActivity;
import com.syvalio.qd.ui.activity.RegisterActivity;
import com.syvalio.qd.ui.activity.SettingActivity;
import com.syvalio.qd.ui.activity.SplashActivity;
import com.syvalio.qd.ui.pref.PrefSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import imserver.ImServer;

/**
 * Logging in against the IM server replacement: the server dialog, errors, the next start, kick, sign-out,
 * reconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Peer's bound in milliseconds, so every wait for a screen or a server answer in this class
     * uses the same limit.
     */
    private static final long WAIT = Peer.WAIT;

    @Rule
    public final AppHost host = new AppHost();
    private ImServer server;
    /**
     * Set only by the kick test and null in the others, which is why stopServer checks it.
     */
    private Peer peer;

    @Before
    public void startServer() throws IOException {
        ImServer.log = false;
        // The port arguments are 0, so the IM port is not fixed: the tests read it back through
        // imPort() and give it to the app and the peer.
        server = ImServer.start(Path.of("stubs/server/data.txt"), 0, 0, 0);
    }

    @After
    public void stopServer() {
        // The peer is closed before the server it is connected to is stopped.
        if (peer != null) {
            peer.client.Close();
        }
        server.stop();
    }

    /**
     * Storing the server's port with an empty account and password leaves the start nothing to log
     * in with, so it ends on the login screen; host.screen() is the assertion's failure message.
     */
    private LoginActivity loginScreen() {
        host.storeAccount(server.imPort(), "", "");
        host.launch();
        LoginActivity login = host.waitFor(LoginActivity.class, WAIT);
        assertNotNull(host.screen(), login);
        return login;
    }

    /**
     * Fills both fields and taps confirm without waiting, so callers check the toast or screen
     * that follows.
     */
    private void logIn(String account, String password) {
        host.type("edit_account", account);
        host.type("edit_password", password);
        host.click("btn_sure");
    }

    @Test
    public void loginThroughTheServerDialogThenTheNextStartLogsInByItself() {
        PrefSetting.getInstance().setSureInfo(true);
        host.launch();
        assertNotNull(host.waitFor(LoginActivity.class, WAIT));
        // The server dialog is pointed at this test's server and confirmed before logging in,
        // because no port was stored for this start.
        host.click("iv_setting");
        host.type("et_ip", "127.0.0.1");
        host.type("et_port", String.valueOf(server.imPort()));
        host.click("footer_confirm_button");
        logIn("zhangsan", "123456");
        assertNotNull(host.screen(), host.waitFor(MainActivity.class, WAIT));
        assertTrue(server.isOnline("zhangsan"));
        // The account stored after a successful login is what the next start logs in with.
        assertEquals("zhangsan", PrefSetting.getInstance().getUserAccount());

        // the app's process ends; its next start logs in with the stored account
        host.close();
        // A fresh host stands for the new process; its started list holds only Splash then Main,
        // which shows that no login screen came between them.
        AppHost next = new AppHost();
        next.launch();
        assertNotNull(next.screen(), next.waitFor(MainActivity.class, WAIT));
        assertEquals(List.of(SplashActivity.class, MainActivity.class), next.started);
        next.close();
    }

    @Test
    public void theLauncherIconWhileStillConnectedOpensTheMainScreen() {
        // the phone closed the app's screens but its process kept the connection
        host.startLoggedIn(server.imPort(), "zhangsan", "123456").finish();
        // Lets the finish settle before the launcher start.
        host.run(500);
        host.launch();
        assertNotNull(host.screen(), host.waitFor(MainActivity.class, WAIT));
        // started records every activity start of this host: Splash and Main from the first login,
        // then Splash and Main again from the icon, and no LoginActivity in between.
        assertEquals(List.of(SplashActivity.class, MainActivity.class, SplashActivity.class, MainActivity.class), host.started);
    }

    @Test
    public void emptyFieldsWrongPasswordAndUnknownUserAreRefused() {
        LoginActivity login = loginScreen();
        // The empty-field refusals show their toasts synchronously, so latestToast is read right
        // after the tap with no wait.
        logIn("zhangsan", "");
        assertEquals("请输入密码", host.latestToast());
        logIn("", "123456");
        assertEquals("请输入账号", host.latestToast());
        // A null service shows that neither refusal opened a connection.
        assertNull(IMClient.getInstance().getService());    // nothing was sent

        logIn("zhangsan", "654321");
        // Server answers arrive later, so these toasts are polled with runUntil instead of read at
        // once.
        assertTrue(host.runUntil(() -> host.toastShown("密码错误"), WAIT));
        logIn("nobody", "123456");
        assertTrue(host.runUntil(() -> host.toastShown("账号不存在"), WAIT));
        assertFalse(server.isOnline("zhangsan"));
        // After both refusals the same login activity instance is still on top.
        assertSame(login, host.top());
    }

    @Test
    public void aSecondLoginElsewhereSendsTheAppToTheReloginScreenWithTheReason() {
        host.startLoggedIn(server.imPort(), "zhangsan", "123456");

        // The peer logs in with the same account; afterwards the server still lists zhangsan
        // online, now through the peer, while the app is sent back to login.
        peer = new Peer("zhangsan", "张三", "123456", server.imPort()).login(host);
        LoginActivity login = host.waitFor(LoginActivity.class, WAIT);
        assertNotNull(login);
        assertTrue(host.runUntil(() -> host.find("你的账号已在其他地方登录") != null, WAIT));
        // After the kick, both the stored password and the password field are empty, so the next
        // login needs the password typed again.
        assertEquals("", PrefSetting.getInstance().getUserPwd());
        assertEquals("", ((TextView) login.findViewById(R.id.edit_password)).getText().toString());
        assertTrue(server.isOnline("zhangsan"));
    }

    @Test
    @Config(qualifiers = "h1280dp")     // a tall phone: the Me tab's settings row is on screen
    public void signOutFromSettingsReturnsToTheLoginScreen() {
        host.startLoggedIn(server.imPort(), "zhangsan", "123456");
        host.click("我的");
        host.click("设置");
        assertNotNull(host.waitFor(SettingActivity.class, WAIT));
        // Signing out needs the confirm dialog's button; the sign-out is then checked on the
        // server by polling isOnline until it turns false.
        host.click("btn_out");
        host.click("确定");
        assertNotNull(host.waitFor(LoginActivity.class, WAIT));
        assertTrue(host.runUntil(() -> !server.isOnline("zhangsan"), WAIT));
    }

    @Test
    @Config(qualifiers = "h1280dp")
    public void reconnectFromSettingsLogsInAgainAndSaysSo() {
        host.startLoggedIn(server.imPort(), "zhangsan", "123456");
        host.click("我的");
        host.click("设置");
        SettingActivity settings = host.waitFor(SettingActivity.class, WAIT);
        assertNotNull(settings);
        host.click("重新连接");
        assertTrue(host.runUntil(() -> host.toastShown("连接成功"), WAIT));     // event 119: USR answered
        // The loading fragment tagged LoadingView must be gone once the success toast shows.
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("LoadingView"));
        assertTrue(server.isOnline("zhangsan"));
    }

    @Test
    public void registerScreenChecksItsFields() {
        loginScreen();
        host.click("btn_register");
        assertNotNull(host.waitFor(RegisterActivity.class, WAIT));
        // "short" has 5 characters, fewer than the 8 the toast requires; the other fields are
        // valid, so the length check is what stops registration.
        host.type("edit_account", "short");
        host.type("edit_name", "新同事");
        host.type("edit_password", "123456");
        host.type("edit_again_password", "123456");
        host.click("btn_sure");
        assertEquals("账号长度须为8到20位", host.latestToast());
    }
}
