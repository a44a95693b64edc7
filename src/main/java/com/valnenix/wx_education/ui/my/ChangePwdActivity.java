/*
 * Lets a user change their password: the form is read on save, checked locally, then sent to the
 * server. The user id comes from the launching Intent in init(), and onClick copies the three
 * trimmed fields into the pwd_* fields before check() reads them. The request goes out only when
 * check() passes. The screen closes only when the server answers with code 100.
 */
package com.valnenix.wx_education.ui.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.wx_education.BaseActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{
    private EditText old_et,new_et,edit_et;
    private String pwd_old,pwd_new,pwd_edit;
    private LinearLayout back;
    private TextView save;
    private String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        init();
        save.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void init() {
        old_et = findViewById(R.id.old_et);
        new_et = findViewById(R.id.new_et);
        edit_et = findViewById(R.id.edit_et);
        back = findViewById(R.id.back);
        save = findViewById(R.id.save);

        userId = getIntent().getStringExtra("userId");
    }

    /**
     * Only the first failing rule is reported, in order: old password, new password, confirmation,
     * then a match between the two new values, so the user sees one toast at a time.
     */
    private boolean check() {
        boolean bl = false;
        if(TextUtils.isEmpty(pwd_old)){
            show_Toast("请输入原密码");
        }else if(TextUtils.isEmpty(pwd_new)){
            show_Toast("请输入新密码");
        }else if(TextUtils.isEmpty(pwd_edit)){
            show_Toast("请确认新密码");
        }else if(!pwd_new.equals(pwd_edit)){
            show_Toast("两次输入的新密码不相同");
        }else{
            bl = true;
        }
        return bl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.save:
                // The fields must be refreshed here because check() and toChange() read the pwd_*
                // fields, not the EditTexts.
                pwd_old = old_et.getText().toString().trim();
                pwd_new = new_et.getText().toString().trim();
                pwd_edit = edit_et.getText().toString().trim();
                if(check()){
                    toChange();
                }
                break;
        }
    }

    private void toChange() {
        Map<String,String> pwdMap = new HashMap<>();
        // userId may be null if the launching Intent had no "userId" extra; it is put in the map
        // as is.
        pwdMap.put("userId",userId);
        pwdMap.put("pwd",pwd_new);
        pwdMap.put("oldPwd",pwd_old);
        OkHttp3Utils.getmInstance(this).doPost("http://app.example/JYZiXunService//system/editPwd?", pwdMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                if(content!=null){
                    try {
                        // Both branches show the server's "msg" text, but only code 100 closes the
                        // screen; a reply without "code" or "msg" lands in the JSONException catch
                        // and shows nothing.
                        if(content.getInt("code")==100){
                            show_Toast(content.getString("msg"));
                            finish();
                        }else{
                            show_Toast(content.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }
}
