/*
 * A small replacement of LQR emoji (com.lqr.emoji) for this build, with only the members the app uses. Emoji are plain
 * Unicode characters in the text, so no images or conversions are involved.
 */
package com.lqr.emoji;

/**
 * The app stores and sends emoji as the Unicode characters themselves (message bodies are UTF-8),
 * so the text needs no conversion either way.
 */
public class EmojiManager {

    /**
     * Received or stored text into the form shown on screen.
     */
    public static String convertMmoji2Emoji(String content) {
        return content;
    }

    /**
     * Typed text into the form that is sent.
     */
    public static String convertEmoji2Mmoji(String content) {
        return content;
    }
}
