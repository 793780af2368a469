package com.pspdfkit.framework;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Limits the number of simultaneously playing multimedia instances.
 */
public final class PlaybackLimiter implements PageRenderer2.RenderCallbacks {

    /**
     * Upper bound on requests marked active at once; 1 unless the device and configuration allow
     * more.
     */
    private final int maxInstances;

    @NonNull
    public final LinkedList<PageRenderRequest> activeRequests = new LinkedList<>();

    @NonNull
    public final Set<PageContainer> pageContainers = new HashSet<>();

    private int instanceCount = 0;

    @Nullable
    public List<LayoutState> pendingItems = null;

    public PlaybackLimiter(@NonNull PdfConfiguration configuration) {
        // Stays 1 below API 23 or when multiple media instances are disabled in the configuration.
        int limit = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && configuration.isPlayingMultipleMediaInstancesEnabled()) {
            MediaCodecList codecList =
                    new MediaCodecList(MediaCodecList.REGULAR_CODECS);

            // Starts at Integer.MAX_VALUE and only shrinks, so the result is the smallest instance
            // limit over every type of every regular codec. With no codecs it stays
            // Integer.MAX_VALUE.
            int maxVideoInstances = Integer.MAX_VALUE;
            for (final MediaCodecInfo codec : codecList.getCodecInfos()) {
                final String[] types = codec.getSupportedTypes();
                for (final String type : types) {
                    final MediaCodecInfo.CodecCapabilities capabilities;
                    capabilities = codec.getCapabilitiesForType(type);
                    maxVideoInstances =
                            Math.min(maxVideoInstances, capabilities.getMaxSupportedInstances());
                }
            }
            limit = maxVideoInstances;
        }
        this.maxInstances = limit;
    }

    /**
     * A null list is treated as empty. Items whose page index equals a container's are moved out
     * of the given list into that container, so each item lands in at most one container. Every
     * container is marked assigned, even with no matches.
     */
    public static void assignToPages(@Nullable List<LayoutState> pendingPages, @NonNull Set<PageContainer> containers) {
        List<LayoutState> items;
        if (pendingPages != null) {
            items = pendingPages;
        } else {
            items = new ArrayList<>();
        }
        for (PageContainer container : containers) {
            List<LayoutState> matchingPages = new ArrayList<>();
            for (LayoutState item : items) {
                if (item.pageIndex == container.getPageIndex()) {
                    matchingPages.add(item);
                }
            }
            items.removeAll(matchingPages);
            container.assigned = true;
            if (!matchingPages.isEmpty()) {
                container.assignedItems = matchingPages;
            }
        }
    }

    @Override
    public final void enqueue(@NonNull final PageRenderRequest request) {
        // A request already in the queue is ignored, so it is neither counted twice nor evicted by
        // itself.
        if (activeRequests.contains(request)) {
            return;
        }
        activeRequests.addLast(request);
        instanceCount++;

        // Over the limit, the oldest request is evicted first, which may be the one just added
        // when the limit is 0; otherwise the new request plays in its place.
        if (instanceCount > maxInstances) {
            final PageRenderRequest victim = activeRequests.removeFirst();
            instanceCount--;
            final PageContainer container = findContainerForPage(victim.page
                    .getPageIndex());
            if (container != null) {
                container.release(victim);
            }
            request.active = victim != request;
        } else {
            request.active = true;
        }
    }

    @Override
    public final void markInactive(@NonNull final PageRenderRequest request) {
        request.active = false;
    }

    /**
     * Only a request still in the queue lowers the count; an evicted or unknown one changes
     * nothing.
     */
    @Override
    public final void remove(@NonNull PageRenderRequest request) {
        if (activeRequests.remove(request)) {
            instanceCount--;
        }
    }

    @Nullable
    public final PageContainer findContainerForPage(int pageNumber) {
        for (final PageContainer container : pageContainers) {
            if (container == null) {
                continue;
            }
            if (container.getPageIndex() == pageNumber) {
                return container;
            }
        }
        return null;
    }
}
