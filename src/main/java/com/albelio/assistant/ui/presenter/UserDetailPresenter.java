/*
 * Loads the current employee record and saves edits to it for a UserDetailView. The load shows no
 * progress. The save shows a blocking progress message and hides it on both completion and
 * failure.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.UserDetailView;

import io.reactivex.disposables.Disposable;

public class UserDetailPresenter extends BasePresenter<UserDetailView> {

    /**
     * currentEmp takes no arguments. The result goes to onRefreshSuccess and the failure text to
     * onRefreshFail, with nothing shown while waiting.
     */
    public void getEmpData() {
        ApiService.currentEmp()
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<UserBean>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                    }

                    @Override
                    public void _onNext(UserBean userBean) {
                        getView().onRefreshSuccess(userBean);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().onRefreshFail(msg);
                    }

                    @Override
                    public void _onComplete() {
                    }
                });
    }


    /**
     * The edited UserBean is sent as given. The Boolean result is passed to onSaveSuccess without
     * a check, so a false result is also reported through the success callback.
     */
    public void saveEmpData(UserBean userBean) {
        ApiService.myselfUpdate(userBean)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showProgress("正在提交中...");
                    }

                    @Override
                    public void _onNext(Boolean success) {
                        getView().onSaveSuccess(success);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().onSaveFail(msg);
                        // RxJava ends a failed stream with an error instead of completion, so this
                        // is where the progress is hidden on failure.
                        getView().hideProgress();
                    }

                    @Override
                    public void _onComplete() {
                        getView().hideProgress();
                    }
                });

    }
}
