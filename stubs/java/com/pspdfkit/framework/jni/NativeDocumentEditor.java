package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.utils.Size;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the native engine's document editor: the pages of a document in the order the
 * editor holds them, rendered like the document's own pages, and written out as a new file
 * through a PDFBox copy of the document whose page tree gets the editor's pages.
 */
public final class NativeDocumentEditor {
    @NonNull private final NativeDocument document;
    /** The editor's pages in order, as indices of the document's pages. */
    @NonNull private final List<Integer> pages = new ArrayList<>();

    public NativeDocumentEditor(@NonNull NativeDocument document) {
        this.document = document;
        for (int i = 0; i < document.getPageCount(); i++) {
            pages.add(i);
        }
    }

    public synchronized int getPageCount() {
        return pages.size();
    }

    @NonNull
    public synchronized Size getRotatedPageSize(@IntRange(from = 0) int pageIndex) {
        return document.getPage(pages.get(pageIndex)).getRotatedPageSize();
    }

    /** Fills the bitmap with the editor's page, scaled to the bitmap. */
    public void render(@IntRange(from = 0) int pageIndex, @NonNull Bitmap bitmap, @NonNull NativePageRenderingConfig config) {
        int documentPage;
        synchronized (this) {
            documentPage = pages.get(pageIndex);
        }
        document.getPage(documentPage).renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), config);
    }

    /** Moves the page at {@code from} to {@code to}; the pages between shift by one. */
    public synchronized void movePage(@IntRange(from = 0) int from, @IntRange(from = 0) int to) {
        pages.add(to, pages.remove(from));
    }

    /** Writes all of the editor's pages to the file; false if it could not be written. */
    public boolean writeToFilePath(@NonNull String path, @NonNull NativeDocumentSaveOptions options) {
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < getPageCount(); i++) {
            all.add(i);
        }
        return write(all, path, options);
    }

    /** Writes the given pages of the editor, in the editor's order, to the file. */
    public boolean exportPagesToFilePath(@NonNull Collection<Integer> pageIndexes, @NonNull String path,
                                         @NonNull NativeDocumentSaveOptions options) {
        return write(new ArrayList<>(new TreeSet<>(pageIndexes)), path, options);
    }

    private boolean write(@NonNull List<Integer> editorPages, @NonNull String path, @NonNull NativeDocumentSaveOptions options) {
        List<Integer> documentPages = new ArrayList<>();
        synchronized (this) {
            for (int editorPage : editorPages) {
                documentPages.add(pages.get(editorPage));
            }
        }
        try (PDDocument copy = document.copyDocument()) {
            List<PDPage> copiedPages = new ArrayList<>();
            for (PDPage page : copy.getPages()) {
                copiedPages.add(page);
            }
            // The pages hang straight under the root of the page tree, in the editor's order; what
            // they inherited from the nodes between is set on them first.
            COSDictionary root = copy.getPages().getCOSObject();
            COSArray kids = new COSArray();
            for (int documentPage : documentPages) {
                PDPage page = copiedPages.get(documentPage);
                page.setMediaBox(page.getMediaBox());
                page.setCropBox(page.getCropBox());
                page.setResources(page.getResources());
                page.setRotation(page.getRotation());
                page.getCOSObject().setItem(COSName.PARENT, root);
                kids.add(page.getCOSObject());
            }
            root.setItem(COSName.KIDS, kids);
            root.setInt(COSName.COUNT, kids.size());
            if (options.securityOptions != null) {
                options.securityOptions.applyTo(copy);
            }
            copy.save(new File(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
