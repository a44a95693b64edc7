/*
 * Lists the user's own comments in a paging list, fetched 15 at a time from the myComment endpoint
 * for the userId in the launching intent. getComment loads page one and rebuilds the adapter, and
 * it serves both the first display and pull-to-refresh. toMore appends the next page when the list
 * asks to load more. pageNum, the last page fetched successfully, ties the two paths together.
 * Tapping a row opens DetailActivity for that comment's informationId.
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
import com.valnenix.wx_education.adapter.MyCommentAdapter;
import com.valnenix.wx_education.bean.MyCommentBean;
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

public class MyCommentActivity extends BaseActivity implements LoadListView.ILoadListener, LoadListView.RLoadListener {
    private LoadListView mycomment_lv;
    private String userId;
    private Gson gson;
    private LinearLayout back;
    private List<MyCommentBean.ResultsBean> resultsBeanList;
    private MyCommentAdapter adapter;
    /**
     * Last page fetched successfully. Each page-one load resets it to 1, and only a successful
     * load-more raises it, so a failed load-more asks for the same page again.
     */
    private int pageNum;
    private int pageSize;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        init();
        getComment();
        // Routes the list's load-more and pull-to-refresh gestures to onLoad and onRefresh below.
        mycomment_lv.setInterface(this);
        mycomment_lv.setReflashInterface(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requests page one and replaces the displayed list; used for the first display and for
     * pull-to-refresh.
     */
    private void getComment() {
       Map<String,String>map=new HashMap<>();
       map.put("userId",userId);
       map.put("pageNum","1");
       map.put("pageSize","15");
        OkHttp3Utils.getmInstance(this).doGet("http://api.service.example/JYZiXunService/system/myComment?", map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                // Ends the refresh indicator before parsing, so it also stops on a bad body or a
                // non-100 code; onFailure does the same.
                mycomment_lv.reflashComplete();
                try{
                    if (content!=null){
                        // Only code 100 counts as success; any other code leaves the current list
                        // and pageNum untouched.
                        if (content.getInt("code")==100){
                            pageNum=1;
                            MyCommentBean myCommentBean = gson.fromJson(content.toString(), MyCommentBean.class);
                            resultsBeanList = myCommentBean.getResults();
                            // Builds a new adapter over the freshly parsed list on every page-one
                            // load, which drops any pages appended earlier.
                            adapter = new MyCommentAdapter(MyCommentActivity.this,resultsBeanList);
                            mycomment_lv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            mycomment_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent=new Intent(MyCommentActivity.this,DetailActivity.class);
                                    // The clicked position is one ahead of the bean index, so
                                    // position 1 opens the first comment; the field is read at
                                    // click time, so the lookup follows the latest list.
                                    intent.putExtra("informationId",resultsBeanList.get(position-1).getInformationId());
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mycomment_lv.reflashComplete();
            }
        });

    }

    private void init() {
        mycomment_lv = findViewById(R.id.mycomment_lv);
        gson=new Gson();
        userId=getIntent().getStringExtra("userId");
        resultsBeanList=new ArrayList<>();
        pageNum=1;
        back = findViewById(R.id.back);
    }

    @Override
    public void onLoad() {
        toMore();
    }

    /**
     * Asks for page pageNum + 1. With pageNum at 1 after the first load it requests page 2; on
     * success pageNum becomes 2, so the next call asks for page 3.
     */
    private void toMore() {
        Map<String,String>map=new HashMap<>();
        map.put("userId",userId);
        map.put("pageNum",String.valueOf(pageNum + 1));
        map.put("pageSize","15");
        OkHttp3Utils.getmInstance(this).doGet("http://api.service.example/JYZiXunService/system/myComment?", map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                mycomment_lv.loadCompleted();
                try {
                    if (content!=null){
                        if (content.getInt("code")==100){
                            pageNum++;
                            MyCommentBean myCommentBean = gson.fromJson(content.toString(), MyCommentBean.class);
                            // An empty page means the end: nothing is appended and a "no more
                            // data" toast is shown, though pageNum has already advanced.
                            if (myCommentBean.getResults().size()>0){
                                // Appends to the list that the page-one load gave the adapter,
                                // then tells the adapter to redraw.
                                resultsBeanList.addAll(myCommentBean.getResults());
                                adapter.notifyDataSetChanged();
                            }else {
                                show_Toast("无更多数据");
                            }
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mycomment_lv.loadCompleted();
            }
        });
    }

    @Override
    public void onRefresh() {
        getComment();
    }
}
