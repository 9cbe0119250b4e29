/*
 * Callbacks for the patient list: the refresh indicator, first or further pages of patients, the
 * filter parameters bean, and error text.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.PageList;
import com.albelio.assistant.model.pojo.PatienterBean;
import com.albelio.assistant.model.pojo.PatienterParaBean;

/**
 * 患者列表界面
 */
public interface PatienterListView {
    void showRefreshView(Boolean refresh);

    void getRefreshDataSuccess(PageList<PatienterBean> list);

    void getMoreDataSuccess(PageList<PatienterBean> list);

    void getParaDataSuccess(PatienterParaBean bean);

    void getDataError(String msg);
}
