/*
 * Callbacks for patient details: a progress message, the loaded patient or a failure, and a
 * transfer's Integer result or a failure.
 */
package com.albelio.assistant.ui.view;

import com.albelio.assistant.model.pojo.PatienterBean;

/**
 * 患者资料界面
 */
public interface PatienterInfoView {
    void showProgress(String text);

    void hideProgress();

    void onRefreshSuccess(PatienterBean bean);

    void onRefreshFail(String msg);

    void onTransferSuccess(Integer data);

    void onTransferFail(String msg);
}
