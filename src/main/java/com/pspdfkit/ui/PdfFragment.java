package com.pspdfkit.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.framework.ActiveModeHost;
import com.pspdfkit.framework.AnnotationEditingControllerImpl;
import com.pspdfkit.framework.AnnotationEditingInspectorController;
import com.pspdfkit.framework.AnnotationEditorFragment;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.NoteAnnotationEditor;
import com.pspdfkit.framework.AnnotationListenerDispatcher;
import com.pspdfkit.framework.AnnotationManagerImpl;
import com.pspdfkit.framework.AnnotationPreferences;
import com.pspdfkit.framework.PageUpdatedDispatcher;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.events.Commands;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.events.Events;
import com.pspdfkit.framework.AnnotationModeController;
import com.pspdfkit.framework.CompletableCallback;
import com.pspdfkit.framework.ConfigurationUtils;
import com.pspdfkit.framework.Logger;
import com.pspdfkit.framework.PageScrollerBase;
import com.pspdfkit.framework.PdfFragmentViewCoordinator;
import com.pspdfkit.framework.PdfPageView;
import com.pspdfkit.framework.ServiceLocator;
import com.pspdfkit.framework.SignaturePicker;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.drawable.PdfDrawableManager;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows a PDF document: its pages laid out as the {@link PdfConfiguration} asks, scrolled, zoomed
 * and tapped by the user.
 */
public class PdfFragment extends Fragment implements PdfDrawableManager, ActiveModeHost {
    /**
     * The argument keys are read back when the framework recreates the fragment with its
     * arguments, so they must stay unchanged.
     */
    private static final String ARG_CONFIGURATION = "PSPDFKit.Configuration";
    /** The file of the document and its password, to open it again when the fragment is recreated. */
    private static final String ARG_DOCUMENT_URI = "PSPDFKit.DocumentUri";
    private static final String ARG_DOCUMENT_PASSWORD = "PSPDFKit.DocumentPassword";
    /**
     * Key of the document view's state, written in onSaveInstanceState and read in onCreateView.
     */
    private static final String STATE_VIEW_STATE = "PSPDFKit.ViewState";

    /** Set by {@link #newInstance}, or by PdfActivity as the fragment comes back with it. */
    @Nullable PdfDocument document;
    private PdfConfiguration configuration;
    /**
     * One bus per fragment; its subscriptions are cleared in onDestroy.
     */
    @NonNull private final EventBus eventBus = new EventBus();
    @NonNull private final PdfFragmentViewCoordinator viewCoordinator = new PdfFragmentViewCoordinator(this);
    @Nullable private PdfPageView.PageTouchListener onPageTouchListener;
    @Nullable private Disposable documentLoading;
    @NonNull private final List<SimpleDocumentListener> documentListeners = new ArrayList<>();
    /** The annotation creation mode, made when it is first entered. */
    @Nullable private AnnotationModeController annotationModeController;
    /** The listeners of the annotations' selection, modes and changes, and what tells them. */
    @NonNull private final AnnotationListenerDispatcher annotationManager = new AnnotationListenerDispatcher();
    /** The editing mode of the selected annotation, made with the views. */
    @Nullable private AnnotationEditingControllerImpl annotationEditingController;
    /** The property inspector of the selected annotation, made with the views. */
    @Nullable private AnnotationEditingInspectorController annotationInspector;

