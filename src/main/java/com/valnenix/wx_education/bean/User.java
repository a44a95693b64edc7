/*
 * Gson target for the user record, filled by Gson from the results JSON and only read through
 * getters. LoginActivity keeps it as the session user and saves its userId in preferences.
 */
package com.valnenix.wx_education.bean;

/**
 * The logged-in user (results of ObtainXinxi and loginYZ.do). userCode is the signature; sex is
 * 1 for male and 0 for female.
 */
public class User {
    private String userId;
    private String userName;
    private String icon;
    private String address;
    private String userCode;
    private String mobile;
    /**
     * Gson leaves an absent int field at 0, so a missing sex reads the same as 0 and a missing age
     * reads as 0.
     */
    private int sex;
    private int age;
    private String qqUid;
    private String wxUid;
    private String uid;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIcon() {
        return icon;
    }

    public String getAddress() {
        return address;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getMobile() {
        return mobile;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getQqUid() {
        return qqUid;
    }

    public String getWxUid() {
        return wxUid;
    }

    public String getUid() {
        return uid;
    }
}
