// Stand-in for OkGo's CacheMode (com.lzy.okgo, not served): the two modes the app uses.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Always the network; nothing is stored. */
    NO_CACHE,
    /** The network first; a good body is stored under the cache key and answers when the request fails. */
    REQUEST_FAILED_READ_CACHE
}
