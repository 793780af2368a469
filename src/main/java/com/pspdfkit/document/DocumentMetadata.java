package com.pspdfkit.document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.NativeValueConverter;
import com.pspdfkit.framework.jni.NativeDateUtilities;
import com.pspdfkit.framework.jni.NativeDocumentMetadata;
import com.pspdfkit.framework.jni.NativeXMPMetadataRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds and handles PDF metadata.
 * There can be 2 types of metadata present in a PDF file:
 * <ul>
 *     <li> Predefined values, like author, creator, title, etc.
 *     <li> Custom name-value string pairs that are added to a PDF&#8217;s info dictionary
 * </ul>
 */
public final class DocumentMetadata {
    /**
     * Namespace URI and prefix pairs for use as the namespace argument of getFromXmp() and
     * setInXmp().
     */
    public static final String XMP_PDF_NAMESPACE = "http://ns.adobe.com/pdf/1.3/";
    public static final String XMP_PDF_NAMESPACE_PREFIX = "pdf";

    public static final String XMP_DC_NAMESPACE = "http://purl.org/dc/elements/1.1/";
    public static final String XMP_DC_NAMESPACE_PREFIX = "dc";

    /** The (nullable) author of the document */
    public static final String PDF_METADATA_AUTHOR = "Author";
    /** The (nullable) creation date of the document */
    public static final String PDF_METADATA_CREATION_DATE = "CreationDate";
    /** The (nullable) creator of the document */
    public static final String PDF_METADATA_CREATOR = "Creator";
    /** The (nullable) keywords associated with the document */
    public static final String PDF_METADATA_KEYWORDS = "Keywords";
    /**The (nullable) date of the last PDF manipulation */
    public static final String PDF_METADATA_MODIFICATION_DATE = "ModDate";
    /** The (nullable) producer of the document */
    public static final String PDF_METADATA_PRODUCER = "Producer";
    /** The (nullable) subject of the document */
    public static final String PDF_METADATA_SUBJECT = "Subject";
    /** The document&#8217;s (nullable) title. */
    public static final String PDF_METADATA_TITLE = "Title";

    /**
     * Keys mirrored in standardMetadata. set() uses this list to decide which writes must also
     * update the cached map.
     */
    private static final List<String> STANDARD_METADATA_KEYS = Arrays.asList(PDF_METADATA_TITLE, PDF_METADATA_AUTHOR, PDF_METADATA_SUBJECT, PDF_METADATA_KEYWORDS,
            PDF_METADATA_CREATOR, PDF_METADATA_PRODUCER, PDF_METADATA_CREATION_DATE, PDF_METADATA_MODIFICATION_DATE);

