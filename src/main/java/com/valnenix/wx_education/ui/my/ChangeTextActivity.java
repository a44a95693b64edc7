/*
 * Edits the logged-in user's userCode text and shows how much room is left. It requires UserData's
 * current user, and it closes at once with a toast when there is none. A TextWatcher trims input
 * from the cursor backwards whenever its weighted length goes over 15, and it refreshes the
 * remaining-count label each time. Saving sends a request only when the trimmed text differs from
 * the stored value. The screen closes on a code-100 reply.
 */
package com.valnenix.wx_education.ui.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.wx_education.BaseActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.bean.User;
import com.valnenix.wx_education.bean.UserData;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTextActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The limit is in weighted units from calculateLength, so it allows 30 ASCII characters or 15
     * others.
     */
    private static final int MAX_COUNT = 15;
    private EditText mEditText = null;
    private TextView mTextView = null;
    private LinearLayout back;
    private TextView save;
    private User mUser;
    private String text;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changetext);
        init();

        // Runs after init() has already attached the watcher, so the early return leaves the views
        // set up but without click listeners.
        if(UserData.getInstance().sUser!=null){
            mUser = UserData.getInstance().sUser;
        }else{
            show_Toast("请先登录");
            finish();
            return;
        }
        if(mUser.getUserCode()!=null&&mUser.getUserCode().length()>0){
            mEditText.setText(mUser.getUserCode());
            // The cursor goes to the end so that editing continues after the existing text.
            mEditText.setSelection(mUser.getUserCode().length());
        }

        back.setOnClickListener(this);
        save.setOnClickListener(this);

    }

    private void init() {
        mEditText = findViewById(R.id.content);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setSelection(mEditText.length());
        mTextView = findViewById(R.id.count);
        back = findViewById(R.id.back);
        save = findViewById(R.id.save);

        // At this point the field is empty, so the label starts at 15.
        setLeftCount();
    }

    // ASCII characters count as half, all others as one
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = c.charAt(i);
            // Char 0 and DEL (127) fall outside this range and count as a full unit.
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        // Rounding is half-up: 31 ASCII chars give 15.5, which rounds to 16 and exceeds the limit,
        // while 14 others plus 2 ASCII give exactly 15.
        return Math.round(len);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mEditText.getSelectionStart();
            editEnd = mEditText.getSelectionEnd();

            // setText below would fire this watcher again, so it is detached first and re-attached
            // after.
            mEditText.removeTextChangedListener(mTextWatcher);

            // Each pass removes the character just before the selection and shifts both ends back
            // one; e.g. pasting 3 Chinese characters at the end when 14 are present deletes the
            // last 2.
            while (calculateLength(s.toString()) > MAX_COUNT) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // Setting the text moves the cursor, so the remembered start is restored next.
            mEditText.setText(s);
            mEditText.setSelection(editStart);

            mEditText.addTextChangedListener(mTextWatcher);

            setLeftCount();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    private void setLeftCount() {
        // The label shows the remaining weighted units, from 15 down to 0.
        mTextView.setText(String.valueOf((MAX_COUNT - getInputCount())));
    }

    private long getInputCount() {
        return calculateLength(mEditText.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.save:
                text = mEditText.getText().toString().trim();
                // A trimmed value equal to the stored userCode skips the request and just closes;
                // a null stored value never equals, so any text is sent.
                if(!text.equals(mUser.getUserCode())){
                    toSave();
                }else{
                    finish();
                }
                break;
        }
    }

    private void toSave() {
        Map<String,String> textMap = new HashMap<>();
        textMap.put("userId",mUser.getUserId());
        textMap.put("userCode",text);
        OkHttp3Utils.getmInstance(this).doGet("http://app.example/JYZiXunService//system/xiugaiqianming?", textMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    if(content!=null){
                        // Only code 100 gives feedback and closes the screen; other codes leave
                        // the screen open with no message, and the local User object is not
                        // updated here.
                        if(content.getInt("code")==100){
                            show_Toast("修改成功");
                            finish();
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
}
