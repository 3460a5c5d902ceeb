package com.garrevo.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间与文本的公共方法。服务器上的时间一律是零时区 (UTC) 的 "yyyy-MM-dd HH:mm:ss"。
 */
public class CommonUtil {

    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * SimpleDateFormat is not thread safe, so every call builds its own.
     */
    private static SimpleDateFormat zeroZoneFormat() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * 当前的零时区时间，例如 "2024-03-05 02:00:00"
     */
    public static String GetZeroZoneTime() {
        return zeroZoneFormat().format(new Date());
    }

    /**
     * 把服务器的零时区时间文本转换为 Date（Date 本身不带时区，显示时按本地时区）。
     * Never returns null: an empty or unreadable text gives the current time.
     */
    public static Date ConvertServerTimeToLocalDate(String strServerTime) {
        if (strServerTime != null) {
            try {
                return zeroZoneFormat().parse(strServerTime.trim());
            } catch (ParseException e) {
                // falls through to the current time
            }
        }
        return new Date();
    }

    /**
     * 还原属性值里的 URL 编码：每个 %XX 是一个 UTF-8 字节，例如 "a%0D%0Ab" 还原为两行，
     * "%E4%BD%A0" 还原为 "你"。'+' and a '%' not followed by two hex digits stay as they are.
     * Null gives "".
     */
    public static String replaceURLCode(String strValue) {
        if (strValue == null) {
            return "";
        }
        if (strValue.indexOf('%') < 0) {
            return strValue;
        }
        StringBuilder result = new StringBuilder(strValue.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        int len = strValue.length();
        while (i < len) {
            char c = strValue.charAt(i);
            if (c == '%' && i + 2 < len
                    && Character.digit(strValue.charAt(i + 1), 16) >= 0
                    && Character.digit(strValue.charAt(i + 2), 16) >= 0) {
                bytes.write((Character.digit(strValue.charAt(i + 1), 16) << 4)
                        | Character.digit(strValue.charAt(i + 2), 16));
                i += 3;
                continue;
            }
            if (bytes.size() > 0) {
                result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                bytes.reset();
            }
            result.append(c);
            i++;
        }
        if (bytes.size() > 0) {
            result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
        return result.toString();
    }
}
