package com.pspdfkit.framework;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfPasswordView;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

import java.util.concurrent.Executors;

/**
 * Coordinates the views used by a {@link PdfFragment}.
 *
 * <ul>
 * <li>It offers access to the inner views so they can be prepared and configured consistently.</li>
 * <li>It allows actions to be queued until the inner views are ready.</li>
 * </ul>
 */
public final class PdfFragmentViewCoordinator {
    /**
     * The {@link PdfFragment} this coordinates views for.
     */
    public final PdfFragment fragment;

    /**
     * Emits once the {@link #fragment}'s view has been laid out.
     */
    public ReplaySubject<Integer> pageEvents;

    /**
     * Is non-null as soon as all views have been created, null before that.
     */
    @Nullable
    @VisibleForTesting
    public ViewBundle views;

    /**
     * The scheduler used to wait for the views.
     */
    private Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * If nonnull, any errors that occur when running view-related actions will be submitted to this handler.
     */
    @Nullable
    private Consumer<Throwable> errorHandler = null;

    /**
     * The actions queued by {@link #runWhenReady} that have not run yet (counted on the main
     * thread, from queueing until the action runs).
     */
    private int queuedActions;

    /**
     * The current background color.
     */
    @ColorInt
    public int backgroundColor = Color.WHITE;

    /**
     * The replay buffer holds one layout event, so subscribers arriving after layout still see it
     * and proceed.
     */
    public PdfFragmentViewCoordinator(@NonNull PdfFragment fragment) {
        this.fragment = fragment;
        pageEvents = ReplaySubject.create(1);
    }

    /**
     * Reports each layout of the views to {@link #pageEvents}; null while there are no views.
     */
    @Nullable
    private LayoutEventListener layoutListener;

    /**
     * Takes the fragment's inner views, or null once they are gone. Actions queued with
     * {@link #runWhenReady} run once the views have been laid out.
     */
    public final void setViews(@Nullable ViewBundle views) {
        if (this.views != null && layoutListener != null) {
            this.views.container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        this.views = views;
        if (views == null && pageEvents.hasValue()) {
            pageEvents = ReplaySubject.create(1);
        }
        if (views != null) {
            layoutListener = new LayoutEventListener(this);
            views.container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Gets the current page of the document view.
     *
     * @return The page or {@code -1} if no views have been initialized yet.
     */
    @IntRange(from = -1)
    public final int getPage() {
        if (views == null) {
            return -1;
        } else {
            return views.documentView.getPage();
        }
    }

    /**
     * Gets the annotation preferences the document view uses.
     *
     * @return The annotation preferences or <code>null</code> if the views have not been
     * initialized yet.
     */
    @Nullable
    public final AnnotationPreferences getAnnotationPreferences() {
        if (views == null) {
            return null;
        } else {
            return views.documentView.getAnnotationPreferences();
        }
    }

    /**
     * Runs the specified {@link ViewAction} when the inner views are available. If the views are already available,
     * {@code force} is {@code false} and nobody is waiting yet, the action runs synchronously; otherwise it runs on
     * the main thread once the views have been laid out.
     */
    public final void runWhenReady(@NonNull final ViewAction action, final boolean force) {
        // Captured before scheduling, so a handler set later does not apply to an action already
        // queued.
        final Consumer<Throwable> handler = errorHandler;
        // Queued actions take precedence: while any has not run yet, this action is queued behind
        // them so actions keep their submission order.
        if (views != null && !force && queuedActions == 0) {
            action.run(views.container, views.passwordView, views.overlay, views.documentView);
        } else {
            queuedActions++;
            // Waits for the first layout event on the single-thread scheduler, then runs the
            // action on the main thread because it touches views.
            pageEvents
                    .firstElement()
                    .subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableMaybeObserver() {
                        @Override
                        public final void onSuccess(@NonNull Object page) {
                            queuedActions--;
                            // If the views are gone by the time the event arrives, the action is
                            // silently dropped.
                            if (views != null) {
                                try {
                                    action.run(views.container, views.passwordView, views.overlay, views.documentView);
                                } catch (final Throwable e) {
                                    if (handler != null) {
                                        try {
                                            handler.accept(e);
                                        } catch (final Throwable ex) {
                                            // Fatal errors such as VirtualMachineError are
                                            // rethrown; anything else thrown by the handler is
                                            // only logged.
                                            Exceptions.throwIfFatal(ex);
                                            Logger.log(
                                                    Log.ASSERT,
                                                    "PSPDFKit.PdfFragmentViewCoordinator",
                                                    "Custom error handler illegally threw unhandled exception.",
                                                    new Object[]{ex});
                                        }
                                    } else {
                                        // Without a handler the failure is rethrown on the main
                                        // thread.
                                        throw e;
                                    }
                                }
                            }
                        }

                        @Override
                        public final void onError(@NonNull Throwable e) {
                            queuedActions--;
                            // Errors from the event stream itself are logged only; they never
                            // reach the error handler.
                            Logger.log(
                                    1,
                                    "PSPDFKit.PdfFragmentViewCoordinator",
                                    e,
                                    e.getMessage(),
                                    new Object[0]);
                        }

                        @Override
                        public final void onComplete() {
                            queuedActions--;
                        }
                    });
        }
    }

    /**
     * Gets (or waits for) the document view.
     *
     * @return A {@link Single} that contains the document view.
     */
    public final Single<DocumentView> getDocumentView() {
        // Returns immediately once views exist; otherwise waits for the first layout event.
        if (views != null) {
            return Single.just(views.documentView);
        } else {
            return pageEvents
                    .firstOrError()
                    .subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Function() {
                        @Override
                        public final Object apply(@NonNull Object data) throws Exception {
                            // Reads views at emission time; this assumes views were set before the
                            // layout event fired, otherwise this throws a NullPointerException.
                            return views.documentView;
                        }
                    });
        }
    }

    /**
     * Sets the visibility of the spinner view, if there is one.
     */
    public final void setSpinnerVisibility(final int visibility) {
        runWhenReady(new ViewAction() {
            @Override
            public final void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View overlay, @NonNull DocumentView documentView) {
                if (views != null) {
                    if (views.spinner != null) {
                        views.spinner.setVisibility(visibility);
                    }
                }
            }
        }, false);
    }

