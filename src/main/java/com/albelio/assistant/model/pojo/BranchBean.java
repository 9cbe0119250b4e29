/*
 * One node of a unit tree as returned by getOtherBranchData; child units nest through divisionList
 * as the same type.
 */
package com.albelio.assistant.model.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 单位：下级单位与本单位人员。
 */
public class BranchBean implements Serializable {
    private String id;
    private String fullName;//单位名称
    /**
     * Gson leaves a list field null when the JSON has no such key, so check for null before
     * iterating.
     */
    private List<BranchBean> divisionList;//下级单位
    private List<UserBean> employeeList;//本单位人员

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public List<BranchBean> getDivisionList() {
        return divisionList;
    }

    public List<UserBean> getEmployeeList() {
        return employeeList;
    }
}
