/*
 * Callbacks for the message screen's presenter: the refresh indicator, a first page or a further
 * page of news, banner items for the carousel, and error text.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.AppsBean;
import com.albelio.assistant.model.pojo.NewsBean;

import java.util.List;

/**
 * 消息界面（新闻列表和轮播图）
 */
public interface ChatView {
    void showRefreshView(Boolean refresh);

    void getRefreshDataSuccess(List<NewsBean> list);

    void getMoreDataSuccess(List<NewsBean> list);

    void getBannerDataSuccess(List<AppsBean> list);

    void getDataError(String msg);
}
