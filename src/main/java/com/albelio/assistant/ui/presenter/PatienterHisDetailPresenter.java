/*
 * Saves one PatienterHisBean through ApiService.PatienterHisSave and tells a
 * PatienterHisDetailView the outcome. A delivered result calls saveDataSuccess and a failure
 * passes its message to getDataError. The subscribe and completion hooks are empty, so nothing
 * signals progress while the save runs.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.PatienterHisBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.PatienterHisDetailView;

import io.reactivex.disposables.Disposable;

public class PatienterHisDetailPresenter extends BasePresenter<PatienterHisDetailView> {

    public void saveData(PatienterHisBean patienterHisBean){
        ApiService.PatienterHisSave(patienterHisBean)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<Integer>() {
                    @Override
                    public void _onNext(Integer integer) {
                        // The Integer returned by the save is ignored, and any delivered value
                        // counts as success.
                        getView().saveDataSuccess();
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().getDataError(msg);
                    }

                    @Override
                    public void _onComplete() {
                    }

                    @Override
                    public void _onSubscribe(Disposable d) {
                    }
                });

    }
}
