package com.pspdfkit.listeners;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.ServiceLocator;
import com.pspdfkit.framework.FileNameSanitizer;
import com.pspdfkit.framework.AccessibilityUtils;
import com.pspdfkit.framework.Logger;
import com.pspdfkit.framework.SimpleSingleObserver;
import com.pspdfkit.framework.ProgressDialogHelper;
import com.pspdfkit.framework.ReplaceFileDialog;
import com.pspdfkit.ui.PdfDocumentEditor;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Default listener that handles document editor specific events.
 * This class can be sub-classed to customize some of the default behavior.
 *
 * For example, you can replace {@link DefaultDocumentEditorListener#getDefaultOnDoneHandler()} with
 * your {@link OnDoneHandler} implementation, by using {@link DefaultDocumentEditorListener#setOnDoneHandler(OnDoneHandler) setOnDoneHandler} method.
 */
public class DefaultDocumentEditorListener implements PdfDocumentEditorListener {
    private static final String LOG_TAG = "PSPDFKit.DefaultDocumentEditorListener";

    /**
     * Set only after a temporary copy is written; the file chooser result handler relies on it and
     * aborts when it is still null.
     */
    @Nullable
    private String temporaryProcessedFilePath = null;

    @NonNull
    private OnDoneHandler onDoneHandler;
    @NonNull
    private OnExportHandler onExportHandler;
    @NonNull
    private OnFileChooserResultHandler onFileChooserResultHandler;

    /**
     * Listener for when the result of the destination chooser file is validated.
     */
    public interface UriValidationListener {
        /**
         * Triggered when the result of the destination chooser file is validated.
         *
         * @param isUriValid True if {@link #moveCachedDocumentToDestination(Context, String, Uri)
         *                   moveCachedDocumentToDestination} should be called.
         */
        void onUriValidated(boolean isUriValid);
    }

    /**
     * Interface definition for a callback to be invoked when user presses done button
     * in the document editor.
     */
    public interface OnDoneHandler {
        /**
         * Called when user presses done button in the document editor.
         *
         * @param context Context used for executing this job.
         * @param documentEditor Document editor instance.
         * @param anchor View used for anchoring popups.
         * @param supportsExternalStorageAccess True when showing a popup menu (e.g. "Save", "Save As")
         *                                      is possible, false otherwise.
         * @param onFileWriteCompleteListener OnFileWriteCompleteListener that get's called when
         *                                    user finishes exporting the document.
         */
        void onDone(@NonNull Context context, @NonNull PdfDocumentEditor documentEditor,
           @NonNull View anchor, boolean supportsExternalStorageAccess,
           @NonNull OnFileWriteCompleteListener onFileWriteCompleteListener);
    }

    /**
     * Interface definition for a callback to be invoked when user presses export button
     * in the document editor.
     */
    public interface OnExportHandler {
        /**
         * Called when use presses export button in the document editor.
         *
         * @param context Context used for executing this job.
         * @param documentEditor Document editor instance.
         * @param selectedPages List of selected pages that need to be exported.
         * @param onFileWriteCompleteListener OnFileWriteCompleteListener that get's called when
         *                                    user finishes exporting the document.
         */
        void onExportPages(@NonNull Context context, @NonNull PdfDocumentEditor documentEditor,
                 @NonNull HashSet<Integer> selectedPages,
                 @NonNull OnFileWriteCompleteListener onFileWriteCompleteListener);
    }

    /**
     * Interface definition for a callback to be invoked when the user chooses destination file.
     */
    public interface OnFileChooserResultHandler {
        /**
         * Called when the user chooses a destination file.
         *
         * @param context Context used for executing this job.
         * @param destinationUri Destination URI.
         * @param requestCode Integer request code originally supplied to startActivityForResult()
         *                    to allow identifying who this result came from. Possible values are
         *                    {@link #EXPORT_PAGES} or {@link #SAVE_TO_DESTINATION}.
         * @param onFileWriteCompleteListener OnFileWriteCompleteListener that get's called when
         *                                    user finishes exporting the document.
         */
        void onFileChooserResult(@NonNull Context context, @NonNull Uri destinationUri, int requestCode,
             @NonNull OnFileWriteCompleteListener onFileWriteCompleteListener);
    }

    /**
     * Intent request code for choosing destination file when saving file to another location.
     */
    protected static final int SAVE_TO_DESTINATION = 998;

    /**
     * Intent request code for choosing destination file when exporting pages to new PDF.
     */
    protected static final int EXPORT_PAGES = 999;

    /**
     * Defaults are installed here so every handler field is non-null before any callback can
     * arrive.
     */
    public DefaultDocumentEditorListener() {
        onDoneHandler = getDefaultOnDoneHandler();
        onExportHandler = getDefaultOnExportHandler();
        onFileChooserResultHandler = getDefaultOnFileChooserResultHandler();
    }

    @NonNull
    public OnDoneHandler getOnDoneHandler() {
        return onDoneHandler;
    }

    @NonNull
    public DefaultDocumentEditorListener setOnDoneHandler(@NonNull OnDoneHandler onDoneHandler) {
        this.onDoneHandler = onDoneHandler;
        return this;
    }

    @NonNull
    public OnExportHandler getOnExportHandler() {
        return onExportHandler;
    }

    @NonNull
    public DefaultDocumentEditorListener setOnExportHandler(@NonNull OnExportHandler onExportHandler) {
        this.onExportHandler = onExportHandler;
        return this;
    }

    @NonNull
    public OnFileChooserResultHandler getOnFileChooserResultHandler() {
        return onFileChooserResultHandler;
    }

    @NonNull
    public DefaultDocumentEditorListener setOnFileChooserResultHandler(@NonNull OnFileChooserResultHandler onFileChooserResultHandler) {
        this.onFileChooserResultHandler = onFileChooserResultHandler;
        return this;
    }

    @Override
    public void onDone(@NonNull Context context, @NonNull PdfDocumentEditor documentEditor, @NonNull View anchor, boolean supportsExternalStorageAccess,
            @NonNull OnFileWriteCompleteListener onFileWriteCompleteListener) {
        onDoneHandler.onDone(context, documentEditor, anchor, supportsExternalStorageAccess, onFileWriteCompleteListener);
    }

    @Override
    public void onExportPages(@NonNull Context context, @NonNull PdfDocumentEditor documentEditor, @NonNull HashSet<Integer> selectedPages,
            @NonNull OnFileWriteCompleteListener onFileWriteCompleteListener) {
        onExportHandler.onExportPages(context, documentEditor, selectedPages, onFileWriteCompleteListener);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onFileChooserResult(@NonNull Context context, @NonNull Uri destinationUri, int requestCode,
        @NonNull OnFileWriteCompleteListener onFileWriteCompleteListener) {
        onFileChooserResultHandler.onFileChooserResult(context, destinationUri, requestCode, onFileWriteCompleteListener);
    }

    private OnDoneHandler getDefaultOnDoneHandler() {
        return new OnDoneHandler() {
            @Override
            public void onDone(@NonNull Context context, @NonNull PdfDocumentEditor documentEditor, @NonNull View anchor,
                boolean supportsExternalStorageAccess, @NonNull OnFileWriteCompleteListener onFileWriteCompleteListener) {
                // The popup with "Save As" relies on the document picker, which needs KitKat and
                // external storage access.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && supportsExternalStorageAccess) {
                    showSavePopupMenu(context, documentEditor, anchor, onFileWriteCompleteListener);
                } else {
                    // Even if we don't support traditional File System Access Framework, we can try to
                    // still save the file to the original destination by using Context#getContentResolver()#openOutputStream().
                    if (documentEditor.getDocument().getDocumentSource().getFileUri() != null) {
                        // With no file URI there is no original location to write to, so nothing
                        // happens in this branch.
                        saveDocumentInPlace(context, documentEditor, onFileWriteCompleteListener);
                    }
                }
            }
        };
    }

    private OnExportHandler getDefaultOnExportHandler() {
        return new OnExportHandler() {
            @Override
            public void onExportPages(@NonNull Context context, @NonNull PdfDocumentEditor documentEditor, @NonNull HashSet<Integer> selectedPages, @NonNull OnFileWriteCompleteListener onFileWriteCompleteListener) {
                // The completion listener is not used here; the chooser result later reports
                // completion.
                saveDocumentToDestination(context, documentEditor, selectedPages);
            }
        };
    }

    private OnFileChooserResultHandler getDefaultOnFileChooserResultHandler() {
        return new OnFileChooserResultHandler() {
            @Override
            public void onFileChooserResult(@NonNull final Context context, @NonNull final Uri destinationUri, final int requestCode,
                    @NonNull final OnFileWriteCompleteListener onFileWriteCompleteListener) {
                // Ask before replacing an existing destination file.
                isSelectedDestinationUriValid(context, destinationUri, new UriValidationListener() {
                    @Override
                    public void onUriValidated(boolean isUriValid) {
                        // Without a prior temporary save there is nothing to move, so the result
                        // is dropped and only logged.
                        if (temporaryProcessedFilePath == null) {
                            Logger.log(Log.ERROR, LOG_TAG, "Temporary processed file path doesn't exist!");
                            return;
                        }

                        if (!isUriValid) {
                            return;
                        }

                        final ProgressDialogHelper progressDialog = new ProgressDialogHelper();
                        progressDialog.show(context,
                            requestCode == EXPORT_PAGES ? R.string.pspdf__exporting : R.string.pspdf__saving);

                        // Move cached document to final destination.
                        moveCachedDocumentToDestination(context, temporaryProcessedFilePath, destinationUri)
                            // Run movement of file from temporary to destination on background thread.
                            .subscribeOn(ServiceLocator.getRenderStates().getIoScheduler(5))
                            // Always run completion (and error) callbacks on UI thread.
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action() {
                                @Override
                                public void run() throws Exception {
                                    // If the error occurs, we will not be here, but in the error consumer.
                                    progressDialog.dismiss();
                                    // The destination URI is reported, not the temporary path,
                                    // because the temporary file has been moved or copied there.
                                    onFileWriteCompleteListener.onFileWriteComplete(destinationUri);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // in case of all errors
                                    progressDialog.showError(context, R.string.pspdf__document_could_not_be_saved);
                                }
                            });
                    }
                });
            }
        };
    }

    /**
     * Checks the destination and asks the user before an existing non-empty file is replaced.
     *
     * @param context Context used for executing this job.
     * @param destinationUri Destination URI to validate.
     * @param uriValidationListener If called with true the destination file is valid for write.
     */
    protected void isSelectedDestinationUriValid(@NonNull final Context context, @NonNull final Uri destinationUri, @NonNull final UriValidationListener uriValidationListener) {
        // A single-URI DocumentFile may not report isFile for every provider, hence the fallback
        // below.
        DocumentFile singleUriDocument = DocumentFile.fromSingleUri(context, destinationUri);
        if (!singleUriDocument.isFile()) {
            // Fall back to the file path of the URI, creating the file if it doesn't exist yet.
            File clickedFile = new File(destinationUri.getPath());
            try {
                // Creating an empty file here makes the length check below skip the replace prompt
                // for new destinations.
                if (clickedFile.exists() || clickedFile.createNewFile()) {
                    singleUriDocument = DocumentFile.fromFile(clickedFile);
                } else {
                    // When the file can neither be found nor created the write is still attempted;
                    // any failure surfaces later as a save error.
                    uriValidationListener.onUriValidated(true);
                    return;
                }
            } catch (IOException e) {
                uriValidationListener.onUriValidated(true);
                return;
            }
        }
        // Check if valid file for overwrite
        if (singleUriDocument.isFile() && singleUriDocument.canWrite()) {
            // Only a non-empty existing file triggers the prompt; an empty file is overwritten
            // silently.
            if (singleUriDocument.length() > 0) {
                final String fileName = singleUriDocument.getName();

                final ReplaceFileDialog.OnReplaceListener replaceListener = new ReplaceFileDialog.OnReplaceListener() {
                    @Override
                    public void onReplaceConfirmed() {
                        uriValidationListener.onUriValidated(true);
                    }

                    @Override
                    public void onReplaceCancelled() {
                        uriValidationListener.onUriValidated(false);
                    }
                };

                // Null is passed for the third argument; only the file name is substituted into
                // the message.
                final String message = AccessibilityUtils.getString(
                        context,
                        R.string.pspdf__replace_file_message,
                        null,
                        fileName);

                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                replaceListener.onReplaceCancelled();
                            }
                        })
                        .setPositiveButton(R.string.pspdf__replace, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                replaceListener.onReplaceConfirmed();
                            }
                        })
                        .setCancelable(true)
                        .show();
            } else {
                uriValidationListener.onUriValidated(true);
            }
        } else {
            uriValidationListener.onUriValidated(true);
        }
    }

    /**
     * Shows a popup menu containing the save choices (Save, Save As).<br>
     * "Save" writes the document to its original location, "Save As" lets the user choose a
     * destination through the file chooser.
     *
     * @param context Context used for executing this job.
     * @param documentEditor Document editor instance.
     * @param anchor View used for anchoring popup.
     * @param onFileWriteCompleteListener Completion callback.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void showSavePopupMenu(@NonNull final Context context,
                                     @NonNull final PdfDocumentEditor documentEditor,
                                     @NonNull View anchor,
                                     @NonNull final OnFileWriteCompleteListener onFileWriteCompleteListener) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.pspdf__menu_document_editor_save) {
                    saveDocumentInPlace(context, documentEditor, onFileWriteCompleteListener);
                } else if (item.getItemId() == R.id.pspdf__menu_document_editor_save_as) {
                    saveDocumentToDestination(context, documentEditor, null);
                }

                // Returning false leaves the click unconsumed so default menu handling still
                // proceeds.
                return false;
            }
        });
        popup.inflate(R.menu.pspdf__menu_document_editor_save);

        // If the document can't be edited, don't allow saving it in place.
        if (!documentEditor.getDocument().getInternal().isSaveAllowed()) {
            // Removing the item leaves only "Save As" when in-place saving is not possible.
            popup.getMenu().removeItem(R.id.pspdf__menu_document_editor_save);
        }

        popup.show();
    }

    /**
     * Opens the system file chooser for creating a PDF document.
     *
     * File chooser is shown with <code>CATEGORY_OPENABLE</code> category and with the PDF mime type. Result can be
     * obtained by overriding the:
     * {@link android.app.Activity#onActivityResult(int, int, Intent) onActivityResult(int, int, Intent)}
     *
     * @param context Context used for executing this job. Must be an {@link AppCompatActivity}.
     * @param fileDestinationCallbackCode Integer request code originally supplied to
     *                                    startActivityForResult(), allowing you to identify who this
     *                                    result came from.
     * @see android.content.Intent#ACTION_CREATE_DOCUMENT
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void openFileChooser(@NonNull Context context, int fileDestinationCallbackCode) {
        // Throws ClassCastException unless the context is an AppCompatActivity, since the result
        // must come back via onActivityResult.
        AppCompatActivity activity = (AppCompatActivity) context;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");

        activity.startActivityForResult(intent, fileDestinationCallbackCode);
    }

    /**
     * Saves the document to a temporary file and opens the file chooser for choosing its destination.
     *
     * Document is saved to a <code>temporaryProcessedFilePath</code>, which will be then used to move the temporary
     * (cached) document to the place the user selected.
     *
     * @param context Context used for executing this job.
     * @param documentEditor Document editor instance to save.
     * @param selectedPages List of selected pages that need to be exported.
     */
    @MainThread
    protected void saveDocumentToDestination(@NonNull final Context context, @NonNull final PdfDocumentEditor documentEditor, @Nullable HashSet<Integer> selectedPages) {
        final ProgressDialogHelper progressDialog = new ProgressDialogHelper();
        final boolean exporting = selectedPages != null;
        progressDialog.show(context, exporting ? R.string.pspdf__exporting : R.string.pspdf__saving);

        saveDocumentToTemporaryFile(context, documentEditor, selectedPages)
                .subscribeOn(documentEditor.getDocument().getInternal().getRenderScheduler(3))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String temporaryFilePath) throws Exception {
                        // Stored before opening the chooser because the chooser result arrives
                        // later in onFileChooserResult.
                        temporaryProcessedFilePath = temporaryFilePath;
                        progressDialog.dismiss();
                        openFileChooser(context, exporting ? EXPORT_PAGES : SAVE_TO_DESTINATION);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Show the error instead of crashing.
                        progressDialog.showError(context, R.string.pspdf__document_could_not_be_saved);
                    }
                });
    }

    /**
     * Saves the document to the original location (in-place).
     *
     * Document is saved to a temporary location and then moved (overwriting original file) once the
     * writing is complete.
     *
     * @param context Context used for executing this job.
     * @param documentEditor Document editor instance to save.
     * @param onFileWriteCompleteListener Completion callback.
     */
    @MainThread
    protected void saveDocumentInPlace(@NonNull final Context context, @NonNull final PdfDocumentEditor documentEditor,
            @NonNull final OnFileWriteCompleteListener onFileWriteCompleteListener) {
        final ProgressDialogHelper progressDialog = new ProgressDialogHelper();
        progressDialog.show(context, R.string.pspdf__saving);
        saveDocumentToTemporaryFile(context, documentEditor, null)
            // Move the temporary file over the original document.
            .map(new Function<String, Uri>() {
                @Override
                public Uri apply(String temporaryFilePath) throws Exception {
                    Uri finalDestination = documentEditor.getDocument().getDocumentSource().getFileUri();
                    // blockingAwait is acceptable here because this map already runs on the
                    // background scheduler.
                    moveCachedDocumentToDestination(context, temporaryFilePath, finalDestination).blockingAwait();
                    return finalDestination;
                }
            })
            .subscribeOn(documentEditor.getDocument().getInternal().getRenderScheduler(3))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleSingleObserver<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    progressDialog.dismiss();
                    onFileWriteCompleteListener.onFileWriteComplete(uri);
                }

                @Override
                public void onError(Throwable e) {
                    progressDialog.showError(context, R.string.pspdf__document_could_not_be_saved);
                }
            });
    }

    /**
     * Saves the document to a temporary file.<br>
     * If <code>selectedPages</code> is provided, exports only pages the user chose.
     *
     * @param context Context used for executing this job.
     * @param documentEditor Document editor instance to save.
     * @param selectedPages List of selected pages that need to be exported.
     * @return {@link Single Single} of {@link String String} with the temporary file path, resolved once the file is saved.
     */
    protected Single<String> saveDocumentToTemporaryFile(@NonNull final Context context, @NonNull final PdfDocumentEditor documentEditor, @Nullable final HashSet<Integer> selectedPages) {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                final PdfDocument document = documentEditor.getDocument();
                String temporaryFilePath;

                // Pending edits are flushed first so the copy written below includes them.
                document.saveIfModified();

                //Save the  document to local temp storage
                temporaryFilePath = FileNameSanitizer.createTempFilePath(context, "pdf");

                if (temporaryFilePath == null) {
                    throw new IOException("Failed to create temporary file.");
                }

                final DocumentSaveOptions documentSaveOptions = document.getDefaultDocumentSaveOptions();
                // Always allow for complete rewrite of the document.
                documentSaveOptions.setIncremental(false);

                boolean result = false;
                if (selectedPages != null) {
                    // Only write the selected pages.
                    result = documentEditor.exportPagesToFilePath(selectedPages, temporaryFilePath, document.getInternal().getNativeSaveOptions(documentSaveOptions));
                    if (!result) {
                        throw new IOException("Failed to export file to new destination.");
                    }
                } else {
                    // Write all pages of output file.
                    result = documentEditor.writeToFilePath(temporaryFilePath, document.getInternal().getNativeSaveOptions(documentSaveOptions));
                    if (!result) {
                        throw new IOException("Failed to save file to new destination.");
                    }
                }

                // The cached document is dropped so later loads read the newly written content.
                ServiceLocator.getPageCache().invalidateDocument(document).blockingAwait();
                return temporaryFilePath;
            }
        });
    }

    /**
     * Moves the cached document to the destination given by <code>destinationUri</code>.
     *
     * <p>A <code>file</code> URI is tried with a rename first; otherwise the document is copied
     * through the content resolver.</p>
     *
     * @param context Context that call the method for executing this job.
     * @param cachedDocumentPath Temporary file path of a file.
     * @param destinationUri Destination URI.
     * @return {@link Completable Completable}.
     */
    protected Completable moveCachedDocumentToDestination(@NonNull final Context context, @NonNull final String cachedDocumentPath, @NonNull final Uri destinationUri) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // First check if the document is a file and move the new temp document - quick.
                boolean moveSuccessfull = false;
                // A rename is only possible for file URIs; it fails across file systems, in which
                // case the copy path below runs.
                if ("file".equalsIgnoreCase(destinationUri.getScheme())) {
                    File destinationPath = new File(destinationUri.getPath());
                    File artifactFile = new File(cachedDocumentPath);
                    moveSuccessfull = artifactFile.renameTo(destinationPath);
                    new StringBuilder("Source document is a file, move ").append(artifactFile).append(" -> ").append(destinationPath).append(" [").append(moveSuccessfull).append("]");
                }

                if (!moveSuccessfull) {
                    // Working with URI's.
                    ContentResolver resolver = context.getContentResolver();
                    FileInputStream inputStream = new FileInputStream(cachedDocumentPath);
                    // Mode "w" truncates the destination so no trailing bytes of a longer old file
                    // remain.
                    OutputStream outputStream = resolver.openOutputStream(destinationUri, "w");

                    try {
                        if (outputStream == null) {
                            throw new IOException("Couldn't open output stream!");
                        }
                        FileNameSanitizer.copy(inputStream, outputStream);
                    } finally {
                        inputStream.close();
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                    new StringBuilder("Source document is an URI, copy ").append(cachedDocumentPath).append(" -> ").append(destinationUri);
                }
            }
        });
    }
}
