package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * Simple wrapper object for holding a subject that can be reset whenever the source of the subject
 * reloads. Wrapped subjects are by default serialized to avoid invalid states.
 */
public final class ResettableSubject<T> {

  public FlowableProcessor<T> subject;

  public ResettableSubject() {
    // Serialized so events may be pushed from several threads.
    this.subject = PublishProcessor.<T>create().toSerialized();
  }

  /**
   * Gets the subject.
   *
   * @return a subject with a behaviour specified by {@link
   *     io.reactivex.processors.PublishProcessor}, but always with backpressure buffer as the
   *     backpressure strategy.
   */
  @NonNull
  public final Flowable<T> asFlowable() {
    synchronized (this) {
      // A completed or failed processor cannot emit again, so a fresh one replaces it; earlier
      // subscribers stay on the old one.
      if (subject.hasComplete() || subject.hasThrowable()) {
        subject = PublishProcessor.<T>create().toSerialized();
      }
      return subject.onBackpressureBuffer();
    }
  }
}
