/*
 * Callbacks for the in-hospital home screen: the refresh indicator, first or further pages of
 * news, the app entries list, and error text.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.AppsBean;
import com.albelio.assistant.model.pojo.NewsBean;

import java.util.List;

/**
 * 院内首页（应用和新闻）
 */
public interface HomeView {
    void showRefreshView(Boolean refresh);

    void getRefreshDataSuccess(List<NewsBean> list);

    void getMoreDataSuccess(List<NewsBean> list);

    void getAppsDataSuccess(List<AppsBean> list);

    void getDataError(String msg);
}
