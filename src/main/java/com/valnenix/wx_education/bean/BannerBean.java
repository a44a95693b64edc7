/*
 * Gson target for the banner answer: a list of results, each carrying only an image file name.
 */
package com.valnenix.wx_education.bean;

import java.util.List;

/**
 * Banner images of one channel (banner.do).
 */
public class BannerBean {
    private List<ResultsBean> results;

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String img;

        public String getImg() {
            return img;
        }
    }
}
