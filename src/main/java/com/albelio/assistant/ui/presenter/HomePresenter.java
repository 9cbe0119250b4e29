/*
 * Feeds a HomeView with a paged news list and a list of home apps. getRefreshData first starts the
 * apps request, then resets mCurrentPage to 1 and loads the first news page. getMoreData advances
 * mCurrentPage to fetch later pages. The apps and news requests run as separate streams with no
 * order imposed between their results, and failures from either arrive through getDataError.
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
import com.albelio.assistant.ui.view.HomeView;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class HomePresenter extends BasePresenter<HomeView> {

    /**
     * Number of the last news page requested. It is 0 until the first refresh sets it to 1.
     */
    private int mCurrentPage;

    public void getRefreshData() {
        // A refresh reloads the apps too, as an independent request whose observer does not touch
        // the refresh indicator.
        getAppsData();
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
                        // Only the list inside the PageList reaches the view.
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
        // Example: after a refresh the counter is 1, so this asks for page 2; a failure steps it
        // back to 1, and the next call asks for page 2 again.
        mCurrentPage++;
        ApiService
                .getHomeData(mCurrentPage)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<PageList<NewsBean>>() {

                    @Override
                    public void _onNext(PageList<NewsBean> newsPage) {
                        // The view gets just this page's items to append. With no _onSubscribe
                        // override, loading more shows no refresh indicator.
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
     * Calls getHomeApps and reports to getAppsDataSuccess; its errors share getDataError with the
     * news requests.
     */
    public void getAppsData() {
        ApiService
                .getHomeApps()
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<List<AppsBean>>() {
                    @Override
                    public void _onNext(List<AppsBean> apps) {
                        getView().getAppsDataSuccess(apps);
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().getDataError(msg);
                    }
                });
    }
}
