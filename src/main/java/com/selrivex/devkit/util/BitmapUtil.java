package com.selrivex.devkit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class BitmapUtil {

    /** 压缩后长边不超过该像素 */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Writes a smaller JPEG copy of the image at srcPath into the disk cache, named fileName, and
     * returns its path. Returns srcPath itself when it can't be decoded or written, and for GIFs
     * (re-encoding would drop the animation). Runs off the main thread (decoding takes time).
     */
    public static String compressImage(String fileName, String srcPath) {
        if (TextUtils.isEmpty(srcPath) || srcPath.toLowerCase(Locale.US).endsWith(".gif")) {
            return srcPath;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return srcPath;
            }
            // 采样率取2的幂，使长边接近MAX_SIDE
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
            if (bitmap == null) {
                return srcPath;
            }
            bitmap = scaleAndRotate(bitmap, readRotation(srcPath));

            String name = TextUtils.isEmpty(fileName) ? new File(srcPath).getName() : fileName;
            File out = new File(FileUtil.getDiskCacheDir("compress"), name);
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            } finally {
                fos.close();
                bitmap.recycle();
            }
            return out.getPath();
        } catch (Exception | OutOfMemoryError e) {
            TLog.e("BitmapUtil", "compressImage failed: " + e);
            return srcPath;
        }
    }

    /**
     * Camera photos carry their orientation in EXIF only; the JPEG written here has no EXIF, so
     * the rotation is applied to the pixels.
     */
    private static int readRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap scaleAndRotate(Bitmap src, int degrees) {
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(src.getWidth(), src.getHeight()));
        if (scale == 1f && degrees == 0) {
            return src;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (result != src) {
            src.recycle();
        }
        return result;
    }
}
