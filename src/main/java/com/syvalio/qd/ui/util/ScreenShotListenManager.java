package com.syvalio.qd.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selrivex.devkit.util.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Watches the media store for new images while listening, and reports each new screenshot (its
 * file path) once to the listener, on the main thread.
 */
public class ScreenShotListenManager {
    private static final String TAG = "ScreenShotListenManager";

    /** Words found in the path or name of a screenshot file on the common ROMs. */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
            "截屏", "截图"
    };

    /** A row must have been added less than this long ago to count as a new screenshot. */
    private static final long MAX_AGE_MS = 10 * 1000;

    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };

    private final Context mContext;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private OnScreenShotListener mListener;
    private long mStartListenTime;
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    /** Paths already reported, so repeated change notifications of one file report it once. */
    private final List<String> mReportedPaths = new ArrayList<>();

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private ScreenShotListenManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        if (mExternalObserver != null) {
            return;
        }
        mStartListenTime = System.currentTimeMillis();
        mReportedPaths.clear();
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ContentResolver resolver = mContext.getContentResolver();
        resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public void stopListen() {
        ContentResolver resolver = mContext.getContentResolver();
        if (mInternalObserver != null) {
            resolver.unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            resolver.unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
        mStartListenTime = 0;
        mReportedPaths.clear();
    }

    /**
     * Looks at the newest image of the collection that changed.
     */
    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
            String relativePath = null;
            if (Build.VERSION.SDK_INT >= 29) {
                relativePath = queryRelativePath(contentUri, path);
            }
            handleMediaRowData(path, name, relativePath, dateTaken > 0 ? dateTaken : dateAdded);
        } catch (Exception e) {
            // no read access to the media store, or a ROM without one of the columns
            TLog.d(TAG, "query media store failed: " + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * RELATIVE_PATH (API 29+) of the row with this DATA path; some ROMs keep the folder name only
     * there.
     */
    private String queryRelativePath(Uri contentUri, String path) {
        if (path == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(contentUri,
                    new String[]{MediaStore.Images.ImageColumns.RELATIVE_PATH},
                    MediaStore.Images.ImageColumns.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            TLog.d(TAG, "query relative path failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private void handleMediaRowData(String path, String name, String relativePath, long dateTime) {
        if (TextUtils.isEmpty(path) || mListener == null) {
            return;
        }
        // only images made after startListen and within the last few seconds are new screenshots
        // (compared in whole seconds: DATE_ADDED has no milliseconds)
        long now = System.currentTimeMillis();
        if (dateTime / 1000 < mStartListenTime / 1000 || now - dateTime > MAX_AGE_MS) {
            return;
        }
        if (!isScreenShot(path) && !isScreenShot(name) && !isScreenShot(relativePath)) {
            return;
        }
        if (mReportedPaths.contains(path)) {
            return;
        }
        mReportedPaths.add(path);
        if (mReportedPaths.size() > 20) {
            mReportedPaths.remove(0);
        }
        TLog.d(TAG, "screenshot: " + path);
        mListener.onShot(path);
    }

    private static boolean isScreenShot(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaContentObserver extends ContentObserver {
        private final Uri mContentUri;

        MediaContentObserver(Uri contentUri) {
            // callbacks come on the main thread, so onShot does too
            super(mUiHandler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaContentChange(mContentUri);
        }
    }
}
