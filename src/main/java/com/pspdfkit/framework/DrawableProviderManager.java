package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.ui.drawable.PdfDrawableManager;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Registry for {@link PdfDrawableProvider PdfDrawableProviders}.
 */
public final class DrawableProviderManager implements PdfDrawableManager {

    /** Listens for changes to the provider list so pages can be refreshed. */
    public interface ProviderChangeListener {
        void onProvidersChanged();
    }

    /**
     * Registered drawable providers.
     */
    @NonNull private final ListenerRegistry<PdfDrawableProvider> providers;

    @NonNull private final ProviderChangeListener listener;

    public DrawableProviderManager(@NonNull final ProviderChangeListener listener) {
        // Setup listeners so all pages are refreshed when the list of providers changes.
        providers = new ListenerRegistry<>(new ListenerRegistry.Callback<PdfDrawableProvider>() {
            @Override
            public void onChanged() {
                listener.onProvidersChanged();
            }
        });
        this.listener = listener;
    }

    @Override
    public void registerDrawableProvider(@NonNull final PdfDrawableProvider provider) {
        providers.add(provider);
    }

    @Override
    public void unregisterDrawableProvider(@NonNull final PdfDrawableProvider provider) {
        providers.remove(provider);
    }

    /** Returns a list of {@link PdfDrawableProvider}s that should be rendered for the page identified by {@code pageIndex}. */
    public List<PdfDrawableProvider> getProvidersForPage(@IntRange(from = 0) final int pageIndex) {
        final List<PdfDrawableProvider> result = new ArrayList<>();
        for (final PdfDrawableProvider provider: providers.listeners) {
            final Set<Integer> pages = provider.getFilteredPages();
            if (pages == null || pages.contains(pageIndex)) {
                result.add(provider);
            }
        }
        return result;
    }
}