    /**
     * Converts a PDF date string to a Calendar object.
     *
     * @param PDFDateString date string in `D:YYYYMMDDHHmmSSOHH'mm` format, with added single quote (ISO 32000, 7.9.4).
     * @return The converted date, null if date could not be converted.
     */
    @Nullable
    public static Calendar pdfDateToDate(@NonNull String PDFDateString) {
        // The null check stays despite @NonNull, because the annotation is not enforced at
        // runtime.
        if (PDFDateString == null) {
            return null;
        }
        final Date date = NativeDateUtilities.stringToPdfDate(PDFDateString);
        if (date == null) {
            return null;
        }
        // The Calendar uses the default time zone and locale. Only the instant is taken from the
        // parsed date.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Converts a Calendar object to PDF date string.
     *
     * @param date Date to be converted to PDF date string.
     * @return `D:YYYYMMDDHHmmSSOHH'mm` format, with added single quote (ISO 32000, 7.9.4). Null if conversion could not be completed.
     */
    @Nullable
    public static String dateToPdfDate(@Nullable Calendar date) {
        if (date == null) {
            return null;
        }
        // getTime() keeps only the instant, so the Calendar's own time zone is not passed on to
        // the formatter.
        return NativeDateUtilities.pdfDateToString(date.getTime());
    }

    /** The document backing this metadata object. */
    @NonNull private final InternalDocument document;
    /** Set to true once the metadata has been changed. */
    private boolean dirty = false;
    @NonNull private final NativeDocumentMetadata nativeDocumentMetadata;
    @NonNull private Map<String, String> standardMetadata;
    private final boolean canEdit;

    /**
     * canEdit is fixed for the object's lifetime. Every setter checks it and throws
     * UnsupportedOperationException when it is false.
     */
    public DocumentMetadata(@NonNull InternalDocument document, boolean canEdit) {
        this.document = document;
        this.nativeDocumentMetadata = NativeDocumentMetadata.create(document.nativeDocument);
        // The standard values are read once here. After that they change only through set(), so
        // getters never see native changes made by other means.
        this.standardMetadata = document.nativeDocument.getMetadata();
        this.canEdit = canEdit;
    }

    /**
     * @return The (read-only) title of the document; null if not set.
     */
    @Nullable
    public final String getTitle() {
        return standardMetadata.get(PDF_METADATA_TITLE);
    }

    /**
     * @return The (nullable) author of the document; null if not set.
     */
    @Nullable
    public final String getAuthor() {
        return standardMetadata.get(PDF_METADATA_AUTHOR);
    }

    /**
     * @return The (nullable) subject of the document; null if not set.
     */
    @Nullable
    public final String getSubject() {
        return standardMetadata.get(PDF_METADATA_SUBJECT);
    }

    /**
     * @return The (nullable) keywords associated with the document; null if not set.
     */
    @Nullable
    public final String getKeywords() {
        return standardMetadata.get(PDF_METADATA_KEYWORDS);
    }

    /**
     * @return The (nullable) creator of the document; null if not set.
     */
    @Nullable
    public final String getCreator() {
        return standardMetadata.get(PDF_METADATA_CREATOR);
    }

    /**
     * @return The (nullable) producer of the document; null if not set.
     */
    @Nullable
    public final String getProducer() {
        return standardMetadata.get(PDF_METADATA_PRODUCER);
    }

    /**
     * The (nullable) creation date of the document in `D:YYYYMMDDHHmmSSOHH'mm` format, with added single quote (ISO 32000, 7.9.4).
     */
    @Nullable
    public final String getCreationDate() {
        return standardMetadata.get(PDF_METADATA_CREATION_DATE);
    }

    /**
     * The (nullable) date of the last PDF manipulation in `D:YYYYMMDDHHmmSSOHH'mm` format, with added single quote (ISO 32000, 7.9.4).
     */
    @Nullable
    public final String getModificationDate() {
        return standardMetadata.get(PDF_METADATA_MODIFICATION_DATE);
    }

    /** Reads document&#8217;s metadata from native code.
     * @return map of all metadata fields in the PDF document;
     */
    @NonNull
    public final Map<String, PdfValue> getMetadata() {
        // Locking this object means the key list and the per-key reads are not interleaved with
        // set() or setInXmp() on the same instance.
        synchronized (this) {
            Map<String, PdfValue> metadataMap = new HashMap<>();
            for (String key : nativeDocumentMetadata.getTopLevelKeysFromPDF(0)) {
                metadataMap.put(key, NativeValueConverter.toPdfValue(nativeDocumentMetadata.getFromPDF(key, 0)));
            }
            return metadataMap;
        }
    }

    /** Return the internal `dirty` flag indicating whether the metadata has been changed.
     * @return true if metadata contains changed values, false otherwise.
     */
    public final boolean isDirty() {
        synchronized (this) {
            return dirty;
        }
    }

    /**
     * Clear the internal `dirty` flag indicating no changes exist.
     */
    public final void clearDirty() {
        // Lets a caller reset change tracking once the changes have been handled. A later set() or
        // setInXmp() marks the metadata dirty again.
        synchronized (this) {
            dirty = false;
        }
    }

    /**
     * Returns the PDF value of the key from metadata dictionary.
     *
     * @param key The key to retrieve metadata value.
     * @return Metadata value; null if key doesn&#8217;t exists or value is empty.
     */
    @Nullable
    public final PdfValue get(@NonNull String key) {
        return NativeValueConverter.toPdfValue(nativeDocumentMetadata.getFromPDF(key, 0));
    }

    /**
     * Retrieves data from document&#8217;s metadata in XMP format.
     *
     * @param namespace The namespace that contains the field to be read.
     * @param fieldName Name of the field to be read.
     * @return Metadata values; null if key doesn&#8217;t exists or value is empty.
     */
    @Nullable
    public final PdfValue getFromXmp(@NonNull String namespace, @NonNull String fieldName) {
        NativeXMPMetadataRecord result = nativeDocumentMetadata.getFromXMP(namespace, fieldName, 0);
        if (result != null) {
            // A single value wins over a multi-value list if a record carries both.
            if (result.getSingleValue() != null) {
                return new PdfValue(result.getSingleValue());
            } else if (result.getMultipleValues() != null) {
                ArrayList<HashMap<String,String>> resultValues = result.getMultipleValues();
                List<PdfValue> multipleValues = new ArrayList<PdfValue>();
                // Each XMP list item becomes a dictionary PdfValue of string values, and the order
                // of the native list is kept.
                for (HashMap<String,String> resultValuesDict : resultValues) {
                    Map<String, PdfValue> dictEntry = new HashMap<String, PdfValue>();
                    for (Map.Entry<String,String> entry : resultValuesDict.entrySet()) {
                        dictEntry.put(entry.getKey(), new PdfValue(entry.getValue()));
                    }
                    multipleValues.add(new PdfValue(dictEntry));
                }
                return new PdfValue(multipleValues);
            } else {
                // A record with neither a single nor a multiple value is treated like a missing
                // field.
                return null;
            }
        }
        return null;
    }

    /**
     * Sets a value in document&#8217;s metadata in XMP format.
     *
     * @param namespace The namespace that contains the field to be written.
     * @param fieldName Name of the field to be written. For instance, in the case of-dc:creator List-rdf:Seq-rdf:li-xml:lang common subset value is 'rdf:li'.
     * @param namedSubset xml:lang common subset value.
     * @param value Metadata value to be written.
     */
    public final void setInXmp(@NonNull String namespace, @Nullable String value, @NonNull String namedSubset, @NonNull String fieldName) {
        // The edit check runs before taking the lock, so a read-only instance throws without
        // touching native state or the dirty flag.
        if (!canEdit) { throw new UnsupportedOperationException("Document metadata are read-only!"); }
        synchronized (this) {
            // The record carries only a single value with a null multi-value list, so this method
            // writes scalar XMP entries only.
            this.nativeDocumentMetadata.setInXMP(namespace, new NativeXMPMetadataRecord(value, (ArrayList)null), namedSubset, fieldName, 0);
            this.dirty = true;
        }
    }

    /**
     * Sets the value in the metadata dictionary.
     *
     * @param key The key to be written in the metadata dictionary.
     * @param value The value to be written in the metadata dictionary.
     */
    public final void set(@NonNull String key, @Nullable PdfValue value) {
        if (!canEdit) { throw new UnsupportedOperationException("Document metadata are read-only!"); }
        synchronized (this) {
            this.nativeDocumentMetadata.setInPDF(key, NativeValueConverter.toNativeValue(value), 0);
            // Keeps the cached standard map in step with the native dictionary, so getters such as
            // getTitle() reflect writes made through this object without rereading native data.
            if (STANDARD_METADATA_KEYS.contains(key)) {
                // A null value removes the cached entry, so the matching getter returns null just
                // as it does for a key that was never set.
                if (value == null) {
                    this.standardMetadata.remove(key);
                } else {
                    // Standard keys are cached as plain strings for the getters, so a non-string
                    // value for one of them is rejected here.
                    if (value.getType() != PdfValue.PdfValueType.STRING) { throw new IllegalArgumentException("Predefined PDF values - e.g. author, creator, title, etc. - must be strings!"); }
                    this.standardMetadata.put(key, value.getString());
                }
            }
            // Any completed write marks the metadata dirty, even when the new value equals the old
            // one.
            this.dirty = true;
        }
    }
}
