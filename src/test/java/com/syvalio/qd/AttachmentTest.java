/*
 * Tests chat attachments end to end: the app's user sends pictures, files, video and voice through
 * the chat screen, and a second client built from the app's own classes (FilePeer) receives them,
 * downloads them and sends its own. Each test starts the ImServer from the stub data with its
 * attachment port and no HTTP port; chatWith logs both users in and opens the chat between them.
 * Checks compare bytes across three places: the app's local file, what the server stores under the
 * message's UFL, and what the peer downloads. Two tests stop the server and bind FileServer to the
 * attachment port, to script single DNF and MUPF exchanges.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevo.base.CBaseClient;
import com.garrevo.base.ConfigManager;
import com.garrevo.core.IMMsg;
import com.selrivex.chat.ChatLayout;
import com.selrivex.chat.entity.Msg;
import com.syvalio.qd.common.FileMgr;
import com.syvalio.qd.ui.activity.ChatActivity;
import com.syvalio.qd.ui.activity.ChooseFileActivity;
import com.syvalio.qd.ui.activity.MessageTextActivity;
import com.syvalio.qd.ui.activity.PlayVideoActivity;
import com.syvalio.qd.ui.activity.PreviewImageActivity;
import com.syvalio.qd.ui.activity.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import imserver.ImServer;

/**
 * Chat attachments against the IM server replacement: the app's user (zhangsan) sends and receives pictures,
 * files, videos and voice through the chat screen; the other user is a second client made of the app's own
 * classes. Uploads go by MUPF and downloads by DNF on the attachment port 5513, which the app always uses.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
    /**
     * Timeout in milliseconds for every wait on the app or the peer.
     */
    private static final long WAIT = 15000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final AppHost host = new AppHost();

    private ImServer server;
    /**
     * Every peer created through peer() is added here, so that stop can close its client even when
     * a test fails.
     */
    private final List<FilePeer> peers = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        ImServer.log = false;
        // IM port 0 is picked by the server; the attachment port stays ImServer.FILE_PORT because
        // the app always uses that port.
        server = ImServer.start(Path.of("stubs/server/data.txt"), 0, ImServer.FILE_PORT, 0);
    }

    @After
    public void stop() {
        // Closes the peers before stopping the server.
        for (Peer peer : peers) {
            peer.client.Close();
        }
        server.stop();
    }

    @Test
    public void albumPictureReachesThePeerByteForByte() throws Exception {
        FilePeer lisi = peer("lisi");
        ChatActivity chat = chatWith(lisi);

        // The album item starts an ACTION_PICK intent, which the test answers itself.
        Intent pick = ext("相册");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the gallery hands back one of its pictures
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Registers the picture's bytes under the content URI, so that reading the URI through the
        // content resolver returns the PNG.
        shadowOf(host.app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png(640, 480)));
        // Delivering the result as the gallery would starts the upload.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        // Waits for the peer to receive the image message, then downloads it by DNF.
        IMMsg got = lisi.waitFor(host, m -> "image".equals(m.content_type));
        assertSameAsUploaded(chat, got, lisi.download(got));
    }

    @Test
    public void cameraPictureReachesThePeerByteForByte() throws Exception {
        FilePeer lisi = peer("lisi");
        ChatActivity chat = chatWith(lisi);
        // Granted before the tap so that the camera item starts the capture intent directly.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);

        Intent capture = ext("拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes its picture where the app asked, and says OK
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the picture through fileOf, because the URI belongs to the app's FileProvider.
        Files.write(fileOf(output).toPath(), png(480, 640));
        // No result data, because the picture is already at the output URI.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);

        IMMsg got = lisi.waitFor(host, m -> "image".equals(m.content_type));
        assertSameAsUploaded(chat, got, lisi.download(got));
    }

    @Test
    public void filesChosenInTheFileScreenReachThePeerByteForByteNineAtMost() throws Exception {
        FilePeer lisi = peer("lisi");
        ChatActivity chat = chatWith(lisi);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        for (int i = 0; i < 10; i++) {
            // Sizes run from 100 to 6400 bytes in steps of 700, and each size seeds its own
            // content.
            Files.write(new File(downloads, "doc" + i + ".bin").toPath(), bytes(100 + 700 * i));
        }

        ext("文件");
        assertNotNull(host.waitFor(ChooseFileActivity.class, WAIT));
        for (int i = 0; i < 10; i++) {
            // Ten taps, one more than the picker allows.
            tapListRow("doc" + i + ".bin");
        }
        // The tenth selection is refused with the limit toast.
        assertEquals("最多只能选择9个文件", host.latestToast());
        host.click("确定(9/9)");
        host.waitFor(ChatActivity.class, WAIT);

        // Exactly nine messages must arrive.
        assertTrue(host.runUntil(() -> lisi.received.size() == 9, WAIT));
        for (IMMsg got : lisi.received) {
            assertEquals("file", got.content_type);
            // The attachment name is the failure message; each received file must equal the source
            // file of that name.
            assertArrayEquals(got.attachname, Files.readAllBytes(new File(downloads, got.attachname).toPath()),
                    lisi.download(got));
        }
        // The extra 500 ms gives a tenth message time to arrive, so that its absence means
        // something.
        host.run(500);
        assertFalse(lisi.received.stream().anyMatch(m -> m.attachname.equals("doc9.bin")));
    }

    @Test
    public void recordedVideoReachesThePeerByteForByte() throws Exception {
        FilePeer lisi = peer("lisi");
        ChatActivity chat = chatWith(lisi);

        ext("视频");
        assertNotNull(host.waitFor(VideoActivity.class, WAIT));
        // 录制 and 停止 are the recording screen's start and stop buttons; one second of recording
        // lies between them.
        host.click("录制");
        host.run(1000);
        host.click("停止");
        assertNotNull(host.waitFor(ChatActivity.class, WAIT));

        IMMsg got = lisi.waitFor(host, m -> "video".equals(m.content_type));
        assertSameAsUploaded(chat, got, lisi.download(got));
    }

    @Test
    public void voiceHeldToRecordReachesThePeerWithItsLengthAndTooShortIsDropped() throws Exception {
        FilePeer lisi = peer("lisi");
        ChatActivity chat = chatWith(lisi);
        host.click("input_voice_keyboard");

        // A 600 ms hold is too short and must show the toast and send nothing.
        hold(host.find("tv_record_audio"), 600);
        assertEquals("说话时间太短", host.latestToast());
        // A 1600 ms hold is sent.
        hold(host.find("tv_record_audio"), 1600);

        IMMsg got = lisi.waitFor(host, m -> "voice".equals(m.content_type));
        // The 1600 ms hold arrives with a timeLength of 2.
        assertEquals(2, got.timeLength);
        // what the recorder wrote (Robolectric's recorder records no sound, so nothing) is what lisi gets
        assertSameAsUploaded(chat, got, lisi.download(got));
        host.run(500);
        // Only the longer recording reached the peer.
        assertEquals(1, lisi.received.size());
    }

    @Test
    public void pictureFromThePeerShowsAndOpensInThePreview() throws Exception {
        FilePeer lisi = peer("lisi");
        ChatActivity chat = chatWith(lisi);

        byte[] picture = png(300, 200);
        // The peer uploads the picture and then sends the message to the app's user.
        IMMsg sent = lisi.sendFile("image", "beach.png", picture);
        // the row downloads it by itself and shows it
        Msg row = waitForLocal(chat, sent.msgid);
        // The row downloads the picture without a tap.
        assertArrayEquals(picture, Files.readAllBytes(Path.of(row.getMsg().m_strAttachLocal)));
        ImageView shown = (ImageView) rowView(chat, row, R.id.image_layout);
        // The image view first shows the loading icon; the wait ends once a real bitmap replaces
        // it.
        assertTrue(host.runUntil(() -> showsPicture(shown), WAIT));
        rowView(chat, row, R.id.image_layout).performClick();
        PreviewImageActivity preview = host.waitFor(PreviewImageActivity.class, WAIT);
        assertNotNull(preview);
        // A single picture gives the preview indicator 1/1.
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.indicator)).getText().toString());
        assertTrue(host.runUntil(() -> ((ImageView) preview.findViewById(R.id.image)).getDrawable() != null, WAIT));
    }

    @Test
    public void videoFromThePeerOpensInThePlayer() throws Exception {
        FilePeer lisi = peer("lisi");
        ChatActivity chat = chatWith(lisi);

        byte[] video = bytes(30000);
        IMMsg sent = lisi.sendFile("video", "clip.mp4", video);
        Msg row = waitForLocal(chat, sent.msgid);
        assertArrayEquals(video, Files.readAllBytes(Path.of(row.getMsg().m_strAttachLocal)));

        rowView(chat, row, R.id.video_layout).performClick();
        PlayVideoActivity player = host.waitFor(PlayVideoActivity.class, WAIT);
        assertNotNull(player);
        // The player receives the downloaded local path as its url extra.
        assertEquals(row.getMsg().m_strAttachLocal, player.getIntent().getStringExtra("url"));
    }

    @Test
    public void fileFromThePeerDownloadsOnTapThenOpens() throws Exception {
        FilePeer lisi = peer("lisi");
        ChatActivity chat = chatWith(lisi);

        byte[] report = bytes(50000);
        IMMsg sent = lisi.sendFile("file", "report.pdf", report);
        assertTrue(host.runUntil(() -> find(chat, sent.msgid) != null, WAIT));
        Msg row = find(chat, sent.msgid);
        rowView(chat, row, R.id.file_layout).performClick();
        // Files do not download by themselves; the first tap starts the download and says so.
        assertEquals("正在下载附件", host.latestToast());
        waitForLocal(chat, sent.msgid);

        // After the download the same row opens the file instead.
        rowView(chat, row, R.id.file_layout).performClick();
        Intent open = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The .pdf name gives the MIME type; the URI comes from the app's FileProvider, with read
        // permission granted to the opening app.
        assertEquals("application/pdf", open.getType());
        assertEquals("com.syvalio.qd.fileprovider", open.getData().getAuthority());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(report, Files.readAllBytes(fileOf(open.getData()).toPath()));
    }

    @Test
    public void voiceFromThePeerDownloadsAndPlaysOnTap() throws Exception {
        FilePeer lisi = peer("lisi");
        ChatActivity chat = chatWith(lisi);

        IMMsg sent = lisi.sendFile("voice", "voice_1.amr", bytes(4000));
        assertTrue(host.runUntil(() -> find(chat, sent.msgid) != null, WAIT));
        // the phone's player knows the file once it is there
        String local = FileMgr.getDiskCacheDir("file") + "voice_1.amr";
        // The shadow player only prepares sources it knows; 3000 ms is the length given to this
        // one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Msg row = find(chat, sent.msgid);
        rowView(chat, row, R.id.audio_layout).performClick();

        // The first tap downloads the voice file and then plays it.
        assertTrue(host.runUntil(row::isPlaying, WAIT));
        assertEquals(local, row.getMsg().m_strAttachLocal);
        // The tap also marks the message as clicked.
        assertEquals(1, row.getMsg().m_clicked);
    }

    @Test
    public void longTextOpensInTheReaderOnADoubleTap() throws Exception {
        FilePeer lisi = peer("lisi");
        ChatActivity chat = chatWith(lisi);

        // 60 repeats of a 7-character sentence make 420 characters.
        String text = "很长的一段话。".repeat(60);
        lisi.send("zhangsan", "张三", 0, text);
        assertTrue(host.runUntil(() -> host.find(text) != null, WAIT));
        // The reader opens on a double tap, and gets the whole text as its text extra.
        host.doubleTap(host.find(text));
        MessageTextActivity reader = host.waitFor(MessageTextActivity.class, WAIT);
        assertNotNull(reader);
        assertEquals(text, reader.getIntent().getStringExtra("text"));
    }

    @Test
    public void encryptedAttachmentsAreStoredScrambledAndDownloadPlain() throws Exception {
        FilePeer lisi = peer("lisi");
        ChatActivity chat = chatWith(lisi);
        // Sets the chat's encryption password through the settings screen, then returns to a new
        // ChatActivity.
        host.click("menu_chat_setting");
        host.click("rl_encrypt");
        host.type("ct_pwd", "芝麻开门");
        host.click("but_done");
        host.back();
        chat = host.waitFor(ChatActivity.class, WAIT);
        // Also sets the password for zhangsan directly in ConfigManager.
        ConfigManager.getInstance().setConfig("zhangsan", true, "芝麻开门", false);

        // zhangsan to lisi: the server holds other bytes than the file; lisi's download is the file
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // 10007 bytes, an odd size not matching any power-of-two block.
        byte[] plain = bytes(10007);
        Files.write(new File(downloads, "secret.bin").toPath(), plain);
        ext("文件");
        host.waitFor(ChooseFileActivity.class, WAIT);
        tapListRow("secret.bin");
        host.click("确定(1/9)");
        IMMsg got = lisi.waitFor(host, m -> "file".equals(m.content_type));
        // Bit 0x800 of msgflag marks the message as encrypted.
        assertEquals(0x800, got.msgflag & 0x800);
        // The server's copy differs from the plain bytes but has the same length.
        assertFalse(Arrays.equals(plain, server.storedFile(got.attachufl)));
        assertEquals(plain.length, server.storedFile(got.attachufl).length);
        assertArrayEquals(plain, lisi.download(got));

        // lisi to zhangsan, in many reads of the socket: the chat decrypts it as it writes
        byte[] reply = bytes(70001);
        // 70001 bytes with encryption, large enough to arrive in many socket reads.
        IMMsg sent = lisi.sendFile("file", "reply.bin", reply, true);
        // chat was reassigned above, so the lambda needs this effectively final copy.
        ChatActivity open = chat;
        assertTrue(host.runUntil(() -> find(open, sent.msgid) != null, WAIT));
        Msg row = find(chat, sent.msgid);
        rowView(chat, row, R.id.file_layout).performClick();
        waitForLocal(chat, sent.msgid);
        assertArrayEquals(reply, Files.readAllBytes(Path.of(row.getMsg().m_strAttachLocal)));
    }

    @Test
    public void downloadTakesAHeaderReadAloneAndFailsOnAnErrorOrAClosedConnection() throws Exception {
        // the attachment server here answers as the test says (the real one is stopped)
        server.stop();
        // A bare client with only a server address and a login name is enough for DownloadFile.
        CBaseClient client = new CBaseClient(null, 0);
        client.m_strServer = "127.0.0.1";
        client.m_LoginInfo.m_strLoginName = "lisi";
        IMMsg msg = IMMsg.createMsg(0, "file", "lisi", "李四");
        msg.attachname = "a.bin";
        msg.attachufl = "F1";
        // The trailing separator is kept, as DownloadFile's directory argument has it in
        // FilePeer.download too.
        String dir = tmp.newFolder().getPath() + "/";
        byte[] body = bytes(3000);

        try (FileServer files = new FileServer(out -> {
            // The header is sent and flushed alone; the 300 ms pause keeps it in a read of its
            // own.
            out.write("DNF\nCmdID:1\nUFL:F1\nContent-Length:3000\n\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The body then follows in two writes of 1000 and 2000 bytes, with another pause
            // between them.
            Thread.sleep(300);
            out.write(body, 0, 1000);
            out.flush();
            Thread.sleep(300);
            out.write(body, 1000, 2000);
        })) {
            // within keeps a hanging download from blocking the test past 20 s.
            String path = within(() -> client.m_CmdMgr.DownloadFile(msg, dir));
            assertArrayEquals(body, Files.readAllBytes(Path.of(path)));
        }
        try (FileServer files = new FileServer(out ->
                out.write("ERR\nCmdID:1\nErrorCode:404\nMethod:DNF\n\n".getBytes(StandardCharsets.UTF_8)))) {
            // An ERR answer must give null.
            assertNull(within(() -> client.m_CmdMgr.DownloadFile(msg, dir)));
        }
        // The header promises 3000 bytes, but only three follow before the connection closes; that
        // too must give null.
        try (FileServer files = new FileServer(out ->
                out.write("DNF\nCmdID:1\nContent-Length:3000\n\nabc".getBytes(StandardCharsets.UTF_8)))) {
            assertNull(within(() -> client.m_CmdMgr.DownloadFile(msg, dir)));
        }
    }

    @Test
    public void uploadClosedWithoutAnAnswerSendsNoMessage() throws Exception {
        // the session server without its attachment port: the attachment server here takes the file and hangs up
        server.stop();
        // Restarted with attachment port 0, so FILE_PORT is left free for FileServer.
        server = ImServer.start(Path.of("stubs/server/data.txt"), 0, 0, 0);
        FilePeer lisi = peer("lisi");
        lisi.login(host);

        // The empty answer closes the connection after reading the upload, without a reply.
        try (FileServer files = new FileServer(out -> { })) {
            IMMsg msg = within(() -> lisi.sendFile("file", "b.bin", bytes(2000)));
            // The whole 2000-byte file reached the server before it hung up.
            assertEquals(2000, files.body().length);
            // With no reply there is no UFL.
            assertTrue(TextUtils.isEmpty(msg.attachufl));
            host.run(500);
            // After 500 ms the server's history still lacks the message, so it was never sent.
            assertFalse(server.historyMessageIds().contains(msg.msgid));
        }
    }

    // ---- helpers ----

    private FilePeer peer(String login) throws Exception {
        // Each peer gets its own folder, named after its login, for files it sends and downloads.
        FilePeer peer = new FilePeer(login, server.password(login), server.imPort(), tmp.newFolder(login));
        peers.add(peer);
        return peer;
    }

    /** The app started with a stored account (it logs in by itself), the peer logged in, the chat with it open. */
    private ChatActivity chatWith(Peer peer) {
        // Logs the app in before the peer.
        host.startLoggedIn(server.imPort(), "zhangsan", server.password("zhangsan"));
        peer.login(host);
        // Both the id and the name passed are the peer's login; the last argument is 0.
        return host.openChat(peer.login, peer.login, 0);
    }

    /** Opens the "+" panel and taps the item with this title; returns the intent it started, if any. */
    private Intent ext(String title) {
        // Opens the "+" panel.
        host.click("iv_ext");
        // The title's parent holds the item's icon, and the icon is what takes the click.
        View item = (View) host.find(title).getParent();
        item.findViewById(R.id.iv_icon).performClick();
        // Gives null when the tap started no activity.
        return shadowOf(host.app).peekNextStartedActivity();
    }

    /** The user holds the view down for ms milliseconds of the phone's clock. */
    private void hold(View view, long ms) {
        // The press keeps down time 0; only the looper clock moves between down and up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the main looper's clock by ms, so that the app measures that much time held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        host.run(100);
    }

    /** A tap on the file picker's row of this name. */
    private void tapListRow(String name) {
        ListView list = findList(host.top().getWindow().getDecorView());
        // Counts up until the row's file name matches; a name missing from the list is not caught
        // here.
        int position = 0;
        while (!name.equals(((File) list.getItemAtPosition(position)).getName())) {
            position++;
        }
        // Scrolls the row into view, so that it has a child view to click.
        list.setSelection(position);
        host.run(50);
        // Child indexes count from the first visible row.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.run(50);
    }

    private static ListView findList(View view) {
        // Depth-first, so the first ListView in child order is returned; null if there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** What the app uploaded (its local file after sending) is what the server stores and the peer got. */
    private void assertSameAsUploaded(ChatActivity chat, IMMsg got, byte[] downloaded) throws Exception {
        // Reads the app's local file for the sent message, found by the message id.
        byte[] uploaded = Files.readAllBytes(Path.of(find(chat, got.msgid).getMsg().m_strAttachLocal));
        assertArrayEquals(uploaded, server.storedFile(got.attachufl));
        assertArrayEquals(uploaded, downloaded);
    }

    @SuppressWarnings("unchecked")
    private static Msg find(ChatActivity chat, String msgId) {
        // Scans the chat adapter's data in order.
        for (Msg msg : (List<Msg>) ((ChatLayout) chat.findViewById(R.id.chat_layout)).getChatAdapter().getData()) {
            // Skips rows that have no message.
            if (msg.getMsg() != null && msgId.equals(msg.getMsg().msgid)) {
                return msg;
            }
        }
        // Null while the message has not arrived in the chat.
        return null;
    }

    /** The chat's row of the message, once its attachment is downloaded. */
    private Msg waitForLocal(ChatActivity chat, String msgId) {
        // The path must be set and the file must exist; a set path alone may point at a file that
        // is not written yet.
        assertTrue("downloaded", host.runUntil(() -> {
            Msg msg = find(chat, msgId);
            return msg != null && !TextUtils.isEmpty(msg.getMsg().m_strAttachLocal)
                    && new File(msg.getMsg().m_strAttachLocal).exists();
        }, WAIT));
        // Lets the row rebind, then takes the row again from the adapter.
        host.run(200);
        return find(chat, msgId);
    }

    /** The view with this id in the list row that shows the message. */
    private View rowView(ChatActivity chat, Msg msg, int id) {
        // Scrolls to the row, then picks the child view that is bound to its position.
        RecyclerView list = ((ChatLayout) chat.findViewById(R.id.chat_layout)).getRecyclerView();
        int position = ((ChatLayout) chat.findViewById(R.id.chat_layout)).getChatAdapter().getData().indexOf(msg);
        // A RecyclerView only has views for rows on screen.
        list.scrollToPosition(position);
        host.run(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children are in layout order, so the row's view is matched by its adapter position.
            if (list.getChildAdapterPosition(list.getChildAt(i)) == position) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        // Thrown when no child view is bound to that position.
        throw new AssertionError("no row shows " + msg.getMsg().msgid);
    }

    /**
     * The file behind a content uri of the app's FileProvider: what another app opening the uri reads or writes
     * (Robolectric on Java 17 can't open the provider's file descriptors).
     */
    private File fileOf(Uri uri) throws Exception {
        // Both methods are private to FileProvider, hence the reflection and setAccessible.
        Method strategy = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
        strategy.setAccessible(true);
        // The path strategy is chosen by the URI's authority.
        Object paths = strategy.invoke(null, host.app, uri.getAuthority());
        // Maps the URI back to the file it names.
        Method file = paths.getClass().getMethod("getFileForUri", Uri.class);
        file.setAccessible(true);
        return (File) file.invoke(paths, uri);
    }

    /** The image view shows a picture: not the loading or the error icon. */
    private static boolean showsPicture(ImageView view) {
        // Anything but a bitmap drawable counts as no picture yet.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        for (int icon : new int[]{R.drawable.icon_loading, R.drawable.icon_error}) {
            // Compares by reference with the bitmaps of the loading and error icons.
            if (((BitmapDrawable) ContextCompat.getDrawable(view.getContext(), icon)).getBitmap() == shown) {
                return false;
            }
        }
        return true;
    }

    /** A picture as a gallery or a camera would have it: a PNG of this size. */
    private static byte[] png(int width, int height) throws IOException {
        // RGB without alpha, as a PNG from a gallery or camera would be.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Red follows x and green follows y; for width 640 and x 320, red is 320 * 255 /
                // 640 = 127; blue is fixed at 0x80.
                image.setRGB(x, y, x * 255 / width << 16 | y * 255 / height << 8 | 0x80);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeded with n, so the same size always gives the same bytes.
        new Random(n).nextBytes(b);
        return b;
    }

    /** Runs the call off the main thread; it must end within 20 s (socket reads time out after 10 s). */
    private static <T> T within(Callable<T> call) throws Exception {
        // A new single thread per call, so no earlier call can block this one.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // get throws a TimeoutException after 20 s.
            return executor.submit(call).get(20, TimeUnit.SECONDS);
        } finally {
            // Interrupts the call if it is still running.
            executor.shutdownNow();
        }
    }

    /**
     * What FileServer writes back after reading the whole request.
     */
    private interface Answer {
        void write(OutputStream out) throws Exception;
    }

    /** The attachment port (5513) answering one connection as the test says, after reading the request. */
    private static class FileServer implements AutoCloseable {
        /**
         * Bound in the constructor, once SO_REUSEADDR is set.
         */
        private final ServerSocket socket = new ServerSocket();
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        /**
         * Byte count of the request header, up to the blank line; -1 until the header is read. It
         * is set on the server thread and read by body().
         */
        private volatile int headerLength = -1;
        private final Thread thread;

        FileServer(Answer answer) throws IOException {
            // Set before bind so that the port can be taken again right after the real server has
            // closed it.
            socket.setReuseAddress(true);
            // Loopback only, on the port the app always uses.
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), ImServer.FILE_PORT));
            thread = new Thread(() -> {
                try (Socket s = socket.accept()) {
                    InputStream in = s.getInputStream();
                    int length = -1;
                    // Reads until the header and Content-Length bytes of body are in, or the
                    // stream ends.
                    while (length < 0 || request.size() < headerLength + length) {
                        int b = in.read();
                        // The client closed the connection; the answer is still written.
                        if (b < 0) {
                            break;
                        }
                        request.write(b);
                        // The whole buffer is decoded on every byte, to watch for the blank line
                        // ending the header.
                        String text = request.toString(StandardCharsets.UTF_8);
                        // A header is recognized once, at the first "\n\n".
                        if (length < 0 && text.endsWith("\n\n")) {
                            headerLength = request.size();
                            Matcher m = Pattern.compile("Content-Length:(\\d+)").matcher(text);
                            // No Content-Length means an empty body, so reading stops at the
                            // header.
                            length = m.find() ? Integer.parseInt(m.group(1)) : 0;
                        }
                    }
                    // The socket is closed after the answer, which ends the connection for the
                    // client.
                    answer.write(s.getOutputStream());
                    s.getOutputStream().flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            thread.start();
        }

        /** The body of the request (an upload's file). */
        byte[] body() throws InterruptedException {
            // Waits up to 20 s for the connection to finish.
            thread.join(20000);
            byte[] all = request.toByteArray();
            // Everything after the header is the upload's file.
            return Arrays.copyOfRange(all, headerLength, all.length);
        }

        @Override
        public void close() throws Exception {
            // Closing the socket also stops an accept that never got a connection, so the join can
            // end.
            socket.close();
            thread.join(20000);
        }
    }

    /** Another user who also sends files (uploaded by MUPF, then the message) and downloads them as the chat does. */
    private static class FilePeer extends Peer {
        /**
         * This user's own folder: sent files go into its "sent" subfolder, downloads into the
         * folder itself.
         */
        final File dir;

        FilePeer(String login, String password, int port, File dir) {
            super(login, login, password, port);
            this.dir = dir;
        }

        /** Sends a file of this type (image, file, video, voice) to zhangsan. */
        IMMsg sendFile(String type, String name, byte[] content) throws IOException {
            return sendFile(type, name, content, false);
        }

        IMMsg sendFile(String type, String name, byte[] content, boolean encrypt) throws IOException {
            // The file is written into the sent folder first, since the message carries its local
            // path.
            File source = new File(dir, "sent");
            source.mkdirs();
            Path path = new File(source, name).toPath();
            Files.write(path, content);
            // Every file goes to zhangsan, shown as 张三.
            IMMsg msg = IMMsg.createMsg(0, type, "zhangsan", "张三");
            msg.setLocalPath(path.toString());
            if (encrypt) {
                // Encryption is switched on before the send.
                msg.openEncryptMode();
            }
            // send comes from Peer; this class's summary says it uploads by MUPF and then sends
            // the message.
            return send(msg);
        }

        /** Downloads the attachment (DNF) into this user's own folder. */
        byte[] download(IMMsg msg) throws Exception {
            // DownloadFile takes the folder path with a trailing slash and gives the saved path or
            // null; null fails the assert.
            String path = client.m_CmdMgr.DownloadFile(msg, dir.getPath() + "/");
            assertNotNull(path);
            return Files.readAllBytes(Path.of(path));
        }
    }
}
