package com.syvalio.qd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.garrevo.base.CHeartbeatSupport;
import com.garrevo.core.QDService;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.util.IMRingUtil;
import com.syvalio.qd.ui.activity.ChatActivity;
import com.syvalio.qd.ui.activity.MainActivity;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.pref.PrefSetting;
import com.syvalio.qd.ui.util.FastUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, as a phone would do it: it creates the manifest's content
 * providers, binds QDService when the app asks, starts the activities the app starts (and hands results back),
 * destroys the ones that finish, runs the main looper, and clicks, types and answers permission dialogs for the user.
 * It prints what the screen shows. Tests hold it as a @Rule, so the app ends
 * after each test.
 */
public class AppHost extends ExternalResource {
    public final Application app = RuntimeEnvironment.getApplication();
    /** The activities started so far, in order. */
    public final List<Class<? extends Activity>> started = new ArrayList<>();
    /** The intents the app handed to other apps (no activity of this app takes them), in order. */
    public final List<Intent> toOtherApps = new ArrayList<>();
    private final List<Started> stack = new ArrayList<>();
    private boolean inFront = true;
    private long lastStep = System.currentTimeMillis();
    private final ShadowInstrumentation instrumentation = shadowOf(InstrumentationRegistry.getInstrumentation());

    private static class Started {
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent intent;
        int requestCode;
    }

