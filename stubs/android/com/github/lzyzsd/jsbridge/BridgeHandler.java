// Stand-in for JsBridge BridgeHandler, written from this app's calls.
package com.github.lzyzsd.jsbridge;

/** Java side of a named call from the page: data from the page, the reply goes to function. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
