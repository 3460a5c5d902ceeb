/*
 * Keeps per-user message settings, an encrypt flag, a password and an auto-delete flag, in an
 * LruCache of at most 10 users behind an eagerly created singleton. Setters update the cached
 * MsgConfig in place or create one, and readers fall back to false or null for users not in the
 * cache, including users evicted after ten others were used more recently.
 */
package com.garrevo.base;

import android.util.LruCache;

import com.garrevo.entity.MsgConfig;

public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    private LruCache<String, MsgConfig> mCache;

    private ConfigManager() {
        // Capacity counts entries here, since sizeOf is not overridden.
        mCache = new LruCache<>(10);
    }

    public static ConfigManager getInstance() {
        return instance;
    }
    //设置消息的加密和密码
    public void setConfig(String userId, boolean encrypt, String password, boolean autoDel) {
        MsgConfig config = mCache.get(userId);
        if (config == null) {
            config = new MsgConfig();
            config.encrypt = encrypt;
            config.password = password;
            config.autoDel = autoDel;
            mCache.put(userId, config);
        }
        else {
            config.encrypt = encrypt;
            config.password = password;
            config.autoDel = autoDel;
        }
    }
    //判断消息是否得加密
    public boolean isUserEncrypt(String userId) {
        MsgConfig config = mCache.get(userId);
        if (config == null) {
            return false;
        }
        return config.encrypt;
    }
    //对该用户发送的消息密码
    public String getUserEncryptPwd(String userId) {
        MsgConfig config = mCache.get(userId);
        if (config == null) {
            return null;
        }
        return config.password;
    }
    //开启该用户的自动删除功能
    public void addAutoDelUser(String userId) {
        MsgConfig config = mCache.get(userId);
        if (config == null) {
            // A new entry gets only autoDel set, leaving encrypt and password at MsgConfig's
            // defaults.
            config = new MsgConfig();
            config.autoDel = true;
            mCache.put(userId, config);
        }
        else {
            config.autoDel = true;
        }
    }

    public boolean isUserAutoDel(String userId) {
        MsgConfig config = mCache.get(userId);
        if (config == null) {
            return false;
        }
        return config.autoDel;
    }
}
