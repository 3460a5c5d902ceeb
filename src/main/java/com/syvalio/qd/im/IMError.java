/*
 * Turns an IM error code into a display message. Codes 205 and 208 use fixed Chinese strings,
 * codes 223, 224, 1000 and 1001 read string resources, and any other code gives the unknown-error
 * resource text followed by a colon and the code.
 */
package com.syvalio.qd.im;

import com.syvalio.qd.R;
import com.selrivex.devkit.util.UIUtil;

public class IMError {

    public static String getError(int error) {
        // Every branch below assigns a message, so this empty start value is never returned.
        String errorDsp="";
        switch (error) {
            case 205:
                errorDsp="账号不存在";
                break;
            case 208:
                errorDsp="密码错误";
                break;
            case 223:
                errorDsp=UIUtil.getString(R.string.qd_someplace_logined);// 在其他地方登录
                break;
            case 224:
                errorDsp=UIUtil.getString(R.string.qd_kicked_out);//"被踢出";
                break;
            case 1000:
                errorDsp=UIUtil.getString(R.string.qd_connect_server_error);
                break;
            case 1001:
                errorDsp=UIUtil.getString(R.string.qd_connect_error);
                break;
            default:
                // For example, code 500 yields the unknown-error text followed by ":500".
                errorDsp= UIUtil.getString(R.string.qd_unknow_error)+":"+error;// 未知错误
                break;
        }

        return errorDsp;
    }
}
