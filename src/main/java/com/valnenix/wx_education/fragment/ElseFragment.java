/*
 * Shows a paged news list for the column whose id arrives in the fragment arguments under
 * "lanmuId". onCreateView reads that id through init, loads page 1 with getNews and registers the
 * fragment as both listeners of the LoadListView. A refresh calls getBanner and getNews again, and
 * getNews rebuilds the adapter and item listener each time. A bottom load calls toMore, which
 * appends the next page to resultsBeanList and notifies the adapter. pageNum is shared state
 * between the two loaders: getNews resets it to 1 and toMore raises it after each code-100 reply.
 * type chooses between ElseLvAdapter and the inner ElseLvAdapter2.
 */
package com.valnenix.wx_education.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.adapter.ElseLvAdapter;
import com.valnenix.wx_education.bean.BannerBean;
import com.valnenix.wx_education.bean.ElseListBean;
import com.valnenix.wx_education.ui.home.DetailActivity;
import com.valnenix.wx_education.url_Interface.Url_Interface;
import com.valnenix.wx_education.utils.HtmlUtils;
import com.valnenix.wx_education.utils.glide.GlideRoundTransform;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.valnenix.wx_education.utils.time.DataUtils;
import com.valnenix.wx_education.utils.view.LoadListView;
import com.google.gson.Gson;
import com.sivin.Banner;
import com.sivin.BannerAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ElseFragment extends Fragment implements LoadListView.ILoadListener, LoadListView.RLoadListener {

    private LoadListView else_lv;
    /**
     * Column id from the arguments; sent as the banner "type" parameter and as the news "lanmuId"
     * parameter.
     */
    private String lanmuId;
    private Gson gson;
    private ElseLvAdapter adapter;
    /**
     * Current rows: replaced by each page-1 load, extended by toMore, and indexed by the item
     * click listeners.
     */
    private List<ElseListBean.ResultsBean> resultsBeanList;
    /**
     * In getNews, 1 builds ElseLvAdapter, 2 builds ElseLvAdapter2, and any other value builds
     * neither.
     */
    private int type;
    /**
     * Starts empty in init and is replaced by the results of each code-100 banner reply.
     */
    private List<BannerBean.ResultsBean> banerList;
    private BannerAdapter banadapter;
    /**
     * Number of the last page taken in: getNews sets 1, and toMore adds one per code-100 reply.
     */
    private int pageNum;
    private ElseLvAdapter2 adapter2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_else, null);
        // Must run before the requests below, because it sets else_lv, lanmuId and gson, which
        // they use.
        init(view);

        // Both branches set type to 1, so every lanmuId, "1" and "4" included, gets the
        // ElseLvAdapter list.
        if (lanmuId.equals("1") || lanmuId.equals("4")) {
            type = 1;
            getNews(type);
        } else {
            type = 1;
            getNews(type);
        }
        // Registers this fragment as both listeners, so the list view drives onRefresh and onLoad.
        else_lv.setReflashInterface(this);
        else_lv.setInterface(this);

        return view;
    }

    /**
     * Fetches banner items for this column and wraps them in a BannerAdapter that loads each image
     * with Glide.
     */
    private void getBanner() {
        Map<String, String> banMap = new HashMap<>();
        banMap.put("type", lanmuId);

        OkHttp3Utils.getmInstance(getActivity()).doGet(Url_Interface.BANNER, banMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    // A missing body or any code other than 100 leaves banerList and banadapter
                    // untouched.
                    if (content == null || content.getInt("code") != 100) {
                        return;
                    }
                    BannerBean bannerBean = gson.fromJson(content.toString(), BannerBean.class);
                    banerList = bannerBean.getResults();
                    // An empty or null result list has already replaced banerList, but it builds
                    // no adapter.
                    if (banerList == null || banerList.size() <= 0) {
                        return;
                    }
                    banadapter = new BannerAdapter<BannerBean.ResultsBean>(banerList) {
                        @Override
                        protected void bindTips(TextView tv, BannerBean.ResultsBean resultsBean) {
                        }

                        @Override
                        public void bindImage(ImageView imageView, BannerBean.ResultsBean resultsBean) {
                            // Each image URL is Url_Interface.IMG followed by the item's img path;
                            // bindTips above leaves the text view as it is.
                            Glide.with(ElseFragment.this.getContext()).load(Url_Interface.IMG + resultsBean.getImg())
                                    .into(imageView);
                        }
                    };
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed banner request is ignored, and the banner state stays as it was.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Always asks for page 1 with 15 rows, whatever pageNum holds. On code 100 it replaces the
     * rows and installs a new adapter and click listener for the given type.
     */
    private void getNews(final int type) {
        Map<String, String> newsMap = new HashMap<>();
        newsMap.put("lanmuId", lanmuId);
        newsMap.put("pageNum", "1");
        newsMap.put("pageSize", "15");

        OkHttp3Utils.getmInstance(getContext()).doGet(Url_Interface.GET_NEWS, newsMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                // Ends the refresh indicator before parsing, so it stops for replies of any code;
                // onFailure does the same.
                else_lv.reflashComplete();
                try {
                    if (content != null && content.getInt("code") == 100) {
                        // Resetting to 1 makes the next bottom load ask for page 2.
                        pageNum = 1;
                        ElseListBean elseListBean = gson.fromJson(content.toString(), ElseListBean.class);
                        resultsBeanList = elseListBean.getResults();

                        if (type == 1) {
                            // A fresh adapter is built on the new list on every page-1 load,
                            // rather than the old one being updated.
                            adapter = new ElseLvAdapter(getContext(), resultsBeanList);
                            else_lv.setAdapter(adapter);

                            else_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                                    // Positions are offset by one here, so tapping position 1
                                    // opens resultsBeanList.get(0).
                                    intent.putExtra("informationId", resultsBeanList.get(position - 1).getInformationId());
                                    startActivity(intent);
                                }
                            });
                        } else if (type == 2) {
                            adapter2 = new ElseLvAdapter2(getContext(), resultsBeanList);
                            else_lv.setAdapter(adapter2);
                            else_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                                    // This layout uses an offset of two, so tapping position 2
                                    // opens resultsBeanList.get(0).
                                    intent.putExtra("informationId", resultsBeanList.get(position - 2).getInformationId());
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                else_lv.reflashComplete();
            }
        });

    }

    /**
     * Needs fragment arguments holding "lanmuId"; pageNum and banerList get their starting values
     * here.
     */
    private void init(View view) {
        else_lv = view.findViewById(R.id.else_lv);
        lanmuId = getArguments().getString("lanmuId");
        gson = new Gson();
        pageNum = 1;
        banerList = new ArrayList<>();
    }

    /**
     * 底部加载
     */
    @Override
    public void onLoad() {
        // A bottom load simply moves on to the next page.
        toMore();
    }

    /**
     * Asks for the page after pageNum, which moves on only when that page is answered with code 100
     * (even an empty one). After a refresh pageNum is 1, so the first bottom-load asks for page 2.
     */
    private void toMore() {
        Map<String, String> newsMap = new HashMap<>();
        newsMap.put("lanmuId", lanmuId);
        // With pageNum 3 this asks for page 4; pageNum itself changes only once the reply comes
        // back.
        newsMap.put("pageNum", String.valueOf(pageNum + 1));
        newsMap.put("pageSize", "15");

        OkHttp3Utils.getmInstance(getContext()).doGet(Url_Interface.GET_NEWS, newsMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                // Ends the loading footer before parsing, so it stops whatever the reply contains.
                else_lv.loadCompleted();
                try {
                    if (content != null && content.getInt("code") == 100) {
                        pageNum++;
                        ElseListBean elseListBean = gson.fromJson(content.toString(), ElseListBean.class);
                        // An empty page has already raised pageNum above, so the following bottom
                        // load asks for the page after it.
                        if (elseListBean.getResults().size() > 0) {
                            // Appends into resultsBeanList, the list the current adapter was
                            // given, and then notifies the adapter that matches type.
                            resultsBeanList.addAll(elseListBean.getResults());
                            if (type == 1) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter2.notifyDataSetChanged();
                            }
                        } else if (getContext() != null) {
                            Toast.makeText(getContext(), "无更多数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                else_lv.loadCompleted();
            }
        });

    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // The two requests are started without waiting on each other, so their replies may arrive
        // in either order.
        getBanner();
        getNews(type);
    }


    /**
     * Binds rows of item_else_lv2 to the shared rows list: image, title, a short plain-text
     * preview and a formatted date.
     */
    class ElseLvAdapter2 extends BaseAdapter {
        private Context context;
        private List<ElseListBean.ResultsBean> list;

        /**
         * Keeps the caller's list reference, so rows that toMore appends show up after
         * notifyDataSetChanged.
         */
        public ElseLvAdapter2(Context context, List<ElseListBean.ResultsBean> resultsBeanList) {
            this.context = context;
            this.list = resultsBeanList;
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated and looked up only for new rows; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_else_lv2, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.content = convertView.findViewById(R.id.content);
                holder.time = convertView.findViewById(R.id.date);
                holder.img = convertView.findViewById(R.id.img);

                holder.banner = convertView.findViewById(R.id.banner);
                holder.type2_ll = convertView.findViewById(R.id.type2_ll);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row binds with the banner hidden and type2_ll shown, whatever a recycled view
            // held before.
            holder.banner.setVisibility(View.GONE);
            holder.type2_ll.setVisibility(View.VISIBLE);


            // The image is loaded with a round-corner transform of radius 5.
            Glide.with(context).load(Url_Interface.IMG + list.get(position).getImg())
                    .transform(new GlideRoundTransform(context, 5))
                    .into(holder.img);

            holder.title.setText(list.get(position).getTitle());
            String htmlContent = list.get(position).getContent();
            // The HTML body is turned into text before it is shortened.
            String htmlRes = HtmlUtils.Html2Text(htmlContent);
            // Text longer than 20 characters is cut to its first 19. A 25-character text keeps
            // indexes 0 to 18, while one of exactly 20 stays whole.
            if (htmlRes.length() > 20) {
                htmlRes = htmlRes.substring(0, 19);
            }
            holder.content.setText(htmlRes);
            try {
                // If DataUtils throws ParseException, the date text is not set on this bind.
                holder.time.setText(DataUtils.getTimeFormatText(list.get(position).getCreateDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the row's views so getView can skip findViewById on recycled rows.
         */
        class ViewHolder {
            TextView title;
            TextView content;
            TextView time;
            ImageView img;
            LinearLayout type2_ll;
            Banner banner;
        }
    }
}
