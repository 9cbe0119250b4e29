/*
 * Requests the server list for a name and shows it in a ServerListView. The refresh indicator is
 * turned on at subscription and off when the stream completes.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.ServerBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.ServerListView;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Fetches the server list for one unit name in a single request, with no paging.
 */
public class SeverListPresenter extends BasePresenter<ServerListView> {


    private int mCurrentPage;

    /**
     * name is forwarded to ApiService.getServerListByType unchanged. The whole List<ServerBean>
     * arrives in one _onNext and is handed straight to searchDataSuccess.
     */
    public void searchData(String name) {
        ApiService.getServerListByType(name)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<List<ServerBean>>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showRefreshView(true);
                    }

                    @Override
                    public void _onNext(List<ServerBean> servers) {
                        getView().searchDataSuccess(servers);
                    }

                    @Override
                    public void _onError(String msg) {
                        // The failure text is passed to searchDataFail as the observer delivers
                        // it.
                        getView().searchDataFail(msg);
                    }

                    @Override
                    public void _onComplete() {
                        getView().showRefreshView(false);
                    }
                });
    }
}
