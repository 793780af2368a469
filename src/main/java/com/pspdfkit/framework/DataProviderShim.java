package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.document.providers.WritableDataProvider;
import com.pspdfkit.framework.jni.NativeDataProvider;
import com.pspdfkit.framework.jni.NativeDataSink;
import com.pspdfkit.framework.jni.NativeDataSinkOption;

import java.util.Arrays;

/**
 * Hands a public data provider to the engine (the opposite way of NativeDataProviderAdapter). A
 * writable provider also takes the engine's saves through a DataProviderSink.
 */
public final class DataProviderShim extends NativeDataProvider {
    @NonNull private final DataProvider provider;

    public DataProviderShim(@NonNull DataProvider provider) {
        this.provider = provider;
    }

    @Nullable
    @Override
    public NativeDataSink createDataSink(@NonNull NativeDataSinkOption option) {
        // Null when the provider cannot write, so the engine gets no sink; the cast holds because
        // supportsWriting checked the type.
        return supportsWriting() ? new DataProviderSink((WritableDataProvider) provider).createDataSink(option) : null;
    }

    @Override
    public long getSize() {
        return provider.getSize();
    }

    @NonNull
    @Override
    public String getUid() {
        return provider.getUid();
    }

    @NonNull
    @Override
    public byte[] read(long offset, long size) {
        // A provider may hand back a longer, reused buffer; the engine gets exactly size bytes.
        byte[] data = provider.read(size, offset);
        return data.length == size ? data : Arrays.copyOf(data, (int) size);
    }

    /** The sink wrote straight into the provider, so its content is replaced once the sink finished. */
    @Override
    public boolean replaceWithDataSink(@NonNull NativeDataSink sink) {
        // A sink made elsewhere, or one whose write did not finish, leaves the content as it was.
        return sink instanceof DataProviderSink.Sink && ((DataProviderSink.Sink) sink).finished;
    }

    @Override
    public boolean supportsWriting() {
        // Being a WritableDataProvider is not enough; the provider must also say it can write.
        return provider instanceof WritableDataProvider && ((WritableDataProvider) provider).canWrite();
    }
}
