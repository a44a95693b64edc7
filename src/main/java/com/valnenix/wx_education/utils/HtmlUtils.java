/*
 * Turns an HTML fragment into trimmed plain text using Android's Html parser.
 */
package com.valnenix.wx_education.utils;

import android.text.Html;

public class HtmlUtils {

    /**
     * HTML片段转为纯文本：去掉标签和实体，图片占位符也去掉
     */
    public static String Html2Text(String html) {
        return Html.fromHtml(html).toString().replace("\uFFFC", "").trim();
    }
}
