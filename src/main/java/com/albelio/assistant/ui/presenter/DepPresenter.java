/*
 * Loads one DepBean for a given eid and reports the request to a DepView. getRefreshData passes
 * the getOtherDepsData stream through the scheduler and result helpers and shows the refresh
 * indicator on subscribe. It delivers the DepBean to getRefreshDataSuccess, routes a failure
 * message to getDataError and hides the indicator when the stream completes.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.DepBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.DepView;

import io.reactivex.disposables.Disposable;

public class DepPresenter extends BasePresenter<DepView> {

    /**
     * eid is passed unchanged to getOtherDepsData, and nothing is cached between calls, so each
     * refresh asks the server again.
     */
    public void getRefreshData(String eid) {
        ApiService.getOtherDepsData(eid)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<DepBean>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showRefreshView(true);
                    }

                    @Override
                    public void _onNext(DepBean depBean) {
                        getView().getRefreshDataSuccess(depBean);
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
