/*
 * A small replacement of DFileSelector (com.duke.dfileselector) for this build, with only the members the app
 * uses: the base screen of a file chooser. Once the subclass's onCreate has run, it makes sure the app may read
 * shared storage (asking for READ_EXTERNAL_STORAGE below Android 13, where it exists) and then calls
 * onPermissionSuccess(); if the user refuses, it says so and closes.
 */
package com.duke.dfileselector.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePermissionActivity extends AppCompatActivity {

    private static final int REQUEST_STORAGE = 1001;

    /** Storage may be read: the file list can be set up. */
    protected abstract void onPermissionSuccess();

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        for (String permission : storagePermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionSuccess();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            onPermissionSuccess();
        } else {
            Toast.makeText(this, "没有存储权限，无法选择文件", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /** Android 13 and later have no permission for reading shared files: the list shows what the app can read. */
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[0];
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }
}
