/*
 * Holds an annotation's properties in a sparse array keyed by integer ids, records which keys were
 * set, and serializes the changed ones into a FlatBuffers table that is handed to the
 * AnnotationProvider. setProperty and setDate store or remove a value and mark the key as changed
 * and the map as dirty. Typed getters read values back and throw when the stored type differs.
 * applyToAnnotation first writes strings, lists and actions for the changed keys, then fills the
 * table, passes the bytes to the provider and clears the change set. Every read and write locks
 * the properties array, which also guards the change set and the dirty flag.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.jni.FlatbufferConverters;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * A simple map for annotations.
 */
public final class AnnotationPropertyMap implements Cloneable {

  /** A set of keys of properties that recently changed. */
  @NonNull final ChangeSet<Integer> changedKeys;

  /**
   * Sparse map from property key to value; a removed key is absent rather than mapped to null, and
   * this object is also the monitor for changedKeys and dirty.
   */
  @NonNull public final SparseArrayCompat<Object> properties;

  /**
   * Set by every setProperty call and reset only by clear(), so it stays true after
   * applyToAnnotation has emptied the change set.
   */
  private boolean dirty;

  public AnnotationPropertyMap() {
    this.properties = new SparseArrayCompat<>();
    this.changedKeys = new ChangeSet<>();
    this.dirty = false;
  }

  /**
   * Used by clone, which passes in cloned containers and the current dirty flag.
   */
  private AnnotationPropertyMap(
      @NonNull SparseArrayCompat<Object> properties,
      @NonNull ChangeSet<Integer> changedKeys,
      boolean dirty) {
    this.properties = properties;
    this.changedKeys = changedKeys;
    this.dirty = dirty;
  }

  /**
   * True only when a value is stored; a key removed through setProperty(key, null) reports false
   * even though it remains in the change set.
   */
  private boolean hasProperty(int key) {
    synchronized (properties) {
      return properties.get(key) != null;
    }
  }

  /**
   * Wraps the date in an ImmutableDate before storing it; a null date removes the key, as
   * setProperty does.
   */
  public final void setDate(int key, @Nullable Date date) {
    setProperty(key, date == null ? null : new ImmutableDate(date));
  }

  /**
   * A null value deletes the entry, yet the key is still recorded as changed, so the next
   * applyToAnnotation visits it; for string and action keys the field is then left out of the
   * table.
   */
  public final void setProperty(int key, @Nullable Object value) {
    synchronized (properties) {
      if (value == null) {
        properties.remove(key);
      } else {
        properties.put(key, value);
      }
      changedKeys.add(key);
      dirty = true;
    }
  }

  /**
   * Returns null when the key is absent, and throws IllegalArgumentException when the stored value
   * is not an instance of type, for example when a Float-valued key is read as Integer.
   */
  @Nullable
  public final <T> T getProperty(int key, @NonNull Class<T> type) {
    synchronized (properties) {
      final Object value = properties.get(key);
      if (value == null) {
        return null;
      }
      if (!type.isInstance(value)) {
        throw new IllegalArgumentException(
            "Property with key " + key + " is not a " + type.getName());
      }
      return type.cast(value);
    }
  }

  /**
   * Applies the same type check as getProperty, but an absent key yields defaultValue instead of
   * null.
   */
  @NonNull
  public final <T> T getPropertyOrDefault(
      int key, @NonNull Class<T> type, @NonNull T defaultValue) {
    synchronized (properties) {
      final Object value = properties.get(key);
      if (value == null) {
        return defaultValue;
      }
      if (!type.isInstance(value)) {
        throw new IllegalArgumentException(
            "Property with key " + key + " is not a " + type.getName());
      }
      return type.cast(value);
    }
  }

  @Nullable
  public final String getString(int key) {
    return getProperty(key, String.class);
  }

  @Nullable
  private Integer getInteger(int key) {
    return getProperty(key, Integer.class);
  }

  @NonNull
  public final Integer getIntegerOrDefault(int key, int defaultValue) {
    return getPropertyOrDefault(key, Integer.class, defaultValue);
  }

  @NonNull
  public final Float getFloatOrDefault(int key, float defaultValue) {
    return getPropertyOrDefault(key, Float.class, defaultValue);
  }

  @Nullable
  public final Date getDate(int key) {
    return getProperty(key, Date.class);
  }

  /**
   * An absent key reads as false, so a removed boolean key is written to the table as false.
   */
  @NonNull
  public final Boolean getBoolean(int key) {
    return getPropertyOrDefault(key, Boolean.class, false);
  }

  /**
   * Forgets pending changes and the dirty flag but keeps every stored value.
   */
  public final void clear() {
    synchronized (properties) {
      changedKeys.clear();
      dirty = false;
    }
  }

