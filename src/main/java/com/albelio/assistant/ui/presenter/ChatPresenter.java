/*
 * Feeds a ChatView with a paged news list and with a list of apps for its banner. The news methods
 * share mCurrentPage: getRefreshData resets it to 1 and loads the first page, and getMoreData
 * advances it to fetch the next page. A refresh therefore has to run before paging starts.
 * getBannerData is a separate request whose failures share the getDataError channel.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.PageList;
import com.albelio.assistant.model.pojo.AppsBean;
import com.albelio.assistant.model.pojo.NewsBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.ChatView;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class ChatPresenter extends BasePresenter<ChatView> {

    /**
     * Number of the last news page requested. It is 0 until a refresh sets it to 1.
     */
    private int mCurrentPage;

    public void getRefreshData() {
        // The counter is reset before the request, so a getMoreData issued while this refresh is
        // still running already asks for page 2.
        mCurrentPage = 1;
        ApiService
                .getHomeData(mCurrentPage)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<PageList<NewsBean>>() {

                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showRefreshView(true);
                    }

                    @Override
                    public void _onNext(PageList<NewsBean> newsPage) {
                        // Only the list inside the PageList reaches the view, and the page's other
                        // fields are dropped.
                        getView().getRefreshDataSuccess(newsPage.getList());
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
        // The counter is raised before the request. After a refresh it is 1, so this asks for page
        // 2; if that fails it drops back to 1 and the next call asks for page 2 again.
        mCurrentPage++;
        ApiService
                .getHomeData(mCurrentPage)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<PageList<NewsBean>>() {

                    @Override
                    public void _onNext(PageList<NewsBean> newsPage) {
                        // No _onSubscribe is overridden here, so loading more never shows the
                        // refresh indicator.
                        getView().getMoreDataSuccess(newsPage.getList());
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
     * This request leaves mCurrentPage alone, and its List<AppsBean> goes straight to
     * getBannerDataSuccess.
     */
    public void getBannerData() {
        ApiService
                .getBannerData()
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<List<AppsBean>>() {
                    @Override
                    public void _onNext(List<AppsBean> apps) {
                        getView().getBannerDataSuccess(apps);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().getDataError(msg);
                    }
                });
    }
}
