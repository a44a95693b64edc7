/*
 * Binds a list of article beans to ListView rows and reuses recycled rows through a holder kept in
 * the view tag. Each bind sets the title, asks loadImage for the picture and turns the creation
 * date into relative time text. Subclasses change only loadImage. The adapter stores the caller's
 * list reference, so later changes to that list show after notifyDataSetChanged.
 */
package com.valnenix.wx_education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.bean.FirstListBean;
import com.valnenix.wx_education.url_Interface.Url_Interface;
import com.valnenix.wx_education.utils.time.DataUtils;

import java.text.ParseException;
import java.util.List;

/**
 * Article rows (item_news_lv): title, image and relative time. Also the base of SearchAdapter and
 * ElseLvAdapter, whose beans share FirstListBean.ResultsBean.
 */
public class FirstLvAdapter extends BaseAdapter {

    protected Context context;
    private List<FirstListBean.ResultsBean> list;

    public FirstLvAdapter(Context context, List<FirstListBean.ResultsBean> list) {
        this.context = context;
        this.list = list;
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
        // The position doubles as the id, so ids are not stable once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when there is none to recycle; attachToRoot is false because
            // the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_lv, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.time = convertView.findViewById(R.id.time);
            holder.img = convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            // Recycled rows carry the holder set when they were created, so no view lookups happen
            // per bind.
            holder = (ViewHolder) convertView.getTag();
        }
        FirstListBean.ResultsBean bean = list.get(position);
        holder.title.setText(bean.getTitle());
        // The image is requested on every bind, so a recycled row's picture is replaced by the
        // request for the new article.
        loadImage(holder.img, bean.getImg());
        try {
            holder.time.setText(DataUtils.getTimeFormatText(bean.getCreateDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Loads the image file of that name from the image service.
     */
    protected void loadImage(ImageView imageView, String img) {
        // The bean holds only a file name, which is appended to the image base address.
        Glide.with(context).load(Url_Interface.IMG + img).into(imageView);
    }

    class ViewHolder {
        TextView title;
        TextView time;
        ImageView img;
    }
}
