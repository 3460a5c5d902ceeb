/*
 * Exercises the contacts tab of MainActivity under Robolectric on a tall screen, against an IM
 * server started for each test with a fixed HTTP port. setUp logs zhangsan in, switches to the tab
 * and waits for the team list to load. Each test then drives menus, long-press popups, pickers and
 * the team info screen through AppHost. It checks both the server's group and team state and what
 * the tab's pages show. Pages are found as child fragments of OrgNewFragment, and rows by climbing
 * from a shown text up to the view with id root, so the helpers see only views on screen.
 */
package com.syvalio.qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.ui.activity.AddUserNewActivity;
import com.syvalio.qd.ui.activity.AddUserTeamActivity;
import com.syvalio.qd.ui.activity.ChatActivity;
import com.syvalio.qd.ui.activity.GroupTeamInfoActivity;
import com.syvalio.qd.ui.activity.LIMMActivity;
import com.syvalio.qd.ui.activity.MainActivity;
import com.syvalio.qd.ui.activity.SearchUserActivity;
import com.syvalio.qd.ui.activity.UserInfoActivity;
import com.syvalio.qd.ui.fragment.OrgNewFragment;
import com.syvalio.qd.ui.fragmento.FriendListFragment;
import com.syvalio.qd.ui.fragmento.ContactGroupFragment;
import com.syvalio.qd.ui.fragmento.TeamListFragment;
import com.syvalio.qd.ui.fragmento.OrgUnitFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import imserver.ImServer;

