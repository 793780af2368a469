/*
 * Exposes a native data provider through the DataProvider interface, passing reads, size and uid
 * straight through. It has no title and nothing to release.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.jni.NativeDataProvider;

public final class NativeDataProviderAdapter implements DataProvider {

  @NonNull private final NativeDataProvider nativeProvider;

  public NativeDataProviderAdapter(@NonNull NativeDataProvider nativeProvider) {
    this.nativeProvider = nativeProvider;
  }

  @NonNull
  @Override
  public byte[] read(long size, long offset) {
    // The native read takes offset before size, so the arguments are passed in swapped order.
    return nativeProvider.read(offset, size);
  }

  @Override
  public long getSize() {
    return nativeProvider.getSize();
  }

  @Override
  @NonNull
  public String getUid() {
    return nativeProvider.getUid();
  }

  @Nullable
  @Override
  public String getTitle() {
    return null;
  }

  @Override
  public void release() {}
}
