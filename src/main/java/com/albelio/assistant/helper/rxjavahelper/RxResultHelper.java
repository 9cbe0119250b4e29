/*
 * Turns a stream of LzyResponse envelopes into a stream of their data and fails on any non-zero
 * code. It is applied with compose to the Observables from ApiService.
 */
package com.albelio.assistant.helper.rxjavahelper;

import com.albelio.assistant.helper.LzyResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * 拆开接口返回的LzyResponse：code为0时发出data，否则以msg作为错误。
 */
public class RxResultHelper {

    /** 接口成功的返回码 */
    public static final int CODE_OK = 0;

    public static <T> ObservableTransformer<LzyResponse<T>, T> handleResult() {
        return new ObservableTransformer<LzyResponse<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<LzyResponse<T>> upstream) {
                return upstream.flatMap(new Function<LzyResponse<T>, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(LzyResponse<T> response) {
                        if (response.code != CODE_OK) {
                            // With no message from the server, code 500 gives 请求失败(500); a server
                            // message is used as it is.
                            String msg = response.msg == null || response.msg.isEmpty() ? "请求失败(" + response.code + ")" : response.msg;
                            // A plain Exception that carries a message, so RxObserver passes that
                            // text straight to _onError.
                            return Observable.error(new Exception(msg));
                        }
                        // RxJava2不能发出null：成功但没有data时只结束（onComplete）
                        if (response.data == null) {
                            // The observer then gets _onComplete without any _onNext. A Boolean or
                            // Integer call whose data is null never reaches _onNext.
                            return Observable.empty();
                        }
                        return Observable.just(response.data);
                    }
                });
            }
        };
    }
}
