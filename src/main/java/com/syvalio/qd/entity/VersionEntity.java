/*
 * Model of the version JSON: the top-level data object wraps the newest Android client version,
 * kept as a string.
 */
package com.syvalio.qd.entity;

/**
 * 版本信息 (update.json)：{"data":{"android_client":"1.0.1"}}
 */
public class VersionEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * 安卓客户端的最新版本号
         */
        private String android_client;

        public String getAndroid_client() {
            return android_client;
        }
    }
}
