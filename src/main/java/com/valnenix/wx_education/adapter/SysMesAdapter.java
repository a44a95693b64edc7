package com.valnenix.wx_education.adapter;

import android.content.Context;

import com.valnenix.wx_education.bean.MyMesBean;

import java.util.List;

/**
 * System messages (item_text_lv): title, content and relative time, as MyCommentAdapter shows them.
 */
public class SysMesAdapter extends MyCommentAdapter {

    public SysMesAdapter(List<MyMesBean.ResultsBean> list, Context context) {
        super(context, list);
    }
}
