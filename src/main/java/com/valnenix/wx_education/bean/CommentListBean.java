package com.valnenix.wx_education.bean;

import java.util.List;

/**
 * Comments of one article (informationComment.do). userUserName names the user replied to and is
 * empty or absent when the comment is not a reply.
 */
public class CommentListBean {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String commentId;
        private String userId;
        private String userName;
        private String userIcon;
        private String content;
        private String createDate;
        private String userUserName;

        public String getCommentId() {
            return commentId;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public String getContent() {
            return content;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getUserUserName() {
            return userUserName;
        }
    }
}
