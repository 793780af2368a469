/*
 * Wraps an annotation so it can be passed through a Parcel and found again later. A reference
 * built from an annotation keeps that instance, but one rebuilt from a parcel starts without it.
 * resolveAnnotation hands back the kept instance at once. Otherwise it looks the annotation up
 * through the document's annotation provider by page index and object number, and keeps the result
 * so later calls skip the lookup.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import io.reactivex.Maybe;
import io.reactivex.functions.Consumer;

/**
 * Refers to an annotation by its objectNumber and pageIndex. Only these two values are written to a
 * parcel; the annotation itself is resolved again when needed.
 */
public class AnnotationReference implements Parcelable {
  /**
   * Null after unparceling until a lookup in resolveAnnotation succeeds.
   */
  private Annotation annotation;

  public int objectNumber;
  public int pageIndex;

  public AnnotationReference(Annotation annotation) {
    this.annotation = annotation;
    this.objectNumber = annotation.getObjectNumber();
    this.pageIndex = annotation.getPageIndex();
  }

  public final Maybe<Annotation> resolveAnnotation(InternalDocument document) {
    if (annotation != null) {
      return Maybe.just(annotation);
    }

    // The cache is filled only when the lookup emits a value, so an empty or failed Maybe leaves
    // it null and the next call looks it up again.
    return document.annotationProvider.getAnnotationAsync(pageIndex, objectNumber).doOnSuccess(new Consumer<Annotation>() {
      @Override
      public final void accept(@NonNull Annotation resolvedAnnotation) throws Exception {
        annotation = resolvedAnnotation;
      }
    });
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.objectNumber);
    dest.writeInt(this.pageIndex);
  }

  protected AnnotationReference(Parcel in) {
    // Reads must follow the order used by writeToParcel: object number first, then page index.
    this.objectNumber = in.readInt();
    this.pageIndex = in.readInt();
  }

  public final static Parcelable.Creator<AnnotationReference> CREATOR = new Parcelable.Creator<AnnotationReference>() {
    @Override
    public final AnnotationReference createFromParcel(Parcel source) {
      return new AnnotationReference(source);
    }

    @Override
    public final AnnotationReference[] newArray(int size) {
      return new AnnotationReference[size];
    }
  };
}
