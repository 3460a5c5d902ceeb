/*
 * A small replacement of DFileSelector (com.duke.dfileselector) for this build, with only the members the app
 * uses: sets up a FileSelectorLayout with the directory it starts in and the listener that gets the chosen paths.
 */
package com.duke.dfileselector.helper;

import com.duke.dfileselector.widget.FileSelectorLayout;

import java.io.File;
import java.util.ArrayList;

public class FileSelector {

    public interface OnFileSelectListener {
        /** The user confirmed the chosen files (absolute paths, in the order they were picked). */
        void onSelected(ArrayList<String> filePaths);
    }

    private final FileSelectorLayout mLayout;
    private OnFileSelectListener mListener;
    private File mDefaultFile;

    private FileSelector(FileSelectorLayout layout) {
        mLayout = layout;
    }

    public static FileSelector with(FileSelectorLayout layout) {
        return new FileSelector(layout);
    }

    public FileSelector listen(OnFileSelectListener listener) {
        mListener = listener;
        return this;
    }

    /** The directory the list starts in (and the highest one the back button goes up to). */
    public FileSelector setDefaultFile(File file) {
        mDefaultFile = file;
        return this;
    }

    /** Shows the start directory in the layout. */
    public void setup() {
        mLayout.setup(mDefaultFile, mListener);
    }
}
