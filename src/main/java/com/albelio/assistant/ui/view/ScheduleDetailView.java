/*
 * Callbacks for the schedule editor: the save finished, or the save failed with a message.
 */
package com.albelio.assistant.ui.view;

/**
 * 日程编辑界面
 */
public interface ScheduleDetailView {
    void saveComplete();

    void onSaveFail(String msg);
}
