/*
 * Callbacks a presenter uses on the other-units contacts screen: the refresh indicator, loaded
 * branch data, or an error message.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.BranchBean;

/**
 * 通讯录-其它单位界面
 */
public interface BranchView {
    void showRefreshView(Boolean refresh);

    void getRefreshDataSuccess(BranchBean bean);

    void getDataError(String msg);
}
