// Stand-in for Umeng's WeChat callback screen (com.umeng.weixin, share SDK not had here):
// no share app calls back here, so it closes itself.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
