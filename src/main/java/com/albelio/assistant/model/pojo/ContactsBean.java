/*
 * Bundles two lists of users with a flag that limits the choice to one person, and is Serializable
 * so the whole set can travel as one value.
 */
package com.albelio.assistant.model.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactsBean implements Serializable {
    private boolean onlyOne;//只能选择一个

    private ArrayList<UserBean> emp;
    private ArrayList<UserBean> contacts;

    public boolean isOnlyOne() {
        return onlyOne;
    }

    public void setOnlyOne(boolean onlyOne) {
        this.onlyOne = onlyOne;
    }

    public ArrayList<UserBean> getEmp() {
        return emp;
    }

    public void setEmp(ArrayList<UserBean> emp) {
        this.emp = emp;
    }

    public ArrayList<UserBean> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<UserBean> contacts) {
        this.contacts = contacts;
    }
}
