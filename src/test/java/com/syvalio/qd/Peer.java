/*
 * A second IM user for tests, built on the app's CBaseClient with this object as its callback. The
 * constructor sets the loopback server, the port and the credentials. login connects and polls
 * until the status reported through OnQDConnect reaches 12. send stamps this user as sender and
 * hands the message to the client's command manager. The callbacks collect incoming messages and
 * commands into lists that waitFor searches while the host's loop runs.
 */
package com.syvalio.qd;

import static org.junit.Assert.assertTrue;

import com.garrevo.base.CBaseClient;
import com.garrevo.core.IMCmd;
import com.garrevo.core.IMMsg;
import com.garrevo.core.IQDCallback;
import com.garrevo.core.org.IMUmItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** A second user, on the app's own IM client classes (CBaseClient), beside the app's user. */
public class Peer implements IQDCallback {
    /**
     * Wait bound in milliseconds, also used by LoginTest.
     */
    public static final long WAIT = 20000;

    public final CBaseClient client = new CBaseClient(this, 0);
    public final String login;
    public final String name;
    /**
     * CopyOnWriteArrayList, so callbacks can add messages while a test iterates with streams.
     */
    public final List<IMMsg> received = new CopyOnWriteArrayList<>();
    public final List<IMCmd> commands = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so the status written by OnQDConnect is seen by the runUntil condition in login.
     */
    public volatile int status;

    public Peer(String login, String name, String password, int port) {
        this.login = login;
        this.name = name;
        client.m_strServer = "127.0.0.1";
        client.m_nServerPort = port;
        client.m_LoginInfo.m_strLoginName = login;
        client.m_LoginInfo.m_strPassWord = password;
    }

    public Peer login(AppHost host) {
        client.Connect(0);
        // Connect reports back later through OnQDConnect, so runUntil drives the host's loop until
        // status becomes 12 or 20 seconds pass.
        assertTrue(login + " logs in", host.runUntil(() -> status == 12, WAIT));
        return this;
    }

    /** Sends a text message (type 0 one-to-one, 7 team) as this user. */
    public IMMsg send(String to, String toName, int type, String text) {
        IMMsg msg = IMMsg.createMsg(type, "text/text", to, toName);
        msg.content = text;
        return send(msg);
    }

    /** Sends a message the test made (another kind, or with its flags set) as this user. */
    public IMMsg send(IMMsg msg) {
        // The sender fields are overwritten, so even a message built by the test goes out as this
        // peer.
        msg.sender = login;
        msg.sendername = name;
        client.m_CmdMgr.SendMessageNew(msg);
        return msg;
    }

    public IMMsg waitFor(AppHost host, Predicate<IMMsg> what) {
        assertTrue(login + " receives it", host.runUntil(() -> received.stream().anyMatch(what), WAIT));
        // The assert guarantees a match, so get() finds one; the first match in arrival order is
        // returned.
        return received.stream().filter(what).findFirst().get();
    }

    @Override
    public void OnQDConnect(int nStatus, int nErrorCode, String strExt) {
        status = nStatus;
    }

    @Override
    public void OnQDRecMsg(IMMsg msg) {
        received.add(msg);
    }

    @Override
    public void OnQDOfflineMsg(List<IMMsg> list) {
        // Offline messages join the same list, so waitFor finds them too.
        received.addAll(list);
    }

    @Override
    public void OnQDRecCmd(IMCmd cmd) {
        commands.add(cmd);
    }

    /**
     * The remaining callbacks are ignored; the tests check only messages, commands and status.
     */
    @Override
    public void OnQDError(int nErrorCode, String strExt) {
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
