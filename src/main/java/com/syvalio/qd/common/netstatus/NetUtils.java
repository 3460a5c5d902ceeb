package com.syvalio.qd.common.netstatus;

/**
 * 网络状态
 */
public class NetUtils {

    /**
     * 网络类型
     */
    public enum NetType {
        /**
         * 无线网络
         */
        WIFI,
        /**
         * 移动网络
         */
        MOBILE,
        /**
         * 无网络
         */
        NONE
    }
}
