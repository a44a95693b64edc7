package com.valnenix.wx_education.bean;

/**
 * Articles of one channel (informationList.do).
 */
public class ElseListBean extends FirstListBean {
}
