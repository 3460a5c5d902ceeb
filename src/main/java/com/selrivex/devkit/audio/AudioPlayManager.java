/*
 * Plays audio through a single MediaPlayer owned by a singleton. startPlay stops any current
 * player, stores the new player with its uri and listener, prepares synchronously and starts.
 * Completion, error and stopPlay all go through release, which clears the fields only for the
 * player that is still current, so a playback's end is reported once, whichever path gets there
 * first. dispatch delivers listener calls on the main thread.
 */
package com.selrivex.devkit.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selrivex.devkit.util.TLog;

/**
 * Plays one audio file at a time (voice messages). Starting a new one stops the current one, which
 * then gets onStop. Listener callbacks run on the main thread.
 */
public class AudioPlayManager {

    private static final String TAG = "AudioPlayManager";
    /**
     * Created at class load, so getInstance needs no locking.
     */
    private static final AudioPlayManager sInstance = new AudioPlayManager();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private Uri mPlayingUri;
    private IAudioPlayListener mListener;

    private AudioPlayManager() {
    }

    public static AudioPlayManager getInstance() {
        return sInstance;
    }

    /**
     * @param uri a local path parsed with Uri.parse (what every caller passes)
     */
    public synchronized void startPlay(Context context, final Uri uri, IAudioPlayListener listener) {
        // Ends the previous playback first, which sends onStop to its own listener before this one
        // starts.
        stopPlay();
        final MediaPlayer player = new MediaPlayer();
        // These local copies let the completion and error callbacks report to this playback's
        // listener and uri even after the fields were cleared or reassigned for a newer playback.
        final IAudioPlayListener l = listener;
        mMediaPlayer = player;
        mPlayingUri = uri;
        mListener = listener;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            // getPath takes only the path component, so a file path or file: uri works but a
            // content: uri does not.
            player.setDataSource(uri.getPath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // False when stopPlay or the error path already released this player, so no
                    // second end event is sent.
                    if (release(player)) {
                        dispatch(l, uri, Step.COMPLETE);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    TLog.e(TAG, "play error " + what + "/" + extra + ": " + uri);
                    if (release(player)) {
                        dispatch(l, uri, Step.STOP);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // onCompletion for it.
                    return true;
                }
            });
            // The synchronous prepare runs on the calling thread while this object's lock is held.
            player.prepare();
            player.start();
            dispatch(l, uri, Step.START);
        } catch (Exception e) {
            TLog.e(TAG, "can't play " + uri + ": " + e);
            if (release(player)) {
                dispatch(l, uri, Step.STOP);
            }
        }
    }

    public synchronized void stopPlay() {
        MediaPlayer player = mMediaPlayer;
        if (player == null) {
            return;
        }
        Uri uri = mPlayingUri;
        IAudioPlayListener listener = mListener;
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
            // not prepared yet: nothing to stop
        }
        release(player);
        // STOP is sent without checking release's result because, under the same lock, player is
        // still mMediaPlayer, so release has just succeeded.
        dispatch(listener, uri, Step.STOP);
    }

    /**
     * Releases the player if it is still the current one; false if it was already let go (so
     * each playback reports its end once).
     */
    private synchronized boolean release(MediaPlayer player) {
        if (player != mMediaPlayer) {
            return false;
        }
        mMediaPlayer = null;
        mPlayingUri = null;
        mListener = null;
        player.release();
        return true;
    }

    private enum Step { START, STOP, COMPLETE }

    private void dispatch(final IAudioPlayListener listener, final Uri uri, final Step step) {
        if (listener == null) {
            return;
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                switch (step) {
                    case START:
                        listener.onStart(uri);
                        break;
                    case STOP:
                        listener.onStop(uri);
                        break;
                    default:
                        listener.onComplete(uri);
                        break;
                }
            }
        };
        // On the main thread the listener runs inline, which during startPlay or stopPlay is
        // inside the lock; Java monitors are reentrant, so the listener can call back into this
        // class.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mMainHandler.post(call);
        }
    }
}
