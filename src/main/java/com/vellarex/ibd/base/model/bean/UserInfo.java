package com.vellarex.ibd.base.model.bean;

/** The logged-in user as the backend returns it at login. */
public class UserInfo {
    public String id;
    public String token;
    public String phone;
    public String nickName = "";
    public String sex;
    public String img;
    public java.util.List<Org> org;
    public String wxOpenId;
    public String aliOpenId;
    public String identityStatus;
}
