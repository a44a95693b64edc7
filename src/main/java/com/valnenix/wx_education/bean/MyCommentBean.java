/*
 * Gson target for the user's own comments. Each result holds the article id and title, the comment
 * text and its creation date string.
 */
package com.valnenix.wx_education.bean;

import java.util.List;

/**
 * The user's own comments (myComment), each with the title of its article.
 */
public class MyCommentBean {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * MyMesBean.ResultsBean extends this class, so MyCommentAdapter can bind comments and messages
     * with the same code.
     */
    public static class ResultsBean {
        private String informationId;
        private String title;
        private String content;
        private String createDate;

        public String getInformationId() {
            return informationId;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}
