package com.pspdfkit.ui;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.Events;
import com.pspdfkit.framework.GestureDispatcher;
import com.pspdfkit.framework.GestureDispatcher2;
import com.pspdfkit.framework.GestureType;
import com.pspdfkit.framework.PdfPageView;
import com.pspdfkit.framework.ServiceLocator;
import com.pspdfkit.framework.jni.NativePageCache;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.subscribers.TestSubscriber;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfFragmentTest {
    /** Page colours: each page is filled with its own colour. */
    static final int[] PAGE_COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    /** The colour around the pages. */
    static final int BACKGROUND = 0xFFEEEEEE;

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<FragmentActivity> controller;

    /**
     * A PDF of pages 300 x 400 points, each filled with its colour from PAGE_COLORS; the first has a
     * black 100 x 100 square in its top left corner. Each has the text "Page n" in small print at
     * the bottom right.
     */
    File pdf(int pageCount) throws Exception {
        File file = folder.newFile();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pageCount; i++) {
                PDPage page = new PDPage(new PDRectangle(300, 400));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    int color = PAGE_COLORS[i];
                    content.setNonStrokingColor(Color.red(color), Color.green(color), Color.blue(color));
                    content.addRect(0, 0, 300, 400);
                    content.fill();
                    if (i == 0) {
                        // A black square in the top left corner of the first page.
                        content.setNonStrokingColor(0, 0, 0);
                        content.addRect(0, 300, 100, 100);
                        content.fill();
                    }
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 8);
                    content.newLineAtOffset(250, 10);
                    content.showText("Page " + (i + 1));
                    content.endText();
                }
            }
            document.save(file);
        }
        return file;
    }

    PdfFragment host(File file, PdfConfiguration configuration) throws Exception {
        return show(create(file, configuration));
    }

    PdfFragment create(File file, PdfConfiguration configuration) throws Exception {
        controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        PdfDocument document = PdfDocument.openDocument(controller.get(), Uri.fromFile(file));
        return PdfFragment.newInstance(document, configuration);
    }

    PdfFragment show(PdfFragment fragment) {
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "pdf").commitNow();
        frames(fragment, 10);
        return fragment;
    }

    /** Runs the main looper for the given number of 16 ms frames, drawing the fragment after each. */
    static void frames(PdfFragment fragment, int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (fragment.getView() != null && fragment.getView().getWidth() > 0) {
                screenshot(fragment);
            }
        }
    }

    /** Drags a finger over the document view from (x0, y0) to (x1, y1) in steps of one frame. */
    static void drag(PdfFragment fragment, float x0, float y0, float x1, float y1, int steps) {
        DocumentView view = documentView(fragment);
        long downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            frames(fragment, 1);
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Draws the fragment's view as the screen would show it. */
    static Bitmap screenshot(PdfFragment fragment) {
        View root = fragment.getView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Waits (in real time, for the render threads) until the pixel at (x, y) has the colour. */
    static int waitForPixel(PdfFragment fragment, int x, int y, int color) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        int pixel;
        do {
            frames(fragment, 1);
            Thread.sleep(10);
            pixel = screenshot(fragment).getPixel(x, y);
        } while (pixel != color && System.currentTimeMillis() < end);
        return pixel;
    }

    static DocumentView documentView(PdfFragment fragment) {
        return (DocumentView) ((ViewGroup) fragment.getView()).getChildAt(0);
    }

    /** A tap: down and up, then the wait that tells it from a double tap. */
    static void tap(PdfFragment fragment, float x, float y) {
        DocumentView view = documentView(fragment);
        long downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void doubleTap(PdfFragment fragment, float x, float y) {
        tap(fragment, x, y);
        frames(fragment, 5);
        tap(fragment, x, y);
        frames(fragment, 30);
    }

    /** Two fingers on a horizontal line through (x, y), moved from span0 to span1 apart. */
    static void pinch(PdfFragment fragment, float x, float y, float span0, float span1, int steps) {
        DocumentView view = documentView(fragment);
        long downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(twoFingers(downTime, MotionEvent.ACTION_DOWN, 1, x, y, span0));
        view.dispatchTouchEvent(twoFingers(downTime, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, span0));
        for (int i = 1; i <= steps; i++) {
            frames(fragment, 1);
            view.dispatchTouchEvent(twoFingers(downTime, MotionEvent.ACTION_MOVE, 2, x, y, span0 + (span1 - span0) * i / steps));
        }
        view.dispatchTouchEvent(twoFingers(downTime, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, span1));
        view.dispatchTouchEvent(twoFingers(downTime, MotionEvent.ACTION_UP, 1, x, y, span1));
        frames(fragment, 10);
    }

    private static MotionEvent twoFingers(long downTime, int action, int count, float x, float y, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    static PdfConfiguration vertical() {
        return new PdfConfiguration.Builder()
                .disableFormEditing().scrollDirection(PageScrollDirection.VERTICAL).fitMode(PageFitMode.FIT_TO_WIDTH).build();
    }

    // The view is 360 x 640 px. In the vertical layout fitted to width a page is 360 x 480 px
    // (1.2 px per point), 80 px below the top: the view centre shows the page centre.

    @Test
    public void verticalPagesAreDrawnAndADragMovesToTheNextPage() throws Exception {
        ServiceLocator.clearCache();
        PdfFragment fragment = host(pdf(3), vertical());
        assertEquals(Color.RED, waitForPixel(fragment, 180, 320, Color.RED));
        // The page render is kept in the engine's render cache.
        Field field = NativePageCache.class.getDeclaredField("blobCache");
        field.setAccessible(true);
        Object renders = field.get(ServiceLocator.getPageCache().nativeCache);
        Method size = renders.getClass().getMethod("currentCacheSize");
        size.setAccessible(true);
        assertTrue((long) size.invoke(renders) > 0);
        assertEquals(Color.BLACK, screenshot(fragment).getPixel(20, 100));
        assertEquals(0, fragment.getPageIndex());

        fragment.setScrollingEnabled(false);
        drag(fragment, 180, 500, 180, 300, 4);
        frames(fragment, 30);
        assertEquals(0, fragment.getPageIndex());
        fragment.setScrollingEnabled(true);
        drag(fragment, 180, 500, 180, 300, 4);
        frames(fragment, 30);
        assertEquals(1, fragment.getPageIndex());
        assertEquals(Color.GREEN, waitForPixel(fragment, 180, 320, Color.GREEN));
    }

    @Test
    public void horizontalPagesFlingAndPostPageEventsAndTakeShowPageCommands() throws Exception {
        PdfFragment fragment = host(pdf(3), new PdfConfiguration.Builder().scrollDirection(PageScrollDirection.HORIZONTAL).build());
        TestSubscriber<Events.OnPageChanged> pages = fragment.getEventBus().eventsWithType(Events.OnPageChanged.class).test();
        assertEquals(Color.RED, waitForPixel(fragment, 180, 320, Color.RED));

        drag(fragment, 300, 320, 100, 320, 4);
        frames(fragment, 30);
        assertEquals(1, fragment.getPageIndex());
        assertEquals(Color.GREEN, waitForPixel(fragment, 180, 320, Color.GREEN));

        fragment.getEventBus().post(new Commands.ShowPage(2, true));
        frames(fragment, 10);
        assertEquals(2, fragment.getPageIndex());
        assertEquals(Color.BLUE, waitForPixel(fragment, 180, 320, Color.BLUE));
        pages.assertValues(new Events.OnPageChanged(1), new Events.OnPageChanged(2));
    }

    @Test
    public void facingPagesShowTheFirstPageAloneThenPairs() throws Exception {
        for (PageScrollDirection direction : PageScrollDirection.values()) {
            PdfFragment fragment = host(pdf(4), new PdfConfiguration.Builder()
                    .scrollDirection(direction).layoutMode(PageLayoutMode.DOUBLE).build());
            assertEquals(Color.RED, waitForPixel(fragment, 180, 320, Color.RED));

            if (direction == PageScrollDirection.VERTICAL) {
                drag(fragment, 180, 500, 180, 300, 4);
            } else {
                drag(fragment, 300, 320, 100, 320, 4);
            }
            frames(fragment, 30);
            assertEquals(1, fragment.getPageIndex());
            assertEquals(Color.GREEN, waitForPixel(fragment, 90, 320, Color.GREEN));
            assertEquals(Color.BLUE, waitForPixel(fragment, 270, 320, Color.BLUE));
            controller.destroy();
        }
    }

    @Test
    public void zoomedFacingPagesPanWithinTheirEdges() throws Exception {
        PdfFragment fragment = host(pdf(4), new PdfConfiguration.Builder()
                .scrollDirection(PageScrollDirection.VERTICAL).layoutMode(PageLayoutMode.DOUBLE).build());
        fragment.setPageIndex(1, false);
        frames(fragment, 5);
        assertEquals(Color.GREEN, waitForPixel(fragment, 90, 320, Color.GREEN));

        // Zoomed in by a pinch, the pair can't be dragged away from the view's left edge.
        pinch(fragment, 180, 320, 180, 540, 4);
        drag(fragment, 100, 320, 300, 320, 8);
        frames(fragment, 30);
        assertEquals(Color.GREEN, screenshot(fragment).getPixel(2, 320));

        // Zoomed to 1.04, the pair with its 8 px gap is 13 px wider than the view; centred, the
        // gap starts at x 176, and a drag to the right moves it by 6 px.
        pinch(fragment, 180, 320, 540, 180, 4);
        pinch(fragment, 180, 320, 300, 351, 4);
        assertEquals(BACKGROUND, screenshot(fragment).getPixel(176, 320));
        drag(fragment, 100, 320, 200, 320, 8);
        frames(fragment, 30);
        assertEquals(Color.GREEN, screenshot(fragment).getPixel(176, 320));
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp-land-mdpi")
    public void wideLandscapeScreensShowFacingPagesByDefault() throws Exception {
        PdfFragment fragment = host(pdf(3), new PdfConfiguration.Builder().build());
        waitForPixel(fragment, 400, 300, Color.RED);
        fragment.setPageIndex(1, false);
        frames(fragment, 5);
        assertEquals(Color.GREEN, waitForPixel(fragment, 300, 300, Color.GREEN));
        assertEquals(Color.BLUE, waitForPixel(fragment, 500, 300, Color.BLUE));
    }

    @Test
    public void actionsAskedForBeforeTheViewsExistRunOnceTheyAreLaidOut() throws Exception {
        PdfFragment fragment = create(pdf(3), vertical());
        fragment.setPageIndex(2, false);
        show(fragment);
        assertEquals(2, fragment.getPageIndex());
        assertEquals(Color.BLUE, waitForPixel(fragment, 180, 320, Color.BLUE));
    }

    @Test
    public void screenReadersGetThePageText() throws Exception {
        PdfFragment fragment = host(pdf(2), vertical());
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        documentView(fragment).getPageLayout(0).getPageView().onPopulateAccessibilityEvent(event);
        assertTrue(event.getText().toString().contains("Page 1"));
    }

    @Test
    public void doubleTapZoomsInAndOutAndPinchZoomStaysInItsBounds() throws Exception {
        PdfFragment fragment = host(pdf(2), vertical());
        waitForPixel(fragment, 180, 320, Color.RED);

        fragment.setZoomingEnabled(false);
        doubleTap(fragment, 180, 320);
        assertEquals(1f, fragment.getZoomScale(0), 0.01f);
        fragment.setZoomingEnabled(true);
        doubleTap(fragment, 180, 320);
        assertEquals(2.5f, fragment.getZoomScale(0), 0.01f);
        doubleTap(fragment, 180, 320);
        assertEquals(1f, fragment.getZoomScale(0), 0.01f);

        pinch(fragment, 180, 320, 200, 300, 4);
        assertTrue(fragment.getZoomScale(0) > 1.1f);
        for (int i = 0; i < 4; i++) {
            pinch(fragment, 180, 320, 180, 540, 4);
        }
        assertEquals(10f, fragment.getZoomScale(0), 0.01f);
        for (int i = 0; i < 3; i++) {
            pinch(fragment, 180, 320, 540, 180, 4);
        }
        assertEquals(1f, fragment.getZoomScale(0), 0.01f);
    }

    @Test
    public void aDoubleTapEndsAtTheListenerThatClaimedItsStart() {
        final List<String> calls = new ArrayList<>();
        GestureDispatcher2 dispatcher = new GestureDispatcher2(RuntimeEnvironment.getApplication());
        dispatcher.setRecognizers(GestureType.DoubleTap, new GestureDispatcher() {
            @Override public boolean onDoubleTap(MotionEvent e) { calls.add("start"); return true; }
            @Override public boolean onDoubleTapUp(MotionEvent e) { calls.add("double tap"); return true; }
        });
        long downTime = SystemClock.uptimeMillis();
        dispatcher.handleTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 10, 10, 0));
        dispatcher.handleTouchEvent(MotionEvent.obtain(downTime, downTime + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        dispatcher.handleTouchEvent(MotionEvent.obtain(downTime + 100, downTime + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("[start, double tap, start]", calls.toString());
    }

    @Test
    public void zoomToARectShowsItInTheView() throws Exception {
        PdfFragment fragment = host(pdf(2), vertical());
        waitForPixel(fragment, 180, 320, Color.RED);

        // The black square, 120 x 120 px, fills the width at zoom 3.
        fragment.zoomTo(new RectF(0, 400, 100, 300), 0, 0);
        frames(fragment, 10);
        assertEquals(3f, fragment.getZoomScale(0), 0.01f);
        assertEquals(Color.BLACK, waitForPixel(fragment, 180, 320, Color.BLACK));
    }

    @Test
    public void theViewportIsKeptWhenTheActivityIsRecreated() throws Exception {
        PdfFragment fragment = host(pdf(3), vertical());
        waitForPixel(fragment, 180, 320, Color.RED);
        fragment.setPageIndex(1, false);
        frames(fragment, 5);
        doubleTap(fragment, 180, 320);
        assertEquals(2.5f, fragment.getZoomScale(1), 0.01f);

        controller.recreate();
        PdfFragment restored = (PdfFragment) controller.get().getSupportFragmentManager().findFragmentByTag("pdf");
        assertEquals(Color.GREEN, waitForPixel(restored, 180, 320, Color.GREEN));
        assertEquals("the spinner is hidden over the reopened document", View.GONE, ((ViewGroup) restored.getView()).getChildAt(3).getVisibility());
        assertEquals(1, restored.getPageIndex());
        // The restored viewport spans whole pixels: a zoom a hair over 2.5 comes back as 640 / 254.
        assertEquals(2.5f, restored.getZoomScale(1), 0.025f);
    }

    @Test
    public void tapsAndLongPressesReachThePageListenerInPdfCoordinates() throws Exception {
        PdfFragment fragment = host(pdf(2), vertical());
        waitForPixel(fragment, 180, 320, Color.RED);
        final List<String> touches = new ArrayList<>();
        fragment.setOnPageTouchListener(new PdfPageView.PageTouchListener() {
            @Override
            public boolean onTap(MotionEvent motionEvent, PointF pdfPoint, Annotation annotation) {
                touches.add("tap " + Math.round(pdfPoint.x) + "," + Math.round(pdfPoint.y) + " " + annotation);
                return true;
            }

            @Override
            public boolean onTouch(MotionEvent motionEvent, PointF pdfPoint, Annotation annotation) {
                touches.add("long press " + Math.round(pdfPoint.x) + "," + Math.round(pdfPoint.y) + " " + annotation);
                return true;
            }

            @Override
            public void onStateChanged(PdfPageView pageView, int state) {
            }
        });

        // View (60, 140) is page pixel (60, 60): 50 points from the left, 50 below the top.
        tap(fragment, 60, 140);
        frames(fragment, 30);
        DocumentView view = documentView(fragment);
        long downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 180, 320, 0));
        frames(fragment, 50);
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 180, 320, 0));
        frames(fragment, 5);
        assertEquals(Arrays.asList("tap 50,350 null", "long press 150,200 null"), touches);
    }

    @Test
    public void drawableProvidersDrawOverTheirPages() throws Exception {
        PdfFragment fragment = host(pdf(2), vertical());
        waitForPixel(fragment, 180, 320, Color.RED);
        fragment.registerDrawableProvider(new PdfDrawableProvider() {
            @Override
            public Set<Integer> getFilteredPages() {
                return Collections.singleton(0);
            }

            @Override
            public List<? extends PdfDrawable> getDrawablesForPage(Context context, PdfDocument document, int pageIndex) {
                PdfDrawable square = new PdfDrawable() {
                    @Override
                    public void draw(Canvas canvas) {
                        Paint paint = new Paint();
                        paint.setColor(Color.MAGENTA);
                        canvas.drawRect(getBounds(), paint);
                    }

                    @Override
                    public void setAlpha(int alpha) {
                    }

                    @Override
                    public void setColorFilter(ColorFilter colorFilter) {
                    }

                    @Override
                    public int getOpacity() {
                        return PixelFormat.OPAQUE;
                    }
                };
                square.setBounds(160, 220, 200, 260);
                return Collections.singletonList(square);
            }
        });
        frames(fragment, 2);
        assertEquals(Color.MAGENTA, screenshot(fragment).getPixel(180, 320));
        assertEquals(Color.RED, screenshot(fragment).getPixel(180, 400));
    }
}
