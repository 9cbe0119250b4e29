/*
 * One node of a department tree as returned by getOtherDepsData; child departments nest through
 * divisionList as the same type.
 */
package com.albelio.assistant.model.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 科室：下级科室与本科室人员。
 */
public class DepBean implements Serializable {
    private String id;
    private String fullName;//科室名称
    /**
     * Gson leaves this null when the JSON has no such key, so check for null before iterating.
     */
    private List<DepBean> divisionList;//下级科室
    private List<UserBean> employeeList;//本科室人员

    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public List<DepBean> getDivisionList() {
        return divisionList;
    }

    public List<UserBean> getEmployeeList() {
        return employeeList;
    }
}
