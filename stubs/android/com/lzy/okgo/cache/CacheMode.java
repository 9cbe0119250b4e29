// Stand-in for OkGo CacheMode, written from this app's calls.
package com.lzy.okgo.cache;

/** Global cache mode of OkGo; this app only turns caching off. */
public enum CacheMode {
    /**
     * Only NO_CACHE exists here; OkGo also has modes that read from its cache.
     */
    NO_CACHE
}
