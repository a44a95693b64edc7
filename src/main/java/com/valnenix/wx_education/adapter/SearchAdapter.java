package com.valnenix.wx_education.adapter;

import android.app.Activity;

import com.valnenix.wx_education.bean.SearchBean;

import java.util.List;

/**
 * Search results, shown as the home list's rows.
 */
public class SearchAdapter extends FirstLvAdapter {

    public SearchAdapter(Activity activity, List<SearchBean.ResultsBean> list) {
        super(activity, list);
    }
}