  /**
   * True while changes are waiting for applyToAnnotation; unlike isDirty, it turns false after a
   * successful apply.
   */
  public final boolean hasChanges() {
    synchronized (properties) {
      return !changedKeys.isEmpty();
    }
  }

  public final boolean isDirty() {
    synchronized (properties) {
      return dirty;
    }
  }

  /**
   * Returns false and does nothing when no key has changed; otherwise it checks the editing
   * license, serializes the changed keys, sends the bytes to the provider and returns true. The
   * provider lock is taken before the properties lock.
   */
  public final boolean applyToAnnotation(
      @NonNull AnnotationProvider annotationProvider, @NonNull NativeAnnotation nativeAnnotation) {
    synchronized (annotationProvider) {
      synchronized (properties) {
        if (changedKeys.isEmpty()) {
          return false;
        }

        // The license check runs only when there is something to write, and it throws before any
        // bytes are built.
        if (!ServiceLocator.getInstance().canEditAnnotations()) {
          throw new InvalidPSPDFKitLicenseException("Your license does not allow annotation editing.");
        }

        final FbsBuilder builder = new FbsBuilder((byte) 0);
        final FlatBufferListWriter converter = new FlatBufferListWriter(this);
        // Maps each changed key to the offset of its prewritten value; the table entries in the
        // second pass refer to these offsets.
        final SparseArrayCompat<Integer> offsets = new SparseArrayCompat<>();

        // First pass: write all offset-based values (strings, lists, actions) before the table.
        for (Integer key : converter.propertyMap.changedKeys) {
          switch (key) {
            case 9:
              offsets.put(
                  key,
                  FlatbufferConverters.toFbsRectOffset(
                      converter.propertyMap.getProperty(key, RectF.class), builder));
              break;
            case 15:
              {
                List list =
                    converter.propertyMap.getPropertyOrDefault(
                        key, List.class, Collections.emptyList());
                // Key 15 defaults to an empty list, so its vector is written even when the key was
                // removed.
                offsets.put(key, FlatBufferListWriter.writeIntVector(list, builder));
                break;
              }
            case 100:
              {
                // The value is read as any Object and then cast, so a stored value that is not a
                // List fails the cast.
                List list = (List) converter.propertyMap.getProperty(key, Object.class);
                if (list != null) {
                  offsets.put(key, FlatBufferListWriter.writePathsVector(list, builder));
                }
                break;
              }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 1001:
            case 4000:
            case 6000:
            case 6001:
              {
                String value = converter.propertyMap.getString(key);
                if (value != null) {
                  offsets.put(key, builder.createString(value));
                }
                break;
              }
            case 3000:
              {
                Action action = converter.propertyMap.getProperty(key, Action.class);
                if (action != null) {
                  offsets.put(key, FlatbufferConverters.toFbsActionOffset(action, builder));
                }
                break;
              }
            case 5000:
              {
                List list = (List) converter.propertyMap.getProperty(key, Object.class);
                if (list != null) {
                  offsets.put(key, FlatBufferListWriter.writeRectVector(list, builder));
                }
                break;
              }
            case 102:
              {
                // Key 102 must be stored as an ArrayList; any other type makes getProperty throw.
                List list = converter.propertyMap.getProperty(102, ArrayList.class);
                if (list != null) {
                  offsets.put(key, FlatBufferListWriter.writeLineEndTypeVector(list, builder));
                }
                break;
              }
            case 103:
              {
                List list = (List) converter.propertyMap.getProperty(key, Object.class);
                if (list != null) {
                  offsets.put(key, FlatBufferListWriter.writePointVector(list, builder));
                }
                break;
              }
            default:
              break;
          }
          // Every changed key gets an entry, 0 when nothing was written. The second pass therefore
          // reads 0 rather than null when it unboxes offsets.get(key) for list fields whose value
          // was removed.
          if (offsets.indexOfKey(key) < 0) {
            offsets.put(key, 0);
          }
        }

        // Second pass: fill the properties table.
        FbsAnnotationProperties.start(builder);
        // This pass must come after the first one, because FlatBuffers does not allow strings or
        // vectors to be created while the table started above is open.
        for (Integer key : converter.propertyMap.changedKeys) {
          switch (key) {
            // Keys 0 and 1 may be marked as changed but are never written to the table.
            case 0:
            case 1:
              break;
            case 2:
              if (converter.propertyMap.hasProperty(key)) {
                FbsAnnotationProperties.addStringKey2(builder, offsets.get(key));
              }
              break;
            case 3:
              if (converter.propertyMap.hasProperty(key)) {
                FbsAnnotationProperties.addStringKey3(builder, offsets.get(key));
              }
              break;
            case 4:
              if (converter.propertyMap.hasProperty(key)) {
                FbsAnnotationProperties.addStringKey4(builder, offsets.get(key));
              }
              break;
            case 5:
              if (converter.propertyMap.hasProperty(key)) {
                FbsAnnotationProperties.addStringKey5(builder, offsets.get(key));
              }
              break;
            case 6:
              if (converter.propertyMap.hasProperty(key)) {
                FbsAnnotationProperties.addStringKey6(builder, offsets.get(key));
              }
              break;
            case 7:
              {
                Integer dateOffset =
                    FlatbufferConverters.toFbsDateOffset(converter.propertyMap.getDate(key), builder);
                if (dateOffset != null) {
                  FbsAnnotationProperties.addDateKey7(builder, dateOffset);
                }
                break;
              }
            case 8:
              {
                Integer dateOffset =
                    FlatbufferConverters.toFbsDateOffset(converter.propertyMap.getDate(key), builder);
                if (dateOffset != null) {
                  FbsAnnotationProperties.addDateKey8(builder, dateOffset);
                }
                FbsAnnotationProperties.addDateKey8(builder, offsets.get(key));
                break;
              }
            case 9:
              {
                Integer rectOffset =
                    FlatbufferConverters.toFbsRectOffset(
                        converter.propertyMap.getProperty(key, RectF.class), builder);
                if (rectOffset != null) {
                  FbsAnnotationProperties.addRect(builder, rectOffset);
                }
                break;
              }
            case 10:
              {
                Integer colorOffset =
                    FlatbufferConverters.toFbsColorOffset(converter.propertyMap.getInteger(key), builder);
                if (colorOffset != null) {
                  FbsAnnotationProperties.addColorKey10(builder, colorOffset);
                }
                break;
              }
            case 11:
              {
                Integer colorOffset =
                    FlatbufferConverters.toFbsColorOffset(converter.propertyMap.getInteger(key), builder);
                if (colorOffset != null) {
                  FbsAnnotationProperties.addColorKey11(builder, colorOffset);
                }
                break;
              }
            case 12:
              FbsAnnotationProperties.addFloatKey12(
                  builder, converter.propertyMap.getFloatOrDefault(key, 0.0F));
              break;
            case 13:
              {
                Integer colorOffset =
                    FlatbufferConverters.toFbsColorOffset(converter.propertyMap.getInteger(key), builder);
                if (colorOffset != null) {
                  FbsAnnotationProperties.addColorKey13(builder, colorOffset);
                }
                break;
              }
            case 14:
              // A missing border style is written as BorderStyle.NONE.
              FbsAnnotationProperties.addBorderStyle(
                  builder,
                  FlatbufferConverters.toFbsEnumOffset(
                      converter.propertyMap.getProperty(key, BorderStyle.class), BorderStyle.NONE));
              break;
            case 15:
              FbsAnnotationProperties.addListKey15(builder, offsets.get(key));
              break;
            case 16:
              {
                Long enumSetBits =
                    FlatbufferConverters.toFbsEnumSetOffset(
                        converter.propertyMap.getProperty(16, EnumSet.class));
                if (enumSetBits != null) {
                  // A zero value equals the default and would otherwise be skipped.
                  if (enumSetBits == 0L) {
                    builder.forceDefaults = true;
                  }
                  FbsAnnotationProperties.addEnumSet(builder, enumSetBits);
                  // Turning the flag back off at once lets later fields keep the normal behaviour
                  // of leaving out default values.
                  if (enumSetBits == 0L) {
                    builder.forceDefaults = false;
                  }
                }
                break;
              }
            case 100:
              FbsAnnotationProperties.addListKey100(builder, offsets.get(key));
              break;
            case 101:
              FbsAnnotationProperties.addFloatKey101(
                  builder, converter.propertyMap.getFloatOrDefault(key, 0.0F));
              break;
            case 102:
              FbsAnnotationProperties.addListKey102(builder, offsets.get(key));
              break;
            case 103:
              FbsAnnotationProperties.addListKey103(builder, offsets.get(key));
              break;
            case 1000:
              // The integer is cast to a byte, so only its low 8 bits survive; 300 is written as
              // 44.
              FbsAnnotationProperties.addByte(
                  builder, (byte) converter.propertyMap.getIntegerOrDefault(key, 0).intValue());
              break;
            case 1001:
              if (converter.propertyMap.hasProperty(key)) {
                FbsAnnotationProperties.addStringKey1001(builder, offsets.get(key));
              }
              break;
            case 1002:
              FbsAnnotationProperties.addFloatKey1002(
                  builder, converter.propertyMap.getFloatOrDefault(key, 0.0F));
              break;
            case 1004:
              {
                Integer colorOffset =
                    FlatbufferConverters.toFbsColorOffset(converter.propertyMap.getInteger(key), builder);
                if (colorOffset != null) {
                  FbsAnnotationProperties.addColorKey1004(builder, colorOffset);
                }
                break;
              }
            case 2000:
              FbsAnnotationProperties.addBooleanKey2000(builder, converter.propertyMap.getBoolean(key));
              break;
            case 3000:
              if (converter.propertyMap.hasProperty(key)) {
                FbsAnnotationProperties.addAction(builder, offsets.get(key));
              }
              break;
            case 4000:
              if (converter.propertyMap.getString(key) != null) {
                FbsAnnotationProperties.addStringKey4000(builder, offsets.get(key));
              }
              break;
            case 4001:
              FbsAnnotationProperties.addBooleanKey4001(builder, converter.propertyMap.getBoolean(key));
              break;
            case 5000:
              FbsAnnotationProperties.addListKey5000(builder, offsets.get(key));
              break;
            case 6000:
              if (converter.propertyMap.hasProperty(key)) {
                FbsAnnotationProperties.addStringKey6000(builder, offsets.get(key));
              }
              break;
            case 6001:
              if (converter.propertyMap.hasProperty(key)) {
                FbsAnnotationProperties.addStringKey6001(builder, offsets.get(key));
              }
              break;
            // Any changed key without a case here, such as 17 or 1003, aborts the apply with an
            // exception and leaves changedKeys uncleared.
            default:
              throw new IllegalArgumentException(
                  String.format(
                      Locale.US,
                      "Field implementation missing (%d), implement field conversion!",
                      key));
          }
        }
        // end closes the table and returns its offset, which becomes the root of the buffer.
        int rootOffset = FbsAnnotationProperties.end(builder);

        // Finish the buffer and copy out the serialized bytes.
        builder.prep(builder.minAlign, 4);
        // The prep call above aligns the buffer for a 4-byte root offset, which addOffset then
        // writes in front of the table data.
        builder.addOffset(rootOffset);
        ((Buffer) builder.buffer).position(builder.space);
        builder.finished = true;
        // The builder fills its buffer from the end toward the start, so the finished data runs
        // from space to capacity; with a capacity of 1024 and a space of 900, the copy is 124
        // bytes.
        int start = builder.space;
        int size = builder.buffer.capacity() - builder.space;
        if (!builder.finished) {
          throw new AssertionError(
              "FlatBuffers: you can only access the serialized buffer after it has been finished by FlatBufferBuilder.finish().");
        }
        byte[] bytes = new byte[size];
        ((Buffer) builder.buffer).position(start);
        builder.buffer.get(bytes);

        // The provider may report a new bounding box. It is stored under key 9 with a direct put
        // rather than setProperty, so it is not marked as a change to send back.
        RectF boundingBox = annotationProvider.setProperties(nativeAnnotation, bytes);
        if (boundingBox != null) {
          properties.put(9, boundingBox);
        }
        // The keys are cleared only after the provider call, so an exception from setProperties
        // leaves them pending for a later attempt.
        changedKeys.clear();
        return true;
      }
    }
  }

