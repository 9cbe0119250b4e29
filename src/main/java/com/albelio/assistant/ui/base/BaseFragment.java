/*
 * Base class for MVP fragments. The presenter is created and attached in onCreate, the view is
 * inflated, bound and filled in onCreateView, and the presenter is detached in onDestroy. Because
 * onCreate runs before onCreateView, initViews and initData can already use mPresenter.
 */
package com.albelio.assistant.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Fragment 基类，与 BaseActivity 相同的 MVP 结构，子类须实现 V。
 */
public abstract class BaseFragment<V, T extends BasePresenter<V>> extends Fragment {

	protected T mPresenter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPresenter = createPresenter();
		if (mPresenter != null) {
			// This cast is unchecked, so a subclass has to implement V itself.
			mPresenter.attachView((V) this);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(provideContentViewId(), container, false);
		ButterKnife.bind(this, rootView);
		// initViews runs before initData, so data loading can rely on the views set up there.
		initViews(rootView);
		initData();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The presenter is detached only in onDestroy, which comes after onDestroyView has unbound
		// the views.
		if (mPresenter != null) mPresenter.detachView();
	}

	protected abstract int provideContentViewId();

	protected abstract T createPresenter();

	public void initViews(View rootView) {
	}

	public void initData() {
	}
}
