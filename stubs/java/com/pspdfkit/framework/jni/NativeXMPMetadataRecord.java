package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the native engine's XMP property value: either a single text, or the items of an
 * XMP array (rdf:Alt, rdf:Seq or rdf:Bag), each as a map of its qualifiers and text.
 */
public final class NativeXMPMetadataRecord {
    @Nullable private final String singleValue;
    @Nullable private final ArrayList<HashMap<String, String>> multipleValues;

    public NativeXMPMetadataRecord(@Nullable String singleValue, @Nullable ArrayList<HashMap<String, String>> multipleValues) {
        this.singleValue = singleValue;
        this.multipleValues = multipleValues;
    }

    @Nullable
    public String getSingleValue() {
        return singleValue;
    }

    @Nullable
    public ArrayList<HashMap<String, String>> getMultipleValues() {
        return multipleValues;
    }
}
