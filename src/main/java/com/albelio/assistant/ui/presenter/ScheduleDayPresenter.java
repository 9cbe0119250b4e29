/*
 * Loads one day's schedule entries and deletes single entries for a ScheduleDayView, with no
 * paging or shared state. Both requests run through ApiService and the two Rx helpers, and the
 * observer callbacks tell the view when each starts, succeeds, fails and ends.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.ScheduleBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.ScheduleDayView;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class ScheduleDayPresenter extends BasePresenter<ScheduleDayView> {

    /**
     * scheduleDate is passed to ApiService unchanged. The whole list for that date arrives in one
     * _onNext and is handed to the view as is.
     */
    public void getRefreshData(String scheduleDate) {
        ApiService.getScheduleDayData(scheduleDate)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<List<ScheduleBean>>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showRefreshView(true);
                    }

                    @Override
                    public void _onNext(List<ScheduleBean> scheduleBeans) {
                        getView().onRefreshSuccess(scheduleBeans);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().onRefreshFail(msg);
                    }

                    @Override
                    public void _onComplete() {
                        // loadComplete is reached only when the stream completes; a failed request
                        // reports through onRefreshFail instead.
                        getView().loadComplete();
                    }
                });
    }

    /**
     * Deletes one entry by id while a blocking progress message is shown. The Integer the server
     * returns is passed to onDeleteSuccess unchanged.
     */
    public void deleteData(String id) {
        ApiService.scheduleDelete(id)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<Integer>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showProgress("正在提交...");
                    }

                    @Override
                    public void _onNext(Integer integer) {
                        getView().onDeleteSuccess(integer);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().onDeleteFail(msg);
                        // RxJava ends a failed stream with an error instead of completion, so the
                        // progress must be hidden here as well as in _onComplete.
                        getView().hideProgress();
                    }

                    @Override
                    public void _onComplete() {
                        getView().hideProgress();
                    }
                });
    }


}
