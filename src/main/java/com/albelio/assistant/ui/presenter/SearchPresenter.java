/*
 * Runs a typed search and loads further pages of it for a SearchView. searchData starts a new
 * search at page 1 and getMoreData continues from the shared page counter. Load-more calls must
 * therefore carry the same query and type as the search that started the paging.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.SearchBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.SearchView;

import io.reactivex.disposables.Disposable;

public class SearchPresenter extends BasePresenter<SearchView> {

    private int mCurrentPage;

    /**
     * query must not be null, since isEmpty is called on it directly. An empty query returns
     * before the counter is reset, so the view keeps its current results and no indicator is
     * shown.
     */
    public void searchData(String query, int type) {
        if (query.isEmpty()) {
            return;
        }
        mCurrentPage = 1;
        ApiService.searchByType(mCurrentPage, query, type)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<SearchBean>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showRefreshView(true);
                    }

                    @Override
                    public void _onNext(SearchBean searchBean) {
                        getView().searchDataSuccess(searchBean);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().searchDataFail(msg);
                    }

                    @Override
                    public void _onComplete() {
                        getView().showRefreshView(false);
                    }
                });
    }

    /**
     * This method has no empty-query check. The counter goes from 1 to 2 on the first call after a
     * search. Failures go to loadMoreDataFail rather than searchDataFail, so the view can tell a
     * failed page apart from a failed search.
     */
    public void getMoreData(String query,int type) {
        mCurrentPage += 1;
        ApiService.searchByType(mCurrentPage, query,type)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<SearchBean>() {
                    @Override
                    public void _onNext(SearchBean searchBean) {
                        getView().loadMoreDataSuccess(searchBean);
                    }

                    @Override
                    public void _onError(String msg) {
                        // 这一页没拿到，下次还要这一页
                        mCurrentPage--;
                        getView().loadMoreDataFail(msg);
                    }

                });
    }
}
