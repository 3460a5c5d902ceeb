/*
 * A small replacement of LQR emoji (com.lqr.emoji) for this build, with only the members the app uses. Emoji are plain
 * Unicode characters in the text, so no images or conversions are involved.
 */
package com.lqr.emoji;

/**
 * Told of each pick in the EmotionLayout.
 */
public interface IEmotionSelectedListener {
    /**
     * @param key the picked emoji itself
     */
    void onEmojiSelected(String key);

    /**
     * Stickers: this EmotionLayout has none, so it never calls this.
     */
    void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath);
}
