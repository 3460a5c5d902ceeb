package com.selrivex.devkit.tool;

import java.util.Collection;

public class ToolList {

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
