package com.albelio.assistant.ui.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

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

	/**
	 * 取当前界面。界面已解绑（网络请求在界面关闭后才返回）时返回一个什么都不做的 V，
	 * 回调因此被丢弃。
	 */
	@SuppressWarnings("unchecked")
	protected V getView() {
		if (mView != null) {
			return mView;
		}
		Type type = getClass().getGenericSuperclass();
		if (!(type instanceof ParameterizedType)) {
			return null;
		}
		Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
		if (!(arg instanceof Class) || !((Class<?>) arg).isInterface()) {
			return null;
		}
		Class<?> viewClass = (Class<?>) arg;
		return (V) Proxy.newProxyInstance(viewClass.getClassLoader(), new Class<?>[]{viewClass}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				// 界面接口的方法都无返回值或返回对象
				return null;
			}
		});
	}
}
