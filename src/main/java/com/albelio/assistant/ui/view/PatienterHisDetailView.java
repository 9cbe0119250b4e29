/*
 * Callbacks for editing a follow-up record: the refresh indicator, the loaded record, confirmation
 * of a save, and error text.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.PatienterHisBean;

/**
 * 随访记录编辑界面
 */
public interface PatienterHisDetailView {
    void showRefreshView(Boolean refresh);

    void getRefreshDataSuccess(PatienterHisBean bean);

    void saveDataSuccess();

    void getDataError(String msg);
}
