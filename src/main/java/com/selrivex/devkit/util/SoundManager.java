/*
 * Plays short sounds through one shared SoundPool held by a singleton. onCreate must run before
 * playSound: it creates the pool and loads each sound, mapping a public constant to the pool's
 * sound id. playSound stops the previous stream and starts the new one at the current media
 * volume, and onDestroy releases the pool, so onCreate is needed again afterwards.
 */
package com.selrivex.devkit.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.selrivex.devkit.R;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    public static final int RED_1 = 1;

    private SoundPool mSoundPool;
    private Map<Integer,Integer> mSoundPoolMap;
    private Context mCtx;
    /**
     * Holds the stream id of the last play, with 0 meaning nothing to stop.
     */
    private int mLastPlayStreamId;

    private static final SoundManager ourInstance = new SoundManager();

    public static SoundManager getInstance() {
        return ourInstance;
    }

    private SoundManager() {
    }

    public void onCreate(Context context) {
        mCtx = context;
        // 初始化SoundPool 最多同时播放1个
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        mSoundPoolMap = new HashMap<>();
        // SoundPool.load returns a sound id at once while loading goes on in the background, so a
        // very early playSound may not produce sound.
        mSoundPoolMap.put(RED_1,mSoundPool.load(mCtx, R.raw.shaking,1));
    }

    public void onDestroy(){
        mSoundPool.release();
        mSoundPool = null;
        mCtx = null;
    }

    /**
     *
     * @param id 传入播放声音的id;
     */
    public void playSound(int id) {
        // Any previous stream is stopped first, so only one of these sounds plays at a time.
        if( mLastPlayStreamId!= 0 ) stopSound();
        // 获取AudioManager设置音量
        AudioManager am = (AudioManager) mCtx.getSystemService(Context.AUDIO_SERVICE);
        // 获取当前音量
        float streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 获取系统最大音量
        float streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 计算实际音量
        float volume = streamVolume / streamMaxVolume;
        // 开始播放
        mLastPlayStreamId = mSoundPool.play(mSoundPoolMap.get(id), volume, volume, 1, 0, 1);
    }

    public void stopSound(){
        if( mLastPlayStreamId!= 0 ){
            mSoundPool.stop(mLastPlayStreamId);
            mLastPlayStreamId = 0;
        }
    }
}
