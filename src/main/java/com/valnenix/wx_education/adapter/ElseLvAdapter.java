/*
 * Reuses FirstLvAdapter's row binding unchanged and overrides only image loading, adding rounded
 * corners.
 */
package com.valnenix.wx_education.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valnenix.wx_education.bean.ElseListBean;
import com.valnenix.wx_education.url_Interface.Url_Interface;
import com.valnenix.wx_education.utils.glide.GlideRoundTransform;

import java.util.List;

/**
 * A channel's articles: the home list's rows with the image corners rounded.
 */
public class ElseLvAdapter extends FirstLvAdapter {

    /**
     * ElseListBean.ResultsBean is FirstListBean.ResultsBean, so the list passes straight to the
     * parent.
     */
    public ElseLvAdapter(Context context, List<ElseListBean.ResultsBean> list) {
        super(context, list);
    }

    @Override
    protected void loadImage(ImageView imageView, String img) {
        // GlideRoundTransform converts 5 dp to pixels by display density, so at density 3 the
        // corner radius is 15 px.
        Glide.with(context).load(Url_Interface.IMG + img)
                .transform(new GlideRoundTransform(context, 5))
                .into(imageView);
    }
}
