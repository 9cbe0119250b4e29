/*
 * Loads one patient's PatienterBean and requests a transfer through PatienterTransfer, both for a
 * PatienterInfoView behind the same loading dialog. Each method shows the progress message on
 * subscribe and hides it on completion. On failure it reports the message and then hides the
 * dialog, because a failed stream ends in the error callback instead of completion.
 * getPatienterInfo reports through onRefreshSuccess and onRefreshFail, and patienterTransfer
 * through onTransferSuccess and onTransferFail.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.PatienterBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.PatienterInfoView;

import io.reactivex.disposables.Disposable;

public class PatienterInfoPresenter extends BasePresenter<PatienterInfoView> {

    /**
     * pid goes unchanged to getPatienterInfoData, and every call opens the loading dialog again.
     */
    public void getPatienterInfo(String pid){
        ApiService.getPatienterInfoData(pid)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<PatienterBean>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showProgress("正在加载中...");
                    }

                    @Override
                    public void _onNext(PatienterBean patienterBean) {
                        getView().onRefreshSuccess(patienterBean);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().onRefreshFail(msg);
                        getView().hideProgress();
                    }

                    @Override
                    public void _onComplete() {
                        getView().hideProgress();
                    }
                });
    }

    /**
     * Sends pid and eid to PatienterTransfer in that order. A successful transfer does not reload
     * the patient data shown by getPatienterInfo.
     */
    public void patienterTransfer(String pid,String eid){
        ApiService.PatienterTransfer(pid,eid)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<Integer>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showProgress("正在加载中...");
                    }

                    @Override
                    public void _onNext(Integer i) {
                        // The Integer from the transfer is handed to the view unchanged rather
                        // than dropped.
                        getView().onTransferSuccess(i);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().onTransferFail(msg);
                        getView().hideProgress();
                    }

                    @Override
                    public void _onComplete() {
                        getView().hideProgress();
                    }
                });
    }
}
