/*
 * Runs the app's apps tab against an ImServer that reads a temporary copy of the stub data with
 * more rows appended: twelve weekly notices, a manual notice whose attachment is 2 MiB of seeded
 * random bytes, an external-app add-in and a fun type 601 add-in. setUp builds that copy, starts
 * the server, launches the app under a stored account and switches to the apps tab. It waits until
 * the add-in list has loaded, so each test starts from a filled list. The tests then check how
 * each add-in type opens, notice paging and refresh, team notices, and attachment downloads.
 */
package com.syvalio.qd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garrevo.core.org.AddinItem;
import com.syvalio.qd.common.FileMgr;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.activity.DownloadActivity;
import com.syvalio.qd.ui.activity.MainActivity;
import com.syvalio.qd.ui.activity.NoticeActivity;
import com.syvalio.qd.ui.activity.NoticeDetailsActivity;
import com.syvalio.qd.ui.activity.WebViewActivity;
import com.syvalio.qd.ui.fragment.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Random;
import java.util.stream.Stream;

import imserver.ImServer;

/**
 * The apps tab against the IM server replacement: zhangsan starts the app with his stored account; the
 * server reads a copy of stubs/server's data file with more notices (two pages) and one attachment larger than a
 * socket read.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * Holds the copied server data; the rule deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Owns the launched app and the helpers that find, click, wait and read toasts.
     */
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Null until setUp starts it; stopServer checks for that in case setUp failed earlier.
     */
    private ImServer server;

    /**
     * The order matters: the data file must be complete before the server starts, and the account
     * must be stored before launch so that the app logs in by itself.
     */
    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh directory, so the rows appended below never pile up across tests.
        Path dir = tmp.getRoot().toPath();
        Path src = Path.of("stubs/server");
        // Files.walk gives parents before children, so each directory exists before any file in it
        // is copied.
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Leaves out the server's own sources; only the data and its files are needed.
                if (p.startsWith(src.resolve("imserver"))) continue;
                // Going through the string of the relative path rebuilds it under the temporary
                // root.
                Path to = dir.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        // 2 << 20 is 2,097,152 bytes.
        byte[] manual = new byte[2 << 20];
        // The fixed seed makes the attachment the same on every run.
        new Random(10).nextBytes(manual);
        Files.write(dir.resolve("files/notice/manual.bin"), manual);
        // The leading newline keeps the first appended row off the end of the copied file's last
        // line.
        StringBuilder more = new StringBuilder("\n");
        for (int i = 1; i <= 12; i++) {
            // For i = 3 this writes "notice | W03 | 10 | | 周报 03 | zhaoliu | 2023-12-03 09:00:00 |
            // 第 3 周 |", so W01 is the oldest and W12 the newest of the weekly notices.
            more.append(String.format("notice | W%02d | 10 | | 周报 %02d | zhaoliu | 2023-12-%02d 09:00:00 | 第 %d 周 |\n", i, i, i, i));
        }
        // The package named here is not installed at first;
        // appAddinStartsTheInstalledAppElseSaysNotFound relies on that.
        more.append("addin | other | 外部应用 | 18 | com.example.other | | 1\n");
        // The last column 601 is the fun type; this add-in is left out of the list and shows as a
        // web tab instead.
        more.append("addin | helper | 后台助手 | 4 | QDWeb://addins/notes.html | | 601\n");
        // Dated after every weekly notice, so it sorts first in the notice list; its attachment
        // path points at the random file written above.
        more.append("notice | M1 | 10 | | 产品手册 | zhangsan | 2024-04-01 08:00:00 | 手册见附件。 | notice/manual.bin\n");
        // APPEND keeps the copied stub rows in front of the new ones.
        Files.writeString(dir.resolve("data.txt"), more, StandardOpenOption.APPEND);

        ImServer.log = false;
        // IM port 0 lets the server pick a free port, which is then read back with imPort(); the
        // file and HTTP ports are fixed.
        server = ImServer.start(dir.resolve("data.txt"), 0, ImServer.FILE_PORT, ImServer.HTTP_PORT);
        host.storeAccount(server.imPort(), "zhangsan", "123456");
        host.launch();
        MainActivity main = host.waitFor(MainActivity.class, 15000);
        assertNotNull(host.screen(), main);
        // the apps tab of the bottom bar
        ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(2).performClick();
        // Confirms that the click moved the pager to page 2, the apps page.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        // The list's arrival, seen by an add-in name showing, marks the end of setup.
        assertTrue(host.runUntil(() -> host.find("记事本") != null, 5000));
    }

    @After
    public void stopServer() {
        // Guards against setUp having failed before the server started.
        if (server != null) server.stop();
    }

    @Test
    public void funType601AddinBecomesAWebTab() {
        // the add-in list (LCA, asked by the Apps tab) brings the tab
        MainActivity main = (MainActivity) host.top();
        assertTrue(host.runUntil(() -> host.find("后台助手") != null, 5000));
        host.click("后台助手");
        // If several WebViewFragments exist, the last one in the fragment manager's list is the
        // one kept.
        WebViewFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment) tab = (WebViewFragment) f;
        }
        assertNotNull(tab);
        // Page 3 shows that the new tab was added after the three existing pages and that the
        // pager moved to it.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        // The WebView is expected as the first child of the fragment's container.
        WebView web = (WebView) ((ViewGroup) tab.getView().findViewById(R.id.linear)).getChildAt(0);
        assertEquals("http://127.0.0.1:5590/qd/addins/notes.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void addinListShowsAndOpensByTargetType() throws Exception {
        // the notices row, then the add-ins of the data file but the fun type 601 one
        RecyclerView list = (RecyclerView) host.find("记事本").getParent().getParent();
        // Four rows: the notices row plus the data file's add-ins, minus the fun type 601 one.
        assertEquals(4, list.getAdapter().getItemCount());
        assertNotNull(host.find("通知公告"));
        // Index 0 of the client's add-in list is expected to be the notes add-in.
        AddinItem notes = IMClient.getInstance().getAddinItemList().get(0);
        assertEquals("http://127.0.0.1:5590/qd/addins/notes.png", notes.m_strImage);
        // Fetches the icon from the HTTP server and compares it with the stub file the served copy
        // was made from.
        try (InputStream in = new URL(notes.m_strImage).openStream()) {
            assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/files/addins/notes.png")), in.readAllBytes());
        }

        // type 4: the in-app web page, titled with the add-in's name
        host.click("记事本");
        // Type 4 opens in the app's own WebViewActivity instead of a tab.
        WebViewActivity page = host.waitFor(WebViewActivity.class, 3000);
        assertNotNull(page);
        assertEquals("记事本", page.getSupportActionBar().getTitle());
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:5590/qd/addins/notes.html", shadowOf(web).getLastLoadedUrl());
        // Back must return to MainActivity, so the next tap starts from the list again.
        host.back();
        assertTrue(host.top() instanceof MainActivity);

        // type 5: the browser
        ((View) host.find("日程").getParent()).performClick();
        // Robolectric does not run the browser; the started intent is read off the application's
        // queue.
        Intent browser = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:5590/qd/addins/calendar.html", browser.getDataString());
    }

    @Test
    public void appAddinStartsTheInstalledAppElseSaysNotFound() throws Exception {
        // The package is not installed yet, so the tap gives only the toast.
        host.click("外部应用");
        assertEquals("未找到应用：外部应用", host.latestToast());

        // once the phone has the app, the tap starts its launcher activity
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        // Registers the activity and a MAIN/LAUNCHER filter, so that the package manager can
        // report a launch intent for the package.
        ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
        pm.addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(other, launcher);
        ((View) host.find("外部应用").getParent()).performClick();
        // The second tap must go to exactly the component registered above.
        assertEquals(other, shadowOf(host.app).peekNextStartedActivity().getComponent());
    }

    /**
     * Paging by ten: a pull-up adds the next page, and a pull-down reloads only the first page.
     */
    @Test
    public void noticeListPagesAndRefreshes() {
        host.click("通知公告");
        NoticeActivity notices = host.waitFor(NoticeActivity.class, 3000);
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        // The first page holds ten notices.
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 10, 5000));
        // newest first: subject, creator, date
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // M1 is dated 2024-04-01, later than every appended weekly notice.
        assertEquals("产品手册", text(first, R.id.tv_desc));
        assertEquals("zhangsan", text(first, R.id.tv_message));
        assertEquals("2024-04-01 08:00:00", text(first, R.id.tv_time));

        // Scrolls to the last row so that the pull-up gesture starts at the end of the list.
        list.scrollToPosition(9);
        host.run(200);
        // Dragging from y 400 up to y 50 is a pull-up, which loads the next page.
        swipe(notices.findViewById(R.id.refreshLayout), 400, 50);
        // Fifteen in all after the second page is added.
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 15, 5000));
        list.scrollToPosition(14);
        host.run(200);
        // Row 14 is the oldest notice, W01, which shows that sorting continues across pages.
        assertEquals("周报 01", text(list.findViewHolderForAdapterPosition(14).itemView, R.id.tv_desc));

        list.scrollToPosition(0);
        host.run(200);
        // Dragging from y 50 down to y 400 at the top is a pull-to-refresh, which cuts the list
        // back to the first page.
        swipe(notices.findViewById(R.id.refreshLayout), 50, 400);
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 10, 5000));
    }

    @Test
    public void teamNoticesShowOnlyTheTeamsOrThePlaceholder() {
        // Extras id 3 and teamId T1 ask for one team's notices only.
        Intent team = new Intent(host.app, NoticeActivity.class).putExtra("id", "3").putExtra("teamId", "T1");
        host.launch(team);
        assertTrue(host.runUntil(() -> host.find("本周版本发布") != null, 5000));
        RecyclerView list = host.top().findViewById(R.id.recyclerView);
        // Team T1 has exactly one notice.
        assertEquals(1, list.getAdapter().getItemCount());

        // a team without notices shows the placeholder on the first page
        host.launch(new Intent(host.app, NoticeActivity.class).putExtra("id", "3").putExtra("teamId", "T2"));
        // The screen dump is the failure message, for when the placeholder never shows.
        assertTrue(host.screen(), host.runUntil(() -> host.find("暂无数据") != null, 5000));
    }

    @Test
    public void attachmentDownloadsWholeAndOpens() throws Exception {
        // M1's creator is zhangsan, shown below by the display name 张三.
        openNotice("产品手册");
        assertNotNull(host.find("手册见附件。"));
        assertNotNull(host.find("张三"));

        // Clearing the log first means the Downloading entries counted below all come from this
        // download.
        ShadowLog.clear();
        host.click("manual.bin");
        assertNotNull(host.find("确定下载该附件?"));
        host.click("确定");
        // 60 s leaves room for the 2 MiB transfer.
        assertTrue(host.runUntil(() -> host.toastShown("文件下载成功"), 60000));
        // Downloads land in the disk cache's "file" directory under the attachment's own name.
        Path saved = Path.of(FileMgr.getDiskCacheDir("file"), "manual.bin");
        // The server keeps the attachment under the notice id, here notice/M1.
        assertArrayEquals(server.storedFile("notice/M1/manual.bin"), Files.readAllBytes(saved));
        // the file came in more than one read of the socket
        assertTrue(ShadowLog.getLogsForTag("Downloading").size() > 1);

        // downloaded: a tap opens it
        ((View) host.find("manual.bin")).performClick();
        // Once the file is saved, the tap opens it with ACTION_VIEW instead of asking again.
        Intent open = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString(), open.getDataString().endsWith("manual.bin"));
    }

    @Test
    public void smallAttachmentReplacesAnOlderLongerCopyExactly() throws Exception {
        // Puts 4096 zero bytes at the target path before the download.
        Path saved = Path.of(FileMgr.getDiskCacheDir("file"), "holiday-schedule.txt");
        // The download must leave the file exactly as long as the stored attachment, with none of
        // the older copy's extra bytes left at the end.
        Files.write(saved, new byte[4096]);
        openNotice("春节放假通知");
        host.click("holiday-schedule.txt");
        host.click("确定");
        assertTrue(host.runUntil(() -> host.toastShown("文件下载成功"), 10000));
        // N1 is the stub notice that carries holiday-schedule.txt.
        assertArrayEquals(server.storedFile("notice/N1/holiday-schedule.txt"), Files.readAllBytes(saved));
    }

    @Test
    public void downloadScreenShowsTheFileAndSavesItToTheCache() throws Exception {
        // Starts DownloadActivity directly, with its extras set by hand.
        Intent intent = new Intent(host.app, DownloadActivity.class).putExtra("id", "M1")
                .putExtra("filePath", "http://127.0.0.1:5590/qd/notice/manual.bin").putExtra("fileName", "manual.bin")
                .putExtra("mime", 4).putExtra("size", 2.0);
        DownloadActivity screen = (DownloadActivity) host.launch(intent);
        assertNotNull(host.find("manual.bin"));
        // The size extra 2.0 is shown as the text "2.0".
        assertNotNull(host.find("2.0"));
        // tv_operation goes GONE once the download has finished.
        assertTrue(host.runUntil(() -> screen.findViewById(R.id.tv_operation).getVisibility() == View.GONE, 30000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_delete).getVisibility());
        // This screen saves into the "teamFile" cache directory, under the id and the file name
        // joined by an underscore.
        assertArrayEquals(Files.readAllBytes(tmp.getRoot().toPath().resolve("files/notice/manual.bin")),
                Files.readAllBytes(Path.of(FileMgr.getDiskCacheDir("teamFile"), "M1_manual.bin")));
    }

    /**
     * Opens the notice list, waits for the row with this subject and opens its details.
     */
    private void openNotice(String subject) {
        host.click("通知公告");
        assertNotNull(host.waitFor(NoticeActivity.class, 3000));
        assertTrue(host.runUntil(() -> host.find(subject) != null, 5000));
        host.click(subject);
        NoticeDetailsActivity details = host.waitFor(NoticeDetailsActivity.class, 3000);
        assertNotNull(details);
        // The details screen shows the subject in tv_name once it has loaded.
        assertTrue(host.runUntil(() -> subject.equals(text(details.getWindow().getDecorView(), R.id.tv_name)), 5000));
    }

    /** A finger drags over the view from y to y. */
    private void swipe(View v, float fromY, float toY) {
        // All events share this down time; the event times move forward from it.
        long t = SystemClock.uptimeMillis();
        // x stays at 100 throughout; only y changes.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten moves at 16 ms steps; for 400 to 50, step 5 sits at 400 + (-350) * 5 / 10 = 225.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        // The finger lifts at t + 200, after the last move at t + 160.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        // Gives the refresh layout time to start its load.
        host.run(300);
    }

    /**
     * The view must be a TextView, or the cast fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
