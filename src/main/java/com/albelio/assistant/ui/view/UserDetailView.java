/*
 * Callbacks for editing one's own profile: a progress message, the loaded user or a failure, and a
 * save result flag or a failure.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.UserBean;

/**
 * 个人资料编辑界面
 */
public interface UserDetailView {
    void showProgress(String text);

    void hideProgress();

    void onRefreshSuccess(UserBean bean);

    void onRefreshFail(String msg);

    void onSaveSuccess(Boolean success);

    void onSaveFail(String msg);
}
