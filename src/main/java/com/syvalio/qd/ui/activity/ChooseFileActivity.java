/*
 * Lets the user pick up to nine files with a file selector and returns their paths to the caller.
 * onCreate sets up the selector layout in multi-select mode. The listing starts only in
 * onPermissionSuccess, the base activity's callback after permission is granted, at the public
 * Downloads folder. A selection is returned under "data" with RESULT_OK. Going back just finishes.
 */
package com.syvalio.qd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.duke.dfileselector.activity.BasePermissionActivity;
import com.duke.dfileselector.helper.FileSelector;
import com.duke.dfileselector.widget.FileSelectorLayout;
import com.syvalio.qd.R;

import java.util.ArrayList;

public class ChooseFileActivity extends BasePermissionActivity {

    private FileSelectorLayout fileSelectorLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_file);
        fileSelectorLayout = (FileSelectorLayout) findViewById(R.id.file_select_layout);
        fileSelectorLayout.setMultiSelectionModel(true);
        // Nine is the most files one selection can return.
        fileSelectorLayout.setMultiModelMaxSize(9);
        fileSelectorLayout.setBackListener(new FileSelectorLayout.OnBack() {
            @Override
            public void back() {
                // Finishing without setResult gives the caller the default cancelled result and no
                // data.
                finish();
            }
        });
    }

    @Override
    protected void onPermissionSuccess() {
        // Runs only after permission is granted, so without it the layout never lists any files.
        FileSelector.with(fileSelectorLayout)
                .listen(new FileSelector.OnFileSelectListener() {
                    @Override
                    public void onSelected(ArrayList<String> filePaths) {

                        Intent intent = new Intent();
                        // Callers read the chosen paths as a string ArrayList under the "data"
                        // key.
                        intent.putStringArrayListExtra("data", filePaths);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                })
                .setDefaultFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
                .setup();
    }
}
