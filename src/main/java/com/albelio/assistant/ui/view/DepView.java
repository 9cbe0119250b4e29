/*
 * Callbacks for the other-departments contacts screen: the refresh indicator, loaded department
 * data, and an error message.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.DepBean;

/**
 * 通讯录-其它科室界面
 */
public interface DepView {
    void showRefreshView(Boolean refresh);

    void getRefreshDataSuccess(DepBean bean);

    void getDataError(String msg);
}
