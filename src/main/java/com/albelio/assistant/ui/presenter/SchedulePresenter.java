/*
 * Pages through schedule entries for a ScheduleView. getRefreshData resets the shared page counter
 * to 1 and getMoreData advances it; each hands only the list inside the returned PageList to the
 * view. A load-more request relies on an earlier refresh to set the starting page.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.PageList;
import com.albelio.assistant.model.pojo.ScheduleBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.ScheduleView;
import com.albelio.assistant.util.CalendarUtil;

import io.reactivex.disposables.Disposable;

public class SchedulePresenter extends BasePresenter<ScheduleView> {
    /**
     * 1-based number of the last requested page, 0 before the first refresh.
     */
    private int mCurrentPage;
    private String startDate = "1900-1-1";
    /**
     * Evaluated once when the presenter is built, from the current date in yyyy-MM-dd form, so it
     * keeps that day for the presenter's lifetime.
     */
    private String endDate = CalendarUtil.getNowTime("yyyy-MM-dd");


    public void getRefreshData() {
        mCurrentPage = 1;
        // The second argument is -1 on every call in this class.
        ApiService.getScheduleData(mCurrentPage, -1)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<PageList<ScheduleBean>>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showRefreshView(true);
                    }

                    @Override
                    public void _onNext(PageList<ScheduleBean> scheduleBeanPageList) {
                        // Only the item list is forwarded; any other paging data in the PageList
                        // stops here.
                        getView().getRefreshDataSuccess(scheduleBeanPageList.getList());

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

    public void getMoreData() {
        // Advanced before sending. After a refresh the counter is 1, so this asks for page 2, and
        // the error handler moves it back to 1 if the request fails.
        mCurrentPage += 1;
        ApiService.getScheduleData(mCurrentPage, -1)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<PageList<ScheduleBean>>() {
                    @Override
                    public void _onNext(PageList<ScheduleBean> scheduleBeanPageList) {
                        getView().getMoreDataSuccess(scheduleBeanPageList.getList());
                    }

                    @Override
                    public void _onError(String msg) {
                        // 这一页没拿到，下次还要这一页
                        mCurrentPage--;
                        getView().getDataError(msg);
                    }

                });
    }
}
