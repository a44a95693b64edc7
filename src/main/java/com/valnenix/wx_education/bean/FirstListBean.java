package com.valnenix.wx_education.bean;

import java.util.List;

/**
 * Article list (home list, my collection): results are the rows. SearchBean and ElseListBean
 * extend it, so their ResultsBean is this one.
 */
public class FirstListBean {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String informationId;
        private String title;
        private String content;
        private String img;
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

        public String getImg() {
            return img;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}
