package com.valnenix.wx_education.bean;

/**
 * Answer of ObtainXinxi. results is kept as Gson parsed it (a map); callers turn it into a User.
 */
public class GetUserInfoBean {
    private Object results;

    public Object getResults() {
        return results;
    }
}
