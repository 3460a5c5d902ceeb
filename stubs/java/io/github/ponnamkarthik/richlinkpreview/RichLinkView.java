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
import android.util.LruCache;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A link preview: the page's title over its URL. setLink reads the page's &lt;title&gt; on a
 * background thread; until then, and when that fails, the URL stands in for the title. Results are
 * kept per URL, so a list row bound again does not fetch again.
 */
public class RichLinkView extends LinearLayout {

    private static final int TIMEOUT_MS = 5000;
    /** Only the head of a page is read; the title is near its start. */
    private static final int MAX_BYTES = 64 * 1024;
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RichLinkView");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /** URL to its title (String) or to why it could not be read (Exception). */
    private static final LruCache<String, Object> sResults = new LruCache<>(32);

    private final TextView mTitleView;
    private final TextView mUrlView;
    private String mUrl;

    public RichLinkView(Context context) {
        this(context, null);
    }

    public RichLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichLinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        Object known = sResults.get(url);
        if (known != null) {
            deliver(url, known, listener);
            return;
        }
        mTitleView.setText(url);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = fetchTitle(url);
                } catch (Exception e) {
                    result = e;
                }
                sResults.put(url, result);
                final Object r = result;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(url, r, listener);
                    }
                });
            }
        });
    }

    private void deliver(String url, Object result, ViewListener listener) {
        // The view may have been bound to another link meanwhile (list rows are reused).
        boolean current = url.equals(mUrl);
        if (result instanceof String) {
            if (current) {
                mTitleView.setText((String) result);
            }
            if (listener != null) {
                listener.onSuccess(true);
            }
        } else {
            if (current) {
                mTitleView.setText(url);
            }
            if (listener != null) {
                listener.onError((Exception) result);
            }
        }
    }

    private static String fetchTitle(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while (out.size() < MAX_BYTES && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            Charset charset = Charset.forName("UTF-8");
            String contentType = connection.getContentType();
            if (contentType != null) {
                Matcher m = CHARSET.matcher(contentType);
                if (m.find()) {
                    try {
                        charset = Charset.forName(m.group(1));
                    } catch (IllegalArgumentException ignored) {
                        // unknown charset: stay with UTF-8
                    }
                }
            }
            Matcher m = TITLE.matcher(new String(out.toByteArray(), charset));
            if (!m.find()) {
                throw new IOException("no <title> in " + url);
            }
            String title = unescape(m.group(1).replaceAll("\\s+", " ").trim());
            if (title.isEmpty()) {
                throw new IOException("empty <title> in " + url);
            }
            return title;
        } finally {
            connection.disconnect();
        }
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
