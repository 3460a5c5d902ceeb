/*
 * Parses a string such as "a=1;b=2" into a map, using ";" between entries and "=" between key and
 * value unless other separators are passed in.
 */
package com.selrivex.devkit.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class KeyValueUtil {


    public static Map<String, String> split(String string) {
        return split(string, ";", "=");
    }

    /**
     * @param separator   可自定义分隔符
     * @param kvSeparator 可自定义分隔符
     */
    public static Map<String, String> split(String string, String separator, String kvSeparator) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(string)) {
            // Both separators go to String.split, so they are read as regular expressions.
            String[] array = string.split(separator);
            for (String s : array) {
                String[] kv = s.split(kvSeparator);
                // Only entries with exactly one key and one value are kept: "a=1;b;c=2=3;d="
                // yields only {a=1}. A repeated key keeps its last value, and null or empty input
                // gives an empty map.
                if (kv.length == 2) {
                    map.put(kv[0], kv[1]);
                }
            }
        }
        return map;
    }

}
