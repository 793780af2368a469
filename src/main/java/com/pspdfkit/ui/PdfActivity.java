package com.pspdfkit.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.document.DocumentActionListener;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.PdfProcessorTask.AnnotationProcessingMode;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.events.Commands;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.DocumentOutlineView;
import com.pspdfkit.framework.DocumentSaver;
import com.pspdfkit.framework.DocumentSearchView;
import com.pspdfkit.framework.FileNameSanitizer;
import com.pspdfkit.framework.ImmersiveModeController;
import com.pspdfkit.framework.Logger;
import com.pspdfkit.framework.NamedActionHandler;
import com.pspdfkit.framework.ProgressDialogHelper;
import com.pspdfkit.framework.RetainedFragmentController;
import com.pspdfkit.framework.ServiceLocator;
import com.pspdfkit.framework.SimpleSingleObserver;
import com.pspdfkit.framework.StateListener;
import com.pspdfkit.framework.StateRetainingFragment;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.listeners.DefaultDocumentEditorListener;
import com.pspdfkit.listeners.OnFileWriteCompleteListener;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * An activity that shows the PDF document of its intent's data Uri in a {@link PdfFragment}, under
 * a toolbar whose menu {@link PdfActivityMenuManager} fills as the activity configuration allows.
 * The page grid, the outline view (the outline, annotation and bookmark lists) and the search view
 * are shown over the document, and Back or their item again hides them; the settings popup sets the
 * page scroll direction and layout of the shown document; sharing shares a copy of the document, or
 * prints it when only printing is on. A tap on a link with a named action runs it: print, save a
 * copy as, outline and search. (This build of the library has no annotation creation toolbar to
 * show for the annotations item.) The activity is immersive: a touch on the pages hides the system
 * bars, and the toolbar with them, until the system shows its bars again. When the activity stops,
 * the document's changes are saved to its file (this activity is the saver's listener). Over
 * recreation (a rotation, say), a retained fragment keeps the opened document, which the document
 * fragment shows again, and the view that was shown over the pages shows again. The page grid has
 * an editing mode, offered where the licence allows document editing, in which pages are selected
 * and moved, the selected pages exported and the edited document saved; the written file is then
 * shown.
 */
