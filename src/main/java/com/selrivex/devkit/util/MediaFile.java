/*
 * Recognises images only by the text after the last dot, compared in lower case against a fixed
 * set. So "Photo.JPG" counts, while "photo" and "photo." do not.
 */
package com.selrivex.devkit.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File type by the file name's extension.
 */
public class MediaFile {

    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "wbmp", "webp", "heic", "heif"));

    public static boolean isImageFileType(String fileName) {
        if (fileName == null) {
            return false;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return false;
        }
        return IMAGE_EXTENSIONS.contains(fileName.substring(dot + 1).toLowerCase(Locale.US));
    }
}
