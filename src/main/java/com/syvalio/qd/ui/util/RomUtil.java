package com.syvalio.qd.ui.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the vendor ROM from its system properties (falling back to the manufacturer name), for
 * the client version tag and the launcher badge.
 */
public class RomUtil {
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_OPPO_ROM_VERSION = "ro.build.version.opporom";

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getProp(KEY_MIUI_VERSION_NAME)) || isManufacturer("xiaomi");
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(getProp(KEY_EMUI_VERSION))
                || !TextUtils.isEmpty(getProp(KEY_EMUI_API_LEVEL))
                || isManufacturer("huawei");
    }

    public static boolean isOppo() {
        return !TextUtils.isEmpty(getProp(KEY_OPPO_ROM_VERSION)) || isManufacturer("oppo");
    }

    private static boolean isManufacturer(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    /**
     * android.os.SystemProperties.get(key); empty when the property is unset or can't be read.
     */
    private static String getProp(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
