/*
 * Serves PDF bytes from a byte array held in memory. When parceled, it writes only its uid (a
 * digest of the bytes) and leaves the bytes in a static map; the parcel constructor takes them
 * back out by that uid. A round trip therefore works only within the same process.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.pspdfkit.document.providers.DataProvider;

public final class MemoryDataProvider implements Parcelable, DataProvider {

  public static final Parcelable.Creator<MemoryDataProvider> CREATOR =
      new Parcelable.Creator<MemoryDataProvider>() {
        @Override
        public MemoryDataProvider[] newArray(int i) {
          return new MemoryDataProvider[i];
        }

        @Override
        public MemoryDataProvider createFromParcel(Parcel parcel) {
          return new MemoryDataProvider(parcel);
        }
      };

  /**
   * Entries are added by writeToParcel, and each is taken once by the parcel constructor or
   * removed by release.
   */
  private static ArrayMap<String, byte[]> pendingDataByUid = new ArrayMap<>();
  @NonNull private byte[] data;
  @Nullable private String cachedUid = null;
  @NonNull private byte[] readBuffer = new byte[(int) (1024 * 8)];

  protected MemoryDataProvider(Parcel parcel) {
    String uid = parcel.readString();
    // A new process starts with an empty map, so after process death the uid finds nothing and the
    // provider falls back to an empty array.
    if (pendingDataByUid.containsKey(uid)) {
      data = pendingDataByUid.get(uid);
      pendingDataByUid.remove(uid);
    } else {
      Logger.log(
          Log.ASSERT,
          "PSPDFKit",
          "Could not restore PDF activity - memory PDF data is not valid after process death.");
      data = new byte[0];
    }
  }

  public MemoryDataProvider(@NonNull byte[] data) {
    if (data == null) {
      throw new IllegalArgumentException("PDF data must not be null!");
    }

    this.data = data;
  }

  @NonNull
  @Override
  public byte[] read(long size, long offset) {
    // The buffer only grows: a 10000-byte read replaces the 8192-byte buffer and later smaller
    // reads reuse it. The returned array can therefore be longer than size, and the next read
    // overwrites it.
    if (size > readBuffer.length) {
      readBuffer = new byte[(int) size];
    }
    System.arraycopy(data, (int) offset, readBuffer, 0, (int) size);
    return readBuffer;
  }

  @Override
  public long getSize() {
    return data.length;
  }

  @Nullable
  @Override
  public String getTitle() {
    return null;
  }

  @Override
  public void release() {
    data = new byte[0];
    pendingDataByUid.remove(getUid());
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    String uid = getUid();
    pendingDataByUid.put(uid, data);
    parcel.writeString(uid);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @NonNull
  @Override
  public String getUid() {
    // The digest is computed on first use and cached.
    if (cachedUid == null) {
      cachedUid = CryptoUtils.computeDigest(data);
    }

    return cachedUid;
  }
}
