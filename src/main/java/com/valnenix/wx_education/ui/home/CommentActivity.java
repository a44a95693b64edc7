/*
 * Shows the paged comment list for one information item, whose id arrives as the "informationId"
 * intent extra, and lets the user post, reply to, copy or delete comments. onCreate binds the
 * views and loads page 1 through getList. Pull-to-refresh also calls getList, which rebuilds the
 * adapter, while load-more calls toMore, which appends the next page of 15 to the shared
 * resultsBeenList. Tapping a row opens a popup whose reply action stores commentId and userUserId
 * so that the next toAdd sends them. A successful add clears that reply state, and both a
 * successful add and a successful delete reload from page 1.
 */
package com.valnenix.wx_education.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valnenix.wx_education.BaseActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.bean.CommentListBean;
import com.valnenix.wx_education.bean.UserData;
import com.valnenix.wx_education.ui.login.LoginActivity;
import com.valnenix.wx_education.utils.WindowUtils;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.valnenix.wx_education.utils.time.DataUtils;
import com.valnenix.wx_education.utils.view.CircleImageView;
import com.valnenix.wx_education.utils.view.ContainsEmojiEditText;
import com.valnenix.wx_education.utils.view.LoadListView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener, LoadListView.ILoadListener, LoadListView.RLoadListener {
    private LoadListView comment_lv;
    private ContainsEmojiEditText et;
    private TextView add;
    private CommentListAdapter adapter;
    private Gson gson;
    /**
     * Id of the information item whose comments are shown. It is read once from the intent in init
     * and sent with every list and add request; no default is supplied when the extra is absent.
     */
    private String informationId;
    /**
     * Trimmed text of the input box, captured when the add button is clicked. toAdd sends it and
     * empties it after a successful post.
     */
    private String Content;
    /**
     * Filled from UserData when LoginActivity returns. The requests in this class read the user id
     * from UserData directly, not from this field.
     */
    private String userId;
    /**
     * Last page loaded. getList resets it to 1, and toMore asks for pageNum + 1, raising it only
     * when the server answers code 100.
     */
    private int pageNum;
    private int pageSize;
    /**
     * Rows behind the adapter. getList replaces this with a fresh page-1 list, toMore appends to
     * it, and item clicks index into it.
     */
    private List<CommentListBean.ResultsBean> resultsBeenList;
    /**
     * Id of the comment being replied to, set by the popup's reply action and sent by toAdd. It is
     * null until a reply is chosen and becomes empty after a successful post.
     */
    private String commentId;
    /**
     * Author of the comment being replied to. It is recorded together with commentId and cleared
     * with it after posting.
     */
    private String userUserId;
    private LinearLayout back;

    /**
     * init must run before getList and before the listeners are set, because it binds every view
     * and reads informationId. The two LoadListView interfaces route load-more to onLoad and
     * pull-to-refresh to onRefresh.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        init();
        getList();
        add.setOnClickListener(this);
        et.setOnClickListener(this);
        comment_lv.setInterface(this);
        comment_lv.setReflashInterface(this);
        back.setOnClickListener(this);
    }

    /**
     * Runs when an activity started for a result returns, whatever the request or result code. If
     * a user is now logged in, their id is copied into userId.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UserData.getInstance().sUser != null) {
            userId = UserData.getInstance().sUser.getUserId();
        }
    }

    /**
     * Fetches page 1 (15 rows) and, on code 100, builds a new adapter over the fresh list, so a
     * refresh or a reload after add or delete drops any pages loaded by toMore. reflashComplete is
     * called on both success and failure so that the refresh indicator stops either way.
     */
    private void getList() {
        //评论列表接口调用
        Map<String, String> commentMap = new HashMap<>();
        commentMap.put("informationId", informationId);
        commentMap.put("pageNum", "1");
        commentMap.put("pageSize", "15");
        OkHttp3Utils.getmInstance(this).doGet("http://app.education.example/JYZiXunService/system/informationComment.do?", commentMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                comment_lv.reflashComplete();
                try {
                    // Only code 100 counts as success. Any other code leaves the current list, the
                    // adapter and pageNum unchanged.
                    if (content != null && content.getInt("code") == 100) {
                        pageNum = 1;
                        CommentListBean commentListBean = gson.fromJson(content.toString(), CommentListBean.class);
                        resultsBeenList = commentListBean.getResults();
                        adapter = new CommentListAdapter(resultsBeenList, CommentActivity.this);
                        comment_lv.setAdapter(adapter);
                        comment_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Item actions need a login. Without one the user is sent to
                                // LoginActivity with request code 1, which brings them back
                                // through onActivityResult.
                                if (UserData.getInstance().sUser == null) {
                                    show_Toast("请先登录");
                                        Intent intent=new Intent(CommentActivity.this,LoginActivity.class);
                                        startActivityForResult(intent,1);
                                } else {
                                    //position减去列表头部
                                    showPop(resultsBeenList.get(position - 1).getUserId(),resultsBeenList.get(position - 1).getUserName(),resultsBeenList.get(position - 1).getContent(),resultsBeenList.get(position - 1).getCommentId());
                                }

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                comment_lv.reflashComplete();
            }
        });
    }

    /**
     * 弹窗显示
     */
    private void showPop(String UserId,String userName,String Content,String CommentId) {
        // Builds a centred, focusable popup for one comment with reply, copy, delete and cancel
        // actions. The BitmapDrawable background is set so that a touch outside the popup can
        // dismiss it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_talk, null);
        final PopupWindow popupWindow=new PopupWindow(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(
                contentView, Gravity.CENTER, 0, 0);
        //当弹出Popupwindow时，背景变半透明
        WindowUtils.backgroundAlpha(this,0.5f);
        //设置Popupwindow关闭监听，当Popupwindow关闭，背景恢复1f
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowUtils.backgroundAlpha(CommentActivity.this,1f);
            }
        });
        TextView back= contentView.findViewById(R.id.back);
        TextView copy= contentView.findViewById(R.id.copy);
        TextView del= contentView.findViewById(R.id.del);
        TextView esc= contentView.findViewById(R.id.esc);
        // Delete is shown only when the logged-in user wrote this comment. This relies on sUser
        // being non-null, which the item click handler checks before calling showPop.
        if (UserData.getInstance().sUser.getUserId().equals(UserId)){
            del.setVisibility(View.VISIBLE);
        }else {
            del.setVisibility(View.GONE);
        }
        // Reply sends nothing by itself. It stores the target so that the next toAdd posts a
        // reply, and the hint shows who is being answered.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setHint("回复: "+userName);
                userUserId=UserId;
                commentId=CommentId;
                popupWindow.dismiss();
            }
        });
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // android.text.ClipboardManager is the older text-only clipboard API. setText
                // replaces the clipboard contents with the comment body.
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(Content);
                show_Toast("已复制到剪切板");
                popupWindow.dismiss();
            }
        });
        // Deletion runs without a confirmation step. The popup closes at once while the request is
        // still pending.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todel(CommentId);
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
     * 删除该条评论
     * @param commentId
     */
    private void todel(String commentId) {
        // Sends the delete request for the given id. A code-100 reply reloads the list from page
        // 1; onFailure does nothing, so the list stays as it was.
        Map<String, String> map = new HashMap<>();
        map.put("commentId",commentId);
        OkHttp3Utils.getmInstance(this).doGet("http://app.education.example/JYZiXunService//system/delComment?", map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    if (content != null && content.getInt("code") == 100) {
                        getList();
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
     * 初始化
     */
    private void init() {
        // One Gson instance is shared by the page-1 and load-more callbacks.
        gson = new Gson();
        //取得informationId
        Intent intent = getIntent();
        informationId = intent.getStringExtra("informationId");

        comment_lv = findViewById(R.id.comment_lv);
        et = findViewById(R.id.et);
        add = findViewById(R.id.add);
        resultsBeenList = new ArrayList<>();
        pageNum = 1;
        back = findViewById(R.id.back);
    }

    /**
     * One handler serves the add button, the input box and the back view. Because Content is
     * trimmed before the emptiness check, whitespace-only input posts nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add://添加评论
                Content = et.getText().toString().trim();
                if (!TextUtils.isEmpty(Content)) {
                    toAdd();
                }
                break;
            case R.id.et://未登录时跳转登录
                if (UserData.getInstance().sUser == null) {
                    show_Toast("请先登录");
                        Intent intent=new Intent(CommentActivity.this,LoginActivity.class);
                        startActivityForResult(intent,1);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Posts the comment, checking login again because the add button can be reached without one.
     * commentId is null or empty for a top-level comment and holds the target id when replying. On
     * code 100 the input, the hint and the reply state are reset and the list reloads from page 1.
     */
    private void toAdd() {
        if (UserData.getInstance().sUser == null) {
            show_Toast("请先登录");
            startActivityForResult(new Intent(CommentActivity.this, LoginActivity.class), 1);
            return;
        }
        Map<String, String> addMap = new HashMap<>();
        addMap.put("informationId", informationId);
        addMap.put("userId", UserData.getInstance().sUser.getUserId());
        addMap.put("commentId",commentId);
        addMap.put("content", Content);
        OkHttp3Utils.getmInstance(this).doGet("http://app.education.example/JYZiXunService/system/comment.do?", addMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    if (content != null && content.getInt("code") == 100) {
                        et.setText("");
                        et.setHint("输入评论");
                        Content = "";
                        userUserId = "";
                        commentId = "";
                        getList();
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
    public void onLoad() {
        toMore();
    }

    /**
     * Requests the page after pageNum and appends it to resultsBeenList, then notifies the adapter
     * built by getList. For example, after page 1 it asks for page 2, and pageNum becomes 2 only
     * on a code-100 answer, so a failed request asks for the same page next time. loadCompleted is
     * called on both outcomes to end the load-more state.
     */
    private void toMore() {
        Map<String, String> commentMap = new HashMap<>();
        commentMap.put("informationId", informationId);
        commentMap.put("pageNum", String.valueOf(pageNum + 1));
        commentMap.put("pageSize", "15");
        OkHttp3Utils.getmInstance(this).doGet("http://app.education.example/JYZiXunService/system/informationComment.do?", commentMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                comment_lv.loadCompleted();
                try {
                    if (content != null && content.getInt("code") == 100) {
                        pageNum++;
                        CommentListBean commentListBean = gson.fromJson(content.toString(), CommentListBean.class);
                        resultsBeenList.addAll(commentListBean.getResults());
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                comment_lv.loadCompleted();
            }

        });
    }

    /**
     * Pull-to-refresh reloads page 1 through getList, replacing the adapter.
     */
    @Override
    public void onRefresh() {
        getList();
    }

    /**
     * Keeps a reference to the list it is given rather than a copy of it. Appending to
     * resultsBeenList and then calling notifyDataSetChanged therefore shows the new rows.
     */
    class CommentListAdapter extends BaseAdapter {
        List<CommentListBean.ResultsBean> list;
        Context context;

        public CommentListAdapter(List<CommentListBean.ResultsBean> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the row position.
            return position;
        }

        /**
         * Reuses convertView and the ViewHoder stored in its tag, so the row layout is inflated
         * and its views looked up only once per recycled row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder hoder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_lv, null);
                hoder = new ViewHoder();
                hoder.content = convertView.findViewById(R.id.content);
                hoder.name = convertView.findViewById(R.id.name);
                hoder.time = convertView.findViewById(R.id.time);
                hoder.head_img = convertView.findViewById(R.id.head_img);
                convertView.setTag(hoder);
            } else {
                hoder = (ViewHoder) convertView.getTag();
            }
            // The avatar URL is the fixed image path followed by the icon name from the bean.
            Glide.with(context).load("http://app.education.example/FileManagerService/img/" + list.get(position).getUserIcon()).into(hoder.head_img);
            hoder.name.setText(list.get(position).getUserName());
            // A reply carries the name of the user it answers. When that name is present the text
            // is prefixed with it; otherwise only the content is shown.
            if (!TextUtils.isEmpty(list.get(position).getUserUserName())) {
                hoder.content.setText("回复 " + list.get(position).getUserUserName() + ": " + list.get(position).getContent());
            } else {
                hoder.content.setText(list.get(position).getContent());
            }
            // If the creation date cannot be parsed, the time view keeps whatever text the
            // recycled row showed before.
            try {
                hoder.time.setText(DataUtils.getTimeFormatText(list.get(position).getCreateDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Cached in each row's tag so that getView can skip the findViewById calls.
         */
        class ViewHoder {
            TextView content;
            TextView name;
            TextView time;
            CircleImageView head_img;
        }
    }
}
