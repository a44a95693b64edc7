package com.valnenix.wx_education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnenix.wx_education.R;
import com.valnenix.wx_education.bean.MyMesBean;
import com.valnenix.wx_education.utils.time.DataUtils;

import java.text.ParseException;
import java.util.List;

/**
 * Replies to the user's comments (item_mymes_lv): who replied, the reply, the article's title and
 * the relative time.
 */
public class MyMesLvAdapter extends BaseAdapter {

    private List<MyMesBean.ResultsBean> list;
    private Context context;

    public MyMesLvAdapter(List<MyMesBean.ResultsBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mymes_lv, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyMesBean.ResultsBean bean = list.get(position);
        holder.name.setText(bean.getUserName());
        holder.content.setText(bean.getContent());
        holder.title.setText(bean.getTitle());
        try {
            holder.time.setText(DataUtils.getTimeFormatText(bean.getCreateDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView content;
        TextView title;
        TextView time;
    }
}
