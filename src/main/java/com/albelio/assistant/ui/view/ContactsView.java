/*
 * Callbacks for the contacts screen: the refresh indicator state, the loaded contacts data, and an
 * error message.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.ContactsBean;

/**
 * 通讯录界面
 */
public interface ContactsView {
    void showRefreshView(Boolean refresh);

    void getRefreshDataSuccess(ContactsBean bean);

    void getDataError(String msg);
}
