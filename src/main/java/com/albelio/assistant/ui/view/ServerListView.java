/*
 * Callbacks for choosing a server (unit): the refresh indicator, the server list, or a failure
 * message.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.ServerBean;

import java.util.List;

/**
 * 服务器（单位）选择界面
 */
public interface ServerListView {
    void showRefreshView(Boolean refresh);

    void searchDataSuccess(List<ServerBean> list);

    void searchDataFail(String msg);
}
