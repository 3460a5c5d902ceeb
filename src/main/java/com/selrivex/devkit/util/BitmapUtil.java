/*
 * Shrinks a local image to a cached JPEG. A bounds-only decode first reads the size, then a
 * power-of-two sample size decodes it close to 1280 px on the long side. scale() trims it to at
 * most 1280 px, and it is written at quality 80 into the cache's "compress" folder. Every failure
 * returns srcPath, so the caller gets either the new file's path or the original.
 */
package com.selrivex.devkit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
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
            // Doubles the sample size while one more halving still leaves the long side at 1280 or
            // more. A 4000x3000 photo stops at 2, since 4000/4 = 1000 < 1280, and decodes near
            // 2000x1500. A 1000 px image keeps 1.
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
                sampleSize *= 2;
            }
            // Uses fresh options so inJustDecodeBounds is false again and this decode returns
            // pixels, not just sizes.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
            if (bitmap == null) {
                return srcPath;
            }
            bitmap = scale(bitmap);

            String name = TextUtils.isEmpty(fileName) ? new File(srcPath).getName() : fileName;
            File out = new File(FileUtil.getDiskCacheDir("compress"), name);
            // An existing file with the same name is overwritten, so repeating a fileName replaces
            // the earlier copy.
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

    private static Bitmap scale(Bitmap src) {
        // The factor brings the long side to 1280 and never enlarges: 2000x1500 gives 0.64 and
        // becomes 1280x960.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(src.getWidth(), src.getHeight()));
        if (scale == 1f) {
            return src;
        }
        Bitmap result = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * scale),
                Math.round(src.getHeight() * scale), true);
        // createScaledBitmap can hand back the source itself, and recycling it then would free the
        // returned bitmap.
        if (result != src) {
            src.recycle();
        }
        return result;
    }
}
