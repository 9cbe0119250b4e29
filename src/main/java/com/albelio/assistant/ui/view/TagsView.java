/*
 * Callbacks for the tag list: the refresh indicator, loaded tags or an error, the result of adding
 * a tag, and a signal that a delete is done.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.TagBean;

import java.util.List;

/**
 * 标签列表界面
 */
public interface TagsView {
    void showRefreshView(Boolean refresh);

    void getRefreshDataSuccess(List<TagBean> list);

    void getDataError(String msg);

    void addDataSuccess();

    void addDataError(String msg);

    void deleteDataSuccess();
}