public class PdfActivity extends AppCompatActivity implements PdfActivityMenuManager.ActivityMenuListener, PSPDFKitViews,
    DocumentSaver.DocumentSaveListener {
    /**
     * The tag under which the document fragment is found again after recreation, or replaced by
     * showDocument.
     */
    private static final String FRAGMENT_TAG = "PSPDFKit.PdfActivity.fragment";
    /** The tag of the fragment that keeps the document, and the activity's state, over recreation. */
    private static final String RETAINED_STATE_TAG = "PSPDFKit.PdfActivity.retainedState";
    /**
     * Bundle key for the Type of the view shown over the pages. A null value means no view was
     * shown.
     */
    private static final String STATE_SHOWN_VIEW = "PSPDFKit.PdfActivity.shownView";
    /**
     * Request code of the save-a-copy chooser. Any other code goes to the document editor
     * listener.
     */
    private static final int SAVE_AS_REQUEST = 1;

    /**
     * Runs the delayed toggleView on the looper of the thread that made the activity.
     */
    @NonNull private final Handler handler = new Handler();
    @Nullable private PdfDocument document;
    private PdfActivityConfiguration configuration;
    private PdfActivityMenuManager menuManager;
    private PdfFragment fragment;
    @Nullable private PopupWindow settingsPopup;
    /** Runs the named actions of the document's links. */
    @NonNull private final DocumentActionListener actionHandler = new NamedActionHandler(new ActivityActions());
    /** The views shown over the pages on request. */
    @NonNull private final Map<Type, View> views = new EnumMap<>(Type.class);
    /**
     * Which menu item shows as active. It is kept in step with the shown view and with the
     * settings popup.
     */
    @NonNull private PdfActivityMenuManager.ActiveViewComponent activeView = PdfActivityMenuManager.ActiveViewComponent.NONE;
    /** Hides the system bars, and the toolbar with them, when the pages are touched; the pages find it through WindowUtils. */
    private ImmersiveModeController immersiveModeController;
    /** Saves the document's changes when the activity stops. */
    @Nullable private DocumentSaver documentSaver;
    /** The page grid's document editor, while the grid is in its editing mode. */
    @Nullable private PdfDocumentEditor documentEditor;
    /** Saves, saves as and exports what the document editor made. */
    @NonNull private final DefaultDocumentEditorListener documentEditorListener = new DefaultDocumentEditorListener();
    /** Shows the file that the document editor wrote, in an activity of its own in place of this one. */
    @NonNull private final OnFileWriteCompleteListener showWrittenFile = new OnFileWriteCompleteListener() {
        @Override
        public void onFileWriteComplete(@NonNull Uri uri) {
            // Copies the current intent, so the same activity and extras open the written file.
            startActivity(new Intent(getIntent()).setData(uri));
            finish();
        }
    };
    /** Keeps the view shown over the pages over recreation. */
    @NonNull private final StateListener stateListener = new StateListener() {
        @Override
        public void onSaveState(@NonNull Bundle state) {
            // Null when no view is shown; onRestoreState then shows nothing.
            state.putSerializable(STATE_SHOWN_VIEW, shownView());
        }

        @Override
        public boolean onRestoreState(@NonNull Bundle savedInstanceState) {
            // All views are hidden when created, so toggling brings back the one that showed.
            Type shown = (Type) savedInstanceState.getSerializable(STATE_SHOWN_VIEW);
            if (shown != null) {
                toggleView(shown);
            }
            return true;
        }
    };

    /** How the activity shows documents: the default configuration, unless a subclass has its own. */
    @NonNull
    protected PdfActivityConfiguration getActivityConfiguration() {
        // Builds a new configuration on each call; onCreate reads it once and keeps it.
        return new PdfActivityConfiguration.Builder(new PdfConfiguration.Builder().build()).build();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the menu manager is made, because the manager takes it.
        configuration = getActivityConfiguration();
        menuManager = new PdfActivityMenuManager(this, this, configuration);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Keeps the toolbar and the pages clear of the system bars.
        root.setFitsSystemWindows(true);
        final ToolbarCoordinatorLayout toolbarCoordinator = new ToolbarCoordinatorLayout(this);
        toolbarCoordinator.setId(R.id.pspdf__toolbar_coordinator);
        Toolbar toolbar = new Toolbar(this);
        toolbarCoordinator.addView(toolbar);
        root.addView(toolbarCoordinator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.pspdf__activity_content);
        // The fragment's view goes into its own container, under the views shown over the pages.
        FrameLayout fragmentContainer = new FrameLayout(this);
        fragmentContainer.setId(R.id.pspdf__activity_fragment_container);
        content.addView(fragmentContainer);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setSupportActionBar(toolbar);
        immersiveModeController = new ImmersiveModeController(this, new ImmersiveModeController.ImmersiveCallback() {
            /** Hiding is never disabled: the views shown over the pages take the touches while they show. */
            @Override
            public boolean isHidingDisabled() {
                return false;
            }

            @Override
            public boolean isShowingBars() {
                // The toolbar is shown and hidden with the bars, so its visibility stands for
                // theirs.
                return toolbarCoordinator.getVisibility() == View.VISIBLE;
            }

            /** The toolbar keeps its place, so that the pages do not move under the finger. */
            @Override
            public void onBarsHidden() {
                toolbarCoordinator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onBarsShown() {
                toolbarCoordinator.setVisibility(View.VISIBLE);
            }
        });
        // Registered under this activity with a weak reference, so this entry alone does not keep
        // the controller alive.
        Map<Class, WeakReference<Object>> instances = new HashMap<>();
        instances.put(ImmersiveModeController.class, new WeakReference<Object>(immersiveModeController));
        ServiceLocator.getLicenseState().instances.put(this, instances);
        immersiveModeController.setImmersive(true);

        // Without a document there is nothing to show, and the rest of the setup is skipped.
        if (getDocument() == null) {
            finish();
            return;
        }
        documentSaver = new DocumentSaver(document, this);
        // After recreation the fragment manager has already brought the document fragment back;
        // adding another would show two.
        fragment = (PdfFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = PdfFragment.newInstance(document, configuration.getConfiguration());
            // commitNow makes the fragment exist before its event bus is subscribed to below.
            getSupportFragmentManager().beginTransaction().add(R.id.pspdf__activity_fragment_container, fragment, FRAGMENT_TAG).commitNow();
        }
        // From here on, links in the first fragment run their named actions.
        registerActionHandler();
        final ThumbnailGridRecyclerView thumbnailGrid = new ThumbnailGridRecyclerView(this);
        ThumbnailGridRecyclerView.OnPageInteractionListener gridListener = new ThumbnailGridRecyclerView.OnPageInteractionListener() {
            /** Export writes the selected pages, so it waits for a selection. */
            @Override
            public void onPageSelectionStateChanged() {
                findViewById(R.id.pspdf__page_grid_export).setEnabled(!thumbnailGrid.selectionManager.selectedPositions.isEmpty());
            }

            @Override
            public void onPageClick(int position) {
                // The grid position is used as the page index.
                fragment.setPageIndex(position, false);
                toggleView(Type.VIEW_THUMBNAIL_GRID);
            }

            @Override
            public void onPageLongClick(int position) {
            }
        };
        // No document editor yet, so the grid starts outside its editing mode.
        thumbnailGrid.setDocument(document, configuration.getConfiguration(), null, gridListener);
        addView(content, Type.VIEW_THUMBNAIL_GRID, createPageGrid(thumbnailGrid, gridListener));
        // One view holds the outline, annotation and bookmark lists, so any one of them being
        // enabled adds it.
        if (configuration.isOutlineEnabled() || configuration.isAnnotationListEnabled() || configuration.isBookmarkListEnabled()) {
            addView(content, Type.VIEW_OUTLINE, new DocumentOutlineView(this, document, configuration, openPageAndHide(Type.VIEW_OUTLINE)));
        }
        if (configuration.isSearchEnabled()) {
            addView(content, Type.VIEW_SEARCH, new DocumentSearchView(this, document, openPageAndHide(Type.VIEW_SEARCH)));
        }
        // The state fragment keeps the document; the view shown before recreation shows again.
        new RetainedFragmentController(getSupportFragmentManager(), RETAINED_STATE_TAG, stateListener).attach();
        ((StateRetainingFragment) getSupportFragmentManager().findFragmentByTag(RETAINED_STATE_TAG)).retainedObject = document;
    }

    /**
     * The document that the retained state fragment keeps over recreation, else the intent's file,
     * opened; null if it can't be opened.
     */
    @Nullable
    private PdfDocument getDocument() {
        // Cached, because onAttachFragment may ask before onCreate does, and both must get the
        // same document.
        if (document == null) {
            StateRetainingFragment retained = (StateRetainingFragment) getSupportFragmentManager().findFragmentByTag(RETAINED_STATE_TAG);
            if (retained != null && retained.retainedObject != null) {
                document = (PdfDocument) retained.retainedObject;
            } else {
                try {
                    // A file that can't be opened leaves document null, and onCreate then finishes
                    // the activity.
                    document = PdfDocument.openDocument(this, getIntent().getData());
                } catch (IOException e) {
                    Logger.log(Log.ERROR, "PSPDFKit.PdfActivity", e, "The document could not be opened.");
                }
            }
        }
        return document;
    }

    /** The document fragment that comes back with the recreated activity shows the activity's document, rather than opening its file again. */
    @Override
    public void onAttachFragment(Fragment attached) {
        super.onAttachFragment(attached);
        // Only the document fragment needs the document; the retained state fragment is attached
        // through here too.
        if (attached instanceof PdfFragment) {
            ((PdfFragment) attached).document = getDocument();
        }
    }

    /** Saves the document's changes, unless a save is still running. */
    @Override
    protected void onStop() {
        super.onStop();
        // A second save is never started while one is still running.
        if (documentSaver != null && !documentSaver.isSaving()) {
            documentSaver.startSave();
        }
    }

    /** The document is saved when the activity stops; return false to keep the changes unsaved. */
    @Override
    public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions) {
        return true;
    }

    /** Tells the user (the saver has logged the error). */
    @Override
    public void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable throwable) {
        Toast.makeText(this, R.string.pspdf__document_could_not_be_saved, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument document) {
    }

    /** Called when there was nothing to save, or the save was cancelled. */
    @Override
    public void onDocumentSaveCancelled(@NonNull PdfDocument document) {
    }

    /**
     * The page grid under the document editor's bar. Edit, offered only where the licence allows
     * document editing, gives the grid a document editor: its pages are then selected by a tap and
     * moved by a long press and a drag. Export writes the selected pages, and Done saves the edited
     * document (in place, or as a file the user names), through the document editor listener; the
     * written file is then shown.
     */
    @NonNull
    private View createPageGrid(@NonNull final ThumbnailGridRecyclerView thumbnailGrid,
                                @NonNull final ThumbnailGridRecyclerView.OnPageInteractionListener gridListener) {
        // Inflated without a parent; its caller adds it with layout parameters of its own.
        ViewGroup pageGrid = (ViewGroup) getLayoutInflater().inflate(R.layout.pspdf__page_grid, null);
        pageGrid.setBackgroundColor(configuration.getConfiguration().getBackgroundColor());
        final View edit = pageGrid.findViewById(R.id.pspdf__page_grid_edit);
        final View export = pageGrid.findViewById(R.id.pspdf__page_grid_export);
        final View done = pageGrid.findViewById(R.id.pspdf__page_grid_done);
        edit.setVisibility(ServiceLocator.getTextStates().supportsDocumentEditing() ? View.VISIBLE : View.GONE);
        View.OnClickListener editing = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (button == edit) {
                    // Each tap on Edit makes a new editor. The grid is given it, so pages can then
                    // be selected and moved.
                    documentEditor = new PdfDocumentEditor(document);
                    thumbnailGrid.setDocument(document, configuration.getConfiguration(), documentEditor, gridListener);
                    thumbnailGrid.selectionManager.setSelectionMode(true);
                    edit.setVisibility(View.GONE);
                    export.setVisibility(View.VISIBLE);
                    // Stays disabled until onPageSelectionStateChanged sees a selection.
                    export.setEnabled(false);
                    done.setVisibility(View.VISIBLE);
                } else if (button == export) {
                    // Passes a copy of the selection, so later taps in the grid don't change the
                    // set handed over.
                    documentEditorListener.onExportPages(PdfActivity.this, documentEditor, new HashSet<>(thumbnailGrid.selectionManager.selectedPositions), showWrittenFile);
                } else {
                    // The Done button is the anchor, and true says that external storage access is
                    // supported.
                    documentEditorListener.onDone(PdfActivity.this, documentEditor, done, true, showWrittenFile);
                }
            }
        };
        edit.setOnClickListener(editing);
        export.setOnClickListener(editing);
        done.setOnClickListener(editing);
        pageGrid.addView(thumbnailGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return pageGrid;
    }

    /** Opens the page that a tap in the view asks for, and hides the view. */
    @NonNull
    private DocumentOutlineView.OnPageClickListener openPageAndHide(@NonNull final Type type) {
        return new DocumentOutlineView.OnPageClickListener() {
            @Override
            public void onPageClick(int pageIndex) {
                fragment.setPageIndex(pageIndex, false);
                toggleView(type);
            }
        };
    }

    /** Adds the view, hidden, over the pages. */
    private void addView(@NonNull FrameLayout content, @NonNull Type type, @NonNull View view) {
        // Hidden until toggleView shows it. It is added after the fragment container, so it lies
        // over the pages.
        view.setVisibility(View.GONE);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        views.put(type, view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /** The menu is rebuilt each time; its icons follow the view that shows. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onCreateOptionsMenu adds nothing; the menu manager fills the menu here each time it is
        // prepared.
        boolean shown = menuManager.onPrepareOptionsMenu(menu, document);
        menuManager.updateMenuIcons(activeView);
        return shown;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the menu manager doesn't handle go to the activity.
        return menuManager.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Shows the view over the pages if it is hidden, in place of any other, and hides it otherwise.
     * The outline view reads the document's annotations and bookmarks again as it shows.
     */
    @Override
    public void toggleView(@NonNull Type type) {
        View view = views.get(type);
        if (view == null) {
            return;
        }
        // Must be read before all views are hidden below. Read after, it would always be true, and
        // the view could never be hidden.
        boolean show = view.getVisibility() != View.VISIBLE;
        for (View other : views.values()) {
            other.setVisibility(View.GONE);
        }
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        // The outline view is refreshed only as it shows, at the current page; a negative page
        // index is passed as 0.
        if (show && view instanceof DocumentOutlineView) {
            ((DocumentOutlineView) view).refresh(Math.max(0, fragment.getPageIndex()));
        }
        // Any type other than the grid or the outline maps to SEARCH.
        PdfActivityMenuManager.ActiveViewComponent shown = type == Type.VIEW_THUMBNAIL_GRID ? PdfActivityMenuManager.ActiveViewComponent.THUMBNAIL_GRID
            : type == Type.VIEW_OUTLINE ? PdfActivityMenuManager.ActiveViewComponent.OUTLINE : PdfActivityMenuManager.ActiveViewComponent.SEARCH;
        // Hiding leaves no view shown, since the others were hidden above.
        activeView = show ? shown : PdfActivityMenuManager.ActiveViewComponent.NONE;
        menuManager.updateMenuIcons(activeView);
    }

    /** The view shown over the pages, null if there is none. */
    @Nullable
    private Type shownView() {
        // At most one view is visible, because toggleView hides the rest.
        for (Map.Entry<Type, View> view : views.entrySet()) {
            if (view.getValue().getVisibility() == View.VISIBLE) {
                return view.getKey();
            }
        }
        return null;
    }

    /** Back hides the view shown over the pages, if there is one. */
    @Override
    public void onBackPressed() {
        Type shown = shownView();
        if (shown != null) {
            toggleView(shown);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void toggleView(@NonNull final Type type, long delay) {
        // Acts on the view's visibility at the time it runs, not at the time it was posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleView(type);
            }
        }, delay);
    }

    @Override
    public void toggleAnnotationCreationMode() {
        // There is no annotation creation toolbar in this build (its item shows only with the
        // annotation editing licence).
    }

    /**
     * Shows, at the anchor, the popup that sets the page scroll direction and the page layout of the
     * shown document, or hides it when it shows.
     */
    @Override
    public void showSettingsPopupWindow(View anchor) {
        // A second tap on the item closes the popup; the dismiss listener then clears the field.
        if (settingsPopup != null) {
            settingsPopup.dismiss();
            return;
        }
        View settings = LayoutInflater.from(this).inflate(R.layout.pspdf__settings_popup, null);
        final RadioGroup direction = settings.findViewById(R.id.pspdf__settings_scroll_direction);
        final RadioGroup layout = settings.findViewById(R.id.pspdf__settings_page_layout);
        PdfConfiguration shown = fragment.getConfiguration();
        direction.check(shown.getScrollDirection() == PageScrollDirection.VERTICAL ? R.id.pspdf__settings_scroll_vertical : R.id.pspdf__settings_scroll_horizontal);
        // AUTO has no button of its own, so in that case neither layout button is checked.
        if (shown.getLayoutMode() != PageLayoutMode.AUTO) {
            layout.check(shown.getLayoutMode() == PageLayoutMode.DOUBLE ? R.id.pspdf__settings_layout_double : R.id.pspdf__settings_layout_single);
        }
        RadioGroup.OnCheckedChangeListener apply = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Built from the fragment's current configuration, so the other setting keeps its
                // value.
                PdfConfiguration.Builder changed = new PdfConfiguration.Builder(fragment.getConfiguration());
                if (group == direction) {
                    changed.scrollDirection(checkedId == R.id.pspdf__settings_scroll_vertical ? PageScrollDirection.VERTICAL : PageScrollDirection.HORIZONTAL);
                } else {
                    changed.layoutMode(checkedId == R.id.pspdf__settings_layout_double ? PageLayoutMode.DOUBLE : PageLayoutMode.SINGLE);
                }
                showDocument(changed.build());
            }
        };
        // The listeners are set only after the buttons are checked, so opening the popup doesn't
        // rebuild the fragment.
        direction.setOnCheckedChangeListener(apply);
        layout.setOnCheckedChangeListener(apply);
        // Focusable and given a background, so a touch outside the popup dismisses it.
        settingsPopup = new PopupWindow(settings, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        settingsPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        settingsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                settingsPopup = null;
                activeView = PdfActivityMenuManager.ActiveViewComponent.NONE;
                menuManager.updateMenuIcons(activeView);
            }
        });
        settingsPopup.showAsDropDown(anchor);
        activeView = PdfActivityMenuManager.ActiveViewComponent.SETTINGS;
        menuManager.updateMenuIcons(activeView);
    }

    /** Shows the document again, on the same page, in a fragment with the configuration. */
    private void showDocument(@NonNull PdfConfiguration pdfConfiguration) {
        // Read before the fragment is replaced, because the new fragment doesn't start on the old
        // one's page.
        int pageIndex = fragment.getPageIndex();
        fragment = PdfFragment.newInstance(document, pdfConfiguration);
        // commitNow makes the new fragment exist before its page is set and its event bus is
        // subscribed to.
        getSupportFragmentManager().beginTransaction().replace(R.id.pspdf__activity_fragment_container, fragment, FRAGMENT_TAG).commitNow();
        // A negative index from the old fragment becomes page 0.
        fragment.setPageIndex(Math.max(0, pageIndex), false);
        // The new fragment has its own event bus, so the handler must be subscribed again for
        // links to work.
        registerActionHandler();
    }

    /** Hands the actions that the document's links ask for, on the fragment's event bus, to the named action handler. */
    private void registerActionHandler() {
        fragment.getEventBus().eventsWithTypeMainThread(Commands.ExecuteAction.class).subscribe(new Consumer<Commands.ExecuteAction>() {
            @Override
            public void accept(Commands.ExecuteAction command) {
                actionHandler.onExecuteAction(command.action);
            }
        });
    }

    /**
     * Shares a copy of the document as it is when sharing is on, else prints it (the sharing and
     * print dialogs' defaults: annotations kept).
     */
    @Override
    public void showSharingMenu() {
        // Without a document there is nothing to share or print.
        if (document == null) {
            return;
        }
        if (configuration.isShareEnabled()) {
            DocumentSharingManager.shareDocument(this, document, ShareAction.SEND, new SharingOptions(null, AnnotationProcessingMode.KEEP));
        } else {
            print();
        }
    }

    /** Prints the document (annotations kept), if the configuration and the document allow it. */
    private void print() {
        if (DocumentPrintManager.get().isPrintingEnabled(configuration, document)) {
            DocumentPrintManager.get().print(this, document, new PrintOptions(null, AnnotationProcessingMode.KEEP));
        }
    }

    /**
     * Writes a copy of the document, as it is now, to the file that the user named for it; or hands
     * the file that the user named for the document editor's Save As or Export to its listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, no chosen Uri, or no document: nothing is written.
        if (resultCode != RESULT_OK || data == null || data.getData() == null || document == null) {
            return;
        }
        if (requestCode != SAVE_AS_REQUEST) {
            // Other request codes belong to the document editor, and are handled only while it
            // exists.
            if (documentEditor != null) {
                documentEditorListener.onFileChooserResult(this, data.getData(), requestCode, showWrittenFile);
            }
            return;
        }
        final Uri destination = data.getData();
        final ProgressDialogHelper progress = new ProgressDialogHelper();
        progress.show(this, R.string.pspdf__saving);
        // The document is first saved to a temporary file. That file's bytes are then copied to
        // the chosen Uri, which may belong to any content provider.
        document.saveAsync(FileNameSanitizer.createTempFilePath(this, "pdf")).map(new Function<String, Uri>() {
            @Override
            public Uri apply(String copy) throws IOException {
                // Both streams are closed even when the copy fails.
                try (InputStream in = new FileInputStream(copy); OutputStream out = getContentResolver().openOutputStream(destination, "w")) {
                    FileNameSanitizer.copy(in, out);
                } finally {
                    // The temporary copy is deleted whether or not the copy succeeded.
                    new File(copy).delete();
                }
                return destination;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSingleObserver<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                progress.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Logger.log(Log.ERROR, "PSPDFKit.PdfActivity", e, "The document could not be saved.");
                // The dialog shows the error in place of the progress.
                progress.showError(PdfActivity.this, R.string.pspdf__document_could_not_be_saved);
            }
        });
    }

    /** What the document's named actions open in this activity. */
    private final class ActivityActions extends PdfActivityImpl {
        @Override
        public void showPrintDialog() {
            print();
        }

        /** Asks the system for a file that the user names, for a copy of the document. */
        @Override
        public void showSaveAsDialog() {
            // The suggested name is the document's title plus .pdf. The chosen file comes back in
            // onActivityResult under SAVE_AS_REQUEST.
            startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/pdf")
                .putExtra(Intent.EXTRA_TITLE, AnnotationUtils.getDocumentTitle(PdfActivity.this, document) + ".pdf"), SAVE_AS_REQUEST);
        }

        @NonNull
        @Override
        public PSPDFKitViews getViews() {
            return PdfActivity.this;
        }
    }
}