  /**
   * Two maps are equal when they hold the same keys with equal values; the change set and the
   * dirty flag are ignored.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AnnotationPropertyMap that = (AnnotationPropertyMap) o;
    if (this.properties.size() != that.properties.size()) {
      return false;
    }
    for (int i = 0; i < this.properties.size(); i++) {
      int key = this.properties.keyAt(i);
      // Identical references skip the equals call.
      if (this.properties.get(key) != that.properties.get(key)) {
        if (this.properties.get(key) == null && that.properties.get(key) != null) {
          return false;
        } else if (!this.properties.get(key).equals(that.properties.get(key))) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public final int hashCode() {
    int result = 0;
    for (int i = 0; i < this.properties.size(); i++) {
      // SparseArrayCompat keeps its keys in ascending order, so equal maps walk the same sequence.
      // Each step folds in the key and the value's hash: for a single key 9 whose value has hash
      // h, the result is 37 * (0 * 37 + 9) + h = 333 + h.
      result =
          37 * (result * 37 + properties.keyAt(i))
              + (this.properties.valueAt(i) == null ? 0 : this.properties.valueAt(i).hashCode());
    }
    return result;
  }

  @Override
  protected final Object clone() throws CloneNotSupportedException {
    super.clone();
    // The copy receives clones of the property array and the change set, plus the current dirty
    // flag.
    return new AnnotationPropertyMap(properties.clone(), (ChangeSet<Integer>) changedKeys.clone(), dirty);
  }

  @Override
  public final String toString() {
    // Shows only the stored values, not the change set or the dirty flag.
    return "AnnotationPropertyMap{" + properties.toString() + '}';
  }
}
