/*
 * Drives the app end to end under Robolectric and checks what other clients receive over an
 * ImServer. Each test starts a server from the data file, then either logs the app's user in or
 * stores an account and launches a share intent. It works the screens through AppHost and reads
 * results from Peer clients, whose received lists the assertions inspect. Every Peer made by
 * peer() is kept in a list so stop() can close it before the server stops. The helpers walk picker
 * lists, seed favourites and attachment files into DBCollectManager and app storage, and serve
 * shared files through a nested ContentProvider.
 */
package com.syvalio.qd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevo.core.IMMsg;
import com.garrevo.util.CommonUtil;
import com.calrerex.amaplocation.AMAPShowActivity;
import com.syvalio.qd.entity.EntCollect;
import com.syvalio.qd.im.db.DBCollectManager;
import com.syvalio.qd.ui.activity.ChatActivity;
import com.syvalio.qd.ui.activity.CollectListActivity;
import com.syvalio.qd.ui.activity.CollectListTypeActivity;
import com.syvalio.qd.ui.activity.MainActivity;
import com.syvalio.qd.ui.activity.MessageTextActivity;
import com.syvalio.qd.ui.activity.PlayVideoActivity;
import com.syvalio.qd.ui.activity.PreviewImageActivity;
import com.syvalio.qd.ui.activity.ShapeAllActivity;
import com.syvalio.qd.ui.activity.ShapeAllChooseActivity;
import com.syvalio.qd.ui.activity.ShapeAllListActivity;
import com.syvalio.qd.ui.activity.ShapeNewActivity;
import com.syvalio.qd.ui.activity.ShapeToChooseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import imserver.ImServer;

