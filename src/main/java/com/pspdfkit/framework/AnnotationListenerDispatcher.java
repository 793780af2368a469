/*
 * Fans out annotation events to several groups of listeners: selection, deselection, creation
 * mode, creation-mode settings, editing mode and annotation updates. Callers register through the
 * add and remove methods. The dispatch methods then walk the matching registry and call each
 * listener in turn, and each of them first requires the main thread. The update-listener registry
 * has a change callback that subscribes this object to the document's annotation provider while
 * that registry has entries, and unsubscribes it when the registry is empty. Provider callbacks
 * reach the update listeners on the main thread: they are delivered directly when they already
 * arrive there, and posted through a main-looper handler otherwise.
 */
package com.pspdfkit.framework;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

public final class AnnotationListenerDispatcher
        implements AnnotationProvider.OnAnnotationUpdatedListener,
        AnnotationManagerImpl {

    /**
     * Public and nullable, with no setter logic: assigning it does not subscribe to the provider
     * by itself. While it is null, updateAnnotationProviderListener returns without doing
     * anything, so call that method after setting a document if update listeners were added
     * earlier.
     */
    @Nullable
    public PdfDocument document;

    @NonNull
    private final ListenerRegistry<AnnotationManager.OnAnnotationSelectedListener>
            selectedListeners = new ListenerRegistry<>();

    @NonNull
    private final ListenerRegistry<AnnotationManager.OnAnnotationDeselectedListener>
            deselectedListeners = new ListenerRegistry<>();

    @NonNull
    private final ListenerRegistry<AnnotationManager.OnAnnotationCreationModeChangeListener>
            creationModeListeners = new ListenerRegistry<>();

    @NonNull
    private final ListenerRegistry<AnnotationManager.OnAnnotationCreationModeSettingsChangeListener>
            creationModeSettingsListeners = new ListenerRegistry<>();

    @NonNull
    private final ListenerRegistry<AnnotationManager.OnAnnotationEditingModeChangeListener>
            editingModeListeners = new ListenerRegistry<>();

    /**
     * Holds provider-level update listeners. Its change callback re-runs
     * updateAnnotationProviderListener, which keeps the provider subscription in line with whether
     * this registry is empty.
     */
    @NonNull
    private final ListenerRegistry<AnnotationProvider.OnAnnotationUpdatedListener>
            annotationUpdatedListeners = new ListenerRegistry<>(
                    new ListenerRegistry.ChangeListener<AnnotationProvider.OnAnnotationUpdatedListener>() {
                        @Override
                        public void onChanged() {
                            updateAnnotationProviderListener();
                        }
                    });

    /**
     * Bound to the main looper so that provider callbacks arriving on other threads can be
     * replayed on the UI thread, where the listeners expect them.
     */
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void addOnAnnotationSelectedListener(
            @NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        selectedListeners.add(listener);
    }

    @Override
    public final void removeOnAnnotationSelectedListener(
            @NonNull AnnotationManager.OnAnnotationSelectedListener listener) {
        selectedListeners.remove(listener);
    }

    @Override
    public final void addOnAnnotationDeselectedListener(
            @NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
        deselectedListeners.add(listener);
    }

    @Override
    public final void removeOnAnnotationDeselectedListener(
            @NonNull AnnotationManager.OnAnnotationDeselectedListener listener) {
        deselectedListeners.remove(listener);
    }

    @Deprecated
    @Override
    public final void addOnAnnotationUpdatedListener(
            @NonNull AnnotationManager.OnAnnotationUpdatedListener listener) {
        // The deprecated manager-level listener type is adapted into the provider-level interface,
        // so both kinds share one registry and one provider subscription.
        addOnAnnotationUpdatedListener(new AnnotationUpdatedListenerWrapper(listener));
    }

    @Deprecated
    @Override
    public final void removeOnAnnotationUpdatedListener(
            @NonNull AnnotationManager.OnAnnotationUpdatedListener listener) {
        // Passes a fresh wrapper around the same listener. Whether this matches the wrapper stored
        // by the add call depends on how the wrapper and the registry compare entries.
        removeOnAnnotationUpdatedListener(new AnnotationUpdatedListenerWrapper(listener));
    }

    @Override
    public final void addOnAnnotationUpdatedListener(
            @NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        // Changes to this registry go through the change callback set up on the field, which is
        // where provider registration is updated.
        annotationUpdatedListeners.add(listener);
    }

    @Override
    public final void removeOnAnnotationUpdatedListener(
            @NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
            annotationUpdatedListeners.remove(listener);
    }

    @Override
    public final void addOnAnnotationCreationModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        creationModeListeners.add(listener);
    }

    @Override
    public final void removeOnAnnotationCreationModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        creationModeListeners.remove(listener);
    }

    @Override
    public final void addOnAnnotationCreationModeSettingsChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
        creationModeSettingsListeners.add(listener);
    }

    @Override
    public final void removeOnAnnotationCreationModeSettingsChangeListener(
            @NonNull AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener) {
        creationModeSettingsListeners.remove(listener);
    }

    @Override
    public final void addOnAnnotationEditingModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        editingModeListeners.add(listener);
    }

    @Override
    public final void removeOnAnnotationEditingModeChangeListener(
            @NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        editingModeListeners.remove(listener);
    }

    @Override
    public final void dispatchAnnotationSelected(@NonNull Annotation annotation, boolean selection) {
        // Every dispatch method begins with this check, so callers must already be on the main
        // thread. Only the provider callbacks further down switch threads themselves.
        Threads.assertMainThread("Annotation listeners touched on non ui thread.");

        // The annotation and flag are passed unchanged to each listener, in the registry's
        // iteration order.
        for (AnnotationManager.OnAnnotationSelectedListener listener : selectedListeners) {
            listener.onAnnotationSelected(annotation, selection);
        }
    }

    @Override
    public final void dispatchAnnotationDeselected(
            @NonNull Annotation annotation, boolean selection) {
        Threads.assertMainThread("Annotation listeners touched on non ui thread.");

        // Deselection has its own registry, separate from selection, so a listener must be
        // registered for each event it wants.
        for (AnnotationManager.OnAnnotationDeselectedListener listener : deselectedListeners) {
            listener.onAnnotationDeselected(annotation, selection);
        }
    }

    @Override
    public final void dispatchEnterCreationMode(
            @NonNull AnnotationCreationController creationController) {
        Threads.assertMainThread("Annotation listeners touched on non ui thread.");

        // Enter, change and exit of creation mode share this one registry, so a creation-mode
        // listener receives all three.
        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
            listener.onEnterAnnotationCreationMode(creationController);
        }
    }

    @Override
    public final void dispatchChangeCreationMode(
            @NonNull AnnotationCreationController creationController) {
        Threads.assertMainThread("Annotation listeners touched on non ui thread.");

        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
            listener.onChangeAnnotationCreationMode(creationController);
        }
    }

    @Override
    public final void dispatchExitCreationMode(
            @NonNull AnnotationCreationController creationController) {
        Threads.assertMainThread("Annotation listeners touched on non ui thread.");

        for (AnnotationManager.OnAnnotationCreationModeChangeListener listener : creationModeListeners) {
            listener.onExitAnnotationCreationMode(creationController);
        }
    }

    @Override
    public final void dispatchCreationModeSettingsChange(
            @NonNull AnnotationCreationController creationController) {
        Threads.assertMainThread("Annotation listeners touched on non ui thread.");

        // Settings changes go to a registry separate from mode changes, although both receive the
        // same creation controller.
        for (AnnotationManager.OnAnnotationCreationModeSettingsChangeListener listener : creationModeSettingsListeners) {
            listener.onAnnotationCreationModeSettingsChange(creationController);
        }
    }

    @Override
    public final void dispatchEnterEditingMode(
            @NonNull AnnotationEditingController editingController) {
        Threads.assertMainThread("Annotation listeners touched on non ui thread.");

        // Enter, exit and change of editing mode share this registry, like the creation-mode
        // methods.
        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : editingModeListeners) {
            listener.onEnterAnnotationEditingMode(editingController);
        }
    }

    @Override
    public final void dispatchExitEditingMode(
            @NonNull AnnotationEditingController editingController) {
        Threads.assertMainThread("Annotation listeners touched on non ui thread.");

        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : editingModeListeners) {
            listener.onExitAnnotationEditingMode(editingController);
        }
    }

    @Override
    public final void dispatchChangeEditingMode(
            @NonNull AnnotationEditingController editingController) {
        Threads.assertMainThread("Annotation listeners touched on non ui thread.");

        for (AnnotationManager.OnAnnotationEditingModeChangeListener listener : editingModeListeners) {
            listener.onChangeAnnotationEditingMode(editingController);
        }
    }

    @Override
    public final boolean dispatchPrepareAnnotationSelection(
            @NonNull AnnotationSelectionController selectionController,
            @NonNull Annotation annotation,
            boolean animated) {
        Threads.assertMainThread("Annotation listeners touched on non ui thread.");

        // Acts as a veto. The first listener that returns false ends the loop, and the later
        // listeners are not asked. For example, with three listeners where the second returns
        // false, the third is never called and the result is false. With no listeners the loop is
        // skipped and selection is allowed (true).
        for (AnnotationManager.OnAnnotationSelectedListener listener : selectedListeners) {
            if (!listener.onPrepareAnnotationSelection(selectionController, annotation, animated)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Public so that code which sets the document can call it to re-sync the subscription. The
     * registry's change callback also calls it.
     */
    public final void updateAnnotationProviderListener() {
        // With no document there is no provider to attach to or detach from, so the call is a
        // no-op until a document is set.
        if (document == null) {
            return;
        }

        // Stay registered with the annotation provider only while there are listeners.
        if (annotationUpdatedListeners.isEmpty()) {
            document.getAnnotationProvider().removeOnAnnotationUpdatedListener(this);
        } else {
            document.getAnnotationProvider().addOnAnnotationUpdatedListener(this);
        }
    }

    @Override
    public final void onAnnotationCreated(@NonNull final Annotation annotation) {
        // On the main thread, listeners are called synchronously before this method returns. A
        // main-thread event can therefore reach listeners ahead of an earlier background event
        // that is still waiting in the handler queue.
        if (Threads.isMainThread()) {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationCreated(annotation);
            }
        } else {
            // The runnable reads the registry when it runs, not when it is posted. A listener
            // removed in between receives nothing, and one added in between receives this event.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationCreated(annotation);
                    }
                }
            });
        }
    }

    @Override
    public final void onAnnotationUpdated(@NonNull final Annotation annotation) {
        // Same thread handling as onAnnotationCreated: direct delivery on the main thread,
        // otherwise posted to the main looper.
        if (Threads.isMainThread()) {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationUpdated(annotation);
            }
        } else {
            // The final annotation reference is captured, so listeners receive the same object the
            // provider passed in, in whatever state it has when the runnable runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationUpdated(annotation);
                    }
                }
            });
        }
    }

    @Override
    public final void onAnnotationRemoved(@NonNull final Annotation annotation) {
        // Removal events use the same split, so every update listener is called on the main thread
        // whichever thread the provider reports from.
        if (Threads.isMainThread()) {
            for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                listener.onAnnotationRemoved(annotation);
            }
        } else {
            // Posted removals run after messages already queued on the main looper, so they stay
            // in order with earlier posted creations and updates for the same annotation.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AnnotationProvider.OnAnnotationUpdatedListener listener : annotationUpdatedListeners) {
                        listener.onAnnotationRemoved(annotation);
                    }
                }
            });
        }
    }
}
