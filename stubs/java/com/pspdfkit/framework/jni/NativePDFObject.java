package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native engine's PDF object: a typed value, converted from and to PDFBox's COS
 * objects.
 */
public final class NativePDFObject {
    @NonNull private final NativePDFObjectType type;
    @Nullable private final Object value;

    private NativePDFObject(@NonNull NativePDFObjectType type, @Nullable Object value) {
        this.type = type;
        this.value = value;
    }

    @NonNull
    public NativePDFObjectType type() {
        return type;
    }

    /** The text of a STRING or the name of a NAME. */
    @Nullable
    public String stringValue() {
        return value instanceof String ? (String) value : null;
    }

    public long integerValue() {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public double doubleValue() {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public boolean booleanValue() {
        return Boolean.TRUE.equals(value);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public ArrayList<NativePDFObject> arrayValue() {
        return type == NativePDFObjectType.ARRAY ? (ArrayList<NativePDFObject>) value : null;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public HashMap<String, NativePDFObject> dictionaryValue() {
        return type == NativePDFObjectType.DICTIONARY ? (HashMap<String, NativePDFObject>) value : null;
    }

    @NonNull
    public static NativePDFObject createArray(@NonNull ArrayList<NativePDFObject> array) {
        return new NativePDFObject(NativePDFObjectType.ARRAY, array);
    }

    @NonNull
    public static NativePDFObject createDictionary(@NonNull HashMap<String, NativePDFObject> dictionary) {
        return new NativePDFObject(NativePDFObjectType.DICTIONARY, dictionary);
    }

    @NonNull
    public static NativePDFObject createDouble(double value) {
        return new NativePDFObject(NativePDFObjectType.DOUBLE, value);
    }

    @NonNull
    public static NativePDFObject createInteger(long value) {
        return new NativePDFObject(NativePDFObjectType.INTEGER, value);
    }

    @NonNull
    public static NativePDFObject createString(@NonNull String value) {
        return new NativePDFObject(NativePDFObjectType.STRING, value);
    }

    @NonNull
    public static NativePDFObject createBool(boolean value) {
        return new NativePDFObject(NativePDFObjectType.BOOLEAN, value);
    }

    @Nullable
    static NativePDFObject fromCos(@Nullable COSBase cos) {
        if (cos instanceof COSObject) {
            cos = ((COSObject) cos).getObject();
        }
        if (cos == null) {
            return null;
        } else if (cos instanceof COSString) {
            return createString(((COSString) cos).getString());
        } else if (cos instanceof COSName) {
            return new NativePDFObject(NativePDFObjectType.NAME, ((COSName) cos).getName());
        } else if (cos instanceof COSInteger) {
            return createInteger(((COSInteger) cos).longValue());
        } else if (cos instanceof COSFloat) {
            return createDouble(((COSFloat) cos).doubleValue());
        } else if (cos instanceof COSBoolean) {
            return createBool(((COSBoolean) cos).getValue());
        } else if (cos instanceof COSArray) {
            ArrayList<NativePDFObject> array = new ArrayList<>();
            for (COSBase item : (COSArray) cos) {
                array.add(fromCos(item));
            }
            return createArray(array);
        } else if (cos instanceof COSDictionary) {
            HashMap<String, NativePDFObject> dictionary = new HashMap<>();
            for (Map.Entry<COSName, COSBase> entry : ((COSDictionary) cos).entrySet()) {
                dictionary.put(entry.getKey().getName(), fromCos(entry.getValue()));
            }
            return createDictionary(dictionary);
        }
        return new NativePDFObject(NativePDFObjectType.NULLOBJ, null);
    }

    @NonNull
    COSBase toCos() {
        switch (type) {
            case BOOLEAN: return COSBoolean.getBoolean(booleanValue());
            case INTEGER: return COSInteger.get(integerValue());
            case DOUBLE: return new COSFloat((float) doubleValue());
            case STRING: return new COSString(stringValue());
            case NAME: return COSName.getPDFName(stringValue());
            case ARRAY:
                COSArray array = new COSArray();
                for (NativePDFObject item : arrayValue()) {
                    array.add(item == null ? COSNull.NULL : item.toCos());
                }
                return array;
            case DICTIONARY:
                COSDictionary dictionary = new COSDictionary();
                for (Map.Entry<String, NativePDFObject> entry : dictionaryValue().entrySet()) {
                    dictionary.setItem(entry.getKey(), entry.getValue() == null ? COSNull.NULL : entry.getValue().toCos());
                }
                return dictionary;
            default: return COSNull.NULL;
        }
    }
}
