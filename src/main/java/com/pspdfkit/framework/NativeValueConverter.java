/*
 * Converts PDF object values between the native form and PdfValue in both directions. It recurses
 * into arrays and dictionaries so that nested values convert element by element. A null input
 * gives null in both directions.
 */
package com.pspdfkit.framework;

import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfValue;
import com.pspdfkit.framework.jni.NativePDFObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeValueConverter {

  @Nullable
  public static PdfValue toPdfValue(@Nullable NativePDFObject nativeObject) {
    if (nativeObject == null) {
      return null;
    }

    switch (nativeObject.type()) {
      case NAME:
      case STRING:
        String s = nativeObject.stringValue();
        // Names and strings both become string values, so a converted value no longer tells them
        // apart. A missing string gives an empty PdfValue rather than null.
        return s == null ? new PdfValue() : new PdfValue(s);
      case INTEGER:
        return new PdfValue(nativeObject.integerValue());
      case DOUBLE:
        return new PdfValue(nativeObject.doubleValue());
      case BOOLEAN:
        return new PdfValue(nativeObject.booleanValue());
      case ARRAY:
        List<NativePDFObject> nativeList = nativeObject.arrayValue();
        // A null list makes the whole value null, while a null element inside the list becomes a
        // null entry.
        if (nativeList == null) {
          return null;
        } else {
          List<PdfValue> list = new ArrayList<>();
          for (NativePDFObject nativeValue : nativeList) {
            list.add(toPdfValue(nativeValue));
          }
          return new PdfValue(list);
        }
      case DICTIONARY:
        Map<String, NativePDFObject> nativeMap = nativeObject.dictionaryValue();
        if (nativeMap == null) {
          return null;
        } else {
          Map<String, PdfValue> map = new HashMap<>();
          for (Map.Entry<String, NativePDFObject> nativeEntry : nativeMap.entrySet()) {
            map.put(nativeEntry.getKey(), toPdfValue(nativeEntry.getValue()));
          }
          return new PdfValue(map);
        }
      // Any other native type becomes an empty PdfValue instead of failing.
      default:
        return new PdfValue();
    }
  }

  @Nullable
  public static NativePDFObject toNativeValue(@Nullable PdfValue value) {
    if (value == null) {
      return null;
    }

    switch (value.getType()) {
      case ARRAY:
        ArrayList<NativePDFObject> nativeArray = new ArrayList<>();
        for (PdfValue pdfValue : value.getArray()) {
          nativeArray.add(toNativeValue(pdfValue));
        }
        return NativePDFObject.createArray(nativeArray);
      case DOUBLE:
        return NativePDFObject.createDouble(value.getDouble());
      case INTEGER:
        return NativePDFObject.createInteger(value.getLong());
      case STRING:
        return NativePDFObject.createString(value.getString());
      case BOOLEAN:
        return NativePDFObject.createBool(value.getBoolean());
      case DICTIONARY:
        HashMap<String, NativePDFObject> nativeDict = new HashMap<>();
        for (Map.Entry<String, PdfValue> entry : value.getDictionary().entrySet()) {
          nativeDict.put(entry.getKey(), toNativeValue(entry.getValue()));
        }
        return NativePDFObject.createDictionary(nativeDict);
      // A null object maps to Java null, so an array holding a null value becomes a native list
      // with null at that index.
      case NULLOBJ:
        return null;
      // Unlike toPdfValue, which returns an empty value for other types, this direction throws for
      // any type without a case.
      default:
        throw new IllegalArgumentException(
            "PdfValue type " + value.getType() + " cannot be serialized to native!");
    }
  }
}
