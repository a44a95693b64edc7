/*
 * Keeps one lazily created, shared UserData instance whose public isOpen and sUser fields callers
 * read and write directly.
 */
package com.valnenix.wx_education.bean;

public class UserData {
    public int isOpen;
    public User sUser;
    private static UserData data = null;
    public static UserData getInstance(){
        if(data == null){
            data = new UserData();
        }
        return data;
    }
}
