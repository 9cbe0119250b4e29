/*
 * Loads the UserBean from ApiService.currentEmp for a MoreView behind a progress dialog.
 * getEmpData shows the loading message on subscribe and passes the result to onRefreshSuccess. It
 * hides the dialog on completion, or after reporting through onRefreshFail when the request fails.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.MoreView;

import io.reactivex.disposables.Disposable;

public class MorePresenter extends BasePresenter<MoreView> {

    public void getEmpData(){
        ApiService.currentEmp()
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<UserBean>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showProgress("正在加载中...");
                    }

                    @Override
                    public void _onNext(UserBean userBean) {
                        getView().onRefreshSuccess(userBean);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().onRefreshFail(msg);
                        // The dialog is hidden here as well, since a failed stream ends in the
                        // error callback and not in completion.
                        getView().hideProgress();
                    }

                    @Override
                    public void _onComplete() {
                        getView().hideProgress();
                    }
                });
    }
}
