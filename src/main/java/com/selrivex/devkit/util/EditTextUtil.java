/*
 * Small helpers for an EditText: one focuses a field and toggles the soft keyboard, the other
 * moves the cursor to the end of the text.
 */
package com.selrivex.devkit.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextUtil {

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        // The field is focused first so that the keyboard, once toggled, types into it.
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void setEditTextCursorToTail(EditText editText) {
        // length() is one past the last character, so for "abc" the cursor lands at index 3, after
        // the 'c'.
        editText.setSelection(editText.length());
    }
}
