/*
 * Lists messages of type 1 from the Message endpoint in a paging list and opens SysDetailActivity
 * for a tapped row. getSys loads page one and rebuilds the adapter; it runs on refresh and on
 * every onResume, so returning from a detail screen reloads the first page. toMore appends the
 * next page using pageNum, the last page fetched successfully.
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
import com.valnenix.wx_education.adapter.SysMesAdapter;
import com.valnenix.wx_education.bean.MyMesBean;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.valnenix.wx_education.utils.view.LoadListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SysMessageActivity extends BaseActivity implements LoadListView.ILoadListener, LoadListView.RLoadListener {
    private LoadListView sys_lv;
    private Gson gson;
    private String userId;
    /**
     * Each page-one load sets it back to 1, and only a successful load-more raises it.
     */
    private int pageNum;
    private LinearLayout back;
    private SysMesAdapter sysMesAdapter;
    private List<MyMesBean.ResultsBean> resultsBeanList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysmessage);
        init();
        // Attaches the load-more and refresh listeners before the first request goes out.
        sys_lv.setInterface(this);
        sys_lv.setReflashInterface(this);
        // onResume also runs after onCreate, so on first launch page one is requested there as
        // well.
        getSys();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void getSys() {
        Map<String, String> sysMap = new HashMap<>();
        sysMap.put("userId", userId);
        sysMap.put("type", "1");
        sysMap.put("pageNum", "1");
        sysMap.put("pageSize", "15");
        OkHttp3Utils.getmInstance(this).doGet("http://api.service.example/JYZiXunService/system/Message?", sysMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                // Stops the refresh indicator before parsing, so it ends on any response.
                sys_lv.reflashComplete();
                try {
                    if (content != null) {
                        if (content.getInt("code") == 100) {
                            pageNum=1;
                            MyMesBean myMesBean = gson.fromJson(content.toString(), MyMesBean.class);
                            resultsBeanList=myMesBean.getResults();
                            // Replaces the old adapter with a new one over the new list each time,
                            // which drops appended pages.
                            sysMesAdapter = new SysMesAdapter(resultsBeanList, SysMessageActivity.this);
                            sys_lv.setAdapter(sysMesAdapter);
                            sysMesAdapter.notifyDataSetChanged();
                            sys_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent=new Intent(SysMessageActivity.this,SysDetailActivity.class);
                                    intent.putExtra("userId",userId);
                                    // position-1 maps the clicked row to its bean. The detail
                                    // screen gets the same userId plus that message's id.
                                    intent.putExtra("messageId",resultsBeanList.get(position-1).getMessageId());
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
                sys_lv.reflashComplete();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        getSys();
    }

    private void init() {
        sys_lv = findViewById(R.id.sys_lv);
        gson = new Gson();
        userId = getIntent().getStringExtra("userId");
        pageNum = 1;

        back = findViewById(R.id.back);
        resultsBeanList=new ArrayList<>();
    }

    @Override
    public void onLoad() {
        toMore();

    }

    @Override
    public void onRefresh() {
        getSys();
    }
    private void toMore() {
        Map<String,String> mesMap=new HashMap<>();
        mesMap.put("userId",userId);
        mesMap.put("type","1");
        // With pageNum at 1 this asks for page 2. Success sets pageNum to 2, so the next request
        // is page 3; a failure keeps pageNum and retries page 2.
        mesMap.put("pageNum",String.valueOf(pageNum + 1));
        mesMap.put("pageSize","15");
        OkHttp3Utils.getmInstance(this).doGet("http://api.service.example/JYZiXunService/system/Message?", mesMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                sys_lv.loadCompleted();
                try{
                    if (content!=null){
                        if (content.getInt("code")==100){
                            pageNum++;
                            MyMesBean myMesBean = gson.fromJson(content.toString(), MyMesBean.class);

                            // Appends to the list passed to the adapter, even when the page is
                            // empty, then redraws.
                            resultsBeanList.addAll(myMesBean.getResults());
                            sysMesAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                sys_lv.loadCompleted();
            }
        });

    }
}
