/*
 * Empty subclass of the Umeng share callback activity, adding no behavior.
 */
package com.valnenix.wx_education;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
