/*
 * Shows the full text of one message. It reads userId and messageId from the launching intent,
 * requests that message from the MessageXiang endpoint and puts the returned content into a single
 * text view.
 */
package com.valnenix.wx_education.ui.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.wx_education.BaseActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.bean.SysDetailBean;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SysDetailActivity extends BaseActivity {
    private TextView content_tv;
    private String userId;
    private String messageId;
    private Gson gson;
    private LinearLayout back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_detail);
        init();
        getDetai();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends both ids as query parameters. Only a reply with code 100 changes the view; a failure
     * or any other code leaves the text view as the layout defined it.
     */
    private void getDetai() {
        Map<String,String> deMap=new HashMap<>();
        deMap.put("userId",userId);
        deMap.put("messageId",messageId);
        OkHttp3Utils.getmInstance(this).doGet("http://api.service.example/JYZiXunService//system/MessageXiang?", deMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    if (content!=null){
                        if (content.getInt("code")==100){
                            SysDetailBean sysDetailBean = gson.fromJson(content.toString(), SysDetailBean.class);
                            // The parsed results hold a single object rather than a list, and its
                            // content is shown unchanged.
                            content_tv.setText(sysDetailBean.getResults().getContent());
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Must run before getDetai, which reads the ids, gson and the text view set here.
     */
    private void init() {
        back = findViewById(R.id.back);
        content_tv = findViewById(R.id.content);
        userId=getIntent().getStringExtra("userId");
        messageId=getIntent().getStringExtra("messageId");
        gson=new Gson();
    }
}
