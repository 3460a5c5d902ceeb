/*
 * Singleton that init installs as the default uncaught-exception handler, keeping the handler it
 * replaces. On a crash it builds one text from the thread name, the screen last passed to
 * setActivity, the device and the stack trace. It writes that to logcat and to the log file, then
 * passes the exception on to the earlier handler.
 */
package com.syvalio.qd;

import android.app.Activity;
import android.os.Build;

import com.garrevo.util.FileUtilLog;
import com.selrivex.devkit.util.TLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;

/**
 * 崩溃日志：未捕获的异常连同当时的界面、机型写入日志（TLog 和 FileUtilLog 的日志文件），
 * 然后交给系统原来的处理器（它结束进程）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * 最近创建的界面；弱引用，不拖住已关闭的 Activity
     */
    private WeakReference<Activity> mActivity;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 安装为默认的未捕获异常处理器（CApplication.onCreate 调用一次）
     */
    public void init() {
        // Guards against a second init, which would otherwise store this handler as
        // mDefaultHandler and make it call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * 记录当前界面，崩溃日志里写明崩溃发生在哪个界面
     */
    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String log = buildLog(thread, ex);
            TLog.e(TAG, log);
            FileUtilLog.getInstance().writeTxtToFile(log);
        } catch (Throwable ignored) {
            // logging must never hide the original crash
        }
        // When no handler was installed before init, the crash stops here after logging.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private String buildLog(Thread thread, Throwable ex) {
        Activity activity = mActivity == null ? null : mActivity.get();
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Gives a first line such as "Crash in thread main, activity
        // com.syvalio.qd.ui.activity.LoginActivity". The activity part is left out when none was
        // set or it has already been collected.
        printWriter.println("Crash in thread " + thread.getName()
                + (activity == null ? "" : ", activity " + activity.getClass().getName()));
        printWriter.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        // printStackTrace also prints the chain of causes, so a wrapped exception shows its root.
        ex.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
