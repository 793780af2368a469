package com.pspdfkit.framework;

import android.app.Application;

import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.NamedActionType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfActivityImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NamedActionAndPlaybackTest {

    @Test
    public void namedActionsOpenTheActivityFeatures() {
        final List<String> opened = new ArrayList<>();
        NamedActionHandler handler = new NamedActionHandler(new PdfActivityImpl() {
            @Override
            public void showPrintDialog() {
                opened.add("print");
            }

            @Override
            public void showSaveAsDialog() {
                opened.add("save as");
            }

            @Override
            public PSPDFKitViews getViews() {
                return new PSPDFKitViews() {
                    @Override
                    public void toggleView(Type type) {
                        opened.add(type.name());
                    }
                };
            }
        });
        for (NamedActionType type : NamedActionType.values()) {
            assertTrue(handler.onExecuteAction(new NamedAction(type)));
        }
        assertEquals("[print, VIEW_OUTLINE, VIEW_SEARCH, VIEW_SEARCH, save as]", opened.toString());
    }

    @Test
    public void oneMediaPlaysAtATimeAndItemsGoToTheContainerOfTheirPage() {
        PlaybackLimiter limiter = new PlaybackLimiter(new PdfConfiguration.Builder().build());
        PageContainer page2 = new PageContainer(2);
        PageContainer page5 = new PageContainer(5);
        limiter.pageContainers.addAll(Arrays.asList(page2, page5));
        PageRenderRequest first = new PageRenderRequest(page2);
        PageRenderRequest second = new PageRenderRequest(page5);
        limiter.enqueue(first);
        assertTrue(first.active);
        limiter.enqueue(second);
        assertFalse(first.active);
        assertTrue("the new one plays in its place", second.active);
        assertEquals(Collections.singletonList(second), limiter.activeRequests);
        // Removing the evicted one frees no place: the next one again plays in place of second.
        limiter.remove(first);
        PageRenderRequest again = new PageRenderRequest(page5);
        limiter.enqueue(again);
        assertFalse(second.active);
        assertEquals(Collections.singletonList(again), limiter.activeRequests);
        // Its place is free once it is removed: the next one plays.
        limiter.remove(again);
        PageRenderRequest third = new PageRenderRequest(page2);
        limiter.enqueue(third);
        assertTrue(third.active);

        LayoutState onPage2 = new LayoutState(100, 200, true, 2);
        LayoutState onPage7 = new LayoutState(2, 200, true, 7);
        List<LayoutState> items = new ArrayList<>(Arrays.asList(onPage2, onPage7));
        PlaybackLimiter.assignToPages(items, new HashSet<>(Collections.singletonList(page2)));
        assertEquals(Collections.singletonList(onPage2), page2.assignedItems);
        assertEquals(Collections.singletonList(onPage7), items);
    }
}
