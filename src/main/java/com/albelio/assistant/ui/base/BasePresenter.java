/*
 * Keeps a reference to one view between attachView and detachView; getView returns null outside
 * that span.
 */
package com.albelio.assistant.ui.base;

/**
 * MVP 中 Presenter 的基类：界面 onCreate 时 attachView，onDestroy 时 detachView。
 */
public class BasePresenter<V> {

	private V mView;

	public void attachView(V view) {
		mView = view;
	}

	public void detachView() {
		mView = null;
	}

	/** 取当前绑定的界面。 */
	protected V getView() {
		return mView;
	}
}