    public AppHost() {
        // a new process: static state of the app's classes that outlives a test's application starts empty
        clearFileProviderCache();
        createProviders();
        // the phone's storage has the space of this machine's disk (StatFs, in blocks of 4 KiB)
        File disk = new File("/");
        ShadowStatFs.registerStats(disk, (int) (disk.getTotalSpace() >> 12), (int) (disk.getFreeSpace() >> 12),
                (int) (disk.getUsableSpace() >> 12));
        IMClient.getInstance().mToken = null;
        // a ring holds off the next for 1 s by a task on the main looper, which the last test's end dropped
        setField(IMRingUtil.getInstance(), "mRinging", false);
        // the last test's service went with its process, and its heartbeat timer with it (each service starts one)
        stopHeartbeatTimer();
        CHeartbeatSupport.getInstance().resetHeartBeat();
        QDService service = Robolectric.setupService(QDService.class);
        Intent bind = new Intent(app, QDService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QDService.class), service.onBind(bind));
    }

    /** FileProvider keeps each authority's folders in a static cache: those of the previous test's application. */
    private static void clearFileProviderCache() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A phone creates the manifest's content providers as the app's process starts; Robolectric, at their first use. */
    @SuppressWarnings("unchecked")
    private void createProviders() {
        try {
            PackageManager pm = app.getPackageManager();
            for (ProviderInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void stopHeartbeatTimer() {
        try {
            Field timer = CHeartbeatSupport.class.getDeclaredField("mTimer");
            timer.setAccessible(true);
            if (timer.get(CHeartbeatSupport.getInstance()) != null) {
                ((Timer) timer.get(CHeartbeatSupport.getInstance())).cancel();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's settings as a user left them at an earlier start: privacy accepted, the server set, the account
     * stored (the phone keeps an app's preferences between its starts).
     */
    public void storeAccount(int port, String login, String password) {
        PrefSetting pref = PrefSetting.getInstance();
        pref.setSureInfo(true);
        pref.setNotShowStartInterfaceDialog();
        pref.setServerAddress("127.0.0.1");
        pref.setServerPort(String.valueOf(port));
        pref.setUserAccount(login);
        pref.setUserPwd(password);
    }

    /** The app started as the phone starts it with a stored account, so it logs in by itself: its main screen. */
    public MainActivity startLoggedIn(int port, String login, String password) {
        storeAccount(port, login, password);
        launch();
        MainActivity main = waitFor(MainActivity.class, Peer.WAIT);
        assertNotNull(screen(), main);
        return main;
    }

    /** Opens a chat the way the contacts and messages tabs do, from the top activity. */
    public ChatActivity openChat(String id, String name, int type) {
        FastUtil.prepare2ChatPage((AppBaseActivity) top(), id, name, "", type);
        ChatActivity chat = waitFor(ChatActivity.class, Peer.WAIT);
        assertNotNull(screen(), chat);
        run(500);
        return chat;
    }

    /** Starts the launcher activity the manifest names, as the phone's launcher does. */
    public Activity launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity launch(Intent intent) {
        start(intent, null, -1);
        step();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper for about ms milliseconds, following what the app does meanwhile. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds; false when it didn't within ms milliseconds. */
    public boolean runUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    public <T extends Activity> T waitFor(Class<T> type, long ms) {
        runUntil(() -> type.isInstance(top()), ms);
        return type.isInstance(top()) ? type.cast(top()) : null;
    }

    /** Runs the main looper for the time that passed since the last step, so the app's clock keeps pace. */
    private void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - lastStep)));
        lastStep = now;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            start(next.intent, top(), next.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Started s = stack.get(i);
            if (s.controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                s.controller.pause().stop().destroy();
                if (s.requestCode >= 0 && s.caller != null && !s.caller.isDestroyed()) {
                    ShadowActivity result = shadowOf(s.controller.get());
                    shadowOf(s.caller).receiveResult(s.intent, result.getResultCode(), result.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).controller.restart().resume();
                }
            }
        }
        showTasks();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Tells the app what the phone's task list and process state are: its top activity, in front or behind. */
    private void showTasks() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top.getComponentName();
            task.baseActivity = stack.get(0).controller.get().getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        shadowOf(am).setTasks(tasks);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = inFront && top != null ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(List.of(process));
    }

    /** The user presses the home button: the app goes behind, its top activity stops. */
    public void home() {
        inFront = false;
        stack.get(stack.size() - 1).controller.pause().stop();
        run(100);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("[host] no activity of this app for " + intent);
            toOtherApps.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        boolean singleTask;
        try {
            singleTask = app.getPackageManager().getActivityInfo(component, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Started s : stack) {
                s.controller.get().finish();
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == type) {
                    for (int j = i + 1; j < stack.size(); j++) {
                        stack.get(j).controller.get().finish();
                    }
                    stack.get(i).controller.newIntent(intent);
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        inFront = true;
        Started entry = new Started();
        entry.caller = caller;
        entry.intent = intent;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(entry);
        started.add(type);
        lastStep = System.currentTimeMillis();
    }

    /** As a test's rule, the host ends the app after each test. */
    @Override
    protected void after() {
        close();
    }

    /**
     * Ends the app as the phone does when its process goes: every activity is destroyed and the IM client let go.
     * The next test's app starts afresh (the bus and the IM client are singletons that outlive a test's app).
     */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).controller.pause().stop().destroy();
        }
        stack.clear();
        IMClient.getInstance().disconnect();
        IMClient.getInstance().stopService();
    }

    /** The window the user sees on top: a showing dialog, else the top activity. */
    public View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        Activity top = top();
        return top == null ? null : top.getWindow().getDecorView();
    }

    /** Finds a shown view by its id name or by its text. */
    public View find(String idOrText) {
        View root = window();
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        View v = id != 0 && root != null ? root.findViewById(id) : null;
        return v != null ? v : findText(root, idOrText);
    }

    /** The shown view under v (v itself, or in its tree) with this text, or null. */
    public static View findText(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on a shown view: like a finger, it reaches the nearest view under it that takes clicks. */
    public void click(String idOrText) {
        View v = find(idOrText);
        if (v == null) {
            throw new IllegalStateException("nothing shown as " + idOrText + "\n" + screen());
        }
        tap(v);
    }

    /** A tap on this view (a row, a list's child): it reaches the view under the finger that takes clicks. */
    public void tap(View v) {
        clickable(v).performClick();
        run(100);
    }

    /** Two taps on the view, the second before the app's clock moves on. */
    public void doubleTap(View v) {
        View target = clickable(v);
        target.performClick();
        target.performClick();
        run(100);
    }

    /** The view a finger on v reaches: v, or the nearest view around it that takes clicks. */
    private View clickable(View v) {
        assertNotNull(screen(), v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A long press on the view: it reaches the nearest view under it that takes long presses. */
    public void longPress(View v) {
        assertNotNull(screen(), v);
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        run(100);
    }

    /** Taps an entry of the popup on screen (a toolbar menu, a row's long-press menu). */
    public void popupClick(String text) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(screen(), popup != null && popup.isShowing());
        run(100);
        View item = findText(popup.getContentView(), text);
        assertNotNull("popup has no " + text, item);
        tap(item);
    }

    /**
     * The user answers the phone's permission dialog, which the top activity asked for last: the dialog hands its
     * answer back as an activity result. Allowed, the phone grants the permissions.
     */
    public void answerPermissions(boolean allow) {
        Intent ask = null;
        for (Intent intent : toOtherApps) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                ask = intent;
            }
        }
        assertNotNull("no permission asked\n" + screen(), ask);
        toOtherApps.remove(ask);
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(names);
        }
        shadowOf(top()).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        run(100);
    }

    public void type(String id, String text) {
        View v = find(id);
        if (!(v instanceof EditText)) {
            throw new IllegalStateException("no text field " + id);
        }
        ((EditText) v).setText(text);
    }

    public void back() {
        top().onBackPressed();
        run(100);
    }

    /** What the phone's media player is asked to play from now on, in order (a ring plays the notification sound). */
    public static List<Object> mediaPlayed() {
        List<Object> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        return played;
    }

    public String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether a toast with this text has shown in this test, even if another one followed it. */
    public boolean toastShown(String text) {
        return ShadowToast.showedToast(text);
    }

    /** Where the picture each image view shows was loaded from, as the picture loader (Glide) reports it. */
    public Map<View, Object> watchPictures() {
        Map<View, Object> shownFrom = new ConcurrentHashMap<>();
        Glide.init(app, new GlideBuilder().addGlobalRequestListener(new RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource,
                                           boolean isFirstResource) {
                if (target instanceof ViewTarget) {
                    shownFrom.put(((ViewTarget<?, ?>) target).getView(), model);
                }
                return false;
            }
        }));
        return shownFrom;
    }

    /** The shown views of the top window, one a line, with their ids and texts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("== ").append(top == null ? "no activity" : top.getClass().getSimpleName()).append('\n');
        print(window(), 0, out);
        String toast = latestToast();
        if (toast != null) {
            out.append("toast: ").append(toast).append('\n');
        }
        return out.toString();
    }

    private void print(View v, int depth, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() > 0) {
            try {
                id = " #" + app.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        String text = "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            text = t.length() > 0 ? " \"" + t + "\"" : hint != null ? " (" + hint + ")" : "";
        }
        String checked = v instanceof Checkable ? (((Checkable) v).isChecked() ? " [x]" : " [ ]") : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(id).append(text).append(checked).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), depth + 1, out);
            }
        }
    }
}
