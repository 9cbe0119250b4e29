// Stand-in for OkGo OkGo, written from this app's calls.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;

import okhttp3.OkHttpClient;

/**
 * Holds the OkHttpClient the app built (cookies, logging); the app's own calls do not go through
 * OkGo, so the application, cache and retry settings are taken and not kept.
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /**
     * The Application is dropped in this stub, unlike OkGo, whose init stores it for its later
     * calls.
     */
    public OkGo init(Application app) {
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    /** The client set by the app, for the app's other HTTP users to build on. */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Cache mode, cache time and retry count are dropped here, unlike OkGo, which applies them as
     * defaults to the requests it makes.
     */
    public OkGo setCacheMode(CacheMode mode) {
        return this;
    }

    public OkGo setCacheTime(long time) {
        return this;
    }

    public OkGo setRetryCount(int count) {
        return this;
    }
}
