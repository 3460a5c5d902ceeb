/*
 * Launches the app for the first time through the AppHost rule, checks that it went from splash
 * straight to login, then accepts the privacy notice and checks that the consent flag is saved and
 * the login form is shown.
 */
package com.syvalio.qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syvalio.qd.ui.activity.LoginActivity;
import com.syvalio.qd.ui.activity.SplashActivity;
import com.syvalio.qd.ui.pref.PrefSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app's first start: splash, then the login screen with the privacy notice, which is asked once. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void firstStartShowsConsentThenLoginScreen() {
        host.launch();
        assertNotNull(host.waitFor(LoginActivity.class, 10000));
        // List equality fails if any other activity was started or if the two came in a different
        // order.
        assertEquals(List.of(SplashActivity.class, LoginActivity.class), host.started);
        assertNotNull(host.find("btn_info_agree"));

        host.click("btn_info_agree");
        // Read only after the click, since it checks the state that the agree button leaves
        // behind.
        assertTrue(PrefSetting.getInstance().getSure());
        assertNotNull(host.find("edit_account"));
        assertNotNull(host.find("edit_password"));
        assertEquals("登录", ((android.widget.Button) host.find("btn_sure")).getText().toString());
    }
}
