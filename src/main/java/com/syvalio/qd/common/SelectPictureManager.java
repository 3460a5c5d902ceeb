/*
 * takePhoto and pickPhoto start an outside screen through CameraSupport, and the activity passes
 * that result into onActivityResult. There the picture becomes a local file in the camera folder
 * and goes through cropOrSelect, which either reports it or starts a crop. A crop result comes
 * back through onActivityResult again. Every outcome and error reaches the listener only, so
 * without one it is silently dropped. The album and crop copies reuse fixed names and overwrite
 * the previous pick.
 */
package com.syvalio.qd.common;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.syvalio.qd.R;
import com.syvalio.qd.support.CameraSupport;
import com.syvalio.qd.support.RxPermissionsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets one picture for the activity: from the camera or the album (CameraSupport starts them),
 * optionally cropped to a square, and hands its local file path to the PictureSelectListener.
 * The activity forwards its onActivityResult here.
 */
public class SelectPictureManager {
    /**
     * Authority given to FileProvider.getUriForFile, which must match the provider authority the
     * app declares.
     */
    private static final String FILE_PROVIDER = "com.syvalio.qd.fileprovider";

    private Activity mActivity;
    /**
     * Read only when a camera or album result arrives, so the value at that moment decides whether
     * a crop follows.
     */
    private boolean mNeedCrop;
    private PictureSelectListener mListener;

    public interface PictureSelectListener {
        /**
         * resId is the request that produced the picture (CameraSupport.CAMERA, ALBUM or CROP),
         * path a local file.
         */
        void onPictureSelect(int resId, String path);

        void throwError(Exception e);
    }

    public SelectPictureManager(Activity activity) {
        mActivity = activity;
    }

    public void setNeedCrop(boolean needCrop) {
        mNeedCrop = needCrop;
    }

    public void setPictureSelectListener(PictureSelectListener listener) {
        mListener = listener;
    }

    /**
     * Opens the camera, asking for the camera permission first when it is not granted yet (every
     * caller's activity is a FragmentActivity).
     */
    public void takePhoto() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            goCamera();
            return;
        }
        RxPermissionsUtil.checkPermission((FragmentActivity) mActivity, new RxPermissionsUtil.OnCheckPermissionsListener() {
            @Override
            public void onCheckPermissions(boolean granted) {
                if (granted) {
                    goCamera();
                } else {
                    // A denied permission reaches the listener as an Exception carrying the
                    // localized message.
                    throwError(new Exception(mActivity.getString(R.string.select_picture_no_camera)));
                }
            }
        }, Manifest.permission.CAMERA);
    }

    public void pickPhoto() {
        try {
            // The album's answer comes back through onActivityResult with request code ALBUM.
            CameraSupport._goPhotoAlbum(mActivity);
        } catch (ActivityNotFoundException e) {
            throwError(e);
        }
    }

    private void goCamera() {
        // Makes sure the camera folder exists before the camera app is asked to write into it; an
        // existing folder is left as is.
        new File(FileMgr.getCameraFileDir()).mkdirs();
        try {
            CameraSupport._goCamera(mActivity);
        } catch (ActivityNotFoundException | SecurityException | IllegalArgumentException e) {
            throwError(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the activity, so it can forward every result here without
        // filtering.
        if (requestCode != CameraSupport.CAMERA && requestCode != CameraSupport.ALBUM
                && requestCode != CameraSupport.CROP) {
            return;
        }
        // A cancelled or failed screen ends quietly, with no error callback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            switch (requestCode) {
                case CameraSupport.CAMERA: {
                    // The photo is read from the file CameraSupport.mImage refers to; the returned
                    // Intent is not used.
                    File image = CameraSupport.mImage;
                    if (image == null || !image.exists()) {
                        throw new IOException(mActivity.getString(R.string.select_picture_failed));
                    }
                    cropOrSelect(CameraSupport.CAMERA, image);
                    break;
                }
                case CameraSupport.ALBUM: {
                    Uri uri = data == null ? null : data.getData();
                    if (uri == null) {
                        throw new IOException(mActivity.getString(R.string.select_picture_failed));
                    }
                    // The album's content Uri is copied to a local file so the listener gets a
                    // plain path.
                    File image = newFile("album.jpg");
                    copy(uri, image);
                    cropOrSelect(CameraSupport.ALBUM, image);
                    break;
                }
                case CameraSupport.CROP: {
                    // the crop asked for return-data: the picture comes as a bitmap extra, some crop
                    // apps return a uri instead
                    File image = newFile("crop.jpg");
                    // Some crop screens put the cropped image here as a Bitmap; the cast fails if
                    // the extra has another type, and the catch below reports it.
                    Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                    if (bitmap != null) {
                        OutputStream out = new FileOutputStream(image);
                        try {
                            // The cropped bitmap is stored as a JPEG at quality 90 before the path
                            // is reported.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        } finally {
                            out.close();
                        }
                    } else if (data != null && data.getData() != null) {
                        copy(data.getData(), image);
                    } else {
                        throw new IOException(mActivity.getString(R.string.select_picture_failed));
                    }
                    // A crop result is reported directly and never cropped a second time.
                    select(CameraSupport.CROP, image);
                    break;
                }
            }
        } catch (Exception e) {
            throwError(e);
        }
    }

    private void cropOrSelect(int requestCode, File image) {
        if (!mNeedCrop) {
            select(requestCode, image);
            return;
        }
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(mActivity, FILE_PROVIDER, image)
                : Uri.fromFile(image);
        try {
            CameraSupport._goPhotoCrop(uri, mActivity);
        } catch (ActivityNotFoundException e) {
            // no crop screen on this device: take the picture as it is
            select(requestCode, image);
        }
    }

    /**
     * Reports the absolute path together with the request code that produced the picture.
     */
    private void select(int requestCode, File image) {
        if (mListener != null) {
            mListener.onPictureSelect(requestCode, image.getAbsolutePath());
        }
    }

    /**
     * Despite its name it throws nothing; it only forwards the error to the listener, if there is
     * one.
     */
    private void throwError(Exception e) {
        if (mListener != null) {
            mListener.throwError(e);
        }
    }

    private File newFile(String name) {
        File dir = new File(FileMgr.getCameraFileDir());
        dir.mkdirs();
        return new File(dir, name);
    }

    private void copy(Uri uri, File target) throws IOException {
        InputStream in = mActivity.getContentResolver().openInputStream(uri);
        // openInputStream can return null for some providers, which is reported as a failed pick.
        if (in == null) {
            throw new IOException(mActivity.getString(R.string.select_picture_failed));
        }
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                // Copies in 8 KB chunks until read returns -1. The nested finally blocks close the
                // output and then the input, even when a write fails.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
