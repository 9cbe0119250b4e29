/*
 * Groups the three result sets a search can return, namely employees, groups and sufferers, each
 * as its own paged list. This lets one Serializable object carry all three categories at once.
 */
package com.albelio.assistant.model.pojo;

import com.albelio.assistant.model.PageList;

import java.io.Serializable;

public class SearchBean implements Serializable {
    private PageList<UserBean> employees;
    private PageList<GroupInfoBean> groups;
    private PageList<PatienterBean> sufferers;

    public PageList<PatienterBean> getSufferers() {
        return sufferers;
    }

    public void setSufferers(PageList<PatienterBean> sufferers) {
        this.sufferers = sufferers;
    }

    public PageList<UserBean> getEmployees() {
        return employees;
    }

    public void setEmployees(PageList<UserBean> employees) {
        this.employees = employees;
    }

    public PageList<GroupInfoBean> getGroups() {
        return groups;
    }

    public void setGroups(PageList<GroupInfoBean> groups) {
        this.groups = groups;
    }
}
