/*
 * Loads the users attached to one tag for a TagDetailView, in a single request keyed by the tag
 * id.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.PageList;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.TagDetailView;

import io.reactivex.disposables.Disposable;

public class TagDetailPresenter extends BasePresenter<TagDetailView> {


    /**
     * No page number is sent. The returned PageList is unwrapped, and only its item list reaches
     * getRefreshDataSuccess.
     */
    public void getRefreshData(String id) {
        ApiService.getEmpsByTagId(id)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<PageList<UserBean>>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        // The indicator goes on at subscription and off in _onComplete.
                        getView().showRefreshView(true);
                    }

                    @Override
                    public void _onNext(PageList<UserBean> userBeanPageList) {
                        getView().getRefreshDataSuccess(userBeanPageList.getList());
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
}
