package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.checkpoint.PdfDocumentCheckpointer;
import com.pspdfkit.document.providers.AssetDataProvider;
import com.pspdfkit.document.providers.ContentResolverDataProvider;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Utility for loading {@link InternalDocument} objects */
public final class DocumentLoader {

  /**
   * Load a {@link InternalDocument} from a list of {@link DocumentSource} objects, and a {@link
   * DocumentCheckpointConfig} object.
   *
   * @param context An Android context to perform IO with. Must not be null.
   * @param documentSources A list of document sources. Must not be null.
   * @param checkpointConfig The configuration of the checkpointer. Must not be null.
   * @return an RxJava2 {@link Single} for this operation.
   */
  public static Single<InternalDocument> loadDocuments(
      @NonNull final Context context,
      @NonNull @Size(min = 1) final List<DocumentSource> documentSources,
      @NonNull final DocumentCheckpointConfig checkpointConfig) {
    // The application context is kept instead of the given one, so the deferred callable does not
    // hold on to an activity.
    final Context applicationContext = context.getApplicationContext();
    // Nothing runs until the Single is subscribed, so the source resolution and checkpoint setup
    // happen on the subscriber's scheduler, not the caller's thread.
    return Single.fromCallable(
        new Callable<InternalDocument>() {
          @Override
          public InternalDocument call() throws Exception {
            // Resolve assets and other URIs for all document sources.
            final ArrayList<DocumentSource> resolvedSources =
                new ArrayList<>(documentSources.size());
            for (int i = 0; i < documentSources.size(); i++) {
              // Resolution can throw IOException, which fails the whole Single; no partial
              // document is built.
              resolvedSources.add(resolveDocumentSource(applicationContext, documentSources.get(i)));
            }
            // If we have a document that supports checkpointing, set up the checkpoint path.
            // Checkpointing is only used for single documents, so we enforce that here.
            if (resolvedSources.size() == 1
                && PdfDocumentCheckpointer.isCheckpointSupported(resolvedSources.get(0))) {
              // This local shadows the documentSources parameter and holds the sources returned
              // with the checkpoint path set.
              final List<DocumentSource> documentSources =
                  PdfDocumentCheckpointer.setCheckpointPath(
                      applicationContext,
                      resolvedSources.get(0),
                      checkpointConfig.directoryName);
              return new InternalDocument(documentSources, checkpointConfig);
            } else {
              // Several sources, or one without checkpoint support, get a document with no
              // checkpoint config.
              return new InternalDocument(resolvedSources, null);
            }
          }
        });
  }

  /**
   * Resolves a file based document source to an asset, content provider or local file source.
   * Other document sources are returned unchanged.
   */
  @NonNull
  private static DocumentSource resolveDocumentSource(
      @NonNull Context context, @NonNull DocumentSource documentSource) throws IOException {
    if (!documentSource.isFileSource()) {
      return documentSource;
    }
    Uri uri = documentSource.getFileUri();
    assert uri != null;

    // Only URIs that PSPDFKit.isOpenableUri accepts go further; anything else fails with an
    // IOException.
    if (!PSPDFKit.isOpenableUri(context, uri)) {
      throw new IOException(
          "Uri "
              + uri.toString()
              + "is not local file or content provider."
              + " Only local files are supported as documents at this moment.");
    }

    if (FileNameSanitizer.isAssetUri(uri)) {
      // The first 22 characters of the URI string are dropped, and the rest is passed as the asset
      // path.
      AssetDataProvider assetDataProvider = new AssetDataProvider(uri.toString().substring(22));
      return new DocumentSource(
          assetDataProvider, documentSource.getPassword(), documentSource.getContentSignature());
    }

    String filePath = FileNameSanitizer.resolveFilePath(context, uri);

    // A null path means the URI has no local file behind it, so its content is read through the
    // content resolver.
    if (filePath == null) {
      // No local path could be resolved, we need to use a data provider.
      ContentResolverDataProvider contentResolverDataProvider =
          new ContentResolverDataProvider(uri);
      return new DocumentSource(
          contentResolverDataProvider,
          documentSource.getPassword(),
          documentSource.getContentSignature());
    }

    // Resolved path differs from the path of the uri.
    if (!filePath.equals(uri.getPath())) {
      // logArgs is built here but never passed on.
      Object[] logArgs = {uri.toString(), filePath};
      // The password and content signature of the original source are kept in every rebuilt
      // source.
      return new DocumentSource(
          Uri.fromFile(new File(filePath)),
          documentSource.getPassword(),
          documentSource.getContentSignature());
    }

    return documentSource;
  }
}
