package com.valnenix.wx_education.bean;

import java.util.List;

/**
 * Messages (Message): type 1 system messages, type 2 replies to the user's comments. commentId,
 * informationId and userName (who replied) are set on replies only.
 */
public class MyMesBean {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String messageId;
        private String commentId;
        private String informationId;
        private String userName;
        private String title;
        private String content;
        private String createDate;

        public String getMessageId() {
            return messageId;
        }

        public String getCommentId() {
            return commentId;
        }

        public String getInformationId() {
            return informationId;
        }

        public String getUserName() {
            return userName;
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
