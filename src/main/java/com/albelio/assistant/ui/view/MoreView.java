/*
 * Callbacks for the personal settings screen: show or hide a progress message, then deliver the
 * user or a failure message.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.UserBean;

/**
 * 更多（个人设置）界面
 */
public interface MoreView {
    void showProgress(String text);

    void hideProgress();

    void onRefreshSuccess(UserBean bean);

    void onRefreshFail(String msg);
}
