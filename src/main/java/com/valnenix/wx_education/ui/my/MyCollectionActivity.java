/*
 * Lists the user's saved items in a LoadListView, 15 per page, and opens DetailActivity when an
 * item is tapped. getCollec loads page 1 on create, on resume and on pull-to-refresh, rebuilds the
 * adapter and resets pageNum. toMore runs when the user scrolls to the bottom, asks for pageNum +
 * 1 and appends that page to the same list. Both requests stop the list's refresh or load
 * indicator on every reply, before parsing.
 */
package com.valnenix.wx_education.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.valnenix.wx_education.BaseActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.adapter.FirstLvAdapter;
import com.valnenix.wx_education.bean.FirstListBean;
import com.valnenix.wx_education.ui.home.DetailActivity;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.valnenix.wx_education.utils.view.LoadListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity implements LoadListView.ILoadListener, LoadListView.RLoadListener {

    private LoadListView my_lv;
    private Gson gson;
    private String userId;
    /**
     * Number of the last page loaded; getCollec resets it to 1 and toMore raises it by one.
     */
    private int pageNum;
    private LinearLayout back;
    private List<FirstListBean.ResultsBean> resultsBeanList;
    private FirstLvAdapter firstLvAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        init();
        getCollec();

        // Registers this activity for the list's load-more and pull-to-refresh callbacks, which
        // call toMore and getCollec.
        my_lv.setInterface(this);//上拉更多
        my_lv.setReflashInterface(this);//下拉刷新

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCollectionActivity.this.finish();
            }
        });
    }

    private void getCollec() {
        Map<String,String> collecMap = new HashMap<>();
        collecMap.put("userId",userId);
        collecMap.put("pageNum","1");
        collecMap.put("pageSize","15");
        OkHttp3Utils.getmInstance(this).doGet("http://app.edu-service.example/JYZiXunService/system/myCollection?", collecMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                // The indicator stops before parsing, so it also stops when the code is not 100 or
                // parsing throws.
                my_lv.reflashComplete();
                try {
                    if (content!=null && content.getInt("code")==100){

                        // Each page-1 load replaces the list and adapter, dropping pages appended
                        // by toMore, and starts paging again from 1.
                        pageNum=1;
                        FirstListBean firstListBean = gson.fromJson(content.toString(),FirstListBean.class);
                        resultsBeanList = firstListBean.getResults();
                        firstLvAdapter = new FirstLvAdapter(MyCollectionActivity.this, resultsBeanList);
                        my_lv.setAdapter(firstLvAdapter);
                        my_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(MyCollectionActivity.this, DetailActivity.class);
                                // Tap positions are one ahead of the list, so position 1 opens the
                                // item at index 0.
                                intent.putExtra("informationId",resultsBeanList.get(position-1).getInformationId());
                                startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                my_lv.reflashComplete();
            }
        });
    }

    private void init() {
        gson = new Gson();
        my_lv = findViewById(R.id.my_lv);

        userId = getIntent().getStringExtra("userId");
        pageNum=1;
        resultsBeanList = new ArrayList<>();
        back = findViewById(R.id.back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so a first launch sends two page-1 requests.
        getCollec();
    }

    @Override
    public void onRefresh() {
        getCollec();
    }

    @Override
    public void onLoad() {
        toMore();
    }

    private void toMore() {
        Map<String,String> collecMap = new HashMap<>();
        collecMap.put("userId",userId);
        // Asks for the page after the last one loaded: with pageNum 2, page 3 is requested.
        collecMap.put("pageNum",String.valueOf(pageNum + 1));
        collecMap.put("pageSize","15");
        OkHttp3Utils.getmInstance(this).doGet("http://app.edu-service.example/JYZiXunService/system/myCollection?", collecMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                my_lv.loadCompleted();
                try {
                    if (content!=null && content.getInt("code")==100){
                        // pageNum rises on any code-100 reply, before the size check, so an empty
                        // page still advances it.
                        pageNum++;

                        FirstListBean firstListBean = gson.fromJson(content.toString(),FirstListBean.class);
                        if (firstListBean.getResults().size()>0){
                            // Appends into the list the adapter was built with, then notifies the
                            // adapter so the new rows are drawn.
                            resultsBeanList.addAll(firstListBean.getResults());
                            firstLvAdapter.notifyDataSetChanged();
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
                my_lv.loadCompleted();
            }
        });
    }
}
