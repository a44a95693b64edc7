/*
 * Profile page that keeps itself in step with the global UserData.sUser. When no user is stored,
 * creating the fragment or tapping any entry except logout opens LoginActivity for a result with
 * request code BACK. When a user is stored, onCreateView and onResume call getUserInfo, which
 * fetches the profile by userId, overwrites UserData.sUser with the parsed User and fills the
 * avatar, nickname and address. The remaining entries open their activities with the current
 * userId, and logout clears both the in-memory user and the saved userId before reopening the
 * login screen.
 */
package com.valnenix.wx_education.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.bean.GetUserInfoBean;
import com.valnenix.wx_education.bean.User;
import com.valnenix.wx_education.bean.UserData;
import com.valnenix.wx_education.ui.login.LoginActivity;
import com.valnenix.wx_education.ui.my.ChangeTextActivity;
import com.valnenix.wx_education.ui.my.ChangeUserInfoActivity;
import com.valnenix.wx_education.ui.my.MyCollectionActivity;
import com.valnenix.wx_education.ui.my.MyCommentActivity;
import com.valnenix.wx_education.ui.my.MyMessageActivity;
import com.valnenix.wx_education.ui.my.SysMessageActivity;
import com.valnenix.wx_education.utils.SharedPreferencesUtils;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {

    private ImageView head_img;
    private TextView nickName;
    private TextView loginName;
    private TextView address;
    /**
     * Reused by every click handler; it only holds the most recently built Intent.
     */
    private Intent intent;
    private RelativeLayout mycollec, certification;
    private RelativeLayout set;
    private LinearLayout change_ll;
    private User mUser;
    private Gson gson;
    private TextView logout;
    /**
     * Request code used for every launch of LoginActivity from this fragment.
     */
    private static int BACK = 1;
    private RelativeLayout collection, sys_collection;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //存在的话跳过登录
        if (UserData.getInstance().sUser == null) {
            // Asks for login during creation; the view is still built afterwards and just skips
            // getUserInfo while sUser is null.
            intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, BACK);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my, null);
        initView(view);
        if (UserData.getInstance().sUser != null) {
            // Together with onResume this sends two profile requests on first display when a user
            // is already known.
            getUserInfo();
        }
        mycollec.setOnClickListener(this);
        certification.setOnClickListener(this);
        set.setOnClickListener(this);
        change_ll.setOnClickListener(this);
        logout.setOnClickListener(this);
        collection.setOnClickListener(this);
        sys_collection.setOnClickListener(this);
        return view;
    }

    private void getUserInfo() {
        Map<String, String> getMap = new HashMap<>();
        // Requires UserData.getInstance().sUser to be non-null; both callers check it first.
        getMap.put("userId", UserData.getInstance().sUser.getUserId());
        OkHttp3Utils.getmInstance(getContext()).doGet("http://app.edu-news.example/JYZiXunService/system/ObtainXinxi?", getMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    if (content != null && content.getInt("code") == 100) {
                        GetUserInfoBean getUserInfoBean = gson.fromJson(content.toString(), GetUserInfoBean.class);
                        // The results object is serialised back to JSON and parsed again, turning
                        // whatever GetUserInfoBean holds into a User.
                        User user = gson.fromJson(gson.toJson(getUserInfoBean.getResults()), User.class);
                        //全局存储
                        UserData.getInstance().sUser = user;
                        // The avatar is loaded only while attached and when the icon name is
                        // non-empty; the name is appended to the image service path, and otherwise
                        // the current image stays.
                        if (getContext() != null && user.getIcon() != null && !user.getIcon().equals("")) {
                            Glide.with(getContext()).load("http://app.edu-news.example/FileManagerService/img/" + user.getIcon()).into(head_img);
                        }
                        nickName.setText(user.getUserName());
                        address.setText(user.getAddress());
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

    private void initView(View view) {
        head_img = view.findViewById(R.id.head_img);
        nickName = view.findViewById(R.id.nickName);
        loginName = view.findViewById(R.id.loginName);
        address = view.findViewById(R.id.address);
        mycollec = view.findViewById(R.id.mycollec);
        certification = view.findViewById(R.id.certification);
        set = view.findViewById(R.id.set);
        change_ll = view.findViewById(R.id.change_ll);
        gson = new Gson();
        logout = view.findViewById(R.id.logout);
        collection = view.findViewById(R.id.collection);
        sys_collection = view.findViewById(R.id.sys_collection);
    }

    @Override
    public void onClick(View v) {
        // Guards every case below that reads sUser; logout is exempt so it still works with no
        // user stored, and the return ends the click there.
        if (UserData.getInstance().sUser == null && v.getId() != R.id.logout) {
            intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, BACK);
            return;
        }
        switch (v.getId()) {
            case R.id.set:
                intent = new Intent(getActivity(), ChangeTextActivity.class);
                startActivity(intent);
                break;
            case R.id.change_ll:
                intent = new Intent(getActivity(), ChangeUserInfoActivity.class);
                intent.putExtra("userId", UserData.getInstance().sUser.getUserId());
                // Also passes the current icon name alongside the userId.
                intent.putExtra("icon", UserData.getInstance().sUser.getIcon());
                startActivity(intent);
                break;
            case R.id.certification:
                intent = new Intent(getActivity(), MyCommentActivity.class);
                intent.putExtra("userId", UserData.getInstance().sUser.getUserId());
                startActivity(intent);
                break;
            case R.id.mycollec:
                intent = new Intent(getActivity(), MyCollectionActivity.class);
                intent.putExtra("userId", UserData.getInstance().sUser.getUserId());
                startActivity(intent);
                break;
            case R.id.collection:
                intent = new Intent(getActivity(), MyMessageActivity.class);
                intent.putExtra("userId", UserData.getInstance().sUser.getUserId());
                startActivity(intent);
                break;
                case R.id.sys_collection:
                intent = new Intent(getActivity(), SysMessageActivity.class);
                intent.putExtra("userId", UserData.getInstance().sUser.getUserId());
                startActivity(intent);
                break;
            case R.id.logout:
                // Clears the in-memory user and overwrites the saved userId preference with an
                // empty value, then returns to login; getUserInfo stays skipped until sUser is set
                // again.
                UserData.getInstance().sUser = null;
                SharedPreferencesUtils.put(getActivity(), "userId", "");
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, BACK);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the profile whenever the page comes back, e.g. after returning from
        // LoginActivity with sUser set.
        if (UserData.getInstance().sUser != null) {
            getUserInfo();
        }
    }
}
