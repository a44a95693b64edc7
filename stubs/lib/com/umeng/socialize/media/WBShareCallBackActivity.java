// Stand-in for Umeng's Weibo share callback screen (com.umeng.socialize, share SDK not had here):
// no share app calls back here, so it closes itself.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
