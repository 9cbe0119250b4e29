// Stand-in for JsBridge CallBackFunction, written from this app's calls.
package com.github.lzyzsd.jsbridge;

/** Hands a handler's answer back to the page's callback. */
public interface CallBackFunction {
    void onCallBack(String data);
}
