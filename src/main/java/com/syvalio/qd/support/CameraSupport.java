/*
 * Starts the system activities for taking a photo, picking one from the gallery, cropping and
 * playing a video. _showUploadTypeDlg lets the user choose between the first two. Each launcher
 * passes its request code (CAMERA, ALBUM or CROP) to startActivityForResult, so the calling
 * activity can tell the results apart. The camera path also records its output file in the static
 * mImage.
 */
package com.syvalio.qd.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.syvalio.qd.R;
import com.syvalio.qd.common.FileMgr;

import java.io.File;

public class CameraSupport {

    public static final int CAMERA = 1;
    public static final int ALBUM = 2;
    public static final int CROP = 3;
    /**
     * Set on every _goCamera call to the same img.jpg path, so each capture overwrites the
     * previous file.
     */
    public static File mImage;

    public static void _showUploadTypeDlg(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.select_upload_type))
                .setItems(new String[]{activity.getString(R.string.txt_camera), activity.getString(R.string.album)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which follows the item array order: 0 is the camera entry and 1
                                // is the album entry.
                                if (which == 0) {
                                    _goCamera(activity);
                                } else if (which == 1) {
                                    _goPhotoAlbum(activity);
                                }
                            }
                        }).show();
    }

    public static void _goCamera(Activity activity) {
        //指定拍照存储位置的方式调起系统相机
        mImage = new File(FileMgr.getCameraFileDir() + "/img.jpg");
        Uri imageUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //Android 7.0及以上要使用FileProvider
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(activity, "com.syvalio.qd.fileprovider", mImage);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(mImage);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                imageUri);

        activity.startActivityForResult(intent, CAMERA);
    }

    public static void _goPhotoAlbum(Activity activity) {
        //调用系统相册
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, ALBUM);
    }

    public static void _goPhotoCrop(Uri uri, Activity activity) {
        //调用系统裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Asks for a square 1:1 crop scaled to 200 by 200 pixels, with the image returned as data
        // in the result intent.
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);

        activity.startActivityForResult(intent, CROP);
    }

    public static void toVideoPlayer(Context context, Activity activity, String videoPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK allows starting from a non-activity context. A device with no video player
            // throws ActivityNotFoundException, which is shown as a toast instead.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse(videoPath),"video/*");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "抱歉, 没有找到视频播放器, 无法播放!", Toast.LENGTH_SHORT).show();
        }
    }
}
