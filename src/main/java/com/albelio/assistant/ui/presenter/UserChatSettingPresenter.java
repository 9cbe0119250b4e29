/*
 * Loads one employee's details by id for a UserChatSettingView, showing a blocking progress
 * message while the request runs.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.UserChatSettingView;

import io.reactivex.disposables.Disposable;

public class UserChatSettingPresenter extends BasePresenter<UserChatSettingView> {


    public void getSelectEmp(String empId) {

        // empId is sent unchanged, and the single UserBean result goes to onRefreshSuccess.
        ApiService.selectEmp(empId)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<UserBean>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        // The progress is shown at subscription, before any result can arrive, so
                        // every path that ends the stream has to hide it.
                        getView().showProgress("正在加载中...");
                    }

                    @Override
                    public void _onNext(UserBean userBean) {
                        getView().onRefreshSuccess(userBean);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().onRefreshFail(msg);
                        getView().hideProgress();
                    }

                    // Progress is hidden on completion, and in _onError after the failure is reported.
                    @Override
                    public void _onComplete() {
                        getView().hideProgress();
                    }
                });
    }
}
