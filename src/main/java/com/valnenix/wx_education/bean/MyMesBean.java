package com.valnenix.wx_education.bean;

import java.util.List;

/**
 * Messages (Message): type 1 system messages, type 2 replies to the user's comments. commentId,
 * informationId and userName (who replied) are set on replies only. A message row shows what a
 * comment row does (title, content, time), so its results extend MyCommentBean's.
 */
public class MyMesBean {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean extends MyCommentBean.ResultsBean {
        private String messageId;
        private String commentId;
        private String userName;

        public String getMessageId() {
            return messageId;
        }

        public String getCommentId() {
            return commentId;
        }

        public String getUserName() {
            return userName;
        }
    }
}
