/*
 * Patient record as read from the patient list and detail responses. It has no setters, so every
 * value comes from the server.
 */
package com.albelio.assistant.model.pojo;

import java.io.Serializable;

/**
 * 患者，id即患者的聊天uid。
 */
public class PatienterBean implements Serializable {
    /**
     * This is the value that getPatienterInfoData, PatienterTransfer and getPatienterHisListData
     * take as pid.
     */
    private String id;
    private String fullName;//姓名
    private String sex;//性别
    private int age;//年龄
    /**
     * Uses the same 0–4 range that getPatienterListData's status filter takes.
     */
    private int status;//状态 0-4
    private String disease;//诊断
    private String otherDisease;//其它诊断
    private String method;//疗法
    /**
     * Stored as whole years in an int, while the list filter passes cycle as a string.
     */
    private int cycle;//周期（年）
    private String label;//标签
    private String weChat;//微信
    private String phone1;//手机
    private String codeId;//编号
    private String headImg;//头像地址
    private long archives;//建档时间（毫秒，0为无）

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getStatus() {
        return status;
    }

    public String getDisease() {
        return disease;
    }

    public String getOtherDisease() {
        return otherDisease;
    }

    public String getMethod() {
        return method;
    }

    public int getCycle() {
        return cycle;
    }

    public String getLabel() {
        return label;
    }

    public String getWeChat() {
        return weChat;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public long getArchives() {
        return archives;
    }
}
