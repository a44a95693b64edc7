package com.valnenix.wx_education.bean;

/**
 * Search result (sousuo): the articles whose title or text holds the keyword.
 */
public class SearchBean extends FirstListBean {
}
