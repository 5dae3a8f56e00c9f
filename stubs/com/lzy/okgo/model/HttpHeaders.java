// Stand-in for OkGo's HttpHeaders (com.lzy.okgo, not served): an ordered name -> value map.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public synchronized void put(String key, String value) {
        if (key != null && value != null) headersMap.put(key, value);
    }

    public synchronized void put(HttpHeaders headers) {
        if (headers != null) headersMap.putAll(headers.headersMap);
    }

    public synchronized LinkedHashMap<String, String> copy() { return new LinkedHashMap<>(headersMap); }

    public synchronized void clear() { headersMap.clear(); }
}
