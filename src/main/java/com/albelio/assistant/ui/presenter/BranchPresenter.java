/*
 * Loads one BranchBean for a given eid and drives a BranchView through the request. getRefreshData
 * asks ApiService for the data and passes the stream through the scheduler and result helpers, so
 * the observer receives a BranchBean. Each observer hook maps to a view call: subscribing shows
 * the refresh indicator, the result goes to getRefreshDataSuccess, a failure message goes to
 * getDataError, and completion hides the indicator.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.BranchBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.BranchView;

import io.reactivex.disposables.Disposable;

public class BranchPresenter extends BasePresenter<BranchView> {

    /**
     * eid goes unchanged to getOtherBranchData, and each call starts a new request with its own
     * observer.
     */
    public void getRefreshData(String eid){
        ApiService.getOtherBranchData(eid)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<BranchBean>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showRefreshView(true);
                    }

                    @Override
                    public void _onNext(BranchBean branchBean) {
                        getView().getRefreshDataSuccess(branchBean);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().getDataError(msg);
                    }

                    @Override
                    public void _onComplete() {
                        getView().showRefreshView(false);
                    }
                });
    }
}
