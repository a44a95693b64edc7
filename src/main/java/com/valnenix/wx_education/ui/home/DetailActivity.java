/*
 * Shows one article, chosen by the "informationId" intent extra. onCreate binds the views and then
 * fetches the article with that id, adding the userId when someone is logged in. A code 100 answer
 * fills the title, date and HTML body. The comment button opens CommentActivity with the same id.
 * The collect button toggles collection for a logged-in user and otherwise starts LoginActivity
 * for a result. informationId and UserData's sUser are the state the handlers share.
 */
package com.valnenix.wx_education.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.wx_education.BaseActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.bean.FirstListBean;
import com.valnenix.wx_education.bean.UserData;
import com.valnenix.wx_education.ui.login.LoginActivity;
import com.valnenix.wx_education.url_Interface.Url_Interface;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private TextView title, time, content, comment, collect;
    private String informationId;
    private Gson gson;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        init();
        // getDetail runs after init because it reads informationId and gson, which init sets.
        getDetail();
        back.setOnClickListener(this);
        comment.setOnClickListener(this);
        collect.setOnClickListener(this);
    }

    private void init() {
        gson = new Gson();
        informationId = getIntent().getStringExtra("informationId");
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        time = findViewById(R.id.time);
        content = findViewById(R.id.content);
        comment = findViewById(R.id.comment);
        collect = findViewById(R.id.collect);
    }

    private void getDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("informationId", informationId);
        // Without a session user the request goes out with the article id alone.
        if (UserData.getInstance().sUser != null) {
            map.put("userId", UserData.getInstance().sUser.getUserId());
        }
        OkHttp3Utils.getmInstance(this).doGet(Url_Interface.DETAIL, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    // Only code 100 fills the views. Any other code, or a null body, leaves the
                    // screen empty with no message.
                    if (content != null && content.getInt("code") == 100) {
                        // The results object is parsed into FirstListBean.ResultsBean, the same
                        // bean the article lists use.
                        FirstListBean.ResultsBean bean = gson.fromJson(content.getJSONObject("results").toString(), FirstListBean.ResultsBean.class);
                        title.setText(bean.getTitle());
                        // Here the raw createDate string is shown, not the relative time text the
                        // lists display.
                        time.setText(bean.getCreateDate());
                        // The qualifier is needed because the callback parameter named content
                        // hides the TextView field.
                        DetailActivity.this.content.setText(Html.fromHtml(bean.getContent()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so a failed load leaves the views unfilled.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.comment:
                Intent intent = new Intent(this, CommentActivity.class);
                // CommentActivity receives the same article id this screen was opened with.
                intent.putExtra("informationId", informationId);
                startActivity(intent);
                break;
            case R.id.collect:
                if (UserData.getInstance().sUser == null) {
                    show_Toast("请先登录");
                    // On success LoginActivity sets sUser and RESULT_OK. A later tap on collect
                    // then takes the toCollect branch.
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                } else {
                    toCollect();
                }
                break;
        }
    }

    //收藏/取消收藏
    private void toCollect() {
        // This reads sUser without a null check; onClick calls this method only after confirming a
        // user is logged in.
        Map<String, String> map = new HashMap<>();
        map.put("userId", UserData.getInstance().sUser.getUserId());
        map.put("informationId", informationId);
        OkHttp3Utils.getmInstance(this).doGet(Url_Interface.TO_COLLECTION, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    if (content != null) {
                        // The server's msg is shown whatever the code is, because the same call
                        // both adds and removes the collection entry.
                        show_Toast(content.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }
}
