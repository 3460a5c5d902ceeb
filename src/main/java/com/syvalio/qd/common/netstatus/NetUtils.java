package com.syvalio.qd.common.netstatus;

/**
 * 网络状态
 */
public class NetUtils {

    /**
     * 网络类型（只有NetChangeObserver.onNetConnected的参数用到这个类型）
     */
    public enum NetType {
    }
}
