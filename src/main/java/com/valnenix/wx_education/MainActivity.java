/*
 * Runs the app's main screen: a content frame under a header bar, a left sliding menu holding
 * LeftFragment, a search button and a three-tab RadioGroup that swaps the content fragment.
 * onCreate registers with App, starts a user-info refresh when a userId is stored, binds views,
 * builds the menu, shows FirstFragment and only then attaches the tab listener, so its own
 * setChecked calls switch nothing. In this activity, content changes go through switchConent,
 * which ChanleAdapter also calls. The refreshed user sits in UserData and decides whether the "my"
 * tab opens or goes to login. Back exits only when pressed twice within two seconds.
 */
package com.valnenix.wx_education;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.wx_education.bean.GetUserInfoBean;
import com.valnenix.wx_education.bean.User;
import com.valnenix.wx_education.bean.UserData;
import com.valnenix.wx_education.fragment.ElseFragment;
import com.valnenix.wx_education.fragment.FindFragment;
import com.valnenix.wx_education.fragment.FirstFragment;
import com.valnenix.wx_education.fragment.LeftFragment;
import com.valnenix.wx_education.fragment.MyFragment;
import com.valnenix.wx_education.ui.home.SearchActivity;
import com.valnenix.wx_education.ui.login.LoginActivity;
import com.valnenix.wx_education.utils.Data;
import com.valnenix.wx_education.utils.SharedPreferencesUtils;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements
        View.OnClickListener {
    /**
     * Built in initSlidingMenu. The tab listener and onClick change its touch mode, so it must
     * exist before initRgListener runs.
     */
    private SlidingMenu sm;
    private ImageView topButton;
    private TextView topTextView;
    /**
     * The fragment last passed to switchConent. It is saved into the state bundle and read back in
     * initSlidingMenu.
     */
    private Fragment mContent;
    private RelativeLayout head;
    private TextView find;
    private RadioGroup first_rg;
    private RadioButton rb_first;
    /**
     * findFragment and myFragment are made once in init and reused on every switch to the set or
     * my tab, while the home tab builds a new fragment each time.
     */
    private FindFragment findFragment;
    private MyFragment myFragment;
    /**
     * Time in ms of the back press that last showed the exit toast. Starting at 0 means the first
     * press always toasts.
     */
    private long time = 0;
    private Intent intent;
    /**
     * Each tab switch moves currentTabId into previousTabId, so the my tab can restore the earlier
     * selection when no user is logged in.
     */
    private int previousTabId = 0, currentTabId = R.id.home;

    private App app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (app == null) {
            // The cast needs the application class to be App, or it throws ClassCastException.
            app = (App) getApplication();
        }
        // Registers this activity with App so that removeALLActivity can close it along with the
        // others.
        addActivity();
        toCheckLog();
        init();
        if (getIntent().getIntExtra("backType", 0) == 1) {
            rb_first.setChecked(true);
        }
        // 设置左视图
        initSlidingMenu(savedInstanceState);
        topButton.setOnClickListener(this);
        find.setOnClickListener(this);
        rb_first.setChecked(true);
        switchConent(new FirstFragment(), "星河学苑发布", 1, "");
        initRgListener();
    }

    public void addActivity() {
        app.addActivity(this);
    }

    /**
     * 清理所有操作界面
     */
    public void removeALLActivity() {
        app.removeALLActivity();
    }

    /**
     * Created anew on each accepted user-info response.
     */
    private Gson gson;

    // 如果有登录记录就重新获取用户登录信息
    private void toCheckLog() {
        // An empty default means no stored login, so no request is sent.
        String userId = SharedPreferencesUtils.getString(this, "userId", "");
        if (!TextUtils.isEmpty(userId)) {
            getUserInfo(userId);
        }
    }

    private void getUserInfo(String userId) {
        Map<String, String> getMap = new HashMap<String, String>();
        getMap.put("userId", userId);
        OkHttp3Utils.getmInstance(this).doGet("http://api.example/JYZiXunService/system/ObtainXinxi?", getMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    // Only code 100 is accepted. A null body, another code or onFailure leaves
                    // UserData.sUser unchanged.
                    if (content != null && content.getInt("code") == 100) {
                        gson = new Gson();
                        GetUserInfoBean getUserInfoBean = gson.fromJson(content.toString(), GetUserInfoBean.class);
                        // Turns the results payload into a User by writing it back to JSON and
                        // parsing that JSON as User.
                        User user = gson.fromJson(gson.toJson(getUserInfoBean.getResults()), User.class);
                        // A non-null sUser is what lets the my tab open MyFragment.
                        UserData.getInstance().sUser = user;// 用于app记录数据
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

    private void initRgListener() {
        first_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.home:
                        // Keeps the previous tab so that the "my" case can check it again.
                        previousTabId = currentTabId;
                        currentTabId = first_rg.getCheckedRadioButtonId();
                        // An empty Data.type means no channel has been picked from the menu.
                        // ChanleAdapter sets Data.type and Data.title, after which home reopens
                        // that channel in a new ElseFragment.
                        if (Data.type.equals("")) {
                            switchConent(new FirstFragment(), "星河学苑发布", 1, "");
                        } else {
                            switchConent(new ElseFragment(), Data.title, 1, Data.type);
                        }
                        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        break;
                    case R.id.my:
                        previousTabId = currentTabId;
                        currentTabId = first_rg.getCheckedRadioButtonId();
                        // With no user, check(previousTabId) fires this listener again. From home:
                        // previous=home, current=my; then check(home) runs the home case, which
                        // rebuilds home and leaves previous=my, current=home. LoginActivity then
                        // opens.
                        if (UserData.getInstance().sUser == null) {
                            first_rg.check(previousTabId);
                            intent = new Intent(MainActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // Type 2 hides the menu button, since it is not type 1.
                            switchConent(myFragment, "我的", 2, "");
                            sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        }
                        break;
                    case R.id.set:
                        previousTabId = currentTabId;
                        currentTabId = first_rg.getCheckedRadioButtonId();
                        switchConent(findFragment, "设置", 2, "");
                        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 初始化
     */
    private void init() {
        // Must run before initSlidingMenu, initRgListener and switchConent, all of which use these
        // views and fragments.
        first_rg = findViewById(R.id.first_rg);
        topTextView = findViewById(R.id.topTv);
        topButton = findViewById(R.id.topButton);
        head = findViewById(R.id.head);
        rb_first = findViewById(R.id.home);
        findFragment = new FindFragment();
        myFragment = new MyFragment();
        find = findViewById(R.id.find);
    }

    /**
     * 设置左视图
     */
    private void initSlidingMenu(Bundle savedInstanceState) {
        // 如果保存的状态不为空得到之前保存的Fragment，否则实例化FirstFragment
        if (savedInstanceState != null) {
            // Restores the fragment stored under "mContent" by onSaveInstanceState, if any.
            mContent = getSupportFragmentManager().getFragment(
                    savedInstanceState, "mContent");
        }
        if (mContent == null) {
            mContent = new FirstFragment();
        }
        // 设置左视图
        setBehindContentView(R.layout.menu_frame_left);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, new LeftFragment()).commit();
        // 实例化滑动菜单对象
        sm = getSlidingMenu();
        // 只设置左边菜单滑动
        sm.setMode(SlidingMenu.LEFT);
        // 设置滑动阴影的宽度
        sm.setShadowWidthRes(R.dimen.shadow_width);
        // 设置滑动菜单阴影的图像资源
        sm.setShadowDrawable(null);
        // 设置滑动菜单视图的宽度
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置渐入渐出效果的值
        sm.setFadeDegree(0.35f);
        // 设置触摸屏幕的模式
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // 设置滑动时菜单的是否淡入淡出
        sm.setBehindScrollScale(0.0f);
    }

    /**
     * 保存状态时调用
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current content fragment under the key that initSlidingMenu reads back.
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    /**
     * 切换fragment
     */
    public void switchConent(Fragment fragment, String title, int type,
                             String lanmuId) {
        // Recorded for every type, so state saving follows the latest switch.
        mContent = fragment;
        // Type 1 shows the header, closes the menu, passes lanmuId as an argument and shows the
        // menu button. Any other type sets no arguments, leaves the header's visibility as it was
        // and hides the button.
        if (type == 1) {
            // 显示HeadView
            head.setVisibility(View.VISIBLE);
            getSlidingMenu().showContent();
            topTextView.setText(title);
            Bundle bundle = new Bundle();
            bundle.putString("lanmuId", lanmuId);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();
            // 显示topButton
            head.findViewById(R.id.topButton).setVisibility(View.VISIBLE);
            ((TextView) head.findViewById(R.id.topTv)).setText(title);
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();
            // 隐藏topButton
            head.findViewById(R.id.topButton).setVisibility(View.GONE);
            ((TextView) head.findViewById(R.id.topTv)).setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topButton:
                // Opens the sliding menu if closed, closes it if open.
                toggle();
                break;
            case R.id.find:
                // Swiping stays off after search opens until a tab switch sets full-screen touch
                // mode again.
                sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Back only goes through exit(), so the default back action never runs; other keys get their
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Example: presses at 10000 and 11500 ms differ by 1500, so the process exits. Presses at
        // 10000 and 13000 differ by 3000, so the toast shows again and time resets to 13000.
        if ((System.currentTimeMillis() - time) > 2000) {
            time = System.currentTimeMillis();
            Toast.makeText(MainActivity.this, "再按一次退出《星河学苑》",
                    Toast.LENGTH_SHORT).show();
        } else {
            System.exit(0);
        }
    }
}
