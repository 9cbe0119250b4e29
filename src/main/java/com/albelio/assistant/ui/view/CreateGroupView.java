/*
 * Callbacks for editing the picked people: the refresh indicator state and error text.
 */
package com.albelio.assistant.ui.view;

/**
 * 编辑已选人员界面
 */
public interface CreateGroupView {
    void showRefreshView(Boolean refresh);

    void getDataError(String msg);
}
