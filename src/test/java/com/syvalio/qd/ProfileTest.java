/*
 * Tests the Me tab and the screens behind it against an ImServer started on the app's own ports,
 * with zhangsan logged in by the stored account. setUp switches the default time zone to UTC, and
 * tearDown restores the saved zone and closes lisi when a test created him. Most tests start
 * through openMe, which logs in only if MainActivity is not already on top, then taps Me and a
 * row. They check the server's profile, password and avatar store, the app's databases and
 * preferences, toasts, and intents sent to other apps. Helpers decode QR bitmaps with ZXing, build
 * PNGs with ImageIO and compute the expected date labels in the current zone.
 */
package com.syvalio.qd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrevo.core.IMMsg;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvalio.qd.common.FileMgr;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.db.DBHistoryMsgManager;
import com.syvalio.qd.im.db.DBRecentMsgManager;
import com.syvalio.qd.ui.activity.AboutUsActivity;
import com.syvalio.qd.ui.activity.ChangePasswordActivity;
import com.syvalio.qd.ui.activity.LoadMessageActivity;
import com.syvalio.qd.ui.activity.MainActivity;
import com.syvalio.qd.ui.activity.ProfileCodeActivity;
import com.syvalio.qd.ui.activity.QrScanActivity;
import com.syvalio.qd.ui.activity.SettingActivity;
import com.syvalio.qd.ui.activity.ShapeAppActivity;
import com.syvalio.qd.ui.activity.UserInfoActivity;
import com.syvalio.qd.ui.activity.YSActivity;
import com.syvalio.qd.ui.pref.PrefSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import imserver.ImServer;

