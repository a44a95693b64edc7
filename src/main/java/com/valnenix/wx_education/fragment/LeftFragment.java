/*
 * Side menu that loads the list of channels from the lanmuList service into chanle_lv and offers a
 * first_tv entry that returns the host to the local news page. Clicking first_tv clears Data.type
 * and, through switchFragment, asks MainActivity to show a new FirstFragment; hosts of any other
 * type are ignored.
 */
package com.valnenix.wx_education.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnenix.wx_education.MainActivity;
import com.valnenix.wx_education.R;
import com.valnenix.wx_education.adapter.ChanleAdapter;
import com.valnenix.wx_education.bean.ChanleBean;
import com.valnenix.wx_education.utils.Data;
import com.valnenix.wx_education.utils.http.OkHttp3Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftFragment extends Fragment implements View.OnClickListener {
    private ListView chanle_lv;
    private TextView first_tv;
    private RadioButton rb_first;
    private ChanleAdapter adapter;
    private Gson gson;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_menu, null);
        findViews(view);
        first_tv.setOnClickListener(this);
        // The channel list is requested here and again in onResume, so the first display sends two
        // requests and each later resume refreshes the list.
        getChanle();
        return view;
    }

    private void getChanle() {
        Map<String,String> map = new HashMap<>();
        // The map stays empty, so no query parameters are sent.
        OkHttp3Utils.getmInstance(getActivity()).doGet("http://app.edu-news.example/JYZiXunService/system/lanmuList.do?", map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                try {
                    if (content != null && content.getInt("code") == 100) {
                        ChanleBean chanleBean = gson.fromJson(content.toString(), ChanleBean.class);
                        // Each successful response replaces the adapter with a new one over the
                        // returned results; on failure the current list is left as it is.
                        adapter = new ChanleAdapter(getActivity(), chanleBean.getResults());
                        chanle_lv.setAdapter(adapter);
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

    public void findViews(View view) {
        // Looked up in the host activity's layout, not in this fragment's view, so the fragment
        // must already be attached.
        rb_first = getActivity().findViewById(R.id.home);
        chanle_lv = view.findViewById(R.id.chanle_lv);
        // gson must exist before getChanle runs, since its callback parses with it.
        gson = new Gson();
        first_tv = view.findViewById(R.id.first_tv);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_tv:
                // Clears the shared Data.type, then passes an empty lanmuId along with the title.
                Data.type = "";
                switchFragment(new FirstFragment(), "本地资讯", "");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getChanle();
    }

    /**
     * 切换主页面
     *
     * @param fragment
     */
    private void switchFragment(Fragment fragment, String title,String lanmuId) {
        // Clicks can arrive after the fragment has been detached, in which case nothing happens.
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            // Always passes 1 as the third argument together with the caller's title and lanmuId.
            mainActivity.switchConent(fragment, title, 1,lanmuId);
        }
    }
}
