package com.syvalio.qd.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvalio.qd.R;
import com.syvalio.qd.common.SelectPictureManager;
import com.syvalio.qd.ui.activity.ChatActivity;
import com.syvalio.qd.ui.base.AppBaseActivity;

import java.util.regex.Pattern;

/**
 * Small shortcuts used by several screens: opening a chat, choosing a picture, finding the views of
 * a DialogPlus holder, and the soft keyboard.
 */
public class FastUtil {

    /** Mainland mobile numbers: 11 digits starting with 13..19. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Opens the chat with a user (msgType 0) or a team (msgType 7); ChatActivity reads the extras
     * of BundleUtil.getChatBundle.
     */
    public static void prepare2ChatPage(AppBaseActivity activity, String id, String name, String pic, int msgType) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtras(BundleUtil.getChatBundle(id, name, msgType, pic));
        activity.startActivity(intent);
    }

    /**
     * Lets the user choose between taking a photo and picking one from the album; the result comes
     * back through the activity's onActivityResult to manager.onActivityResult.
     */
    public static void prepare2CameraPage(final Activity activity, final SelectPictureManager manager) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.select_upload_type))
                .setItems(new String[]{activity.getString(R.string.txt_camera), activity.getString(R.string.album)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    manager.takePhoto();
                                } else if (which == 1) {
                                    manager.pickPhoto();
                                }
                            }
                        }).show();
    }

    public static TextView getTextView(View parent, int id) {
        return (TextView) parent.findViewById(id);
    }

    public static EditText getEditText(View parent, int id) {
        return (EditText) parent.findViewById(id);
    }

    /**
     * Puts the text in and the cursor after it.
     */
    public static void setEditText(View parent, int id, String text) {
        EditText editText = getEditText(parent, id);
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public static void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInputFromWindow(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return PHONE.matcher(phone.trim()).matches();
    }
}
