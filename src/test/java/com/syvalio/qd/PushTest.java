package com.syvalio.qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevo.base.CBaseClient;
import com.garrevo.core.IMCmd;
import com.garrevo.core.IMMsg;
import com.garrevo.core.IQDCallback;
import com.garrevo.core.org.IMUmItem;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.push.huawei.CHmsMessageService;
import com.syvalio.qd.push.vivo.PushMessageReceiverImpl;
import com.syvalio.qd.ui.activity.MainActivity;
import com.syvalio.qd.ui.activity.MyTokenActivity;
import com.syvalio.qd.ui.activity.PreviewScreenShotActivity;
import com.syvalio.qd.ui.activity.ShapeAllActivity;
import com.syvalio.qd.ui.pref.PrefSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import imserver.ImServer;

/**
 * Push tokens (Huawei service, vivo receiver) reaching the IM server replacement, and a screenshot taken while the app
 * runs being previewed and sent to another user (a second client made of the app's own classes).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final long WAIT = 10000;
    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private ImServer server;
    private Peer peer;

    @Before
    public void startServer() throws Exception {
        // a new process: the IM client singleton (which outlives a test's application) has no service and no token yet
        IMClient.getInstance().m_QDService = null;
        IMClient.getInstance().mToken = null;
        ImServer.log = false;
        server = ImServer.start(Path.of("stubs/server/data.txt"));
    }

    @After
    public void stop() {
        if (peer != null) {
            peer.client.Close();
        }
        IMClient.getInstance().disconnect();
        IMClient.getInstance().onDestroy();
        IMClient.getInstance().m_QDService = null;
        IMClient.getInstance().mToken = null;
        server.stop();
    }

    @Test
    public void pushTokenReachesTheServerAtLoginAndAsStkAndShowsInMyToken() throws Exception {
        // HMS hands over a token before anyone has logged in: it goes with the login
        CHmsMessageService hms = Robolectric.setupService(CHmsMessageService.class);
        offMainThread(() -> hms.onNewToken("hms-token-1"));
        AppHost host = loggedIn();
        assertEquals("hms-token-1", server.pushToken("zhangsan"));

        // logged in: a new HMS token, then a vivo registration id, each sent as STK
        offMainThread(() -> hms.onNewToken("hms-token-2"));
        assertTrue(host.runUntil(() -> "hms-token-2".equals(server.pushToken("zhangsan")), WAIT));
        // the vivo client calls its receiver on the main thread
        new PushMessageReceiverImpl().onReceiveRegId(host.app, "vivo-regid-3");
        assertTrue(host.runUntil(() -> "vivo-regid-3".equals(server.pushToken("zhangsan")), WAIT));

        host.click("我的");
        // the row is below the fold: the user scrolls the list down
        View shown = host.find("同步聊天记录");
        while (!(shown instanceof RecyclerView)) {
            shown = (View) shown.getParent();
        }
        shown.scrollBy(0, shown.getHeight());
        host.run(200);
        tapRow(host, "我的Token");
        assertNotNull(host.screen(), host.waitFor(MyTokenActivity.class, WAIT));
        assertEquals("vivo-regid-3", ((TextView) host.find("tv_invite_code")).getText().toString());
    }

    @Test
    public void screenshotTakenWhileTheAppRunsIsPreviewedAndSentToAFriend() throws Exception {
        peer = new Peer("lisi", server.password("lisi"));
        AppHost host = loggedIn();
        peer.login(host);

        // the phone saves a screenshot and adds it to its media store
        File shot = new File(Environment.getExternalStorageDirectory(),
                "Pictures/Screenshots/Screenshot_" + System.currentTimeMillis() + ".png");
        assertTrue(shot.getParentFile().mkdirs() || shot.getParentFile().isDirectory());
        Files.write(shot.toPath(), Base64.getDecoder().decode(PNG));
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DATA, shot.getPath());
        row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, shot.getName());
        row.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/Screenshots/");
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        row.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        host.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        PreviewScreenShotActivity preview = host.waitFor(PreviewScreenShotActivity.class, WAIT);
        assertNotNull(host.screen(), preview);
        ImageView image = preview.findViewById(R.id.iv_image);
        assertTrue("the screenshot is shown", host.runUntil(() -> image.getDrawable() != null, WAIT));
        host.click("iv_image");
        assertNotNull(host.screen(), host.waitFor(ShapeAllActivity.class, WAIT));
        assertTrue(host.screen(), host.runUntil(() -> host.find("李四") != null, WAIT));
        tapRow(host, "李四");
        host.click("确定");

        IMMsg got = peer.waitFor(host);
        assertEquals("zhangsan", got.sender);
        assertEquals(0, got.msgtype);
        assertTrue(got.content_type, got.isContentTypeImage());
        assertNotNull(server.storedFile(got.attachufl));
        assertFalse(server.storedFile(got.attachufl).length == 0);
        // sent: the picker goes back to the main screen
        assertNotNull(host.screen(), host.waitFor(MainActivity.class, WAIT));
    }

    // ---- helpers ----

    /** The app started as the phone starts it, with a stored account, so it logs in by itself. */
    private AppHost loggedIn() {
        AppHost host = new AppHost();
        PrefSetting pref = PrefSetting.getInstance();
        pref.setServerAddress("127.0.0.1");
        pref.setServerPort(String.valueOf(ImServer.IM_PORT));
        pref.setUserAccount("zhangsan");
        pref.setUserPwd(server.password("zhangsan"));
        pref.setSureInfo(true);
        pref.setNotShowStartInterfaceDialog();
        host.launch();
        assertNotNull(host.screen(), host.waitFor(MainActivity.class, 20000));
        return host;
    }

    /** Taps a list row by its title: the row (the title's clickable parent) takes the tap. */
    private static void tapRow(AppHost host, String title) {
        View v = host.find(title);
        assertNotNull(host.screen(), v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.run(300);
    }

    /** A push SDK hands tokens over on a thread of its own. */
    private static void offMainThread(Runnable push) throws InterruptedException {
        Thread thread = new Thread(push);
        thread.start();
        thread.join();
    }

    /** The phone's media store: image rows added by insert, newest first; each insert notifies the collection. */
    public static class MediaStoreStandIn extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues stored = new ContentValues(values);
            stored.put("volume", uri.getPathSegments().get(0));
            rows.add(stored);
            Uri item = ContentUris.withAppendedId(uri, rows.size());
            getContext().getContentResolver().notifyChange(item, null);
            return item;
        }

        /** Only "_data=?" is understood as a selection. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = rows.size() - 1; i >= 0; i--) {
                ContentValues r = rows.get(i);
                if (!uri.getPathSegments().get(0).equals(r.getAsString("volume"))
                        || selection != null && !args[0].equals(r.getAsString(MediaStore.Images.ImageColumns.DATA))) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    values[c] = r.get(projection[c]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Another user, logged in with the app's own client classes. */
    private static class Peer implements IQDCallback {
        final CBaseClient client;
        final List<IMMsg> received = new CopyOnWriteArrayList<>();
        volatile boolean loggedIn;

        Peer(String login, String password) {
            client = new CBaseClient(this, 0);
            client.m_strServer = "127.0.0.1";
            client.m_nServerPort = ImServer.IM_PORT;
            client.m_LoginInfo.m_strLoginName = login;
            client.m_LoginInfo.m_strPassWord = password;
        }

        void login(AppHost host) {
            client.Connect(0);
            assertTrue("peer logs in", host.runUntil(() -> loggedIn, WAIT));
        }

        IMMsg waitFor(AppHost host) {
            assertTrue(host.screen(), host.runUntil(() -> !received.isEmpty(), WAIT));
            return received.get(0);
        }

        @Override
        public void OnQDConnect(int nStatus, int nErrorCode, String strExt) {
            if (nStatus == 12) {
                loggedIn = true;
            }
        }

        @Override
        public void OnQDRecMsg(IMMsg msg) {
            received.add(msg);
        }

        @Override
        public void OnQDOfflineMsg(List<IMMsg> list) {
            received.addAll(list);
        }

        @Override
        public void OnQDError(int nErrorCode, String strExt) {
        }

        @Override
        public void OnQDRecCmd(IMCmd cmd) {
        }

        @Override
        public void OnQDItemMemberLoaded(int nItemID, String strItemName, String strMember) {
        }

        @Override
        public void OnQDChangeUserStatus(String strUserID, int nState) {
        }

        @Override
        public void OnLimmCallback(int nCmdid, String strSession, List<IMUmItem> arr, String strExt) {
        }

        @Override
        public void OnLimmCallbackNew(int nCmd, String strSession, List<IMUmItem> arr, String strExt) {
        }
    }
}
