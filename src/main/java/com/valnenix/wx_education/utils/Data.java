/*
 * Mutable static strings shared app-wide, each starting as an empty string.
 */
package com.valnenix.wx_education.utils;

public class Data {
	
	public static String type="";
	public static String title="";//新闻标题
	public static String LanmuId="";//栏目id
	
}
