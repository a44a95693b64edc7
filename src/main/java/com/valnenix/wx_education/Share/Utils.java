/*
 * Gives the screen width in pixels from the context's display metrics.
 */
package com.valnenix.wx_education.Share;

import android.content.Context;

public class Utils {

    public  static  int getScreenWidth(Context context){

        return  context.getResources().getDisplayMetrics().widthPixels;
    }
}