    /**
     * Expects progress as a fraction from 0 to 1; it is scaled to a max of 1000, so 0.25 becomes
     * 250. Fractions beyond 1000ths are truncated.
     */
    public final void setProgress(final double progress) {
        runWhenReady(new ViewAction() {
            @Override
            public final void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View overlay, @NonNull DocumentView documentView) {
                if (views != null) {
                    if (views.progressBar != null) {
                        views.progressBar.setMax(1000);
                        views.progressBar.setProgress((int) (progress * 1000.0D));
                    }
                }
            }
        }, false);
    }

    /**
     * Shows the progress view with a transition.
     */
    public final void showProgress() {
        runWhenReady(new ViewAction() {
            @Override
            public final void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View overlay, @NonNull DocumentView documentView) {
                if (views != null) {
                    // The progress bar is only shown when a spinner also exists.
                    if (views.progressBar != null && views.spinner != null) {
                        // Animates the visibility change within the progress bar's parent.
                        TransitionManager.beginDelayedTransition((ViewGroup)views.progressBar.getParent());
                        views.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, false);
    }

    /**
     * Hides the progress view with a transition.
     */
    public final void hideProgress() {
        runWhenReady(new HideProgressAction(this), false);
    }

    /**
     * Sets the background color of the container.
     */
    public final void setBackgroundColor(@ColorInt int color) {
        runWhenReady(new SetBackgroundColorAction(this, color), false);
    }

    public final void setZoomingEnabled(boolean enabled) {
        runWhenReady(new SetZoomingEnabledAction(this, enabled), false);
    }

    public final void setScrollingEnabled(boolean enabled) {
        runWhenReady(new SetScrollingEnabledAction(this, enabled), false);
    }

    /**
     * Gets the event bus of the document view.
     *
     * @return The event bus or <code>null</code> if the views have not been
     * initialized yet.
     */
    @Nullable
    public final EventBus getEventBus() {
        if (views == null) {
            return null;
        } else {
            return views.documentView.getEventBus();
        }
    }

    /**
     * Gets the page editor of the given page.
     *
     * @return The page editor, or <code>null</code> if there is none.
     */
    @Nullable
    public final PageEditor getPageEditor(@IntRange(from = 0L) int pageIndex) {
        // Null for a negative index, before views exist, or before a document is loaded.
        PageLayout pageLayout = this.getPageLayout(pageIndex);
        return pageLayout == null ? null : pageLayout.getPageEditor();
    }

    @Nullable
    public final FormEditor getFormEditor(@IntRange(from = 0L) int pageIndex) {
        PageLayout pageLayout = this.getPageLayout(pageIndex);
        return pageLayout == null ? null : pageLayout.getFormEditor();
    }

    @Nullable
    private PageLayout getPageLayout(@IntRange(from = 0L) int pageIndex) {
        // Each check returns null instead of failing, so callers can ask at any time.
        if (pageIndex < 0) {
            return null;
        }

        if (views == null) {
            return null;
        }

        if (views.documentView.getDocument() == null) {
            return null;
        }

        return views.documentView.getPageLayout(pageIndex);
    }

    @VisibleForTesting
    public static final class ViewBundle {
        /**
         * The view that houses the {@link PageLayout}s.
         */
        @NonNull
        public final DocumentView documentView;

        @NonNull
        final View overlay;

        /**
         * The view for cases where the document is password protected.
         */
        @NonNull
        public PdfPasswordView passwordView;

        /**
         * The spinner view. It can be null if no such view should be shown.
         */
        @Nullable
        public final ProgressBar spinner;

        /**
         * The progress view. It can be null if no such view should be shown.
         */
        @Nullable
        public final ProgressBar progressBar;

        /**
         * The container view.
         */
        @NonNull
        public final FrameLayout container;

        public ViewBundle(@NonNull FrameLayout container,
                          @NonNull DocumentView documentView,
                          @NonNull View overlay,
                          @NonNull PdfPasswordView passwordView,
                          @Nullable ProgressBar spinner,
                          @Nullable ProgressBar progressBar) {
            this.documentView = documentView;
            this.overlay = overlay;
            this.passwordView = passwordView;
            this.spinner = spinner;
            this.progressBar = progressBar;
            this.container = container;
        }
    }

    /**
     * Receives the bundled views; runs either synchronously or on the main thread after layout,
     * see runWhenReady.
     */
    public interface ViewAction {
        void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View overlay, @NonNull DocumentView documentView);
    }

}
