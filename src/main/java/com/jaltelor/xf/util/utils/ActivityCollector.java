/*
 * Remembers the latest instance of each Activity class, registered by the caller under a class
 * key, and holds only a WeakReference to it. A newer instance replaces the older one. Lookups
 * return null, and drop the entry, once the instance has been collected or is finishing or
 * destroyed. Both methods synchronize on the class, so they can be called from any thread.
 */
package com.jaltelor.xf.util.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 记录每个Activity类最新创建的实例（弱引用），只返回未销毁、未结束的实例
 */
public class ActivityCollector {
    private static final Map<Class<?>, WeakReference<Activity>> sActivities = new HashMap<>();

    public static synchronized void addActivity(Activity activity, Class<?> cls) {
        sActivities.put(cls, new WeakReference<>(activity));
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends Activity> T getActivity(Class<T> cls) {
        WeakReference<Activity> ref = sActivities.get(cls);
        // The referent may already be garbage collected even though the map entry remains, so this
        // null is handled the same way as a missing entry.
        Activity activity = ref == null ? null : ref.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            sActivities.remove(cls);
            return null;
        }
        return (T) activity;
    }
}
