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

import com.garrevo.core.IMMsg;
import com.syvalio.qd.push.huawei.CHmsMessageService;
import com.syvalio.qd.push.vivo.PushMessageReceiverImpl;
import com.syvalio.qd.ui.activity.MainActivity;
import com.syvalio.qd.ui.activity.MyTokenActivity;
import com.syvalio.qd.ui.activity.PreviewScreenShotActivity;
import com.syvalio.qd.ui.activity.ShapeAllActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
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

    @Rule
    public final AppHost host = new AppHost();
    private ImServer server;
    private Peer peer;

    @Before
    public void startServer() throws Exception {
        ImServer.log = false;
        server = ImServer.start(Path.of("stubs/server/data.txt"));
    }

    @After
    public void stop() {
        if (peer != null) {
            peer.client.Close();
        }
        server.stop();
    }

    @Test
    public void pushTokenReachesTheServerAtLoginAndAsStkAndShowsInMyToken() throws Exception {
        // HMS hands over a token before anyone has logged in: it goes with the login
        CHmsMessageService hms = Robolectric.setupService(CHmsMessageService.class);
        offMainThread(() -> hms.onNewToken("hms-token-1"));
        loggedIn();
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
        host.click("我的Token");
        assertNotNull(host.screen(), host.waitFor(MyTokenActivity.class, WAIT));
        assertEquals("vivo-regid-3", ((TextView) host.find("tv_invite_code")).getText().toString());
    }

    @Test
    public void screenshotTakenWhileTheAppRunsIsPreviewedAndSentToAFriend() throws Exception {
        peer = new Peer("lisi", "李四", server.password("lisi"), server.imPort());
        loggedIn();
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
        host.click("李四");
        host.click("确定");

        IMMsg got = peer.waitFor(host, m -> true);
        assertEquals("zhangsan", got.sender);
        assertEquals(0, got.msgtype);
        assertTrue(got.content_type, got.isContentTypeImage());
        assertNotNull(server.storedFile(got.attachufl));
        assertFalse(server.storedFile(got.attachufl).length == 0);
        // sent: the picker goes back to the main screen
        assertNotNull(host.screen(), host.waitFor(MainActivity.class, WAIT));
    }

    // ---- helpers ----

    /** The app's user, zhangsan, logged in by the app itself. */
    private void loggedIn() {
        host.startLoggedIn(server.imPort(), "zhangsan", server.password("zhangsan"));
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
}
