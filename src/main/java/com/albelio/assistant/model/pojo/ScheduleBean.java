/*
 * Schedule entry that is read from getScheduleData and getScheduleDayData and also built on the
 * client for scheduleSave, which posts it as JSON.
 */
package com.albelio.assistant.model.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 日程。
 */
public class ScheduleBean implements Serializable {
    private String id;//新增时为空
    private String content;//内容（可含html）
    private String address;//地点
    private String startDate;//开始时间
    private String endDate;//结束时间，""为无
    private String dateSort;//所属日期（列表按它分组）
    private String dateName;//今天上午/今天下午/全天/""
    private int type;//1有协同人员，0没有
    private List<String> users = new ArrayList<>();//协同人员id
    private List<String> userNames = new ArrayList<>();//协同人员姓名

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDateSort() {
        return dateSort;
    }

    public String getDateName() {
        return dateName;
    }

    public void setDateName(String dateName) {
        this.dateName = dateName;
    }

    /**
     * type has a setter but no getter, so on the client it is only written and then sent with the
     * bean.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the live list rather than a copy, so ids added through it are what scheduleSave
     * sends. Gson uses the no-argument constructor, so a response without the key keeps the empty
     * list, while an explicit JSON null sets it to null.
     */
    public List<String> getUsers() {
        return users;
    }

    public List<String> getUserNames() {
        return userNames;
    }
}