/**
 * The contacts tab and the screens it opens, against the IM server replacement: zhangsan logs in through the app's
 * start (stored account), works on the tab's pages and pickers, and the server's groups and teams change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")  // a tall phone: the lists fit on screen
public class ContactsTest {
    /**
     * Upper bound in milliseconds for every runUntil and waitFor here.
     */
    private static final long WAIT = 10000;

    /**
     * The rule owns the app and its activity stack. Tests reach screens, clicks, popups and toasts
     * only through it.
     */
    @Rule
    public final AppHost host = new AppHost();
    private ImServer server;
    /**
     * The MainActivity from startLoggedIn. page() searches its fragments, and tests compare
     * host.top() with it to see that a picker has closed.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ImServer.log = false;
        // The HTTP port is fixed to ImServer.HTTP_PORT, while the other two ports are any free
        // ones.
        server = ImServer.start(Path.of("stubs/server/data.txt"), 0, 0, ImServer.HTTP_PORT);
        main = host.startLoggedIn(server.imPort(), "zhangsan", server.password("zhangsan"));
        // the contacts tab of the bottom bar (the tab's toolbar shows the same title)
        ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(1).performClick();
        // Runs the looper briefly so the tab switch takes effect before the long wait below.
        host.run(100);
        // the tab asks for its lists 3 s after it is made
        assertTrue(host.runUntil(() -> row(TeamListFragment.class, "移动开发群") != null, WAIT));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void friendsAreListedOnceUnderTheirInitialAndATapOpensTheChat() {
        // Each initial header is followed by its friend's row, in this order.
        List<String> friends = List.of("A", "Alice Chen", "L", "李四", "W", "王五", "Z", "赵六");
        assertEquals(friends, texts(page(FriendListFragment.class)));
        // alice joins a second group: still one row
        IMClient.getInstance().addGroupFriend("G1", "alice", "Alice Chen");
        assertTrue(host.runUntil(() -> server.groupMembers("G1").contains("alice"), WAIT));
        IMClient.getInstance().requestLIMM();
        host.run(1000);
        assertEquals(friends, texts(page(FriendListFragment.class)));

        host.tap(row(FriendListFragment.class, "王五"));
        ChatActivity chat = host.waitFor(ChatActivity.class, WAIT);
        assertNotNull(host.screen(), chat);
        // The chat opens with chat_id wangwu and chat type 0. The -1 default would only show up if
        // the extra were missing.
        assertEquals("wangwu", chat.getIntent().getStringExtra("chat_id"));
        assertEquals(0, chat.getIntent().getIntExtra("chat_type", -1));
    }

    @Test
    public void groupCreatedFromTheMenuIsRenamedThenDeleted() {
        host.click("menu_more");
        host.popupClick("新建分组");
        host.type("et_input", "项目组");
        host.click("footer_confirm_button");
        assertTrue(host.runUntil(() -> row(ContactGroupFragment.class, "项目组") != null, WAIT));
        // The new group is the third id the server lists for zhangsan, coming after the two seeded
        // groups.
        String id = server.groupIds("zhangsan").get(2);
        assertEquals("项目组", server.groupName(id));
        // A new group shows 0人 in tv_number.
        assertEquals("0人", text(row(ContactGroupFragment.class, "项目组"), R.id.tv_number));

        host.longPress(row(ContactGroupFragment.class, "项目组"));
        host.popupClick("修改组名");
        host.run(600);
        host.type("et_input", "项目一组");
        host.click("footer_confirm_button");
        assertTrue(host.runUntil(() -> row(ContactGroupFragment.class, "项目一组") != null, WAIT));
        assertEquals("项目一组", server.groupName(id));

        // Tapping iv_del asks for confirmation. After 确定 the row disappears and the server no
        // longer has a name for the id.
        host.tap(row(ContactGroupFragment.class, "项目一组").findViewById(R.id.iv_del));
        host.click("确定");
        assertTrue(host.runUntil(() -> row(ContactGroupFragment.class, "项目一组") == null, WAIT));
        assertNull(server.groupName(id));
    }

    @Test
    public void deletingTheLastGroupLeavesTheEmptyRow() {
        // Both seeded groups are deleted by long press. With none left, the server's list is empty
        // and both pages show only the empty-row text.
        for (String group : List.of("同事", "朋友")) {
            host.longPress(row(ContactGroupFragment.class, group));
            host.popupClick("删除该组");
            host.click("确定");
            assertTrue(host.runUntil(() -> row(ContactGroupFragment.class, group) == null, WAIT));
        }
        assertEquals(List.of(), server.groupIds("zhangsan"));
        assertEquals(List.of("暂无数据"), texts(page(ContactGroupFragment.class)));
        assertEquals(List.of("暂无数据"), texts(page(FriendListFragment.class)));
    }

    @Test
    public void memberPickedInThePickerIsAddedToTheGroupAndAMemberIsRemoved() {
        // 朋友 is group G2 and starts with one member.
        assertEquals("1人", text(row(ContactGroupFragment.class, "朋友"), R.id.tv_number));
        host.longPress(row(ContactGroupFragment.class, "朋友"));
        host.popupClick("添加成员");
        assertNotNull(host.waitFor(AddUserNewActivity.class, WAIT));
        // After confirming, the picker closes back to main, and then the server and the row count
        // both show lisi added.
        pickBySearch("lisi", "李四");
        assertTrue(host.runUntil(() -> host.top() == main, WAIT));
        assertTrue(host.runUntil(() -> server.groupMembers("G2").contains("lisi"), WAIT));
        assertTrue(host.runUntil(() -> "2人".equals(text(row(ContactGroupFragment.class, "朋友"), R.id.tv_number)), WAIT));

        // the same user again: refused before anything is sent
        host.longPress(row(ContactGroupFragment.class, "朋友"));
        host.popupClick("添加成员");
        assertNotNull(host.waitFor(AddUserNewActivity.class, WAIT));
        pickBySearch("lisi", "李四");
        assertTrue(host.runUntil(() -> host.top() == main, WAIT));
        assertEquals("成员已存在", host.latestToast());

        // a member's long press removes it from that group only
        View alice = row(ContactGroupFragment.class, "Alice Chen");
        host.longPress(alice);
        host.popupClick("删除成员");
        assertTrue(host.runUntil(() -> !server.groupMembers("G2").contains("alice"), WAIT));
        assertTrue(host.runUntil(() -> "1人".equals(text(row(ContactGroupFragment.class, "朋友"), R.id.tv_number)), WAIT));
        // G1's members are unchanged, so only G2 lost alice.
        assertEquals(List.of("lisi", "wangwu", "zhaoliu"), server.groupMembers("G1"));
    }

    @Test
    public void teamCreatedFromTheMenuIsListedAsMine() {
        host.click("menu_more");
        host.popupClick("创建群");
        host.type("et_input", "周末羽毛球");
        host.click("footer_confirm_button");
        assertTrue(host.runUntil(() -> row(TeamListFragment.class, "周末羽毛球") != null, WAIT));
        // The new team is the third id the server lists for zhangsan.
        String id = server.teamIds("zhangsan").get(2);
        assertEquals("周末羽毛球", server.teamName(id));
        assertEquals("zhangsan", server.teamCreator(id));
        // Section headers with their counts come first: the created section holds both teams, then
        // the joined section holds one.
        assertEquals(List.of("我创建的群", "2个群", "移动开发群", "周末羽毛球", "我加入的群", "1个群", "产品讨论组"),
                texts(page(TeamListFragment.class)));
    }

    @Test
    public void memberFoundInTheOrgTreeIsAddedToTheTeamAndTheCreatorRemovesOne() {
        GroupTeamInfoActivity info = openTeamInfo("移动开发群");
        // The grid starts with the three members' names. The add and remove tiles follow them.
        assertEquals(List.of("张三", "李四", "王五"), memberNames(info));

        // Adding goes through the picker's org tree, one level per click: 组织架构, then 综合管理部, then
        // the user 赵六.
        tapTile(info, R.drawable.ic_team_add);
        assertNotNull(host.waitFor(AddUserTeamActivity.class, WAIT));
        assertTrue(host.screen(), host.runUntil(() -> host.find("组织架构") != null, WAIT));
        host.click("组织架构");
        assertTrue(host.runUntil(() -> host.find("综合管理部") != null, WAIT));
        host.click("综合管理部");
        assertTrue(host.runUntil(() -> host.find("赵六") != null, WAIT));
        host.click("赵六");
        confirmUser();
        assertTrue(host.runUntil(() -> host.top() == info, WAIT));
        assertTrue(host.runUntil(() -> server.teamMembers("T1").contains("zhaoliu"), WAIT));
        assertTrue(host.runUntil(() -> memberNames(info).contains("赵六"), WAIT));

        // already in the team: refused
        tapTile(info, R.drawable.ic_team_add);
        assertNotNull(host.waitFor(AddUserTeamActivity.class, WAIT));
        pickBySearch("wangwu", "王五");
        assertTrue(host.runUntil(() -> host.top() == info, WAIT));
        assertEquals("已在群内", host.latestToast());

        // The remove tile opens the same picker. Removing wangwu updates the server and the grid,
        // and the info screen stays open.
        tapTile(info, R.drawable.ic_team_remove);
        assertNotNull(host.waitFor(AddUserTeamActivity.class, WAIT));
        pickBySearch("wangwu", "王五");
        assertTrue(host.runUntil(() -> !server.teamMembers("T1").contains("wangwu"), WAIT));
        assertTrue(host.runUntil(() -> !memberNames(info).contains("王五"), WAIT));
        assertFalse(info.isFinishing());
    }

    @Test
    public void memberQuitsATeamAndItLeavesTheList() {
        GroupTeamInfoActivity info = openTeamInfo("产品讨论组");
        // only the creator (alice) may remove members
        assertNull(tile(info, R.drawable.ic_team_remove));
        // Quitting destroys the info screen. The server keeps the other two members.
        host.click("btn_quit");
        assertTrue(host.runUntil(() -> info.isDestroyed(), WAIT));
        assertEquals(List.of("alice", "bob"), server.teamMembers("T2"));
        assertNotNull(host.waitFor(MainActivity.class, WAIT));     // the team chat under it closed too
        assertTrue(host.runUntil(() -> row(TeamListFragment.class, "产品讨论组") == null, WAIT));
        // The joined section's count drops to 0个群.
        assertEquals("0个群", text(row(TeamListFragment.class, "我加入的群"), R.id.tv_number));
    }

    @Test
    public void creatorDissolvesATeamByLongPress() {
        host.longPress(row(TeamListFragment.class, "移动开发群"));
        host.popupClick("删除群");
        // A dissolved team has no name on the server any more.
        assertTrue(host.runUntil(() -> server.teamName("T1") == null, WAIT));
        assertTrue(host.runUntil(() -> row(TeamListFragment.class, "移动开发群") == null, WAIT));
        // the members (offline) are told: SM_DissolveTeam waits for them
        assertEquals(1, server.offlineMessageIds("lisi").size());
        assertEquals(1, server.offlineMessageIds("wangwu").size());
    }

    @Test
    public void organisationTreeOpensLevelByLevelDownToAUser() {
        // Switches the tab to its org page, where the tree's root row is tapped.
        host.click("btn_zz");
        host.tap(row(OrgUnitFragment.class, "组织架构"));
        LIMMActivity view = host.waitFor(LIMMActivity.class, WAIT);
        assertNotNull(view);
        assertTrue(host.runUntil(() -> host.find("研发中心") != null, WAIT));
        // The top level lists only the two departments.
        assertEquals(List.of("研发中心", "综合管理部"), texts(view.findViewById(R.id.recycler_view)));

        host.click("研发中心");
        // Each level opens a new screen, so the wait also checks that host.top() has changed.
        assertTrue(host.runUntil(() -> host.top() != view && host.find("移动开发组") != null, WAIT));
        assertEquals(List.of("移动开发组", "测试组", "Alice Chen"), texts(host.top().findViewById(R.id.recycler_view)));
        host.click("移动开发组");
        assertTrue(host.runUntil(() -> host.find("李四") != null, WAIT));
        host.click("李四");
        UserInfoActivity user = host.waitFor(UserInfoActivity.class, WAIT);
        assertNotNull(user);
        // The user screen opens with the login in chat_id.
        assertEquals("lisi", user.getIntent().getStringExtra("chat_id"));
        assertTrue(host.screen(), host.runUntil(() -> host.find("发消息") != null, WAIT));

        // back up, each level keeps its own rows
        host.back();
        host.back();
        assertEquals(List.of("移动开发组", "测试组", "Alice Chen"), texts(host.top().findViewById(R.id.recycler_view)));
    }

    @Test
    public void searchListsOthersByNameAndSendMessageOpensTheChat() {
        // Maps each image view to the source it was loaded from, so the avatar can be checked once
        // the user screen is open.
        Map<View, Object> shownFrom = host.watchPictures();
        host.click("menu_search");
        SearchUserActivity search = host.waitFor(SearchUserActivity.class, WAIT);
        assertNotNull(search);
        host.type("edit_key", "li");
        host.click("btn_search");
        assertTrue(host.runUntil(() -> host.find("李四") != null, WAIT));
        // The search for li gives these four hits, in this order.
        assertEquals(List.of("李四", "赵六", "Alice Chen", "Bob Li"), texts(search.findViewById(R.id.recyclerView)));

        // only zhangsan himself matches: nothing to show
        host.type("edit_key", "张");
        host.click("btn_search");
        assertTrue(host.runUntil(() -> texts(search.findViewById(R.id.recyclerView)).equals(List.of("暂无数据")), WAIT));

        // Searching li again brings back the list before 李四 is opened.
        host.type("edit_key", "li");
        host.click("btn_search");
        assertTrue(host.runUntil(() -> host.find("李四") != null, WAIT));
        host.click("李四");
        UserInfoActivity user = host.waitFor(UserInfoActivity.class, WAIT);
        assertNotNull(user);
        assertTrue(host.screen(), host.runUntil(() -> host.find("发消息") != null, WAIT));
        // The source recorded for the avatar view must be lisi's picture URL on the server's HTTP
        // port.
        assertTrue("李四's picture", host.runUntil(() -> "http://127.0.0.1:5590/QD/UserFace/lisi.png"
                .equals(shownFrom.get(user.findViewById(R.id.iv_avatar))), WAIT));
        host.click("发消息");
        ChatActivity chat = host.waitFor(ChatActivity.class, WAIT);
        assertNotNull(host.screen(), chat);
        assertEquals("lisi", chat.getIntent().getStringExtra("chat_id"));
    }

    // ---- helpers ----

    /** The page of the contacts tab, as shown. */
    private View page(Class<? extends Fragment> type) {
        // Pages are child fragments of OrgNewFragment. The first child of the requested type wins,
        // and a missing page fails the test with its class name.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrgNewFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return child.getView();
                    }
                }
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The row (id root) of the page showing this text, or null. */
    private View row(Class<? extends Fragment> type, String text) {
        // Climbs from the view that shows the text up to its ancestor with id root. Returns null
        // when the text is not shown or has no such ancestor.
        View v = AppHost.findText(page(type), text);
        while (v != null && v.getId() != R.id.root) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The texts shown under v, in order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible or gone view hides its whole subtree. Empty texts are skipped, so the
        // result is what a user reads, in depth-first order.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String text(View row, int id) {
        // A null row gives null, so runUntil checks that compare against a string stay false while
        // the row is missing.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** In a picker: search by login, open the hit (shown by name) and confirm it. */
    private void pickBySearch(String login, String name) {
        // Works in any picker that uses edit_key and btn_search.
        host.type("edit_key", login);
        host.click("btn_search");
        assertTrue(host.runUntil(() -> host.find(name) != null, WAIT));
        host.click(name);
        confirmUser();
    }

    private void confirmUser() {
        // The picked user's info screen opens first, and its 确定 button confirms the choice.
        assertNotNull(host.waitFor(UserInfoActivity.class, WAIT));
        assertTrue(host.screen(), host.runUntil(() -> host.find("确定") != null, WAIT));
        host.click("确定");
    }

    /** Team info as the team chat opens it (the chat's settings item). */
    private GroupTeamInfoActivity openTeamInfo(String team) {
        // Switches to the team page, opens the team's chat, then opens team info through the
        // chat's settings menu item. The final wait for a non-empty grid makes later name checks
        // see loaded members.
        host.click("btn_qun");
        host.tap(row(TeamListFragment.class, team));
        ChatActivity chat = host.waitFor(ChatActivity.class, WAIT);
        assertNotNull(host.screen(), chat);
        shadowOf(chat).clickMenuItem(R.id.menu_chat_setting);
        GroupTeamInfoActivity info = host.waitFor(GroupTeamInfoActivity.class, WAIT);
        assertNotNull(host.screen(), info);
        assertTrue(host.runUntil(() -> !memberNames(info).isEmpty(), WAIT));
        return info;
    }

    private static List<String> memberNames(Activity info) {
        List<String> names = new ArrayList<>();
        // Only cells with an iv_title are members. The add and remove tiles have none.
        ViewGroup grid = info.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.iv_title);
            if (title != null) {
                names.add(title.getText().toString());
            }
        }
        return names;
    }

    /** The add (R.drawable.ic_team_add) or remove tile of the team grid, or null: they follow the members. */
    private static View tile(Activity info, int icon) {
        ViewGroup grid = info.findViewById(R.id.recyclerView);
        // n counts the title-less cells to skip. For remove, n starts at 1: the add tile compares
        // 1 with 0 and leaves n at 0, and the next title-less cell returns. When a non-creator's
        // grid has only the add tile, asking for remove gives null.
        int n = icon == R.drawable.ic_team_add ? 0 : 1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.iv_title) == null && n-- == 0) {
                return grid.getChildAt(i).findViewById(R.id.iv_icon);
            }
        }
        return null;
    }

    private void tapTile(Activity info, int icon) {
        View tile = tile(info, icon);
        assertNotNull(tile);
        // Runs the looper so the picker can start before the caller's waitFor.
        tile.performClick();
        host.run(100);
    }
}
