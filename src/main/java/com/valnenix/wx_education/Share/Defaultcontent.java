/*
 * Default share link and thumbnail address, both built from the app's URL constants.
 */
package com.valnenix.wx_education.Share;

import com.valnenix.wx_education.url_Interface.Url_Interface;

/**
 * 分享的默认内容：应用页面和图片
 */
public class Defaultcontent {
    public static final String url = Url_Interface.START;
    public static final String imageurl = Url_Interface.IMG + "logo.png";
}
