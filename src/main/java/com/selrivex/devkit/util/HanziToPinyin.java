package com.selrivex.devkit.util;

import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * First pinyin letter of a name, for the A-Z contact index. Uses ICU's "Han-Latin" transliterator
 * (android.icu, API 29+).
 */
public class HanziToPinyin {

    private static Transliterator sTransliterator;
    private static final Map<Integer, String> sCache = new HashMap<>();

    /**
     * 首字的拼音首字母（大写）；拉丁字母返回其大写；其他（数字、符号、空串）返回"#"。
     */
    public static String getFirstChar(String text) {
        if (TextUtils.isEmpty(text)) {
            return "#";
        }
        int first = text.codePointAt(0);
        if (first < 0x80) {
            return isLetter(first) ? String.valueOf((char) first).toUpperCase(Locale.US) : "#";
        }
        if (Character.UnicodeScript.of(first) != Character.UnicodeScript.HAN
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return "#";
        }
        return firstLetterOfHan(first);
    }

    /**
     * Cached per character: list sorting calls this for every comparison, and one
     * transliteration takes about a millisecond.
     */
    private static synchronized String firstLetterOfHan(int han) {
        String letter = sCache.get(han);
        if (letter == null) {
            if (sTransliterator == null) {
                // Latin-ASCII drops the tone marks, e.g. "ā" (阿) becomes "a".
                sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            String latin = sTransliterator.transliterate(new String(Character.toChars(han))).trim();
            letter = !latin.isEmpty() && isLetter(latin.charAt(0)) ? latin.substring(0, 1).toUpperCase(Locale.US) : "#";
            sCache.put(han, letter);
        }
        return letter;
    }

    private static boolean isLetter(int c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
