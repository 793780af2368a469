/*
 * Keeps the library's shared services in static fields and hands them out through static getters,
 * plus a few instance methods reached through getInstance(). Most services are built when the
 * class loads. The page cache and the annotation cache are built on first request inside
 * synchronized getters, which share the class lock with clearCache and reset. The setters replace
 * the context, the policy or the localization listener. reset() unregisters the analytics clients,
 * invalidates textStates, clears and drops the page cache, swaps in a new AnalyticsState and nulls
 * the context, policy and annotation cache, so later getters build fresh ones.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.analytics.AnalyticsClient;
import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativePageCache;
import com.pspdfkit.listeners.DefaultLocalizationListener;
import com.pspdfkit.listeners.LocalizationListener;

import java.util.Collections;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

/**
 * This class is registry of the global services in the Pdf Sdk.
 */
public final class ServiceLocator {

    /**
     * Stays null until getPageCache is first called, and is set back to null by reset().
     */
    @Nullable static PageCache pageCache;

    @NonNull static Threads renderStates = new Threads();

    @NonNull static LicenseFeatureCache textStates = new LicenseFeatureCache();

    @NonNull static AnalyticsState     analyticsState      = new AnalyticsState();
    @NonNull static AnalyticsClientRegistry analyticsClients = new AnalyticsClientRegistry();
    /**
     * Only ever holds the application context, because setAppContext unwraps whatever it is given.
     */
    @SuppressLint("StaticFieldLeak")
    @Nullable static Context appContext;
    @Nullable static ApplicationPolicy applicationPolicy;

    @Nullable static TextStateHolder annotationCache;
    @NonNull static LocalizationListener localizationListener = new DefaultLocalizationListener();

    @NonNull static ActivityInstanceCache licenseState = new ActivityInstanceCache();

    /**
     * Holds no state of its own; its instance methods read the static fields.
     */
    @NonNull private static final ServiceLocator instance = new ServiceLocator();

    private ServiceLocator() {
    }

    /** The locator as an object, for the services asked through it. */
    @NonNull
    public static ServiceLocator getInstance() {
        return instance;
    }

    /** Whether the licence allows changing annotations. */
    public boolean canEditAnnotations() {
        // Delegates to the license feature cache held in textStates.
        return textStates.supportsAnnotationEditing();
    }

    /** Drops the cached renders of the document's page when subscribed. */
    @NonNull
    public Completable invalidatePage(@NonNull PdfDocument document, int pageIndex) {
        return invalidatePages(document, Collections.singleton(pageIndex));
    }

    /**
     * Drops the cached renders of the document's pages when subscribed. The engine's page cache
     * can't drop single pages, so it drops all.
     */
    @NonNull
    public Completable invalidatePages(@NonNull PdfDocument document, @NonNull Set<Integer> pageIndices) {
        // Nothing is cleared until the Completable is subscribed, and the action runs again on
        // each subscription.
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                clearCache();
            }
        });
    }

    /** Drops every cached page render. */
    public static synchronized void clearCache() {
        // If no cache has been built yet there is nothing to clear, and no cache is created here.
        if (pageCache != null) {
            pageCache.nativeCache.clear();
        }
    }


    @NonNull
    public static synchronized PageCache getPageCache() {
        if (pageCache == null) {
            // Built lazily here; after reset() the next call builds a new native cache.
            pageCache = new PageCache(NativePageCache.create(15728640));
        }
        return pageCache;
    }

    @Nullable
    public static ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    /** The pool of bitmaps that page renders draw into (kept in the analyticsState field). */
    @NonNull
    public static AnalyticsState getBitmapPool() {
        return analyticsState;
    }

    /** The library's threads and schedulers. */
    @NonNull
    public static Threads getSchedulers() {
        // Returns the same object as getRenderStates.
        return renderStates;
    }

    @NonNull
    public static Threads getRenderStates() {
        return renderStates;
    }

    @NonNull
    public static LicenseFeatureCache getTextStates() {
        return textStates;
    }

    @NonNull
    public static AnalyticsState getAnalyticsState() {
        return analyticsState;
    }

    @NonNull
    public static AnalyticsClientRegistry getAnalyticsClients() {
        return analyticsClients;
    }

    @NonNull
    public static LocalizationListener getLocalizationListener() {
        return localizationListener;
    }

    @NonNull
    public static ActivityInstanceCache getLicenseState() {
        return licenseState;
    }

    @NonNull
    public static synchronized TextStateHolder getAnnotationCache() {
        // Created on first use; reset() nulls it, so the next call hands out a new, empty holder.
        if (annotationCache == null) {
            annotationCache = new TextStateHolder();
        }
        return annotationCache;
    }

    public static void setAppContext(@NonNull Context context) {
        // Keeping getApplicationContext() rather than the given context stops the static field
        // from holding on to an Activity.
        appContext = context.getApplicationContext();
    }

    public static void setApplicationPolicy(@NonNull ApplicationPolicy policy) {
        applicationPolicy = policy;
    }

    public static void setLocalizationListener(@NonNull LocalizationListener listener) {
        localizationListener = listener;
    }

    @Nullable
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Holds the class lock, so it cannot interleave with getPageCache, clearCache or
     * getAnnotationCache. The localization listener, licenseState, renderStates and the client
     * registry object are kept as they are.
     */
    public static synchronized void reset() {

        AnalyticsClientRegistry registry = analyticsClients;
        // Unregisters each client that is a key in the registry's clients map.
        for (AnalyticsClient client : registry.clients.keySet()) {
            registry.unregister(client);
        }

        textStates.invalidate();

        if (pageCache != null) {
            // Clears the native cache before the reference is dropped, so cached renders are
            // released rather than left to the dropped object.
            pageCache.nativeCache.clear();
            pageCache = null;
        }
        // Replaced rather than cleared, so code that still holds the old object keeps using that
        // old one.
        analyticsState = new AnalyticsState();
        appContext = null;
        applicationPolicy = null;
        annotationCache = null;
    }
}
