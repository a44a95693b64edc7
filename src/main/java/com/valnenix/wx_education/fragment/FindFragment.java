/*
 * Settings screen that shows the app's cache size and installed version and offers rows to share
 * the app, toggle push, check for an update and clear the cache. onCreateView binds the views
 * through initView, fills both labels, sends clicks from four views to onClick, and sets the
 * checkbox from the "isOpen" preference. onClick picks the action by view id. Sharing opens a
 * BottomDialog whose items call ShareSDKUtils.shareWeb, the checkbox resumes or stops JPush and
 * stores the flag, the update row calls toGetSys, and the cache row deletes the caches and
 * recomputes the label. Static helpers do the file work, and onActivityResult passes results on to
 * UMShareAPI.
 */
package com.valnenix.wx_education.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.valnenix.wx_education.R;
import com.valnenix.wx_education.Share.BottomDialog;
import com.valnenix.wx_education.Share.Defaultcontent;
import com.valnenix.wx_education.Share.Item;
import com.valnenix.wx_education.Share.OnItemClickListener;
import com.valnenix.wx_education.ShareSDKUtils;
import com.valnenix.wx_education.url_Interface.Url_Interface;
import com.valnenix.wx_education.utils.SharedPreferencesUtils;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.valnenix.wx_education.utils.update.UpdateVersionUtil;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends Fragment implements View.OnClickListener {

    private TextView cache_num;
    private RelativeLayout del_cache;
    private Gson gson;
    /**
     * Checked when the "isOpen" preference is "0", unchecked otherwise.
     */
    private CheckBox jpush_ck;
    private TextView up_version;
    private RelativeLayout up_rl;
    private RelativeLayout layoutFind_share;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmeng_find, null);
        initView(view);
        // The label counts only the internal cache dir, although clearing also deletes the
        // external cache.
        cache_num.setText("已使用缓存: " + formatFileSize(getDirSize(getActivity().getCacheDir())));
        up_version.setText("当前版本: V " + getVersion());

        del_cache.setOnClickListener(this);
        jpush_ck.setOnClickListener(this);
        up_rl.setOnClickListener(this);
        layoutFind_share.setOnClickListener(this);

        // A missing preference defaults to "0", so the box starts checked until the user unchecks
        // it.
        if (SharedPreferencesUtils.getString(getContext(), "isOpen", "0").equals("0")) {
            jpush_ck.setChecked(true);
        } else {
            jpush_ck.setChecked(false);
        }

        return view;
    }

    private void initView(View view) {
        cache_num = view.findViewById(R.id.cache_num);
        del_cache = view.findViewById(R.id.del_cache);
        gson = new Gson();
        jpush_ck = view.findViewById(R.id.jpush_ck);
        up_version = view.findViewById(R.id.up_version);
        up_rl = view.findViewById(R.id.up_rl);
        layoutFind_share = view.findViewById(R.id.layoutFind_share);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutFind_share: {
                // Every share item sends the same URL, image and app name (as both title and
                // text); only the SHARE_MEDIA target differs.
                final BottomDialog bottomDialog = new BottomDialog(getActivity());
                bottomDialog.title("分享应用");
                bottomDialog.orientation(LinearLayout.HORIZONTAL);
                bottomDialog.inflateMenu(R.menu.menu_share, new OnItemClickListener() {
                    @Override
                    public void click(Item item) {
                        String title = getResources().getString(R.string.app_name);
                        switch (item.getId()) {
                            case R.id.wechat:
                                ShareSDKUtils.shareWeb(
                                        getActivity(),
                                        Defaultcontent.url,
                                        title,
                                        title,
                                        Defaultcontent.imageurl,
                                        R.mipmap.logo,
                                        SHARE_MEDIA.WEIXIN
                                );
                                break;
                            case R.id.moments:
                                ShareSDKUtils.shareWeb(getActivity(),
                                        Defaultcontent.url,
                                        title,
                                        title,
                                        Defaultcontent.imageurl,
                                        R.mipmap.logo,
                                        SHARE_MEDIA.WEIXIN_CIRCLE);
                                break;
                            case R.id.qq:
                                ShareSDKUtils.shareWeb(
                                        getActivity(),
                                        Defaultcontent.url,
                                        title,
                                        title,
                                        Defaultcontent.imageurl,
                                        R.mipmap.logo,
                                        SHARE_MEDIA.QQ
                                );
                                break;
                            case R.id.qzone:
                                ShareSDKUtils.shareWeb(
                                        getActivity(),
                                        Defaultcontent.url,
                                        title,
                                        title,
                                        Defaultcontent.imageurl,
                                        R.mipmap.logo,
                                        SHARE_MEDIA.QZONE
                                );
                                break;
                        }
                        // The dialog closes after any item click, including ids that match none of
                        // the four cases.
                        bottomDialog.close();
                    }
                });
                bottomDialog.show();
                break;
            }
            case R.id.jpush_ck:
                // CompoundButton toggles itself before calling the click listener, so isChecked
                // already holds the state the user just chose.
                if (jpush_ck.isChecked()) {
                    JPushInterface.resumePush(getContext());
                    // "0" is stored with push resumed and "1" with push stopped, which matches the
                    // check in onCreateView.
                    SharedPreferencesUtils.put(getContext(), "isOpen", "0");
                } else {
                    JPushInterface.stopPush(getContext());
                    SharedPreferencesUtils.put(getContext(), "isOpen", "1");
                }
                break;
            case R.id.up_rl:
                toGetSys();
                break;
            case R.id.del_cache:
                FindFragment.clearAllCache(getContext());
                // deleteDir also removes the cache directory itself, so getDirSize may then find
                // no directory and the label reads 0.00B.
                cache_num.setText("已使用缓存: " + formatFileSize(getDirSize(getActivity().getCacheDir())));

                break;
        }
    }

    /**
     * The server's "android" value and versionName are both parsed as doubles. With server 1.5 and
     * installed 1.4 the update dialog opens; equal or higher shows the up-to-date toast. A version
     * that is not such a number (such as 1.0.1) shows neither.
     */
    private void toGetSys() {
        Map<String, String> paramsMap = new HashMap<>();
        OkHttp3Utils.getmInstance(getContext()).doGet(Url_Interface.SYSTEM, paramsMap, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                // A null body or a detached fragment ends here without any message, and onFailure
                // is empty as well.
                if (content != null && getContext() != null) {

                    try {
                        String sysVersion = content.getString("android");
                        double sysversion = Double.parseDouble(sysVersion);
                        // The comparison is numeric, so "1.10" parses to 1.1 and ranks below 1.2.
                        double version = Double.parseDouble(FindFragment.this.getVersion());
                        if (version >= sysversion) {

                            // The toast is posted through a Handler created on the thread that
                            // runs onSuccess.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FindFragment.this.getContext(), "当前是最新版本", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // Passes the server's version string as received, with an empty third
                            // argument.
                            UpdateVersionUtil.showDialog(FindFragment.this.getContext(), sysVersion, "");
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 获取当前版本
     */
    public String getVersion() {
        try {
            PackageManager manager = getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback text is not a number, so in toGetSys it fails parseDouble and ends in
            // the catch.
            return "失败";
        }
    }

    /**
     * 取得文件夹大小
     */
    public static long getDirSize(File f) {
        // Returns 0 for null or for anything that is not a directory.
        long size = 0;
        if (f == null) return  size;
        if (!f.isDirectory()) return  size;
        File flist[] = f.listFiles();
        for (File file : flist) {
            if (file.isFile()) {
                size += file.length();
            } else if (file.isDirectory()) {
                // Subdirectories count their own length() as well as their contents. A 100-byte
                // file plus a subdirectory holding a 50-byte file gives 150 plus that
                // subdirectory's length.
                size = size + file.length();
                size = size + getDirSize(file);
            }
        }
        return size;
    }

    /**
     * 转换文件大小
     */
    public static String formatFileSize(long fileS) {
        // Uses two decimals and 1024-based steps: 500 gives 500.00B, 1536 gives 1.50KB, 1048576
        // gives 1.00MB, and the top unit is written G.
        DecimalFormat df = new DecimalFormat("0.00");

        String fileSizeString;

        if (fileS < 1024) {

            fileSizeString = df.format((double) fileS) + "B";

        } else if (fileS < 1048576) {

            fileSizeString = df.format((double) fileS / 1024) + "KB";

        } else if (fileS < 1073741824) {

            fileSizeString = df.format((double) fileS / 1048576) + "MB";

        } else {

            fileSizeString = df.format((double) fileS / 1073741824) + "G";

        }

        return fileSizeString;

    }

    //清除app缓存

    public static void clearAllCache(Context context) {

        // deleteDir removes the cache directories themselves, not just what is inside them.
        deleteDir(context.getCacheDir());

        // The external cache is cleared only while external storage reports MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            deleteDir(context.getExternalCacheDir());

        }

    }

    private static boolean deleteDir(File dir) {

        // Goes depth-first, deleting children before their parent; a plain file skips the loop and
        // is deleted directly.
        if (dir != null && dir.isDirectory()) {

            String[] children = dir.list();

            for (int i = 0; i < children.length; i++) {

                boolean success = deleteDir(new File(dir, children[i]));

                // The first child that cannot be deleted stops the walk, and its siblings and
                // parents are left in place.
                if (!success) {

                    return false;

                }

            }

        }

        // null returns false without touching the disk; otherwise the result is whether dir itself
        // was deleted.
        return dir != null && dir.delete();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to UMShareAPI after the default handling.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
    }

}
