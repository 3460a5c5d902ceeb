/*
 * A small replacement of DFileSelector (com.duke.dfileselector) for this build, with only the members the app
 * uses: a file chooser built in code. A top bar (back, current directory, confirm with the count) over a list of
 * the directory's folders and files. A folder opens on a tap; a file is ticked on a tap (up to the max size,
 * kept across folders). Back goes up to the start directory, then calls OnBack.
 */
package com.duke.dfileselector.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duke.dfileselector.helper.FileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FileSelectorLayout extends LinearLayout {

    public interface OnBack {
        /** Back was pressed at the start directory. */
        void back();
    }

    private final TextView mPathText;
    private final Button mConfirmButton;
    private final FileAdapter mAdapter = new FileAdapter();

    private int mMaxSize = 1;
    private OnBack mBackListener;
    private FileSelector.OnFileSelectListener mSelectListener;

    private File mRootDir;
    private File mCurrentDir;
    private final Set<String> mSelected = new LinkedHashSet<>();

    public FileSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF1E88E5);
        bar.setPadding(dp(4), dp(4), dp(4), dp(4));

        Button back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        bar.addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mPathText = new TextView(context);
        mPathText.setTextColor(Color.WHITE);
        mPathText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mPathText.setSingleLine(true);
        mPathText.setPadding(dp(8), 0, dp(8), 0);
        bar.addView(mPathText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mConfirmButton = new Button(context);
        mConfirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        bar.addView(mConfirmButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(context);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFileClick(mAdapter.getItem(position));
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        updateConfirm();
    }

    /** The app passes true: files are ticked and confirmed together, the only mode this layout has. */
    public void setMultiSelectionModel(boolean multi) {
    }

    /** The most files multi-selection may tick. */
    public void setMultiModelMaxSize(int maxSize) {
        mMaxSize = maxSize;
        updateConfirm();
    }

    public void setBackListener(OnBack listener) {
        mBackListener = listener;
    }

    /** Called by FileSelector.setup(): lists dir and reports the chosen files to listener. */
    public void setup(File dir, FileSelector.OnFileSelectListener listener) {
        mSelectListener = listener;
        mRootDir = dir;
        mSelected.clear();
        showDir(dir);
    }

    private void showDir(File dir) {
        mCurrentDir = dir;
        List<File> files = new ArrayList<>();
        File[] children = dir != null ? dir.listFiles() : null;
        if (children != null) {
            Collections.addAll(files, children);
        }
        Collections.sort(files, (a, b) -> {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        });
        mPathText.setText(dir != null ? dir.getAbsolutePath() : "");
        mAdapter.setFiles(files);
        updateConfirm();
    }

    private void goBack() {
        if (mCurrentDir != null && mRootDir != null && !mCurrentDir.equals(mRootDir)
                && mCurrentDir.getParentFile() != null) {
            showDir(mCurrentDir.getParentFile());
        } else if (mBackListener != null) {
            mBackListener.back();
        }
    }

    private void onFileClick(File file) {
        if (file.isDirectory()) {
            showDir(file);
            return;
        }
        String path = file.getAbsolutePath();
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxSize) {
            Toast.makeText(getContext(), "最多只能选择" + mMaxSize + "个文件", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        mAdapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void confirm() {
        if (mSelected.isEmpty()) {
            Toast.makeText(getContext(), "请选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mSelectListener != null) {
            mSelectListener.onSelected(new ArrayList<>(mSelected));
        }
    }

    private void updateConfirm() {
        mConfirmButton.setText("确定(" + mSelected.size() + "/" + mMaxSize + ")");
        mConfirmButton.setEnabled(!mSelected.isEmpty());
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class FileAdapter extends BaseAdapter {
        private List<File> mFiles = new ArrayList<>();

        void setFiles(List<File> files) {
            mFiles = files;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public File getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                holder = new RowHolder(parent.getContext());
                convertView = holder.row;
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            File file = getItem(position);
            holder.name.setText(file.getName());
            // A folder has no box: a tap opens it.
            holder.check.setVisibility(file.isDirectory() ? INVISIBLE : VISIBLE);
            holder.check.setChecked(mSelected.contains(file.getAbsolutePath()));
            return convertView;
        }
    }

    private class RowHolder {
        final LinearLayout row;
        final CheckBox check;
        final TextView name;

        RowHolder(Context context) {
            row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));

            check = new CheckBox(context);
            // The row takes the taps; the box only shows the state.
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            name = new TextView(context);
            name.setTextColor(0xFF333333);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setSingleLine(true);
            name.setPadding(dp(8), 0, dp(8), 0);
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
