/*
 * Loads the contacts data as a ContactsBean and reports the request to a ContactsView.
 * getRefreshData sends getContactsData through the scheduler and result helpers and shows the
 * refresh indicator on subscribe. It hands the ContactsBean to getRefreshDataSuccess, sends a
 * failure message to getDataError and hides the indicator on completion.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.ContactsBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.ContactsView;

import io.reactivex.disposables.Disposable;

public class ContactsPresenter extends BasePresenter<ContactsView> {

    /**
     * Takes no arguments, and each call issues a fresh request with its own observer, so repeated
     * calls are not merged.
     */
    public void getRefreshData(){
        ApiService.getContactsData()
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<ContactsBean>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showRefreshView(true);
                    }

                    @Override
                    public void _onNext(ContactsBean contactsBean) {
                        getView().getRefreshDataSuccess(contactsBean);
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
