/*
 * Sets the whole activity window's alpha by reading its attributes, changing alpha and writing
 * them back.
 */
package com.valnenix.wx_education.utils;

import android.app.Activity;
import android.view.WindowManager;

public class WindowUtils {

    /**
     * 设置窗口透明度：弹窗时变暗，1f恢复
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // The change only takes effect once the attributes are written back.
        activity.getWindow().setAttributes(lp);
    }
}