    /**
     * Creates a fragment showing the document with the configuration.
     */
    @NonNull
    public static PdfFragment newInstance(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration) {
        final PdfFragment fragment = new PdfFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_CONFIGURATION, configuration);
        final DocumentSource source = document.getDocumentSource();
        // Only a file source is stored: a document from any other source can't be opened again
        // here, and after recreation the fragment then shows no document.
        if (source.isFileSource()) {
            arguments.putParcelable(ARG_DOCUMENT_URI, source.getFileUri());
            arguments.putString(ARG_DOCUMENT_PASSWORD, source.getPassword());
        }
        fragment.setArguments(arguments);
        // Kept as a field too, so the document shows at once without being opened again; on
        // recreation the field is null and the stored URI is used.
        fragment.document = document;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments that newInstance sets.
        configuration = getArguments().getParcelable(ARG_CONFIGURATION);
        final Uri documentUri = getArguments().getParcelable(ARG_DOCUMENT_URI);
        // Only when the field is empty and a file was stored, so a document passed in directly is
        // never opened a second time.
        if (document == null && documentUri != null) {
            // Recreated: the document is opened again in the background while the spinner shows.
            final Context context = requireContext().getApplicationContext();
            final String password = getArguments().getString(ARG_DOCUMENT_PASSWORD);
            // Shown before loading starts; both the success and the error path hide it again.
            viewCoordinator.setSpinnerVisibility(View.VISIBLE);
            // Opened on an io thread and delivered on the main thread, because the result is
            // handed to views.
            documentLoading = Single.fromCallable(new Callable<PdfDocument>() {
                @Override
                public PdfDocument call() throws IOException {
                    return PdfDocument.openDocument(context, documentUri, password);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PdfDocument>() {
                @Override
                public void accept(PdfDocument loaded) {
                    document = loaded;
                    // The manager gets the document before its provider listener is updated, so
                    // the update sees the loaded document.
                    annotationManager.document = loaded;
                    annotationManager.updateAnnotationProviderListener();
                    viewCoordinator.setSpinnerVisibility(View.GONE);
                    // The views may not exist yet; then onCreateView sets the document on them, as
                    // the field is already filled.
                    if (viewCoordinator.views != null) {
                        viewCoordinator.views.documentView.setDocument(loaded, configuration, eventBus, new PageTouchForwarder());
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    viewCoordinator.setSpinnerVisibility(View.GONE);
                    // On failure the document stays null and no pages are shown; the load is not
                    // retried.
                    Logger.log(Log.ERROR, "PSPDFKit.PdfFragment", throwable, "The document could not be opened again.");
                }
            });
        }
        // Still null here while the document loads; the load callback sets it again.
        annotationManager.document = document;
        ConfigurationUtils.parseThemeConfigurations(requireContext());
        // These subscriptions last until onDestroy clears the bus, not only while the views exist.
        eventBus.eventsWithTypeMainThread(Commands.ShowAnnotationEditor.class).subscribe(new Consumer<Commands.ShowAnnotationEditor>() {
            @Override
            public void accept(Commands.ShowAnnotationEditor command) {
                showAnnotationEditor(command);
            }
        });
        eventBus.eventsWithTypeMainThread(Events.OnPageChanged.class).subscribe(new Consumer<Events.OnPageChanged>() {
            @Override
            public void accept(Events.OnPageChanged event) {
                // Page changes that arrive before a document is present are dropped.
                if (document != null) {
                    // Iterates a copy, so a listener may add or remove listeners while it is being
                    // told.
                    for (SimpleDocumentListener listener : new ArrayList<>(documentListeners)) {
                        listener.onPageChanged(document, event.pageIndex);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        final FrameLayout root = new FrameLayout(context);
        final DocumentView documentView = new DocumentView(context);
        final View overlay = new View(context);
        final PdfPasswordView passwordView = new PdfPasswordView(context);
        passwordView.setVisibility(View.GONE);
        final ProgressBar spinner = new ProgressBar(context);
        spinner.setVisibility(View.GONE);
        final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);
        // The order of adding is the drawing order: the document at the bottom, then the overlay
        // and the password view, with the spinner and the progress bar on top.
        root.addView(documentView);
        root.addView(overlay);
        root.addView(passwordView);
        root.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));

        viewCoordinator.setViews(new PdfFragmentViewCoordinator.ViewBundle(root, documentView, overlay, passwordView, spinner, progressBar));
        // Made anew with each view hierarchy, bound to its document view.
        annotationEditingController = new AnnotationEditingControllerImpl(annotationManager, this);
        documentView.setAnnotationEditingController(annotationEditingController);
        annotationInspector = new AnnotationEditingInspectorController(context, documentView.getAnnotationPreferences(),
                documentView.getAnnotationPreferences().defaultsManager, root);
        // Registered here and removed in onDestroyView, so each view hierarchy has one inspector
        // listening.
        annotationManager.addOnAnnotationEditingModeChangeListener(annotationInspector);
        viewCoordinator.setBackgroundColor(configuration.getBackgroundColor());
        if (document != null) {
            // Null while the document is still loading; the load callback sets it on the view
            // then.
            documentView.setDocument(document, configuration, eventBus, new PageTouchForwarder());
        }
        // Restored after setDocument; nothing is restored when no state was saved.
        if (savedInstanceState != null) {
            final PageScrollerBase.PageViewState viewState = savedInstanceState.getParcelable(STATE_VIEW_STATE);
            if (viewState != null) {
                documentView.restoreViewState(viewState);
            }
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without views nothing is saved, and the next onCreateView restores nothing.
        if (viewCoordinator.views != null) {
            final PageScrollerBase.PageViewState viewState = viewCoordinator.views.documentView.getViewState();
            if (viewState != null) {
                outState.putParcelable(STATE_VIEW_STATE, viewState);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The creation mode holds the old document view, so it is ended and dropped; the next
        // enterAnnotationCreationMode makes a new one for the new views.
        if (annotationModeController != null) {
            annotationModeController.exitAnnotationCreationMode();
            annotationModeController = null;
        }
        if (annotationInspector != null) {
            // Unregistered so the listener set keeps neither the old inspector nor the root view
            // it was built with.
            annotationManager.removeOnAnnotationEditingModeChangeListener(annotationInspector);
            annotationInspector = null;
        }
        // Cleared last, after the modes that use the views have ended.
        viewCoordinator.setViews(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending load, so its callback never runs on a destroyed fragment.
        if (documentLoading != null) {
            documentLoading.dispose();
        }
        // Ends the subscriptions made in onCreate.
        eventBus.clearSubscriptions();
    }

    /** The document shown, or null if there is none yet. */
    @Nullable
    public PdfDocument getDocument() {
        return document;
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    /** The bus the fragment's views post their events to and take commands from. */
    @NonNull
    public EventBus getEventBus() {
        return eventBus;
    }

    /** The defaults providers of the annotation types, or null before the views exist. */
    @Nullable
    public AnnotationDefaultsManager getAnnotationDefaults() {
        AnnotationPreferences preferences = viewCoordinator.getAnnotationPreferences();
        return preferences == null ? null : preferences.defaultsManager;
    }

    /** The user's choices for new annotations, or null before the views exist. */
    @Nullable
    public AnnotationPreferencesManager getAnnotationPreferences() {
        return viewCoordinator.getAnnotationPreferences();
    }

    /** Draws a page again after its annotations changed. */
    @NonNull
    public PageUpdatedDispatcher getOnPageUpdatedDispatcher() {
        return pageUpdatedDispatcher;
    }

    /**
     * Only a page that has a layout in the document view is drawn again; other pages are skipped,
     * and before the views exist nothing happens.
     */
    @NonNull private final PageUpdatedDispatcher pageUpdatedDispatcher = new PageUpdatedDispatcher() {
        @Override
        public void notifyPageUpdated(int pageIndex) {
            PageLayout pageLayout = viewCoordinator.views == null ? null : viewCoordinator.views.documentView.getPageLayout(pageIndex);
            if (pageLayout != null) {
                pageLayout.getPageView().pageChangeSubject.subject.onNext(pageIndex);
            }
        }
    };

    /** Tells the listener of annotations of the shown document that were added, changed or removed. */
    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        // Without a document the listener is neither added nor kept, so it is not added later when
        // the document loads.
        if (document != null) {
            document.getAnnotationProvider().addOnAnnotationUpdatedListener(listener);
        }
    }

    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        if (document != null) {
            document.getAnnotationProvider().removeOnAnnotationUpdatedListener(listener);
        }
    }

    /** The annotation manager: its listeners hear of the selection, the modes and the changes of annotations. */
    @NonNull
    public AnnotationManagerImpl getAnnotationManager() {
        return annotationManager;
    }

    /**
     * Selects the annotation on its page (which must be shown) for editing, if the licence and the
     * configuration allow editing its type; the editing mode follows the selection.
     */
    public void enterAnnotationEditingMode(@NonNull Annotation annotation) {
        // Checked first, so a type that can't be edited logs a warning and leaves the selection as
        // it is.
        if (!ServiceLocator.getTextStates().isAnnotationTypeEditable(configuration, annotation.getType())) {
            Logger.log(Log.WARN, "PSPDFKit.PdfFragment", "The annotation " + annotation + " can't be edited: annotation editing is not licensed or not enabled.");
            return;
        }
        final PageLayout page = viewCoordinator.views == null ? null : viewCoordinator.views.documentView.getPageLayout(annotation.getPageIndex());
        // Does nothing without views or a page layout, and when the annotation is already
        // selected, so it is never selected twice.
        if (page != null && page.getPageEditor() != null
                && (annotationEditingController == null || annotationEditingController.getCurrentlySelectedAnnotation() != annotation)) {
            page.getPageEditor().selectAnnotations(annotation);
        }
    }

    /**
     * Ends the annotation mode that is active: the creation mode, or else the editing mode (the
     * selection ends and its changes are saved).
     */
    @Override
    public void exitCurrentlyActiveMode() {
        // The creation mode comes first: while it is active, the editing selection is left as it
        // is.
        if (annotationModeController != null && annotationModeController.isActive()) {
            exitAnnotationCreationMode();
            return;
        }
        final Annotation selected = annotationEditingController == null ? null : annotationEditingController.getCurrentlySelectedAnnotation();
        // The page layout of the selection is needed; without a selection or views there is
        // nothing to end.
        final PageLayout page = selected == null || viewCoordinator.views == null ? null
                : viewCoordinator.views.documentView.getPageLayout(selected.getPageIndex());
        if (page != null && page.getPageEditor() != null) {
            page.getPageEditor().deselectAnnotations(false, false, true);
        }
    }

    /**
     * A tap the page touch listener left: one beside the selection ends it; one on an annotation
     * selects it for editing, if the licence and the configuration allow editing its type.
     */
    private boolean onAnnotationTap(@Nullable Annotation annotation) {
        final Annotation selected = annotationEditingController == null ? null : annotationEditingController.getCurrentlySelectedAnnotation();
        final boolean isNote = annotation != null && annotation.getType() == AnnotationType.NOTE;
        // An editable annotation is selected, and a note also opens its editor for editing.
        if (annotation != null && ServiceLocator.getTextStates().isAnnotationTypeEditable(configuration, annotation.getType())) {
            enterAnnotationEditingMode(annotation);
            if (isNote) {
                eventBus.post(new Commands.ShowAnnotationEditor(annotation, false));
            }
            return true;
        }
        // A tap on something that can't be edited, or on empty space, ends the current selection.
        if (selected != null) {
            exitCurrentlyActiveMode();
        }
        // A note that can't be edited is still read in its editor.
        if (isNote) {
            eventBus.post(new Commands.ShowAnnotationEditor(annotation, false, true));
        }
        // True when the tap did something, ending a selection or opening a note; a tap on empty
        // space with nothing selected returns false.
        return selected != null || isNote;
    }

    /**
     * Shows the note editor of the command's annotation. When it closes, a deleted note (or one
     * left empty, when the command asks) is removed from its page; otherwise what it changed is
     * saved.
     */
    private void showAnnotationEditor(@NonNull final Commands.ShowAnnotationEditor command) {
        final NoteAnnotationEditor editor = new NoteAnnotationEditor();
        final Bundle arguments = new Bundle();
        arguments.putBoolean("NoteAnnotationEditor_readOnly", command.isReadOnly);
        editor.setArguments(arguments);
        editor.attachPdfFragment(this);
        editor.selectAnnotation(command.annotation);
        editor.editorListener = new AnnotationEditorFragment.EditorDismissListener() {
            @Override
            public void onEditorFragmentDismissed(AnnotationEditorFragment editorFragment, boolean modified) {
                final Annotation annotation = command.annotation;
                // Nothing to do for a read-only editor, without a document, or when the annotation
                // has meanwhile left its page.
                if (command.isReadOnly || document == null || !annotation.isAttached()) {
                    return;
                }
                // && binds tighter than ||: removed when a note comes back modified, or when the
                // command asks for deleteOnEmpty and the contents are null or empty.
                if (modified && annotation.getType() == AnnotationType.NOTE || command.deleteOnEmpty && TextUtils.isEmpty(annotation.getContents())) {
                    final PageLayout page = viewCoordinator.views == null ? null : viewCoordinator.views.documentView.getPageLayout(annotation.getPageIndex());
                    // When it is the current selection, it is deselected first and the selection
                    // cleared after deleting, so the controller holds no deleted annotation;
                    // otherwise it is deleted directly.
                    if (page != null && page.getPageEditor() != null && annotationEditingController != null
                            && annotationEditingController.getCurrentlySelectedAnnotation() == annotation) {
                        page.getPageEditor().deselectAnnotations(false, true, false);
                        annotationEditingController.deleteCurrentlySelectedAnnotation();
                        annotationEditingController.setCurrentlySelectedAnnotation(null);
                    } else {
                        AnnotationUtils.deleteAnnotationInFragment(PdfFragment.this, annotation);
                    }
                } else {
                    AnnotationUtils.saveAnnotationInFragment(PdfFragment.this, annotation);
                }
            }
        };
        editor.show(getFragmentManager(), "PSPDFKit.AnnotationEditor");
    }

    /** The current page, or -1 before the pages are shown. */
    @IntRange(from = -1)
    public int getPageIndex() {
        return viewCoordinator.getPage();
    }

    /** Shows the page, scrolling to it when animated. */
    public void setPageIndex(@IntRange(from = 0) final int pageIndex, final boolean animated) {
        // Goes through runWhenReady, so the call may come before the views exist.
        viewCoordinator.runWhenReady(new PdfFragmentViewCoordinator.ViewAction() {
            @Override
            public void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View overlay, @NonNull DocumentView documentView) {
                documentView.setPage(pageIndex, animated);
            }
        }, false);
    }

    /** The zoom of the page relative to its size fitted to the view. */
    public float getZoomScale(@IntRange(from = 0) int pageIndex) {
        // 1, that is no zoom, while there are no views.
        return viewCoordinator.views == null ? 1f : viewCoordinator.views.documentView.getZoomScale(pageIndex);
    }

    /** Zooms so that the rect, in PDF coordinates of the page, fills the view. */
    public void zoomTo(@NonNull final RectF rect, @IntRange(from = 0) final int pageIndex, final long durationMs) {
        viewCoordinator.runWhenReady(new PdfFragmentViewCoordinator.ViewAction() {
            @Override
            public void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View overlay, @NonNull DocumentView documentView) {
                documentView.zoomTo(rect, pageIndex, durationMs);
            }
        }, false);
    }

    /** Sets the matrix from PDF coordinates of the page to coordinates of the fragment's view. */
    public void getPageToViewTransformation(@IntRange(from = 0) int pageIndex, @NonNull Matrix matrix) {
        // Without views the matrix is left as it was.
        if (viewCoordinator.views != null) {
            viewCoordinator.views.documentView.getPageMatrix(pageIndex, matrix);
        }
    }

    public void setScrollingEnabled(boolean enabled) {
        viewCoordinator.setScrollingEnabled(enabled);
    }

    public void setZoomingEnabled(boolean enabled) {
        viewCoordinator.setZoomingEnabled(enabled);
    }

    /**
     * Sets the listener that taps and long presses on the pages go to, with the touched point in
     * PDF coordinates of the page.
     */
    public void setOnPageTouchListener(@Nullable PdfPageView.PageTouchListener listener) {
        onPageTouchListener = listener;
    }

    @Override
    public void registerDrawableProvider(@NonNull final PdfDrawableProvider provider) {
        // Goes through runWhenReady, so providers may be registered before the views exist.
        viewCoordinator.runWhenReady(new PdfFragmentViewCoordinator.ViewAction() {
            @Override
            public void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View overlay, @NonNull DocumentView documentView) {
                documentView.drawableProviders.registerDrawableProvider(provider);
            }
        }, false);
    }

    @Override
    public void unregisterDrawableProvider(@NonNull final PdfDrawableProvider provider) {
        viewCoordinator.runWhenReady(new PdfFragmentViewCoordinator.ViewAction() {
            @Override
            public void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View overlay, @NonNull DocumentView documentView) {
                documentView.drawableProviders.unregisterDrawableProvider(provider);
            }
        }, false);
    }

    /**
     * Adds the annotation to its page of the document, and draws the page again once it is there.
     * With selectAnnotation, the annotation is then selected for editing.
     */
    public void addAnnotationToPage(@NonNull final Annotation annotation, final boolean selectAnnotation) {
        // Without a document the annotation is not added and nothing is reported.
        if (document == null) {
            return;
        }
        // Completion is observed on the main thread because redrawing and selecting touch views;
        // the page is redrawn before the annotation is selected.
        document.getAnnotationProvider().addAnnotationToPageAsync(annotation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableCallback() {
                    @Override
                    public void onComplete() {
                        pageUpdatedDispatcher.notifyPageUpdated(annotation.getPageIndex());
                        if (selectAnnotation) {
                            enterAnnotationEditingMode(annotation);
                        }
                    }
                });
    }

    /** Tells the listener when the current page changes. */
    public void addDocumentListener(@NonNull SimpleDocumentListener listener) {
        // Duplicates are kept: a listener added twice is told twice, and one remove drops only one
        // entry.
        documentListeners.add(listener);
    }

    public void removeDocumentListener(@NonNull SimpleDocumentListener listener) {
        documentListeners.remove(listener);
    }

    /**
     * Enters the annotation creation mode with the tool (or changes to the tool), if the licence
     * and the configuration allow annotation editing with it; otherwise nothing happens.
     */
    public void enterAnnotationCreationMode(@NonNull final AnnotationTool tool) {
        // Checked before anything is queued, so a tool that can't be used leaves the current mode
        // as it is.
        if (!ServiceLocator.getTextStates().canUseAnnotationTool(configuration, tool)) {
            Logger.log(Log.WARN, "PSPDFKit.PdfFragment", "The annotation tool " + tool + " can't be used: annotation editing is not licensed or not enabled.");
            return;
        }
        viewCoordinator.runWhenReady(new PdfFragmentViewCoordinator.ViewAction() {
            @Override
            public void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View overlay, @NonNull DocumentView documentView) {
                // Made here because it needs the document view; reused for later tools until
                // onDestroyView drops it.
                if (annotationModeController == null) {
                    annotationModeController = new AnnotationModeController(PdfFragment.this, documentView);
                }
                annotationModeController.enterAnnotationCreationMode(tool);
            }
        }, false);
    }

    /** Leaves the annotation creation mode; what the tool made on the pages is saved to the document. */
    public void exitAnnotationCreationMode() {
        // Nothing happens when the creation mode was never entered.
        if (annotationModeController != null) {
            annotationModeController.exitAnnotationCreationMode();
        }
    }

    /** Passes the page touches on to the listener set on this fragment. */
    private final class PageTouchForwarder implements PdfPageView.PageTouchListener {
        /**
         * A tap the listener leaves on a link with an action asks for the action on the event bus;
         * one on a signature field shows the signature picker.
         */
        @Override
        public boolean onTap(@Nullable MotionEvent motionEvent, @Nullable PointF pdfPoint, @Nullable Annotation annotation) {
            // The app's listener goes first; when it returns true, links, signature fields and
            // selection don't see the tap.
            if (onPageTouchListener != null && onPageTouchListener.onTap(motionEvent, pdfPoint, annotation)) {
                return true;
            }
            // Only a link with an action is handled here; a link without one falls through to
            // selection.
            final Action action = annotation instanceof LinkAnnotation ? ((LinkAnnotation) annotation).getAction() : null;
            if (action != null) {
                eventBus.post(new Commands.ExecuteAction(action));
                return true;
            }
            // A widget is consumed only when showForWidget returns true; otherwise the tap falls
            // through to selection.
            if (annotation instanceof WidgetAnnotation && SignaturePicker.showForWidget(PdfFragment.this, (WidgetAnnotation) annotation)) {
                return true;
            }
            return onAnnotationTap(annotation);
        }

        @Override
        public boolean onTouch(@Nullable MotionEvent motionEvent, @Nullable PointF pdfPoint, @Nullable Annotation annotation) {
            // False without a listener, so the touch is not consumed here.
            return onPageTouchListener != null && onPageTouchListener.onTouch(motionEvent, pdfPoint, annotation);
        }

        @Override
        public void onStateChanged(@NonNull PdfPageView pageView, int state) {
            if (onPageTouchListener != null) {
                onPageTouchListener.onStateChanged(pageView, state);
            }
        }
    }
}
