/*
 * Lists tags, creates or renames them, deletes them and assigns users to tags for a TagsView.
 * Saving and deleting do not change the view's list themselves. On success they call
 * getRefreshData again, so the list shown comes from a fresh fetch. Adding users to tags reports
 * through its own addDataSuccess and addDataError callbacks and does not refetch.
 */
package com.albelio.assistant.ui.presenter;

import com.albelio.assistant.api.ApiService;
import com.albelio.assistant.helper.rxjavahelper.RxObserver;
import com.albelio.assistant.helper.rxjavahelper.RxResultHelper;
import com.albelio.assistant.helper.rxjavahelper.RxSchedulersHelper;
import com.albelio.assistant.model.pojo.TagBean;
import com.albelio.assistant.model.pojo.UserTagBean;
import com.albelio.assistant.ui.base.BasePresenter;
import com.albelio.assistant.ui.view.TagsView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class TagsPresenter extends BasePresenter<TagsView> {
    /**
     * Fetches the full tag list in one request with the refresh indicator on. It is also the
     * follow-up call after a successful save or delete.
     */
    public void getRefreshData() {
        ApiService.getTagsData()
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<List<TagBean>>() {
                    @Override
                    public void _onSubscribe(Disposable d) {
                        getView().showRefreshView(true);
                    }

                    @Override
                    public void _onNext(List<TagBean> taglist) {
                        getView().getRefreshDataSuccess(taglist);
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

    public void saveData(String tagId, String tagName) {
        // tagSaveOrUpdate receives tagId and tagName unchanged.
        ApiService.tagSaveOrUpdate(tagId, tagName)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void _onSubscribe(Disposable d) {

                    }

                    @Override
                    public void _onNext(Boolean success) {
                        // The Boolean is not checked, so a false result triggers the same refresh
                        // as a true one.
                        getRefreshData();
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().getDataError(msg);

                    }

                    @Override
                    public void _onComplete() {

                    }
                });
    }

    /**
     * The whole list of user-tag pairs goes out in one request; an empty list is still sent.
     */
    public void saveUserTagData(ArrayList<UserTagBean> userTagBeanList) {
        ApiService.addToTag(userTagBeanList)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void _onSubscribe(Disposable d) {

                    }

                    @Override
                    public void _onNext(Boolean success) {
                        getView().addDataSuccess();
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().addDataError(msg);
                    }

                    @Override
                    public void _onComplete() {

                    }
                });
    }

    public void delData(String id) {
        ApiService.tagDelete(id)
                .compose(RxSchedulersHelper.io_main())
                .compose(RxResultHelper.handleResult())
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void _onSubscribe(Disposable d) {

                    }

                    @Override
                    public void _onNext(Boolean success) {
                        // Starting the refresh here begins a second request, with its own
                        // indicator, before this delete stream has reported completion.
                        getRefreshData();
                    }

                    @Override
                    public void _onError(String msg) {
                        getView().getDataError(msg);
                    }

                    @Override
                    public void _onComplete() {
                        // deleteDataSuccess runs only on completion, after _onNext has already
                        // started the refresh.
                        getView().deleteDataSuccess();
                    }
                });
    }
}
