/*
 * Changes the account's phone number. The user asks for a six-digit code for a new number, then
 * saves it together with the typed code and password. The code is generated on the device and sent
 * with the phone number to the send endpoint. Only after that request reports code 100 is the code
 * stored in checkcodeMap under the number. Saving succeeds locally only when the typed code equals
 * the stored one for the typed number. A 56-second countdown locks the number field and the send
 * button between sends.
 */
package com.valnenix.wx_education.ui.my;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.wx_education.BaseActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTelActivity extends BaseActivity implements View.OnClickListener{
    private EditText new_et,tel_et,code_et;
    private TextView code_tv,old_tel;
    private LinearLayout back;
    private TextView save;
    private String oldtel;
    /**
     * Holds two values in turn: the generated code in toSendcode(), then the typed code once save
     * is pressed.
     */
    private String newcode;//生成的验证码
    private String userId;
    /**
     * Maps phone number to the last code confirmed as sent to it; a second send to the same number
     * replaces the old entry.
     */
    private Map<String,String> checkcodeMap;
    private TimeCount timeCount;
    private String mobile,pwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_tel);
        init();
        old_tel.setText("原手机: "+oldtel);
        back.setOnClickListener(this);
        code_tv.setOnClickListener(this);
        save.setOnClickListener(this);

    }

    private void init() {
        userId = getIntent().getStringExtra("userId");
        oldtel = getIntent().getStringExtra("mobile");
        checkcodeMap = new HashMap<>();
        // 56000 ms with a 1000 ms tick gives about 56 updates of the button label before onFinish
        // re-enables input.
        timeCount = new TimeCount(56000,1000);
        new_et = findViewById(R.id.new_et);
        tel_et = findViewById(R.id.tel_et);
        code_et = findViewById(R.id.code_et);
        code_tv = findViewById(R.id.code_tv);
        back = findViewById(R.id.back);
        old_tel = findViewById(R.id.old_tel);
        save = findViewById(R.id.save);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.code_tv:
                mobile = tel_et.getText().toString().trim();
                ifSend();
                break;
            case R.id.save:
                mobile = tel_et.getText().toString().trim();
                // This overwrites newcode with the typed value, so the generated code survives
                // only in checkcodeMap.
                newcode = code_et.getText().toString().trim();
                pwd = new_et.getText().toString().trim();
                if(checked()){
                    toChange();
                }
                break;
        }
    }

    private void toChange() {
        Map<String,String> telMap = new HashMap<>();
        telMap.put("userId",userId);
        telMap.put("pwd",pwd);
        telMap.put("mobile",mobile);
        telMap.put("code",newcode);
        OkHttp3Utils.getmInstance(this).doPost("http://app.example/JYZiXunService//system/editTel?", telMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                if(content!=null){
                    try {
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

    //检测输入信息
    private boolean checked() {
        boolean bl = true;
        if(TextUtils.isEmpty(mobile)){
            show_Toast("请输入手机号");
            bl = false;
        }else if(!TextUtils.equals(checkcodeMap.get(mobile),newcode)){
            show_Toast("验证码不正确");
            bl = false;
        }else if(TextUtils.isEmpty(pwd)){
            show_Toast("请输入密码");
            bl = false;
        }
        return bl;
    }

    //倒计时控制
    private boolean ifSend(){
        boolean bl = true;
        if(TextUtils.isEmpty(mobile)){
            Toast.makeText(this,"请输入手机号",Toast.LENGTH_SHORT).show();
            bl = false;
        }else{
            // The timer starts before the request, so the button and number field lock even if
            // sending later fails.
            timeCount.start();
            toSendcode();
        }
        return bl;
    }

    private void toSendcode(){
        newcode = creatNewcode();
        // The final copy is what the callback stores, because by then newcode may already hold a
        // typed value from a save press.
        final String sentCode = newcode;

        Map<String,String> codeMap = new HashMap<>();
        codeMap.put("phoneNumber",mobile);
        codeMap.put("code",newcode);
        OkHttp3Utils.getmInstance(this).doGet("http://app.example/JYZiXunService/system/TestGetCode.do?", codeMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    if(content!=null){
                        if(content.getInt("code")==100){
                            show_Toast("发送成功");
                            // The entry is keyed by the mobile field as it is when the reply
                            // arrives, not when the request left.
                            checkcodeMap.put(mobile,sentCode);
                        }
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

    //生成六位数验证码
    private String creatNewcode() {
        // Digits are appended one at a time, so leading zeros are kept: draws 0,4,7,1,9,3 give
        // "047193".
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        int number = 6;//添加到六位数
        for(int i = 0;i<number;i++){
            int digit = random.nextInt(10);
            sb.append(digit);
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep touching views of a destroyed Activity.
        timeCount.cancel();
    }

    class   TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long l) {
            // Runs on every tick, so the locked state is applied again each second, not just once.
            code_tv.setClickable(false);
            tel_et.setEnabled(false);
            // l/1000 truncates: 55400 ms left shows "55".
            code_tv.setText(l/1000+"秒后重发");
            code_tv.setTextColor(Color.GRAY);
        }

        @Override
        public void onFinish() {
            code_tv.setText("重新验证");
            code_tv.setClickable(true);
            code_tv.setTextColor(Color.BLACK);
            tel_et.setEnabled(true);
        }
    }

}