/**
 * Forwarding, favourites and sharing from another app, against the IM server replacement: the app's user (zhangsan)
 * works the UI; the receivers are second clients made of the app's own classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardShareTest {
    /**
     * Timeout in milliseconds for runUntil and waitFor; the share tests allow 20000 for their
     * first screen instead.
     */
    private static final long WAIT = 10000;

    @Rule
    public final AppHost host = new AppHost();
    /**
     * Started fresh before every test and stopped after it, so no stored message or file carries
     * over between tests.
     */
    private ImServer server;
    /**
     * Every Peer created through peer() lands here, so stop() closes its client even when a test
     * fails midway.
     */
    private final List<Peer> peers = new ArrayList<>();
    /**
     * Instance field, so it starts false for each test; it makes shared() register the provider at
     * most once per test.
     */
    private boolean sharingAppInstalled;

    @Before
    public void startServer() throws Exception {
        ImServer.log = false;
        // attachments go to the file port the app always uses (5513)
        server = ImServer.start(Path.of("stubs/server/data.txt"), 0, ImServer.FILE_PORT, 0);
    }

    /**
     * Closes each peer's client first and the server last, so the clients disconnect from a server
     * that is still running.
     */
    @After
    public void stop() {
        for (Peer peer : peers) {
            peer.client.Close();
        }
        server.stop();
    }

    /**
     * Forwarding a one-to-one message to a team sends a new team message (msgtype 7, talk T1) from
     * the app's user, then returns to the same chat.
     */
    @Test
    public void messageForwardedFromTheChatReachesTheTeamAsMine() {
        Peer lisi = peer("lisi", "李四");
        Peer wangwu = peer("wangwu", "王五");
        loggedIn();
        lisi.login(host);
        wangwu.login(host);
        ChatActivity chat = host.openChat("lisi", "李四", 0);
        IMMsg original = lisi.send("zhangsan", "张三", 0, "请转发到群里");
        assertTrue(host.runUntil(() -> host.find("请转发到群里") != null, WAIT));

        host.longPress(host.find("请转发到群里"));
        host.popupClick("转发");
        assertNotNull(host.waitFor(ShapeAllChooseActivity.class, WAIT));
        pickRow("移动开发群");
        host.click("确定");

        IMMsg got = wangwu.waitFor(host, m -> "请转发到群里".equals(m.content));
        assertEquals(7, got.msgtype);
        assertEquals("T1", got.talkid);
        assertEquals("zhangsan", got.sender);
        // A different msgid shows the forward is a new message, not the original relayed.
        assertNotEquals(original.msgid, got.msgid);
        // The picker closes back onto the very ChatActivity instance that was open, not a new one.
        assertTrue(host.runUntil(() -> host.top() == chat, WAIT));
    }

    /**
     * Forwarding a team message through the org tree descends ShapeToChooseActivity level by level
     * and picks a single user.
     */
    @Test
    public void teamMessageForwardedThroughTheOrgTreeGoesToTheUserAlone() {
        Peer lisi = peer("lisi", "李四");
        Peer wangwu = peer("wangwu", "王五");
        loggedIn();
        lisi.login(host);
        wangwu.login(host);
        ChatActivity chat = host.openChat("T1", "移动开发群", 7);
        wangwu.send("T1", "移动开发群", 7, "版本周五发布");
        assertTrue(host.runUntil(() -> host.find("版本周五发布") != null, WAIT));

        host.longPress(host.find("版本周五发布"));
        host.popupClick("转发");
        assertNotNull(host.waitFor(ShapeAllChooseActivity.class, WAIT));
        pickRow("组织架构");
        assertNotNull(host.waitFor(ShapeToChooseActivity.class, WAIT));
        pickRow("研发中心");
        pickRow("移动开发组");
        pickRow("李四");
        host.click("确定");

        // a one-to-one message to lisi, not a team message
        IMMsg got = lisi.waitFor(host, m -> "版本周五发布".equals(m.content) && "zhangsan".equals(m.sender));
        assertEquals(0, got.msgtype);
        assertEquals("lisi", got.m_strReceiverId);
        // every picker of the stack closes
        assertTrue(host.screen(), host.runUntil(() -> host.top() == chat, WAIT));
        // Gives any extra send time to arrive before counting, so a duplicate forward would be
        // caught.
        host.run(500);
        // the team message itself and the one forwarded, no more
        assertEquals(2, count(lisi, m -> "版本周五发布".equals(m.content)));
    }

    /**
     * Searching for a user works both in the first picker and one level down, and the recipients
     * are offline when it happens.
     */
    @Test
    public void teamMessageForwardedToASearchedUserIsOneToOneInBothPickers() {
        Peer lisi = peer("lisi", "李四");
        Peer wangwu = peer("wangwu", "王五");
        loggedIn();
        lisi.login(host);
        wangwu.login(host);
        ChatActivity chat = host.openChat("T1", "移动开发群", 7);
        wangwu.send("T1", "移动开发群", 7, "测试环境已更新");
        assertTrue(host.runUntil(() -> host.find("测试环境已更新") != null, WAIT));

        // searched in the first picker
        host.longPress(host.find("测试环境已更新"));
        host.popupClick("转发");
        assertNotNull(host.waitFor(ShapeAllChooseActivity.class, WAIT));
        search("zhaoliu", "赵六");
        host.click("确定");
        // searched one level down
        host.longPress(host.find("测试环境已更新"));
        host.popupClick("转发");
        assertNotNull(host.waitFor(ShapeAllChooseActivity.class, WAIT));
        pickRow("组织架构");
        assertNotNull(host.waitFor(ShapeToChooseActivity.class, WAIT));
        search("alice", "Alice Chen");
        host.click("确定");

        // peer() registers these late peers too, so stop() closes them.
        for (Peer peer : List.of(peer("zhaoliu", "赵六"), peer("alice", "Alice Chen"))) {
            peer.login(host);       // offline until now: the messages wait on the server
            IMMsg got = peer.waitFor(host, m -> "测试环境已更新".equals(m.content));
            assertEquals(0, got.msgtype);
            // Peer.login holds the login string given to peer(), so each peer must be the direct
            // receiver of its own copy.
            assertEquals(peer.login, got.m_strReceiverId);
            assertEquals("zhangsan", got.sender);
        }
        assertTrue(host.runUntil(() -> host.top() == chat, WAIT));
    }

    /**
     * Collecting a message makes it findable by its type and by part of its text, and sending it
     * from another chat's "+" panel posts it as the user's message.
     */
    @Test
    public void collectedMessageIsFoundByTypeAndContentAndSentIntoAChat() {
        Peer lisi = peer("lisi", "李四");
        loggedIn();
        lisi.login(host);
        host.openChat("lisi", "李四", 0);
        lisi.send("zhangsan", "张三", 0, "周五下午三点开会");
        assertTrue(host.runUntil(() -> host.find("周五下午三点开会") != null, WAIT));
        host.longPress(host.find("周五下午三点开会"));
        host.popupClick("收藏");
        // Read right after the popup click, since the favourite is stored as the click is handled.
        assertEquals("已收藏", host.latestToast());
        host.back();

        // Me tab -> favourites: listed, found under its type and by a part of its text, not under another type
        assertNotNull(host.waitFor(MainActivity.class, WAIT));
        host.click("我的");
        host.click("我的收藏");
        assertNotNull(host.waitFor(CollectListActivity.class, WAIT));
        assertTrue(host.runUntil(() -> host.find("周五下午三点开会") != null, WAIT));
        // tv_txt opens the list of text favourites. tv_pic, with no picture favourites stored,
        // shows a toast and stays on CollectListActivity.
        host.click("tv_txt");
        assertNotNull(host.waitFor(CollectListTypeActivity.class, WAIT));
        assertTrue(host.runUntil(() -> host.find("周五下午三点开会") != null, WAIT));
        host.back();
        host.click("tv_pic");
        assertTrue(host.runUntil(() -> "未查询到数据".equals(host.latestToast()), WAIT));
        assertTrue(host.top() instanceof CollectListActivity);
        // A substring of the message is enough for the keyword search to open the matching list.
        host.type("edit_key", "三点开会");
        host.click("btn_sure");
        assertNotNull(host.waitFor(CollectListTypeActivity.class, WAIT));
        assertTrue(host.runUntil(() -> host.find("周五下午三点开会") != null, WAIT));
        // Two backs: one out of the type list, one out of the favourites list.
        host.back();
        host.back();

        // from another chat's "+" panel: the favourite goes to that chat as a message of mine
        Peer wangwu = peer("wangwu", "王五");
        wangwu.login(host);
        assertNotNull(host.waitFor(MainActivity.class, WAIT));
        ChatActivity chat = host.openChat("wangwu", "王五", 0);
        host.click("iv_ext");
        // Looks up the panel item by its label, then taps the icon inside the label's parent,
        // since the icon is what the tap targets.
        host.tap(((View) host.find("收藏").getParent()).findViewById(R.id.iv_icon));
        assertNotNull(host.waitFor(CollectListActivity.class, WAIT));
        assertTrue(host.runUntil(() -> host.find("周五下午三点开会") != null, WAIT));
        host.click("周五下午三点开会");
        host.click("确定");
        IMMsg got = wangwu.waitFor(host, m -> "周五下午三点开会".equals(m.content));
        assertEquals(0, got.msgtype);
        assertEquals("zhangsan", got.sender);
        assertEquals("wangwu", got.m_strReceiverId);
        assertTrue(host.runUntil(() -> host.top() == chat && host.find("周五下午三点开会") != null, WAIT));
    }

    /**
     * A map favourite whose picture path is empty still shows its location block when the
     * favourites list is the first screen opened after login.
     */
    @Test
    public void aFavouritePlaceWhosePictureIsGoneStillShowsBeforeAnyChatWasOpened() {
        loggedIn();
        collect("map", "王五", "LAT=39.9;LNG=116.4;Addr=北京市东城区", "", "map.png");
        host.click("我的");
        host.click("我的收藏");
        assertNotNull(host.waitFor(CollectListActivity.class, WAIT));
        assertNotNull(scrollTo(() -> block(R.id.location_layout)));
    }

    /**
     * Seeds one favourite of each kind straight into the store, then opens each by its block,
     * deletes one and forwards another.
     */
    @Test
    public void favouritesOpenByTheirKindAndAreDeletedAndForwarded() throws Exception {
        Peer lisi = peer("lisi", "李四");
        loggedIn();
        lisi.login(host);
        File picture = file("photo.png", png());
        File video = file("clip.mp4", new byte[2000]);
        File map = file("map.png", png());
        collect("text/text", "李四", "晚上一起吃饭", "", "");
        collect("image", "李四", "", picture.getPath(), "photo.png");
        collect("map", "王五", "LAT=39.9;LNG=116.4;Addr=北京市东城区", map.getPath(), "map.png");
        collect("video", "王五", "", video.getPath(), "clip.mp4");
        host.click("我的");
        host.click("我的收藏");
        CollectListActivity list = host.waitFor(CollectListActivity.class, WAIT);
        assertNotNull(list);
        scrollTo(() -> host.find("晚上一起吃饭"));

        // text opens on a double tap, not on a single one
        host.click("晚上一起吃饭");
        // Lets any pending single-tap handling run before checking that no screen opened.
        host.run(400);
        assertTrue(host.top() instanceof CollectListActivity);
        host.doubleTap(host.find("晚上一起吃饭"));
        assertNotNull(host.waitFor(MessageTextActivity.class, WAIT));
        assertEquals("晚上一起吃饭", host.top().getIntent().getStringExtra("text"));
        host.back();
        // block() finds only visible content blocks among the attached rows, so the list is
        // scrolled until one shows.
        host.tap(scrollTo(() -> block(R.id.image_layout)));
        assertNotNull(host.waitFor(PreviewImageActivity.class, WAIT));
        // The preview receives a one-element list holding the stored local path of the picture.
        assertEquals(List.of(picture.getPath()), host.top().getIntent().getSerializableExtra("image_urls"));
        host.back();
        host.tap(scrollTo(() -> block(R.id.location_layout)));
        assertNotNull(host.waitFor(AMAPShowActivity.class, WAIT));
        // 39.9 comes from the LAT= field of the stored content string.
        assertEquals(39.9, host.top().getIntent().getDoubleExtra("AMAP_LATITUDE", 0), 1e-9);
        assertEquals("北京市东城区", host.top().getIntent().getStringExtra("AMAP_ADDRESS"));
        host.back();
        host.tap(scrollTo(() -> block(R.id.video_layout)));
        assertNotNull(host.waitFor(PlayVideoActivity.class, WAIT));
        assertEquals(video.getPath(), host.top().getIntent().getStringExtra("url"));
        host.back();

        // delete: gone from the list and the store
        assertNotNull(host.waitFor(CollectListActivity.class, WAIT));
        host.longPress(scrollTo(() -> host.find("晚上一起吃饭")));
        host.popupClick("删除");
        assertTrue(host.runUntil(() -> host.find("晚上一起吃饭") == null, WAIT));
        // Checks the store as well as the list, so a delete that only hid the row would fail here.
        assertTrue(DBCollectManager.getInstance().getListByType("text/text").isEmpty());

        // forward: the picture goes to lisi as a new image message of mine
        host.longPress(scrollTo(() -> block(R.id.image_layout)));
        host.popupClick("转发");
        assertNotNull(host.waitFor(ShapeAllChooseActivity.class, WAIT));
        pickRow("李四");
        host.click("确定");
        IMMsg got = lisi.waitFor(host, m -> "image".equals(m.content_type));
        assertEquals("zhangsan", got.sender);
        assertEquals(0, got.msgtype);
        // A non-null stored file shows the picture was uploaded again to the server's file port,
        // not just referenced.
        assertNotNull(server.storedFile(got.attachufl));
        // the picker and the list close on the send (the list does on any send it sees)
        assertNotNull(host.waitFor(MainActivity.class, WAIT));
    }

    /**
     * Only an account is stored and nothing is logged in, so the ACTION_SEND intent must start the
     * app, log in and open the share picker by itself.
     */
    @Test
    public void fileSharedFromAnotherAppReachesTheUserFoundDownTheTree() throws Exception {
        host.storeAccount(server.imPort(), "zhangsan", server.password("zhangsan"));
        Peer lisi = peer("lisi", "李四");
        lisi.login(host);
        // 300 lines of UTF-8 text; the bytes the server stored are compared against this exact
        // array.
        byte[] report = "第一季度工作总结\n".repeat(300).getBytes(StandardCharsets.UTF_8);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, shared("周报.pdf", report));

        host.launch(send);
        // Twice WAIT, as the app starts from the intent and logs in before showing the picker.
        assertNotNull(host.screen(), host.waitFor(ShapeAllActivity.class, 20000));
        pickRow("组织架构");
        assertNotNull(host.waitFor(ShapeNewActivity.class, WAIT));
        search("lisi", "李四");
        host.click("确定");

        IMMsg got = lisi.waitFor(host, m -> "file".equals(m.content_type));
        assertEquals(0, got.msgtype);
        assertEquals("lisi", got.m_strReceiverId);
        assertEquals("zhangsan", got.sender);
        assertEquals("周报.pdf", got.attachname);
        assertArrayEquals(report, server.storedFile(got.attachufl));
        assertNotNull(host.waitFor(MainActivity.class, WAIT));
        // The success toast is read once MainActivity is back on top.
        assertEquals("发送成功,请前往QD查看", host.latestToast());
    }

    /**
     * Going back from a lower level of the share tree leaves the upper ShapeNewActivity with its
     * own rows only, with none of the lower level's rows mixed in.
     */
    @Test
    public void aLevelOfTheShareTreeKeepsOnlyItsOwnRowsAfterALowerLevelWasOpened() throws Exception {
        host.storeAccount(server.imPort(), "zhangsan", server.password("zhangsan"));
        host.launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, shared("notes.txt", "周报".getBytes(StandardCharsets.UTF_8))));
        assertNotNull(host.screen(), host.waitFor(ShapeAllActivity.class, 20000));
        pickRow("组织架构");
        ShapeNewActivity org = host.waitFor(ShapeNewActivity.class, WAIT);
        assertNotNull(host.screen(), org);
        pickRow("研发中心");
        // Waits for a new top screen that lists the lower level's row.
        assertTrue(host.screen(), host.runUntil(() -> host.top() != org && host.find("移动开发组") != null, WAIT));
        host.back();
        // Back must return to the same ShapeNewActivity instance, not a recreated one.
        assertSame(org, host.top());
        // Gives any late list update time to land before checking that the lower level's row is
        // absent.
        host.run(500);
        assertNotNull(host.find("研发中心"));
        assertNull(host.screen(), host.find("移动开发组"));
    }

    @Test
    public void severalFilesSharedFromAnotherAppGoToTheTeamOnceEachWithTheirKind() throws Exception {
        host.storeAccount(server.imPort(), "zhangsan", server.password("zhangsan"));
        Peer wangwu = peer("wangwu", "王五");
        wangwu.login(host);
        byte[] notes = "测试用例清单\n".repeat(100).getBytes(StandardCharsets.UTF_8);
        // Wrapped in an ArrayList because putParcelableArrayListExtra accepts only that type.
        ArrayList<Uri> files = new ArrayList<>(List.of(shared("photo.png", png()), shared("notes.txt", notes)));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

        host.launch(send);
        assertNotNull(host.screen(), host.waitFor(ShapeAllListActivity.class, 20000));
        pickRow("移动开发群");
        host.click("确定");

        // Each waitFor matches by content type, so one image and one file message are both
        // expected from the single send.
        IMMsg picture = wangwu.waitFor(host, m -> "image".equals(m.content_type));
        IMMsg file = wangwu.waitFor(host, m -> "file".equals(m.content_type));
        for (IMMsg got : List.of(picture, file)) {
            assertEquals(7, got.msgtype);
            assertEquals("T1", got.talkid);
            assertEquals("zhangsan", got.sender);
            assertNotNull(server.storedFile(got.attachufl));
        }
        assertEquals("photo.png", picture.attachname);
        assertEquals("notes.txt", file.attachname);
        assertArrayEquals(notes, server.storedFile(file.attachufl));
        assertNotNull(host.waitFor(MainActivity.class, WAIT));
        // Waits a second so that a repeated send would also be counted before asserting exactly
        // two messages.
        host.run(1000);
        assertEquals(2, count(wangwu, m -> "zhangsan".equals(m.sender)));
    }

    // ---- helpers ----

    private Peer peer(String login, String name) {
        Peer peer = new Peer(login, name, server.password(login), server.imPort());
        peers.add(peer);
        return peer;
    }

    /** The app's user, zhangsan, logged in by the app itself. */
    private void loggedIn() {
        host.startLoggedIn(server.imPort(), "zhangsan", server.password("zhangsan"));
    }

    /** How many of the messages the peer received are such. */
    private static long count(Peer peer, Predicate<IMMsg> what) {
        return peer.received.stream().filter(what).count();
    }

    /** The user scrolls the picker's list until the row shows, then taps it. */
    private void pickRow(String text) {
        // Fails with a screen dump if the row never appears within WAIT.
        host.tap(scrollTo(() -> host.find(text)));
    }

    /** The user scrolls the top screen's list until the view is shown; returns it. */
    private View scrollTo(Supplier<View> shown) {
        RecyclerView list = host.top().findViewById(R.id.recycler_view);
        View[] found = {null};
        assertTrue(host.screen(), host.runUntil(() -> {
            // Item count is re-read every step, so rows that load while scrolling are also
            // visited.
            for (int i = 0; i < list.getAdapter().getItemCount() && shown.get() == null; i++) {
                list.scrollToPosition(i);
                host.run(20);
            }
            return (found[0] = shown.get()) != null;
        }, WAIT));
        return found[0];
    }

    /** In a picker: search by login, then tap the hit (shown by name). */
    private void search(String login, String name) {
        host.type("edit_key", login);
        host.click("btn_search");
        assertTrue(host.runUntil(() -> host.find(name) != null, WAIT));
        host.click(name);
    }

    /** A file another app offers through its own provider (a content:// address, not in MediaStore). */
    private Uri shared(String name, byte[] bytes) throws IOException {
        if (!sharingAppInstalled) {
            SharingAppFiles.dir = Files.createTempDirectory("sharing-app").toFile();
            Robolectric.setupContentProvider(SharingAppFiles.class, SharingAppFiles.AUTHORITY);
            sharingAppInstalled = true;
        }
        Files.write(new File(SharingAppFiles.dir, name).toPath(), bytes);
        return new Uri.Builder().scheme("content").authority(SharingAppFiles.AUTHORITY).appendPath("shared")
                .appendPath(name).build();
    }

    /** The favourite as the chat stores one (ChatActivity.collect). */
    private static void collect(String type, String from, String content, String path, String name) {
        // Size is the content's length as a string and the time is from GetZeroZoneTime. The
        // attachment fields are filled only when a name is given.
        DBCollectManager.getInstance().addCollect(new EntCollect(type, from, String.valueOf(content.length()),
                CommonUtil.GetZeroZoneTime(), name.isEmpty() ? "" : "2000", name, path, content, 0));
    }

    private static File file(String name, byte[] bytes) throws IOException {
        // Written under the app's external files directory, so the app can open the path stored in
        // a favourite.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** A small real PNG picture. */
    private static byte[] png() throws IOException {
        // A 64x48 bitmap filled with one colour; PNG is lossless, so the quality argument of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 60));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The favourite's content block of this id (image, location, video) where one is shown, else null. */
    private View block(int id) {
        RecyclerView rows = host.top().findViewById(R.id.recycler_view);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            View block = rows.getChildAt(i).findViewById(id);
            if (block != null && block.getVisibility() == View.VISIBLE) {
                return block;
            }
        }
        return null;
    }

    /** Another app's file provider: like most, it answers only a file's name and size, and opens it. */
    public static class SharingAppFiles extends ContentProvider {
        /**
         * The authority shared() registers and builds its URIs with.
         */
        static final String AUTHORITY = "com.example.sharer.files";
        /**
         * Static because Robolectric creates the provider instance; shared() sets it before
         * registering the provider.
         */
        static File dir;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored; the file is named by the last path
            // segment.
            File file = new File(dir, uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // File.length() is 0 for a missing file, so an unknown name still gets a row with size
            // 0.
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Throws FileNotFoundException when no file of that name was written.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
