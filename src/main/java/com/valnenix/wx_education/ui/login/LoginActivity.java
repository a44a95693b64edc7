/*
 * Collects a mobile number and a password, checks that neither is empty after trimming, and sends
 * both to the login address. On code 100 it parses the User, stores it as UserData's sUser, saves
 * its userId in preferences, sets RESULT_OK and finishes. Any other code shows the server's msg.
 * The back button finishes without setting a result, so a caller waiting for a result gets
 * RESULT_CANCELED.
 */
package com.valnenix.wx_education.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.wx_education.BaseActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.bean.User;
import com.valnenix.wx_education.bean.UserData;
import com.valnenix.wx_education.url_Interface.Url_Interface;
import com.valnenix.wx_education.utils.SharedPreferencesUtils;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobile, password;
    private TextView login;
    private LinearLayout back;
    private Gson gson;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // gson is created before any click can reach toLogin, which depends on it.
        gson = new Gson();
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        back = findViewById(R.id.back);
        login.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login:
                // Both inputs are trimmed, so " 138 " is sent as "138", and spaces at the ends of
                // a password are removed as well.
                String tel = mobile.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                // The mobile number is checked first, so when both fields are empty only the
                // mobile prompt appears.
                if (TextUtils.isEmpty(tel)) {
                    show_Toast("请输入手机号");
                } else if (TextUtils.isEmpty(pwd)) {
                    show_Toast("请输入密码");
                } else {
                    toLogin(tel, pwd);
                }
                break;
        }
    }

    private void toLogin(String tel, String pwd) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", tel);
        map.put("password", pwd);
        OkHttp3Utils.getmInstance(this).doGet(Url_Interface.LOGIN, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    if (content != null) {
                        // Code 100 marks success here, as it does in DetailActivity.
                        if (content.getInt("code") == 100) {
                            User user = gson.fromJson(content.getJSONObject("results").toString(), User.class);
                            // The session is set in memory first, then only the userId is
                            // persisted, so later reads of the saved user come from that id.
                            UserData.getInstance().sUser = user;
                            SharedPreferencesUtils.put(LoginActivity.this, "userId", user.getUserId());
                            // RESULT_OK lets a caller such as DetailActivity, which used request
                            // code 1, tell a finished login from a cancelled one.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            show_Toast(content.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    // On malformed JSON the exception is logged and the screen stays open with no
                    // message.
                    e.printStackTrace();
                }
            }

            // Network failures are ignored and the user gets no feedback.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }
}
