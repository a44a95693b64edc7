/*
 * Gson target whose results field is a single object rather than a list, holding one message's
 * content text.
 */
package com.valnenix.wx_education.bean;

/**
 * One message (MessageXiang).
 */
public class SysDetailBean {
    private ResultsBean results;

    public ResultsBean getResults() {
        return results;
    }

    public static class ResultsBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
