/*
 * Lists channels by name for a ListView. Tapping a name saves its title and lanmuId in Data, then
 * asks the hosting MainActivity to show a new ElseFragment for that channel. Because Data keeps
 * the choice, MainActivity's home tab later reopens the same channel.
 */
package com.valnenix.wx_education.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnenix.wx_education.MainActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.bean.ChanleBean;
import com.valnenix.wx_education.fragment.ElseFragment;
import com.valnenix.wx_education.utils.Data;

import java.util.List;

public class ChanleAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and, when it is a MainActivity, to switch its content.
     */
    private Activity activity;
    private List<ChanleBean.ResultsBean> list;

    public ChanleAdapter(Activity activity, List<ChanleBean.ResultsBean> list) {
        super();
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null, or this throws.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, since rows have no other id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused. The null parent means
        // the layout root's params are not applied.
        convertView = LayoutInflater.from(activity).inflate(
                R.layout.item_chanle_lv, null);
        TextView chanle_tv = convertView.findViewById(R.id.chanle_tv);
        chanle_tv.setText(list.get(position).getName());
        // 监听TextView
        chanle_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before switching, so MainActivity's home tab sees this channel as the
                // current one.
                Data.title = list.get(position).getName();
                Data.type = list.get(position).getLanmuId();
                ElseFragment elseFragment = new ElseFragment();
                switchFragment(elseFragment, list.get(position).getName(),
                        list.get(position).getLanmuId());
            }
        });
        return convertView;
    }

    /**
     * 切换fragment
     */
    private void switchFragment(Fragment fragment, String title,
                                String lanmuId) {
        // In any other host a tap still updates Data but switches nothing. The instanceof test
        // also covers a null activity.
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).switchConent(fragment, title, 1, lanmuId);
        }
    }
}
