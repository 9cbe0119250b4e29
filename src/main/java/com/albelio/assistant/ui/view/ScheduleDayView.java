/*
 * Callbacks for one day's schedule: the refresh indicator, loaded items or a failure, the end of
 * loading, a progress message, and the delete count or a failure.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.ScheduleBean;

import java.util.List;

/**
 * 某一天的日程界面
 */
public interface ScheduleDayView {
    void showRefreshView(Boolean refresh);

    void onRefreshSuccess(List<ScheduleBean> list);

    void onRefreshFail(String msg);

    void loadComplete();

    void showProgress(String text);

    void hideProgress();

    void onDeleteSuccess(Integer count);

    void onDeleteFail(String msg);
}