/**
 * The Me tab against the IM server replacement: zhangsan logs in through the app's start (stored account)
 * and edits his profile and avatar, changes his password, syncs his history from the server, shows and scans QR
 * codes, and uses the settings, about and privacy screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")     // a tall phone: every row of the Me tab and the profile is laid out
public class ProfileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final AppHost host = new AppHost();
    private ImServer server;
    /**
     * The zone in force before setUp, restored in tearDown so later tests keep it.
     */
    private TimeZone zone;
    /**
     * Only some tests create lisi, so tearDown checks it for null.
     */
    private Peer lisi;

    @Before
    public void setUp() throws Exception {
        // the server keeps message times in UTC (as the app's CommonUtil says); this phone runs in UTC too
        zone = TimeZone.getDefault();
        // daysAgo and firstDaysOfLastMonth use Calendar in the default zone, so their dates match
        // the app's labels.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ImServer.log = false;
        // the app's own ports: it uploads the avatar to 5510 and reads pictures and update.json from 5590
        server = ImServer.start(Path.of("stubs/server/data.txt"));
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

        // The name row opens an input; after confirm, the server's NAME field is polled until it
        // holds the new name.
        tapRow("姓名");
        host.type("et_input", "张三丰");
        host.click("footer_confirm_button");
        assertTrue(host.runUntil(() -> "张三丰".equals(server.profile("zhangsan").get("NAME")), 10000));
        assertTrue(host.runUntil(() -> host.toastShown("修改成功"), 5000));
        host.run(500);                              // the profile is loaded again: its rows replace the old ones
        // Exactly one name row shows that the reloaded rows replaced the old ones instead of being
        // added below them.
        assertEquals(1, count(host.window(), "姓名"));
        assertNotNull(host.find("张三丰"));

        host.back();                                // the Me tab shows the new name (request USER_INFO)
        assertNotNull(host.waitFor(MainActivity.class, 5000));
        assertTrue(host.screen(), host.runUntil(() -> host.find("张三丰") != null, 5000));
        // The client's cached user name is updated as well.
        assertEquals("张三丰", IMClient.getInstance().getUserName());
    }

    @Test
    public void nameNeedsItsOwnRightWhileOtherFieldsNeedTheProfileRight() {
        openMe("个人信息");
        assertTrue(host.runUntil(() -> host.find("研发经理") != null, 10000));
        // The power mask of the logged-in client is set directly to 0x10: with it, the name row
        // opens no editor, the mobile row does, and the server keeps the old NAME.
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

        // Both refusals show their toasts synchronously, and the server password stays 123456, so
        // neither reached the server.
        fillPasswords("654321", "abc999", "abc999");
        assertEquals("旧密码错误", host.latestToast());
        fillPasswords("123456", "abc999", "abc998");
        assertEquals("两次输入的密码不一致", host.latestToast());
        assertEquals("123456", server.password("zhangsan"));

        fillPasswords("123456", "abc999", "abc999");
        assertTrue(host.screen(), host.runUntil(() -> host.toastShown("密码修改成功"), 10000));
        assertEquals("abc999", server.password("zhangsan"));
        assertEquals("abc999", PrefSetting.getInstance().getUserPwd());     // what the next start logs in with
        // The screen closes once the change succeeds.
        assertTrue(screen.isFinishing() || screen.isDestroyed());
    }

    @Test
    public void passwordRefusedByTheServerEndsTheWaitAndKeepsTheOldOne() {
        openMe("修改密码");
        ChangePasswordActivity screen = host.waitFor(ChangePasswordActivity.class, 5000);
        PrefSetting.getInstance().setUserPwd("stale1");       // stored password out of date

        // The typed old password matches the stale stored one, so the app sends the change; the
        // server compares it with 123456, refuses it, and the refusal comes back as the toast.
        fillPasswords("stale1", "abc999", "abc999");
        assertTrue(host.runUntil(() -> host.toastShown("密码修改失败:密码错误"), 10000));
        host.run(200);
        // The loading fragment is removed after the refusal, the screen stays open, and neither
        // the server's nor the stored password changes.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("LoadingView"));
        assertFalse(screen.isFinishing());
        assertEquals("123456", server.password("zhangsan"));
        assertEquals("stale1", PrefSetting.getInstance().getUserPwd());
    }

    @Test
    public void historySyncBringsTheServersMessagesIntoTheDbAndConversations() {
        // lisi logs in before the app starts.
        lisi = new Peer("lisi", "李四", "123456", server.imPort()).login(host);
        login();
        IMMsg msg = lisi.send("zhangsan", "张三", 0, "同步来的消息");
        assertTrue(host.runUntil(() -> DBHistoryMsgManager.getInstance().isMsgExist(msg.msgid), 10000));
        // The message is removed from this phone's history and recent list, so after this only the
        // server holds it.
        DBHistoryMsgManager.getInstance().deleteHistoryMessage(msg.msgid);      // gone from this phone only
        DBRecentMsgManager.getInstance().delete("lisi");
        assertFalse(DBHistoryMsgManager.getInstance().isMsgExist(msg.msgid));

        openMe("同步聊天记录");
        LoadMessageActivity screen = host.waitFor(LoadMessageActivity.class, 5000);
        assertNotNull(screen);
        assertEquals(daysAgo(3), text(screen, R.id.btn_start_time));            // "近3天": today and the 3 before
        assertEquals(daysAgo(0), text(screen, R.id.btn_end_time));
        // radio_7 moves the start date back to 7 days ago.
        host.click("radio_7");
        assertEquals(daysAgo(7), text(screen, R.id.btn_start_time));

        // a range picked on the calendar, before the message: nothing comes
        host.click("radio_by_my");
        host.click("btn_start_time");
        // btn_last moves the calendar to the previous month, where days 1 and 2 are picked as
        // start and end.
        host.click("btn_last");
        host.click("1");
        host.click("btn_end_time");
        host.click("2");
        assertEquals(firstDaysOfLastMonth(1), text(screen, R.id.btn_start_time));
        assertEquals(firstDaysOfLastMonth(2), text(screen, R.id.btn_end_time));
        host.click("but_sure");
        // No message is expected, so there is nothing to poll for; a fixed 1.5 seconds gives a
        // wrong sync time to land.
        host.run(1500);
        assertFalse(DBHistoryMsgManager.getInstance().isMsgExist(msg.msgid));

        // The 3-day range includes today, so the sync brings the message back and recreates lisi's
        // conversation.
        host.click("radio_3");
        host.click("but_sure");
        assertTrue(host.runUntil(() -> host.toastShown("同步成功"), 10000));
        assertTrue(DBHistoryMsgManager.getInstance().isMsgExist(msg.msgid));
        assertNotNull(DBRecentMsgManager.getInstance().getContactByChatId("lisi"));
    }

    @Test
    public void avatarPickedFromTheAlbumIsUploadedAndShownFromTheServer() throws Exception {
        // A 120 by 120 PNG in one colour, saved where the gallery serves it.
        File picture = galleryPicture(png(0xFF8800));
        // Maps each image view to the source it was loaded from, which the asserts compare with
        // the avatar URL.
        Map<View, Object> shownFrom = host.watchPictures();
        openMe("个人信息");
        UserInfoActivity info = host.waitFor(UserInfoActivity.class, 5000);
        assertTrue(host.runUntil(() -> host.find("研发经理") != null, 10000));
        host.click("iv_avatar");
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the chooser dialog is the album.
        choices.performItemClick(choices.getChildAt(1), 1, 1);                 // 相册
        Intent pick = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with the picture's file URI, as a gallery would answer it.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertTrue(host.runUntil(() -> host.toastShown("头像上传成功"), 10000));
        String file = server.profile("zhangsan").get("PIC");
        // Without a crop step, the server stores exactly the picked file's bytes under the name in
        // the PIC field.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), server.avatar(file));
        // Pictures are served on port 5590, according to setUp.
        String url = "http://127.0.0.1:5590/QD/UserFace/" + file;
        assertTrue(host.runUntil(() -> url.equals(shownFrom.get(info.findViewById(R.id.iv_avatar))), 10000));
        host.back();                                // the Me tab shows it too
        MainActivity main = host.waitFor(MainActivity.class, 5000);
        assertTrue(host.runUntil(() -> url.equals(shownFrom.get(main.findViewById(R.id.iv_header))), 10000));
    }

    @Test
    public void myCodeCarriesMyAccountAndTheInviteCodeTheDownloadPage() throws Exception {
        openMe("我的二维码");
        ProfileCodeActivity mine = host.waitFor(ProfileCodeActivity.class, 5000);
        assertNotNull(mine);
        // Decodes the bitmap in the code view and compares it with the full code text: account,
        // name and avatar URL.
        assertEquals("qd://c=1;l=zhangsan;n=张三;p=http://127.0.0.1:5590/QD/UserFace/zhangsan.png",
                decode(mine.findViewById(R.id.iv_code)));
        host.back();
        tapRow("邀请好友");
        ShapeAppActivity invite = host.waitFor(ShapeAppActivity.class, 5000);
        assertNotNull(invite);
        // The invite screen's code holds the download page.
        assertEquals("http://www.download.example/downapp.html", decode(invite.findViewById(R.id.iv_code)));
    }

    @Test
    public void scannedFriendCodeSendsThatUserAFriendRequest() throws Exception {
        lisi = new Peer("lisi", "李四", "123456", server.imPort()).login(host);
        MainActivity main = login();
        // The camera permission is granted in advance, so the scan screen opens without a request.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(1).performClick();     // 通讯录
        host.click("menu_more");
        host.popupClick("扫一扫");
        QrScanActivity scan = host.waitFor(QrScanActivity.class, 5000);
        assertNotNull(host.screen(), scan);

        // the camera library decoded lisi's code (ProfileCodeActivity's text) and tells the view's delegate
        Field delegate = QRCodeView.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        ((QRCodeView.Delegate) delegate.get(scan.findViewById(R.id.zxingview)))
                .onScanQRCodeSuccess("qd://c=1;l=lisi;n=李四;p=http://127.0.0.1:5590/QD/UserFace/lisi.png");
        // lisi receives a CHF_Add request sent by zhangsan, the toast names lisi, and the scan
        // screen closes back to MainActivity.
        IMMsg request = lisi.waitFor(host, m -> "CHF_Add".equals(m.extype));
        assertEquals("zhangsan", request.sender);
        assertTrue(host.toastShown("已向李四发送好友请求"));
        assertNotNull(host.waitFor(MainActivity.class, 5000));
    }

    @Test
    public void settingsShowTheCacheClearItAndTheSoundSwitchSilencesNewMessages() throws Exception {
        // One entry per sound played, so the list's size counts the rings.
        List<Object> played = AppHost.mediaPlayed();
        login();
        lisi = new Peer("lisi", "李四", "123456", server.imPort()).login(host);
        host.openChat("lisi", "李四", 0);                // a chat makes lisi a contact: his messages ring
        lisi.send("zhangsan", "张三", 0, "声音开着");
        assertTrue(host.runUntil(() -> played.size() == 1, 10000));
        host.back();
        // 2 << 20 is 2,097,152 bytes, exactly 2 MB in 1024-based units, which the settings screen
        // shows as "2.00MB".
        Files.write(new File(host.app.getCacheDir(), "cached.bin").toPath(), new byte[2 << 20]);
        openMe("设置");
        assertNotNull(host.waitFor(SettingActivity.class, 5000));
        assertNotNull(host.screen(), host.find("2.00MB"));
        host.click("清除缓存");
        assertEquals("清除成功", host.latestToast());
        // After clearing, the size reads "0K" and the file is gone.
        assertNotNull(host.find("0K"));
        assertFalse(new File(host.app.getCacheDir(), "cached.bin").exists());

        // The switch starts checked while messages ring; unchecking it stores getVoice as false,
        // and a reopened settings screen shows it unchecked.
        assertTrue(((Switch) host.find("switch_mute")).isChecked());
        host.click("switch_mute");
        host.back();
        tapRow("设置");
        assertNotNull(host.waitFor(SettingActivity.class, 5000));
        assertFalse(((Switch) host.find("switch_mute")).isChecked());
        assertFalse(PrefSetting.getInstance().getVoice());
        host.run(1100);                             // past the ring's one-second pause
        lisi.send("zhangsan", "张三", 0, "声音关了");
        // Waits until the second message is in history, then 300 ms more, so a ring would have
        // been counted; the count must still be 1.
        assertTrue(host.runUntil(
                () -> !DBHistoryMsgManager.getInstance().getHistoryIMMessageList("lisi", 0, "声音关了").isEmpty(), 10000));
        host.run(300);
        assertEquals(1, played.size());
    }

    @Test
    public void aboutShowsTheVersionAndComparesItWithTheServersThenPrivacyShowsItsText() throws Exception {
        openMe("关于我们");
        assertNotNull(host.waitFor(AboutUsActivity.class, 5000));
        // The installed version shown with a "v " prefix.
        assertEquals("v 1.0.0", text(host.top(), R.id.tv_version));
        // the server's data file offers 1.0.1: the screen's own check finds it newer
        assertTrue(host.runUntil(() -> host.find("最新版本: v1.0.1\n安装包大小: 16.8M") != null, 10000));
        host.click("以后再说");

        // the server now offers 1.0.0, this version
        server.stop();
        // The server restarts from a copy of its data file with the version line changed; a link
        // to the files directory next to the copy keeps the other files it serves reachable.
        Path data = tmp.getRoot().toPath().resolve("data.txt");
        Files.writeString(data, Files.readString(Path.of("stubs/server/data.txt")).replace("version | 1.0.1", "version | 1.0.0"));
        Files.createSymbolicLink(data.resolveSibling("files"), Path.of("stubs/server/files").toAbsolutePath());
        server = ImServer.start(data);
        host.click("but_check_version");
        // The check now finds no newer version: a toast appears and no new-version dialog is
        // shown.
        assertTrue(host.runUntil(() -> host.toastShown("当前版本已是最新版本"), 10000));
        assertNull(host.find("发现新版本"));

        host.back();
        tapRow("隐私政策");
        assertNotNull(host.waitFor(YSActivity.class, 5000));
        // The privacy screen shows the ys_content string resource.
        assertNotNull(host.find(host.app.getString(R.string.ys_content)));
    }

    @Test
    public void updateFromTheMeTabAndFromAboutDownloadsThePackageForTheInstaller() throws Exception {
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);    // the user lets the app install
        openMe("检查更新");
        // The Me tab's update row saves the package as qd.apk, and the about screen saves it as
        // app.apk.
        downloadUpdate("qd.apk");
        host.click("关于我们");
        assertNotNull(host.waitFor(AboutUsActivity.class, 5000));
        downloadUpdate("app.apk");
    }

    /** 立即更新, then 下载 (the phone is on mobile data): the package lands in the cache and goes to the installer. */
    private void downloadUpdate(String name) throws Exception {
        assertTrue(host.runUntil(() -> host.find("立即更新") != null, 10000));
        // toOtherApps collects intents addressed to other apps; clearing it makes the installer
        // intent the first entry.
        host.toOtherApps.clear();
        host.click("立即更新");
        host.click("下载");
        // A ProgressDialog shows while downloading and is closed once the package is saved.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(host.runUntil(() -> !host.toOtherApps.isEmpty(), 10000));
        Intent install = host.toOtherApps.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the package through the app's fileprovider, under external_cache/apk.
        assertEquals("content://com.syvalio.qd.fileprovider/external_cache/apk/" + name, install.getDataString());
        // The cached package holds the same bytes the server serves as update.apk.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/files/down/update.apk")),
                Files.readAllBytes(Path.of(FileMgr.getDiskCacheDir("apk"), name)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        host.run(300);
        assertEquals("the installer opens once", 1, host.toOtherApps.size());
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
        // A test already on the main screen is not logged in a second time.
        if (!(host.top() instanceof MainActivity)) {
            login();
        }
        host.click("我的");
        tapRow(row);
    }

    /** Taps a list row by its title (the row takes the tap) and gives the screen it opens time to show. */
    private void tapRow(String title) {
        host.click(title);
        // Gives the screen the tap opens 200 ms to show before the next step.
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

    /**
     * Counts visible TextViews whose text is exactly the given text, descending into groups; a
     * null or hidden view counts 0 together with its subtree.
     */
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

    /**
     * The phone has a gallery app holding this picture, and no crop app (the avatar is taken as picked); the
     * test answers the gallery's intent for it.
     */
    private File galleryPicture(byte[] png) throws Exception {
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.PickActivity");
        ShadowPackageManager packages = shadowOf(host.app.getPackageManager());
        packages.addActivityIfNotPresent(gallery);
        IntentFilter pickImage = new IntentFilter(Intent.ACTION_PICK);
        pickImage.addCategory(Intent.CATEGORY_DEFAULT);
        pickImage.addDataType("image/*");
        packages.addIntentFilterForActivity(gallery, pickImage);
        shadowOf(host.app).checkActivities(true);
        // The picture is written to the public Pictures directory, creating it first.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.png");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), png);
        return picture;
    }

    /** What a QR reader reads from the code the image view shows. */
    private static String decode(ImageView view) throws Exception {
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // getPixels fills the array row by row with the bitmap's width as stride, the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        // QRCodeReader throws when no code is found, which fails the test.
        return new QRCodeReader().decode(image).getText();
    }

    /** A picture as a gallery holds it: a PNG of one colour. */
    private static byte[] png(int rgb) throws Exception {
        // Each of the 120 by 120 pixels is set to the same RGB value.
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Formats as yyyy-MM-dd with Locale.US digits; called on the 10th of a month, daysAgo(3) gives
     * the 7th of the same month.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * From any day of a month, this gives the given day of the previous month; day 1 and day 2
     * match the two dates tapped after btn_last.
     */
    private static String firstDaysOfLastMonth(int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }
}
