/*
 * Loads a filtered, paged patient list and the filter option values for a PatienterListView. Each
 * request goes to ApiService and passes through RxSchedulersHelper.io_main and
 * RxResultHelper.handleResult. The view hears about it from the RxObserver callbacks.
 * getRefreshData resets the shared page counter to 1 and getMoreData advances it. A load-more call
 * should therefore follow a refresh with the same filter arguments, or it pages through a
 * different result set. getValueListData does not touch the counter.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.PageList;
import com.albelio.assistant.model.pojo.PatienterBean;
import com.albelio.assistant.model.pojo.PatienterParaBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.PatienterListView;

import io.reactivex.disposables.Disposable;

public class PatienterListPresenter extends BasePresenter<PatienterListView> {

    /**
     * 1-based number of the last requested page. It is 0 until the first refresh, so a getMoreData
     * call before any refresh asks for page 1.
     */
    private int mCurrentPage;

    public void getRefreshData(boolean isDep, int status, String disease, String method, String cycle, String label) {
        // Resetting before the request means every refresh restarts paging, even after several
        // load-more calls have advanced the counter.
        mCurrentPage = 1;
        ApiService.getPatienterListData(mCurrentPage, isDep, status, disease, method, cycle, label)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<PageList<PatienterBean>>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        // The refresh indicator goes on at subscription and is switched off only
                        // in _onComplete.
                        getView().showRefreshView(true);
                    }

                    @Override
                    public void _onNext(PageList<PatienterBean> patienterPageList) {
                        getView().getRefreshDataSuccess(patienterPageList);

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

    public void getMoreData(boolean isDep, int status, String disease, String method, String cycle, String label) {
        // The counter moves before the request is sent. After a refresh it is 1, so this call asks
        // for page 2; if that fails the error handler takes it back to 1, and the next call asks
        // for 2 again.
        mCurrentPage += 1;
        ApiService.getPatienterListData(mCurrentPage, isDep, status, disease, method, cycle, label)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<PageList<PatienterBean>>() {
                    @Override
                    public void _onNext(PageList<PatienterBean> patienterPageList) {
                        getView().getMoreDataSuccess(patienterPageList);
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
     * Fetches the values for the filter choices. Its errors go to the same getDataError callback
     * as the list requests.
     */
    public void getValueListData(boolean isDep) {
        ApiService.getPatienterValueListData(isDep)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<PatienterParaBean>() {
                    @Override
                    public void _onNext(PatienterParaBean paraBean) {
                        getView().getParaDataSuccess(paraBean);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().getDataError(msg);
                    }

                });
    }
}
