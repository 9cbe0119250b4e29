/*
 * Callbacks for a tag's member screen: the refresh indicator, the members as users, and error
 * text.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.UserBean;

import java.util.List;

/**
 * 标签成员界面
 */
public interface TagDetailView {
    void showRefreshView(Boolean refresh);

    void getRefreshDataSuccess(List<UserBean> list);

    void getDataError(String msg);
}
