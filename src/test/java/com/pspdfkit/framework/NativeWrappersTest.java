/*
 * Checks that a memory data provider, seen through the shim and the native adapter, serves byte
 * ranges, size and uid unchanged. It also checks that the provider's bytes survive parceling, but
 * only for the first provider created from the parcel.
 */
package com.pspdfkit.framework;

import android.app.Application;
import android.os.Parcel;

import com.pspdfkit.document.providers.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Data providers between the library and the engine (job V18). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeWrappersTest {

    @Test
    public void providersReadTheRequestedRangeAndMemoryDataSurvivesParceling() {
        byte[] data = "0123456789".getBytes();
        MemoryDataProvider memory = new MemoryDataProvider(data);
        DataProvider adapter = new NativeDataProviderAdapter(new DataProviderShim(memory));

        // read takes size then offset: four bytes from offset 3 of "0123456789" are "3456".
        assertArrayEquals("3456".getBytes(), adapter.read(4, 3));
        assertEquals(10, adapter.getSize());
        assertEquals(memory.getUid(), adapter.getUid());

        Parcel parcel = Parcel.obtain();
        memory.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MemoryDataProvider restored = MemoryDataProvider.CREATOR.createFromParcel(parcel);
        // Trimmed to ten bytes with copyOf before comparing.
        assertArrayEquals(data, Arrays.copyOf(restored.read(10, 0), 10));
        parcel.setDataPosition(0);
        // Reading the same parcel a second time gives an empty provider, because the bytes went to
        // the first one created.
        assertEquals("the bytes are handed over once", 0, MemoryDataProvider.CREATOR.createFromParcel(parcel).getSize());
        parcel.recycle();
    }
}
