/*
 * Callbacks for search: the refresh indicator, plus separate success and failure callbacks for the
 * first search and for loading more.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.SearchBean;

/**
 * 搜索界面
 */
public interface SearchView {
    void showRefreshView(Boolean refresh);

    void searchDataSuccess(SearchBean bean);

    void searchDataFail(String msg);

    void loadMoreDataSuccess(SearchBean bean);

    void loadMoreDataFail(String msg);
}
