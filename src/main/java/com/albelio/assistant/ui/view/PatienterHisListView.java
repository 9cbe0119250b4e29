/*
 * Callbacks for the follow-up record list: the refresh indicator, first or further paged results,
 * confirmation of a delete, and error text.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.PageList;
import com.albelio.assistant.model.pojo.PatienterHisBean;

/**
 * 随访记录列表界面
 */
public interface PatienterHisListView {
    void showRefreshView(Boolean refresh);

    void getRefreshDataSuccess(PageList<PatienterHisBean> list);

    void getMoreDataSuccess(PageList<PatienterHisBean> list);

    void getDeleteSuccess();

    void getDataError(String msg);
}
