/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into relative text: minutes or hours ago, "just now", or
 * the original string once older than a day.
 */
package com.valnenix.wx_education.utils.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtils {
    private static final long year = 32140800000l;//一年
    private static final long month=2678400000l;
    private static final long day = 86400000l;//一天有86400000毫秒
    private static final long hour = 3600000l;//一个小时的毫秒
    private static final long minute = 60000l;//一分钟的毫秒

	/**
	 * Unparseable input throws ParseException to the caller.
	 */
	public static String getTimeFormatText(String str) throws ParseException {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//规定时间格式
        Date date = fmt.parse(str);//解析传入的时间
        if (date == null) {
            return null;
        }
        // A future timestamp gives a negative diff and falls through to "刚刚".
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        // 超过一天时直接返回原始时间字符串
        if (diff > year) {
            return str;
        }
        if (diff > month) {
            return str;
        }
        if (diff > day) {
            return str;
        }
        if (diff > hour) {
            // Integer division truncates, so a diff of 9,000,000 ms gives "2个小时前".
            r = (diff / hour);
            return  r + "个小时前";
        }
        if (diff > minute) {
            r = (diff / minute);
            return  r + "分钟前";
        }
        return "刚刚";
    }
}
