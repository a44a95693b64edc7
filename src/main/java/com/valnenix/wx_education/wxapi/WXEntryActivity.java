/*
 * Empty subclass inheriting all WeChat callback handling from Umeng's WXCallbackActivity.
 */
package com.valnenix.wx_education.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
