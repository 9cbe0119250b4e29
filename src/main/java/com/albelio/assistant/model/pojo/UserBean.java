/*
 * Employee record used by contacts, search, tag lists and the selection lists in SelManDataUtils,
 * and posted back whole as JSON by myselfUpdate. Only id, name, contact and profile fields have
 * setters. Job title, major, image, sex, account and tags can only carry back what was received.
 */
package com.albelio.assistant.model.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 员工（通讯录人员），id即聊天用户id。
 */
public class UserBean implements Serializable {
    private String id;//员工id（同聊天uid）
    private String fullName;//姓名
    private String jobTitleName;//职称
    private String majorName;//科室/专业
    private String imageUrl;//头像地址
    private String sex;//性别 w/m
    private String accountId;//账号
    private String phone1;//手机
    private String tel;//电话
    private String email;//邮箱
    private String wechat;//微信
    private String myProfile;//个人简介
    private String goodField;//擅长
    /**
     * Gson leaves this null when the JSON has no such key. Each TagBean in it carries its own
     * selected flag.
     */
    private ArrayList<TagBean> tagList;//所属标签

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getJobTitleName() {
        return jobTitleName;
    }

    public String getMajorName() {
        return majorName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSex() {
        return sex;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getMyProfile() {
        return myProfile;
    }

    public void setMyProfile(String myProfile) {
        this.myProfile = myProfile;
    }

    public String getGoodField() {
        return goodField;
    }

    public void setGoodField(String goodField) {
        this.goodField = goodField;
    }

    /**
     * Returns the live list, so changes through it change this bean.
     */
    public ArrayList<TagBean> getTagList() {
        return tagList;
    }
}
