/*
 * Adapts RxJava2's Observer so that subclasses receive a displayable error string instead of a
 * Throwable. The subscribe and complete hooks are left optional.
 */
package com.albelio.assistant.helper.rxjavahelper;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 统一的观察者：错误转成可显示的文字（不为null）交给_onError。
 */
public abstract class RxObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
        _onSubscribe(d);
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        String msg;
        // Any IOException, such as a timeout or an unreachable host, becomes the fixed
        // network-failure text instead of its own message.
        if (e instanceof IOException) {
            msg = "网络连接失败，请检查网络";
        } else if (e.getMessage() != null && !e.getMessage().isEmpty()) {
            msg = e.getMessage();
        } else {
            // Falls back to toString, which at least holds the class name, so msg is never null or
            // empty.
            msg = e.toString();
        }
        _onError(msg);
    }

    @Override
    public void onComplete() {
        _onComplete();
    }

    public abstract void _onNext(T t);

    public abstract void _onError(String msg);

    public void _onSubscribe(Disposable d) {
    }

    public void _onComplete() {
    }
}
