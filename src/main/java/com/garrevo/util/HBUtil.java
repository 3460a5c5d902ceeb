/*
 * Picks one field out of a command text with four semicolon-separated fields: subject, amount,
 * count and id. Each getter returns its field only when the split gives exactly four parts, and a
 * default otherwise.
 */
package com.garrevo.util;

import android.text.TextUtils;

import com.selrivex.devkit.util.UIUtil;

public class HBUtil {

    /**
     * 从 "希望天空每天都能见到太阳;每次100.00;共5个;购买id" 这种格式中取出红包的主题
     * @param cmdTxt
     * @param defResId
     * @return
     */
    public static String getSubject(String cmdTxt, int defResId) {
        // The fallback subject is the string resource defResId, returned for empty or malformed
        // text.
        String result = UIUtil.getString(defResId);
        if(!TextUtils.isEmpty(cmdTxt)){
            String[] datas = cmdTxt.split(";");
            // split drops trailing empty fields, so "s;1;2;" gives three parts and falls back to
            // the default; a fifth field also falls back.
            if(datas==null||datas.length!=4){

            }else{
                result = datas[0];
            }
        }
        return result;
    }

    /**
     * 从 "希望天空每天都能见到太阳;每次100.00;共5个;购买id" 这种格式中取出红包的金额
     * @param cmdTxt
     * @return
     */
    public static String getScore(String cmdTxt) {
        String result = "0";
        if(!TextUtils.isEmpty(cmdTxt)){
            String[] datas = cmdTxt.split(";");
            if(datas==null||datas.length!=4){

            }else{
                result = datas[1];
            }
        }
        return result;
    }

    /**
     * 从 "希望天空每天都能见到太阳;每次100.00;共5个;购买id" 这种格式中取出红包的个数
     * @param cmdTxt
     * @return
     */
    public static String getNum(String cmdTxt) {
        String result = "0";
        if(!TextUtils.isEmpty(cmdTxt)){
            String[] datas = cmdTxt.split(";");
            if(datas==null||datas.length!=4){

            }else{
                result = datas[2];
            }
        }
        return result;
    }

    /**
     * 从 "希望天空每天都能见到太阳;每次100.00;共5个;购买id" 这种格式中取出红包的id
     * @param cmdTxt
     * @return
     */
    public static String getId(String cmdTxt) {
        // Unlike the other getters, this one falls back to null rather than "0".
        String result = null;
        if(!TextUtils.isEmpty(cmdTxt)){
            String[] datas = cmdTxt.split(";");
            if(datas==null||datas.length!=4){

            }else{
                result = datas[3];
            }
        }
        return result;
    }

}
