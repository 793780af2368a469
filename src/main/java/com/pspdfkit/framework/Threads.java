/*
 * Gathers main-thread helpers: an executor that posts work to the main looper, checks for whether
 * code runs on the main thread, and an accessor for RxJava's io scheduler.
 */
package com.pspdfkit.framework;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.utilities.KeepAllowObfuscation;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

public final class Threads {

  /**
   * An executor that runs all tasks on the main thread using handler loop. It will always post the
   * messages (never execute them in place).
   */
  public static final class MainThreadExecutor implements Executor {
    /**
     * Created once, when the class loads, and bound to the main looper whichever thread loads it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {}

    @Override
    public void execute(@NonNull Runnable command) {
      handler.post(command);
    }
  }

  public final MainThreadExecutor mainExecutor = new MainThreadExecutor();

  public static void assertMainThread(@NonNull String message) {
    // A thread with no looper has a null myLooper, so it fails this check as well.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException(message);
    }
  }

  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public static Scheduler2 createTask(@NonNull String tag) {
    return new Scheduler2(tag);
  }

  @KeepAllowObfuscation
  public final Scheduler getIoScheduler(int ignored) {
    // The argument is ignored; every call returns RxJava's shared io scheduler.
    return Schedulers.io();
  }
}
