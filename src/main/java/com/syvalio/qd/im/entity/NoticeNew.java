/*
 * Model of the notice-list JSON: data.list holds one ListBean per notice. A row is passed whole to
 * the detail page as an Intent extra, which is why ListBean is Serializable. Its id then goes into
 * the detail request.
 */
package com.syvalio.qd.im.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 公告列表 (LBD) 的 JSON：{"data":{"list":[{"id","subject","creator","creatorName","createDate"}]}}
 */
public class NoticeNew {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Each entry is one notice, in the order the JSON lists them.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * 一条公告；整行作为 "data" extra 传给公告详情页，所以可序列化。
         */
        public static class ListBean implements Serializable {

            /**
             * A fixed serialVersionUID makes sender and receiver agree on the class version when
             * the row goes through an Intent.
             */
            private static final long serialVersionUID = 1L;

            /**
             * 公告ID，详情请求 (RBD) 的 BDID
             */
            private String id;

            /**
             * 标题
             */
            private String subject;

            /**
             * 发布人登录名
             */
            private String creator;

            /**
             * 发布人名称
             */
            private String creatorName;

            /**
             * 发布时间
             */
            private String createDate;

            /**
             * The value sent as BDID when the detail of this notice is requested.
             */
            public String getId() {
                return id;
            }

            public String getSubject() {
                return subject;
            }

            public String getCreator() {
                return creator;
            }

            public String getCreatorName() {
                return creatorName;
            }

            public String getCreateDate() {
                return createDate;
            }
        }
    }
}
