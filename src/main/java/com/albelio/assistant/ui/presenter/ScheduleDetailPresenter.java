/*
 * Saves one schedule entry for a ScheduleDetailView through ApiService.scheduleSave and reports
 * success or failure, with no progress shown while the request runs.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.ScheduleBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.ScheduleDetailView;

import io.reactivex.disposables.Disposable;

public class ScheduleDetailPresenter extends BasePresenter<ScheduleDetailView> {

    public void saveData(ScheduleBean scheduleBean) {
        ApiService.scheduleSave(scheduleBean)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<Integer>() {
                    @Override
                    public void _onSubscribe(Disposable d) {

                    }

                    @Override
                    public void _onNext(Integer integer) {
                        // The Integer returned by the save is not passed on. Any value counts as
                        // success, and only saveComplete is called.
                        getView().saveComplete();
                    }

                    @Override
                    public void _onError(String msg) {
                        // The failure text from the observer goes straight to the view.
                        getView().onSaveFail(msg);
                    }

                    @Override
                    public void _onComplete() {

                    }
                });
    }
}
