/*
 * A small replacement of RichLinkPreview (io.github.ponnamkarthik.richlinkpreview) for this build, with only the
 * members the app uses.
 */
package io.github.ponnamkarthik.richlinkpreview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A link preview: the page's title over its URL. setLink reads the page's &lt;title&gt; on a
 * background thread; until then, and when that fails, the URL stands in for the title.
 */
public class RichLinkView extends LinearLayout {

    private static final int TIMEOUT_MS = 5000;
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TextView mTitleView;
    private final TextView mUrlView;
    private String mUrl;

    public RichLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setMaxLines(2);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mUrlView = new TextView(context);
        mUrlView.setTextColor(0xFF1E88E5);
        mUrlView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mUrlView.setSingleLine(true);
        mUrlView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mUrlView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows url and fetches its title. listener hears the outcome on the main thread.
     */
    public void setLink(final String url, final ViewListener listener) {
        mUrl = url;
        mUrlView.setText(url);
        mTitleView.setText(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = null;
                Exception error = null;
                try {
                    title = fetchTitle(url);
                } catch (Exception e) {
                    error = e;
                }
                final String t = title;
                final Exception e = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(url, t, e, listener);
                    }
                });
            }
        }, "RichLinkView").start();
    }

    private void deliver(String url, String title, Exception error, ViewListener listener) {
        // The view may have been bound to another link meanwhile (list rows are reused).
        if (title != null && url.equals(mUrl)) {
            mTitleView.setText(title);
        }
        if (title != null) {
            listener.onSuccess(true);
        } else {
            listener.onError(error);
        }
    }

    private static String fetchTitle(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // an HTTP error status makes getInputStream throw
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // Only the page's title element is read here, so the view shows just a title and the
            // URL, whereas the library's RichLinkView also shows the page's description and image,
            // taken from its meta tags.
            Matcher m = TITLE.matcher(new String(out.toByteArray(), StandardCharsets.UTF_8));
            String title = m.find() ? m.group(1).replaceAll("\\s+", " ").trim() : "";
            if (title.isEmpty()) {
                throw new IOException("no title in " + url);
            }
            return title;
        } finally {
            connection.disconnect();
        }
    }
}
