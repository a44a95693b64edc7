/*
 * Runs a paged keyword search, lists the matches, and opens DetailActivity for a tapped result.
 * The search button trims the input into Content and calls toSearch, which loads page 1.
 * Pull-to-refresh repeats that search, and load-more calls toMore, which appends the next page of
 * 15 to resultList. When page 1 is empty, the list is hidden and the nofind view is shown instead.
 * The back view and the hardware back key both finish the activity.
 */
package com.valnenix.wx_education.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valnenix.wx_education.BaseActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.adapter.SearchAdapter;
import com.valnenix.wx_education.bean.SearchBean;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.valnenix.wx_education.utils.view.LoadListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener, LoadListView.RLoadListener, LoadListView.ILoadListener {
    private TextView back;
    private EditText et;
    private TextView search;
    private LoadListView search_lv;
    private SearchAdapter adapter;
    private List<SearchBean.ResultsBean> resultList;
    private Gson gson;
    /**
     * Query of the last submitted search. Refresh and load-more reuse it, so they repeat that
     * query rather than whatever the box holds now.
     */
    private String Content;
    private TextView nofind;
    /**
     * Last page loaded. toSearch resets it to 1 on success, and toMore raises it.
     */
    private int pageNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // init must run first, because the listener calls below use the views it binds.
        init();
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        search_lv.setInterface(this);
        search_lv.setReflashInterface(this);
    }

    private void init() {
        search = findViewById(R.id.search);
        search_lv = findViewById(R.id.search_lv);
        gson = new Gson();
        back = findViewById(R.id.back);
        et = findViewById(R.id.et);
        resultList = new ArrayList<>();
        nofind = findViewById(R.id.nofind);
        pageNum = 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search:
                // The input is trimmed, so blank or whitespace-only input starts no search.
                Content = et.getText().toString().trim();
                if (!TextUtils.isEmpty(Content)) {
                    toSearch();
                }
                break;
        }
    }

    /**
     * On code 100, replaces resultList with page 1 and builds a new adapter on it. toMore then
     * appends to the same list that this adapter shows.
     */
    private void toSearch() {
        Map<String, String> searchMap = new HashMap<>();
        searchMap.put("content", Content);
        searchMap.put("pageNum", "1");
        searchMap.put("pageSize", "15");
        OkHttp3Utils.getmInstance(this).doGet("http://app.education.example/JYZiXunService/system/sousuo?", searchMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                search_lv.reflashComplete();
                try {
                    if (content != null && content.getInt("code") == 100) {
                        pageNum=1;
                        SearchBean searchBean = gson.fromJson(content.toString(), SearchBean.class);
                        resultList = searchBean.getResults();
                        // An empty first page swaps the list for the nofind view. A later
                        // non-empty search switches them back.
                        if (resultList.size() > 0) {
                            nofind.setVisibility(View.GONE);
                            search_lv.setVisibility(View.VISIBLE);
                            adapter = new SearchAdapter(SearchActivity.this, resultList);
                            search_lv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent=new Intent(SearchActivity.this,DetailActivity.class);
                                    //position减去列表头部
                                    intent.putExtra("informationId",resultList.get(position-1).getInformationId());
                                    startActivity(intent);
                                }
                            });
                        } else {
                            nofind.setVisibility(View.VISIBLE);
                            search_lv.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                search_lv.reflashComplete();
            }
        });
    }

    @Override
    public void onLoad() {
        toMore();
    }

    /**
     * Asks for page pageNum + 1. pageNum advances on any code-100 reply, even an empty page, so
     * after an empty page 3 the next load asks for page 4. An empty page shows a toast and leaves
     * the list untouched.
     */
    private void toMore() {
        Map<String, String> searchMap = new HashMap<>();
        searchMap.put("content", Content);
        searchMap.put("pageNum", String.valueOf(pageNum + 1));
        searchMap.put("pageSize", "15");
        OkHttp3Utils.getmInstance(this).doGet("http://app.education.example/JYZiXunService/system/sousuo?", searchMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                search_lv.loadCompleted();
                try {
                    if (content != null && content.getInt("code") == 100) {
                        pageNum++;
                        SearchBean searchBean=gson.fromJson(content.toString(),SearchBean.class);
                        if (searchBean.getResults().size()>0){
                            resultList.addAll( searchBean.getResults());
                            adapter.notifyDataSetChanged();
                        }else {
                            show_Toast("无更多数据");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                search_lv.loadCompleted();
            }
        });
    }

    /**
     * Pull-to-refresh reruns the stored query from page 1.
     */
    @Override
    public void onRefresh() {
       toSearch();
    }

    /**
     * The back key closes the activity directly and consumes the event. Other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
