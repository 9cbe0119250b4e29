/*
 * Link between one employee and one tag, built on the client and sent as a list to addToTag. It
 * has setters only.
 */
package com.albelio.assistant.model.pojo;

/**
 * 员工与标签的关联（提交用）。
 */
public class UserTagBean {
    private String id;//新增时为空
    private String employeeId;//员工id
    private String tagId;//标签id

    public void setId(String id) {
        this.id = id;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
}
