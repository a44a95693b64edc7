/*
 * Gson target for the channel list. Each result pairs a lanmuId with its display name, and both
 * fields are only read through getters.
 */
package com.valnenix.wx_education.bean;

import java.util.List;

/**
 * News channels of the left menu (lanmuList.do).
 */
public class ChanleBean {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String lanmuId;
        private String name;

        public String getLanmuId() {
            return lanmuId;
        }

        public String getName() {
            return name;
        }
    }
}
