/*
 * Callbacks for the schedule list: the refresh indicator, first or further pages of items, and
 * error text.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.ScheduleBean;

import java.util.List;

/**
 * 日程列表界面
 */
public interface ScheduleView {
    void showRefreshView(Boolean refresh);

    void getRefreshDataSuccess(List<ScheduleBean> list);

    void getMoreDataSuccess(List<ScheduleBean> list);

    void getDataError(String msg);
}
