package com.pspdfkit.framework;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A cache of objects based on the activity they belong to.
 */
public final class ActivityInstanceCache {

    // Objects keyed by their class, grouped by the activity they belong to.
    public WeakHashMap<Activity, Map<Class, WeakReference<Object>>> instances = new WeakHashMap<>(2);
}
