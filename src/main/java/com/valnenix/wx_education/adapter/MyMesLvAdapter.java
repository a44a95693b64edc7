/*
 * Adds the replier's name to message rows. super.getView inflates item_mymes_lv and binds the
 * title, content and time, and this class then fills the extra name view.
 */
package com.valnenix.wx_education.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.wx_education.R;
import com.valnenix.wx_education.bean.MyMesBean;

import java.util.List;

/**
 * Replies to the user's comments (item_mymes_lv): who replied, the reply, the article's title and the
 * relative time.
 */
public class MyMesLvAdapter extends MyCommentAdapter {
    /**
     * Keeps its own typed reference to the same list, because the parent's wildcard field cannot
     * reach getUserName.
     */
    private List<MyMesBean.ResultsBean> list;

    public MyMesLvAdapter(List<MyMesBean.ResultsBean> list, Context context) {
        super(context, list, R.layout.item_mymes_lv);
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent's holder has no name view, so the name is looked up with findViewById on
        // every bind.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.name)).setText(list.get(position).getUserName());
        return row;
    }
}
