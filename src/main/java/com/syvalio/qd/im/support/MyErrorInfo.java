/*
 * Maps a numeric IM error code to a localized message from string resources. Unknown codes fall
 * through the switch and yield an empty string, never null.
 */
package com.syvalio.qd.im.support;

import android.content.Context;

import com.syvalio.qd.R;

public class MyErrorInfo {

    /**
     * Needs a Context only to reach resources. Example: 224 returns the qd_kicked_out text, and
     * 999 returns "".
     */
    public static  String getErrorInfo(Context context,int errorCode){
        String result="";

        // 将 IM 错误码转换为提示文字
        switch (errorCode){
            case 208:
                result=context.getResources().getString(R.string.qd_invalid_account_or_pwd);
                break;
            case 223:
                result=context.getResources().getString(R.string.qd_someplace_logined);
                break;
            case 205:
                result=context.getResources().getString(R.string.qd_invalide_user);
                break;
            case 224:
                result=context.getResources().getString(R.string.qd_kicked_out);
                break;
            case 1000:
                result=context.getResources().getString(R.string.qd_connect_server_error);
                break;
            case 1001:
                result=context.getResources().getString(R.string.qd_connect_error);
                break;

        }

        return result;
    }

}
