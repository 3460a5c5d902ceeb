/*
 * Lenient parsers for int, long and double text, plus a clamped percentage.
 */
package com.selrivex.devkit.tool;

/**
 * Parsing that never throws: null, "" or a malformed number give 0.
 */
public class ToolNumber {

    public static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. "3.5" or an out-of-range value
            // raises NumberFormatException and gives 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long toLong(String value) {
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static double toDouble(String value) {
        if (value == null) {
            return 0d;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * current/total as a whole percent, 0..100; 0 when the total is unknown (≤ 0).
     */
    public static int getPercent(long current, long total) {
        if (total <= 0 || current <= 0) {
            return 0;
        }
        if (current >= total) {
            return 100;
        }
        // Only reached with 0 < current < total. Integer division rounds down, e.g. 3 of 8 gives
        // 300 / 8 = 37.
        return (int) (current * 100 / total);
    }
}
