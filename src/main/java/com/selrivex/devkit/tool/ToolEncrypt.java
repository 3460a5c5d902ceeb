package com.selrivex.devkit.tool;

public class ToolEncrypt {

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits (same as ToolMD5.encrypt).
     */
    public static String md5(String text) {
        return ToolMD5.encrypt(text);
    }
}
