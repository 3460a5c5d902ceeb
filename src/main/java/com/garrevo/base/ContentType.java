/*
 * String constants naming the content kinds a message can carry.
 */
package com.garrevo.base;

/**
 * 消息的类型
 */

public class ContentType {
    /**
     * Text kinds use a slash-separated form while media kinds are single words, so compare against
     * these exact values.
     */
    public static final String TEXT = "text/text";//文本消息
    public static final String TEXT2 = "text/stf";//文本消息2
    public static final String HTML = "text/html";//html消息
    public static final String URL = "text/url";//URL消息

    public static final String IMAGE = "image";//图片消息
    public static final String VOICE = "voice";//语音消息
    public static final String MAP = "map";//地图消息
    public static final String VIDEO = "video";//视频消息
    public static final String FILE = "file";//文件消息
    public static final String EXMSG = "exmsg";
}
