/*
 * Model of the notice-detail JSON: data carries the text fields and the attachment list. Each
 * attachment has two values from the JSON plus three transient fields the app fills in after
 * parsing. Those track whether the row is clickable, whether the file is downloaded and where it
 * was saved.
 */
package com.syvalio.qd.im.entity;

import java.util.List;

/**
 * 公告详情 (RBD) 的 JSON：
 * {"data":{"subject","content","creatorName","createDate","fileCount","attachList":[{"attachName","attachUFL"}]}}
 */
public class NoticeDetails {

    /**
     * Everything in the response sits under this single data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * 标题
         */
        private String subject;

        /**
         * 内容
         */
        private String content;

        /**
         * 发布人名称
         */
        private String creatorName;

        /**
         * 发布时间
         */
        private String createDate;

        /**
         * 附件数量（文本，"0" 表示没有附件）
         */
        private String fileCount;

        /**
         * 附件列表
         */
        private List<AttachListBean> attachList;

        public String getSubject() {
            return subject;
        }

        public String getContent() {
            return content;
        }

        public String getCreatorName() {
            return creatorName;
        }

        public String getCreateDate() {
            return createDate;
        }

        /**
         * Kept as text, so callers compare against "0" rather than a number.
         */
        public String getFileCount() {
            return fileCount;
        }

        public List<AttachListBean> getAttachList() {
            return attachList;
        }

        /**
         * One attachment. attachName and attachUFL come from the JSON, while the public transient
         * fields are local state that serialization skips.
         */
        public static class AttachListBean {

            /**
             * 附件名称
             */
            private String attachName;

            /**
             * 附件在文件服务器上的标识，下载 (DNF) 时使用
             */
            private String attachUFL;

            /**
             * 本地状态，不来自 JSON：是否可点击的附件行
             */
            public transient boolean isFile;

            /**
             * 本地状态：是否已下载
             */
            public transient boolean isDownLoad;

            /**
             * 本地状态：下载后的本地路径
             */
            public transient String path;

            public String getAttachName() {
                return attachName;
            }

            /**
             * Identifier the download request needs, not a display name.
             */
            public String getAttachUFL() {
                return attachUFL;
            }
        }
    }
}
