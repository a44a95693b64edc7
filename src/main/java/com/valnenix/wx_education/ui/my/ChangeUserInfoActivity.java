/*
 * Shows and edits the signed-in user's profile. getUserInfo loads the profile by userId into the
 * form fields and stores the parsed User in UserData. toChange posts the edited name, age, address
 * and sex, plus a new avatar file if one was picked. Avatar picking first asks for storage
 * permission, then opens a Matisse picker whose result in onActivityResult sets Path for toChange
 * to upload. QQ binding passes state through the type, start and uId fields between onClick,
 * authListener and toBind, and a successful bind or unbind reloads the profile so the labels and
 * icons update.
 */
package com.valnenix.wx_education.ui.my;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valnenix.wx_education.BaseActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.bean.GetUserInfoBean;
import com.valnenix.wx_education.bean.User;
import com.valnenix.wx_education.bean.UserData;
import com.valnenix.wx_education.utils.GifSizeFilter;
import com.valnenix.wx_education.utils.ImageUtils;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText name_et, age_et, address_et;
    private TextView tel_et, sex_et, save, pwd_et, tel_xg,
            bind_qq, bind_wx, bind_sina;
    private ImageView head_img, img_qq, img_wx, img_sina;
    private TextView change_tv;
    /**
     * The array index equals the server's sex code: index 0 "女" is 0 and index 1 "男" is 1, so the
     * dialog's which value can be stored straight into Sex.
     */
    private String[] sexArry = {"女", "男"}; // 性别数组
    /**
     * Server sex code, 1 for male and 0 for female; it is set by getUserInfo and by the sex
     * dialog, and sent as text by toChange.
     */
    private int Sex;
    private Gson gson;
    /**
     * UserName, Age and Address are read from the edit texts only when save is tapped, just before
     * toChange runs.
     */
    private String userId,UserName,Age,Address,icon;
    /**
     * Cached from the last profile load and passed to ChangeTelActivity; it stays null or empty
     * when no phone is bound.
     */
    private String mobile;
    private LinearLayout back;
    private Intent intent;
    /**
     * Empty means no new avatar was picked, so toChange leaves the Img0 entry out of the request.
     */
    private String Path = ""; // 图片地址(传给服务器)
    private String wxuid,sinauid;//微信 新浪的标识
    //绑定类型和第三方标识
    private String type,uId;
    private String qquid;//qq登录标识
    /**
     * onClick sets this to "1" when the QQ button offers binding and to "2" when it offers
     * unbinding.
     */
    private String start;//标识

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeuserinfo);
        init();
        // onResume runs after onCreate, so a first launch sends this profile request twice.
        getUserInfo();
    }

    private void init() {
        userId = getIntent().getStringExtra("userId");
        icon = getIntent().getStringExtra("icon");
        gson = new Gson();
        name_et = findViewById(R.id.name_et);
        tel_et = findViewById(R.id.tel_et);
        head_img = findViewById(R.id.head_img);
        change_tv = findViewById(R.id.change_tv);
        sex_et = findViewById(R.id.sex_et);
        age_et = findViewById(R.id.age_et);
        save = findViewById(R.id.save);
        address_et = findViewById(R.id.address_et);
        pwd_et = findViewById(R.id.pwd_et);
        tel_xg = findViewById(R.id.tel_xg);
        img_qq = findViewById(R.id.img_qq);
        img_wx = findViewById(R.id.img_wx);
        img_sina = findViewById(R.id.img_sina);
        bind_qq = findViewById(R.id.bind_qq);
        bind_wx = findViewById(R.id.bind_wx);
        bind_sina = findViewById(R.id.bind_sina);

        back = findViewById(R.id.back);
        change_tv.setOnClickListener(this);
        sex_et.setOnClickListener(this);
        save.setOnClickListener(this);
        pwd_et.setOnClickListener(this);
        tel_xg.setOnClickListener(this);
        bind_qq.setOnClickListener(this);

        back.setOnClickListener(this);

        // The avatar name passed in the intent is shown at once; a null or empty name leaves the
        // layout's default image.
        if (icon!=null && !icon.equals("")){
            Glide.with(this).load("http://app.edu-service.example/FileManagerService/img/"+icon)
                    .centerCrop()
                    .into(head_img);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after returning from ChangeTelActivity, ChangePwdActivity or the QQ
        // authorization screen, so edits made there show up.
        getUserInfo();
    }

    private void getUserInfo() {
        Map<String, String> getMap = new HashMap<>();
        getMap.put("userId", userId);
        OkHttp3Utils.getmInstance(this).doGet("http://app.edu-service.example/JYZiXunService/system/ObtainXinxi?", getMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    // Code 100 is the server's success code; any other code, a null body and the
                    // empty onFailure all leave the form unchanged without a message.
                    if (content != null && content.getInt("code") == 100) {
                        GetUserInfoBean getUserInfoBean = gson.fromJson(content.toString(), GetUserInfoBean.class);
                        // The results object is serialized back to JSON and parsed again as User
                        // to give a typed user.
                        User user = gson.fromJson(gson.toJson(getUserInfoBean.getResults()), User.class);//解析results获取用户信息
                        // The shared singleton keeps the latest User so other screens can read it.
                        UserData.getInstance().sUser = user;
                        name_et.setText(user.getUserName());
                        // The cursor goes to the end of the text; a 3-character name puts it at
                        // index 3.
                        name_et.setSelection(user.getUserName().length());//将光标移至文字末尾

                        mobile = user.getMobile();
                        if (user.getMobile() != null && !TextUtils.isEmpty(user.getMobile())) {
                            tel_et.setText(user.getMobile());
                        } else {
                            tel_et.setText("请绑定手机");
                        }
                        //1为男，0为女
                        Sex = user.getSex();
                        // Any code other than 1 is shown as "女".
                        if (user.getSex() == 1) {
                            sex_et.setText("男");
                        } else {
                            sex_et.setText("女");
                        }

                        age_et.setText(String.valueOf(user.getAge()));
                        // The age is shown as a number, so an age of 0 appears as "0".
                        age_et.setSelection(String.valueOf(user.getAge()).length());

                        if (!TextUtils.isEmpty(user.getAddress())) {
                            address_et.setText(user.getAddress());
                            address_et.setSelection(user.getAddress().length());
                        }

                        //绑定微信，QQ，新浪
                        if (!TextUtils.isEmpty(user.getQqUid())) {
                            qquid = user.getQqUid();
                            img_qq.setImageResource(R.mipmap.qq_img);
                            bind_qq.setText("解除绑定");
                        }else {
                            img_qq.setImageResource(R.mipmap.qq_off);
                            // onClick compares bind_qq's text with this exact string to choose
                            // between binding and unbinding, so changing this label changes which
                            // branch runs.
                            bind_qq.setText("点击绑定");
                        }
                        if (!TextUtils.isEmpty(user.getWxUid())) {
                            wxuid = user.getWxUid();
                            img_wx.setImageResource(R.mipmap.wx_img);
                            bind_wx.setText("解除绑定");
                        }else {
                            img_wx.setImageResource(R.mipmap.wx_off);
                            bind_wx.setText("点击绑定");
                        }
                        // The Sina state is taken from the user's general uid field.
                        if (!TextUtils.isEmpty(user.getUid())) {
                            sinauid = user.getUid();
                            img_sina.setImageResource(R.mipmap.sina_img);
                            bind_sina.setText("解除绑定");
                        }else {
                            img_sina.setImageResource(R.mipmap.sina_off);
                            bind_sina.setText("点击绑定");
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                // The fields are trimmed, and empty values are sent as empty strings.
                UserName = name_et.getText().toString().trim();
                Age = age_et.getText().toString().trim();
                Address = address_et.getText().toString().trim();
                toChange();
                break;
            case R.id.change_tv:
                //更换头像
                ChoiceHeadPortrait();
                break;
            case R.id.sex_et:
                //选择性别
                showSexChooseDialog();
                break;
            case R.id.tel_xg:
                intent = new Intent(this, ChangeTelActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                break;
            case R.id.pwd_et:
                intent = new Intent(this, ChangePwdActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
            case R.id.bind_qq:
                //qq
                if (bind_qq.getText().equals("点击绑定")){
                    start="1";
                    type="1";
                    UMShareAPI.get(this).getPlatformInfo(ChangeUserInfoActivity.this, SHARE_MEDIA.QQ, authListener);
                }else {
                    start="2";
                    type="1";
                    // qquid comes from the last profile load, set when the server reported a QQ
                    // uid.
                    uId=qquid;
                    toBind();
                }
                break;
        }
    }


    /**
     * 绑定
     */
    private void toBind() {
        // Sends type, start, uId and userId as a GET request and shows the server's msg for any
        // reply. On code 100 it reloads the profile, which flips the button label and icon.
        Map<String, String> bindMap = new HashMap<>();
        bindMap.put("type",type);
        bindMap.put("start",start);
        bindMap.put("uId",uId);
        bindMap.put("userId",userId);
        OkHttp3Utils.getmInstance(ChangeUserInfoActivity.this).doGet("http://app.edu-service.example/JYZiXunService//system/bangdingjiebang?", bindMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                if (content!=null){
                    try {
                        show_Toast(content.getString("msg"));
                        if (content.getInt("code")==100) getUserInfo();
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


    private void toChange() {
        Map<String, String> HeadMap = new HashMap<>(); // 头像 json
        // Img0 is added only when a new image was picked, so without one the request carries just
        // the text fields.
        if (!TextUtils.isEmpty(Path)) HeadMap.put("Img0", Path);

        Map<String, String> changeMap = new HashMap<>();
        changeMap.put("userId", userId);
        changeMap.put("userName", UserName);
        changeMap.put("address", Address);
        changeMap.put("age", Age);
        // Sex is sent as "0" or "1".
        changeMap.put("sex", String.valueOf(Sex));

        OkHttp3Utils.getmInstance(this).doPost("http://app.edu-service.example/JYZiXunService//system/editGeren?", HeadMap, changeMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    if (content != null && content.getInt("code") == 100) {
                        // On success the screen closes; on any other code the server's msg is
                        // shown and the form stays open.
                        finish();
                    } else if (content != null) {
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

    /**
     * 选择性别
     */
    private void showSexChooseDialog() {
        // The dialog always preselects index 0, whatever the current Sex is. A pick updates the
        // label and Sex at once, but nothing reaches the server until save.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(sexArry, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sex_et.setText(sexArry[which]);
                        Sex=which;
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Links the Matisse forResult call to the check in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private static final int CROP_SMALL_PICTURE = 2;
    private Bitmap mBitmap;
    protected static Uri tempUri;
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private void ChoiceHeadPortrait() {

        // Storage permission is requested before the picker opens; RxPermissions emits a Boolean
        // saying whether it was granted.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The picker allows one item, can capture with the camera through the
                        // given file provider authority, stays in portrait and loads thumbnails
                        // with Glide.
                        if (aBoolean) {
                            //执行权限通过后的操作
                            Matisse.from(ChangeUserInfoActivity.this)
                                    .choose(MimeType.ofAll(), false)
                                    .countable(true)
                                    //开启相机
                                    .capture(true)
                                    .captureStrategy(new CaptureStrategy(true, "com.valnenix.wx_education.fileprovider"))
                                    .maxSelectable(1)
                                    .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine())
                                    .forResult(REQUEST_CODE_CHOOSE);
                        } else {
                            //执行权限被拒绝后的操作
                            Toast.makeText(ChangeUserInfoActivity.this, R.string.permission_request_denied,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored and leave Path unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            //得到图片的全路径
            String path = null;
            // Each pass overwrites path, so the last entry wins; with maxSelectable(1) that is the
            // single picked file.
            for (int i = 0; i < Matisse.obtainResult(data).size(); i++) {
                path = Matisse.obtainPathResult(data).get(i);
            }
            // The new path is only stored here; the upload happens later in toChange when save is
            // tapped.
            Path = path;
            //将图片显示在imageview中
            Bitmap bitmap = ImageUtils.loadBitmap(path);
            head_img.setImageBitmap(bitmap);
        }
    }

    /**
     * 自写回调，qq、微信、新浪
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // type was set in onClick before authorization started; only "1" (QQ) is handled, so
            // any other type does nothing.
            switch (type) {
                case "1"://qq
                    // The platform's uid becomes uId, which toBind then sends with start "1".
                    uId = data.get("uid");
                    toBind();
                    break;
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Authorization errors are only logged, so the user sees no message and the button
            // label stays as it was.
            Log.i("AAA", "错误" + t.getMessage());

        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

}
