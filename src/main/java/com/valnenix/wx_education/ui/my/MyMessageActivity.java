/*
 * Shows messages of type 2 from the Message endpoint in a paging list and lets the user answer one
 * inline. getMes loads page one and rebuilds the adapter, toMore appends further pages, and
 * pageNum links the two. Tapping a row opens a popup whose buttons open the reply box, open
 * CommentActivity, open DetailActivity or close the popup. Choosing reply stores the row's comment
 * and article ids in fields. Pressing add then sends the typed text with those ids through
 * toCallback, which clears the box on success.
 */
package com.valnenix.wx_education.ui.my;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnenix.wx_education.BaseActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.adapter.MyMesLvAdapter;
import com.valnenix.wx_education.bean.MyMesBean;
import com.valnenix.wx_education.ui.home.CommentActivity;
import com.valnenix.wx_education.ui.home.DetailActivity;
import com.valnenix.wx_education.utils.WindowUtils;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.valnenix.wx_education.utils.view.LoadListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity implements LoadListView.ILoadListener, LoadListView.RLoadListener {
    private LoadListView mes_lv;
    private LinearLayout back;
    private Gson gson;
    private String userId;
    /**
     * Last page fetched successfully. Each page-one load resets it to 1, and only a successful
     * load-more raises it.
     */
    private int pageNum;
    private MyMesLvAdapter myMesLvAdapter;
    private List<MyMesBean.ResultsBean> resultsBeanList;
    private RelativeLayout say_ll;
    private EditText et;
    private TextView add;
    /**
     * Trimmed reply text, read when add is pressed and emptied after a successful send.
     */
    private String Content;
    /**
     * Id of the comment being answered. The popup's reply button sets it, toCallback sends it, and
     * a successful reply resets it to an empty string.
     */
    private String commendId;
    /**
     * Article id of the comment being answered, set together with commendId; unlike commendId it
     * is kept after sending.
     */
    private String InformationId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        init();
        getMes();
        mes_lv.setInterface(this);
        mes_lv.setReflashInterface(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the text is trimmed, whitespace-only input counts as empty and sends no
                // request.
                Content = et.getText().toString().trim();
                if (!TextUtils.isEmpty(Content)){
                    toCallback();
                }
            }
        });
    }

    private void getMes() {
        Map<String,String> mesMap=new HashMap<>();
        mesMap.put("userId",userId);
        mesMap.put("type","2");
        mesMap.put("pageNum","1");
        mesMap.put("pageSize","15");
        OkHttp3Utils.getmInstance(this).doGet("http://api.service.example/JYZiXunService/system/Message?", mesMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                // Stops the refresh indicator before parsing, so it ends on any response;
                // onFailure does the same.
                mes_lv.reflashComplete();
                try{
                    if (content!=null){
                        if (content.getInt("code")==100){
                            pageNum=1;
                            MyMesBean myMesBean = gson.fromJson(content.toString(), MyMesBean.class);
                            // Replaces the list and the adapter with the page-one results, so
                            // pages appended earlier are dropped on refresh.
                            resultsBeanList = myMesBean.getResults();
                            myMesLvAdapter = new MyMesLvAdapter(resultsBeanList, MyMessageActivity.this);
                            mes_lv.setAdapter(myMesLvAdapter);
                            myMesLvAdapter.notifyDataSetChanged();
                            mes_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Subtracts one from the clicked position to reach the bean,
                                    // so position 1 maps to the first message. The three values go
                                    // to showPop, whose buttons capture them.
                                    showPop(resultsBeanList.get(position-1).getCommentId(),
                                            resultsBeanList.get(position-1).getInformationId(),
                                            resultsBeanList.get(position-1).getUserName());
                                }
                            });
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mes_lv.reflashComplete();
            }
        });
    }

    /**
     * Builds a new wrap-content popup on each call, centred on screen and focusable so it takes
     * input while shown.
     */
    private void showPop(String CommentId ,String informationId,String userName) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_mymes, null);
        final PopupWindow popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        // Dims the activity window to half opacity while the popup is up. The dismiss listener
        // restores full opacity, so each button dismisses the popup after its action to undo the
        // dimming.
        WindowUtils.backgroundAlpha(this, 0.5f);//添加透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowUtils.backgroundAlpha(MyMessageActivity.this, 1f);
            }
        });
        TextView back=contentView.findViewById(R.id.back);
        TextView copy=contentView.findViewById(R.id.copy);
        TextView del=contentView.findViewById(R.id.del);
        TextView esc=contentView.findViewById(R.id.esc);
        // Starts a reply: it reveals the input row, puts the author's name in the hint, and stores
        // the comment and article ids that toCallback will send.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                say_ll.setVisibility(View.VISIBLE);
                et.setHint("回复: "+userName);
                commendId = CommentId;
                InformationId = informationId;
                popupWindow.dismiss();
            }
        });
        // Opens CommentActivity for this message's article, passing the current userId along.
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyMessageActivity.this, CommentActivity.class);
                intent.putExtra("informationId",informationId);
                intent.putExtra("userId",userId);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        // Opens DetailActivity for this message's article.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyMessageActivity.this,DetailActivity.class);
                intent.putExtra("informationId",informationId);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        esc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sends the reply as GET query parameters: the stored article id, the user id, the id of the
     * comment being answered and the typed text.
     */
    private void toCallback() {
        Map<String,String>addMap=new HashMap<>();
        addMap.put("informationId",InformationId);
        addMap.put("userId",userId);
        addMap.put("commentId",commendId);
        addMap.put("content",Content);
        OkHttp3Utils.getmInstance(this).doGet("http://api.service.example/JYZiXunService/system/comment.do?", addMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try{
                    if (content!=null){
                        // On code 100 it hides the reply box, restores the default hint and clears
                        // the stored text and comment id. Any other outcome, failure included,
                        // leaves the box open with the text in place, so add can be pressed again.
                        if (content.getInt("code")==100){

                            show_Toast("回复成功");
                            say_ll.setVisibility(View.GONE);
                            et.setText("");
                            et.setHint("输入评论");
                            Content="";
                            commendId="";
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

    private void init() {
        gson=new Gson();
        userId=getIntent().getStringExtra("userId");
        pageNum=1;

        mes_lv = findViewById(R.id.mes_lv);
        back = findViewById(R.id.back);
        resultsBeanList=new ArrayList<>();
        say_ll = findViewById(R.id.say_ll);
        et = findViewById(R.id.et);
        add = findViewById(R.id.add);
    }

    @Override
    public void onLoad() {
        toMore();
    }

    private void toMore() {
        Map<String,String> mesMap=new HashMap<>();
        mesMap.put("userId",userId);
        mesMap.put("type","2");
        // Requests the page after the last one loaded. pageNum rises only on success, so a failed
        // load asks for the same page again.
        mesMap.put("pageNum",String.valueOf(pageNum + 1));
        mesMap.put("pageSize","15");
        OkHttp3Utils.getmInstance(this).doGet("http://api.service.example/JYZiXunService/system/Message?", mesMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                mes_lv.loadCompleted();
                try{
                    if (content!=null){
                        if (content.getInt("code")==100){
                            pageNum++;
                            MyMesBean myMesBean = gson.fromJson(content.toString(), MyMesBean.class);

                            // Appends without checking for an empty page, so reaching the end adds
                            // nothing yet still advances pageNum.
                            resultsBeanList.addAll(myMesBean.getResults());
                            myMesLvAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                mes_lv.loadCompleted();
            }
        });

    }

    @Override
    public void onRefresh() {
        getMes();
    }
}
