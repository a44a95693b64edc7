/*
 * Binds beans that share MyCommentBean.ResultsBean fields to rows showing title, content and
 * relative time. The constructor picks the row layout, so a subclass can pass a richer layout that
 * keeps the same three ids and then fill its extra views after super.getView. The wildcard list
 * type lets lists of subclass beans, such as message results, be used directly.
 */
package com.valnenix.wx_education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnenix.wx_education.R;
import com.valnenix.wx_education.bean.MyCommentBean;
import com.valnenix.wx_education.utils.time.DataUtils;

import java.text.ParseException;
import java.util.List;

/**
 * Rows of title, text and relative time (item_text_lv): the user's comments (the article's title and
 * the comment), and through SysMesAdapter the system messages; MyMesLvAdapter adds the replier's name.
 */
public class MyCommentAdapter extends BaseAdapter {

    private Context context;
    /**
     * The wildcard allows reading only, which is all this adapter does with the list.
     */
    private List<? extends MyCommentBean.ResultsBean> list;
    private int layout;

    public MyCommentAdapter(Context context, List<? extends MyCommentBean.ResultsBean> list) {
        // The public constructor always uses the plain item_text_lv row.
        this(context, list, R.layout.item_text_lv);
    }

    /** A row layout that holds at least title, content and time. */
    protected MyCommentAdapter(Context context, List<? extends MyCommentBean.ResultsBean> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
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
            // The same code inflates the default row or a subclass's layout. Either layout must
            // contain the title, content and time ids, or the setText calls below fail.
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.content = convertView.findViewById(R.id.content);
            holder.time = convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            // Recycled rows reuse the holder stored at inflation, so no lookups happen per bind.
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind sets all three views, so nothing from a recycled row's previous bean stays
        // visible, except the time when parsing fails.
        MyCommentBean.ResultsBean bean = list.get(position);
        holder.title.setText(bean.getTitle());
        holder.content.setText(bean.getContent());
        try {
            holder.time.setText(DataUtils.getTimeFormatText(bean.getCreateDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * The holder caches the three views found once when a row is created.
     */
    class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
    }
}
