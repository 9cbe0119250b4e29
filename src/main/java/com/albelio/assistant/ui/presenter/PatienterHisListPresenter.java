/*
 * The page counter mCurrentPage is the shared state: getRefreshData(pid) sets it to 1 and loads
 * the first page, and getMoreData(pid) advances it. On failure getMoreData steps it back so the
 * same page is asked for next time. The view receives whole PageList objects, not just their
 * lists. DeleteData only reports success and leaves any reload to the caller.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.PageList;
import com.albelio.assistant.model.pojo.PatienterHisBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.PatienterHisListView;

import io.reactivex.disposables.Disposable;

/**
 * Pages through one patient's PatienterHisBean records, and deletes single records.
 */
public class PatienterHisListPresenter extends BasePresenter<PatienterHisListView> {

    /**
     * Last page requested. It is 0 before the first refresh and is not tied to any pid.
     */
    private int mCurrentPage;

    public void getRefreshData(String pid) {
        // The counter is reset before the request, so a getMoreData issued after this starts from
        // page 2.
        mCurrentPage = 1;
        ApiService
                .getPatienterHisListData(mCurrentPage,pid)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<PageList<PatienterHisBean>>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showRefreshView(true);
                    }

                    @Override
                    public void _onNext(PageList<PatienterHisBean> patienterHisBeanPageList) {
                        // The view gets the full PageList rather than only its list.
                        getView().getRefreshDataSuccess(patienterHisBeanPageList);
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

    /**
     * Pass the same pid as the last refresh. The counter does not track the pid, so a different
     * one would fetch page n of another patient's records.
     */
    public void getMoreData(String pid) {
        // Example: after a refresh to page 1 this asks for page 2. A failure returns the counter
        // to 1, so the retry asks for page 2 again.
        mCurrentPage++;
        ApiService
                .getPatienterHisListData(mCurrentPage,pid)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<PageList<PatienterHisBean>>() {


                    @Override
                    public void _onNext(PageList<PatienterHisBean> patienterHisBeanPageList) {
                        // No _onSubscribe is overridden here, so loading more leaves the refresh
                        // indicator untouched.
                        getView().getMoreDataSuccess(patienterHisBeanPageList);
                    }

                    @Override
                    public void _onError(String msg) {
                        // 这一页没拿到，下次还要这一页
                        mCurrentPage--;
                        getView().getDataError(msg);
                    }

                });
    }

    /**
     * Sends the bean to PatienterHisDelete and ignores the returned Integer. It neither reloads
     * the list nor changes the page counter, so the view decides what to show after
     * getDeleteSuccess.
     */
    public void DeleteData(PatienterHisBean patienterHisBean){
        ApiService.PatienterHisDelete(patienterHisBean)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<Integer>() {
                    @Override
                    public void _onNext(Integer integer) {
                        getView().getDeleteSuccess();
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().getDataError(msg);
                    }
                });
    }

}
