/*
 * Shows a paged list of news items in a LoadListView that supports pull-to-refresh and load-more.
 * onCreateView binds views and fires getFirst, which fetches page 1, builds a fresh FirstLvAdapter
 * over resultsBeanList and wires item clicks to DetailActivity. onRefresh repeats getFirst, while
 * onLoad goes through toMore, which fetches pageNum + 1 and appends to the same list. pageNum
 * counts the pages already shown and only moves when a response's code field is 100, so toMore
 * depends on getFirst having succeeded first to create firstLvAdapter.
 */
package com.valnenix.wx_education.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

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

public class FirstFragment extends Fragment implements LoadListView.ILoadListener,LoadListView.RLoadListener {

    private LoadListView first_lv;
    private Gson gson;
    /**
     * Backing data for the adapter; getFirst replaces it with each first-page result and toMore
     * appends to it.
     */
    private List<FirstListBean.ResultsBean> resultsBeanList;
    private int pageNum;
    private int pageSize;
    private FirstLvAdapter firstLvAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_first, null);
        // init must run before getFirst because the response callback uses first_lv and gson.
        init(view);
        getFirst();
        first_lv.setInterface(this);
        first_lv.setReflashInterface(this);
        return view;
    }

    private void getFirst() {
        Map<String, String> getMap = new HashMap<>();
        getMap.put("pageNum", "1");
        getMap.put("pageSize", "15");
        OkHttp3Utils.getmInstance(getContext()).doGet("http://app.edu-news.example/JYZiXunService//system/informationShouYe.do?", getMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                // Ends the refresh indicator on every answer, success or failure, before the body
                // is inspected.
                first_lv.reflashComplete();
                try {
                    if (content != null && content.getInt("code") == 100) {
                        // A successful first page resets paging, so after a pull-to-refresh the
                        // next load asks for page 2 again.
                        pageNum = 1;
                        FirstListBean firstListBean = gson.fromJson(content.toString(), FirstListBean.class);
                        resultsBeanList = firstListBean.getResults();
                        // A new adapter is built each time because resultsBeanList now refers to
                        // the newly parsed list.
                        firstLvAdapter = new FirstLvAdapter(getContext(), resultsBeanList);
                        first_lv.setAdapter(firstLvAdapter);
                        first_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getActivity(),DetailActivity.class);
                                // Position is offset by one, so row 1 opens the first bean's
                                // informationId; the lookup happens at click time and so also sees
                                // items appended by toMore.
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
                first_lv.reflashComplete();
            }
        });
    }


    private void init(View view) {
        first_lv = view.findViewById(R.id.first_lv);
        gson = new Gson();
        resultsBeanList = new ArrayList<>();
        pageNum = 1;

    }


    @Override
    public void onRefresh() {
        getFirst();
    }

    @Override
    public void onLoad() {
       toMore();
    }

    private void toMore() {
        Map<String, String> getMap = new HashMap<>();
        // Asks for the page after the last one counted, e.g. pageNum 1 requests page 2; pageNum is
        // only advanced in the success branch, so a failed request leaves it and the next load
        // asks for the same page.
        getMap.put("pageNum", String.valueOf(pageNum + 1));
        getMap.put("pageSize", "15");
        OkHttp3Utils.getmInstance(getContext()).doGet("http://app.edu-news.example/JYZiXunService//system/informationShouYe.do?", getMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                first_lv.loadCompleted();
                try {
                    if (content != null && content.getInt("code") == 100) {
                        pageNum++;
                        FirstListBean firstListBean = gson.fromJson(content.toString(), FirstListBean.class);
                        if (firstListBean.getResults().size() > 0) {
                            // Appends to the list that getFirst handed to firstLvAdapter, then
                            // notifies the adapter; firstLvAdapter is still null if no first page
                            // has succeeded yet.
                            resultsBeanList.addAll(firstListBean.getResults());
                            firstLvAdapter.notifyDataSetChanged();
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
                first_lv.loadCompleted();
            }
        });
    }


}
