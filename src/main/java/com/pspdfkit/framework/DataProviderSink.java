package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.document.providers.WritableDataProvider;
import com.pspdfkit.framework.jni.NativeDataSink;
import com.pspdfkit.framework.jni.NativeDataSinkOption;

/**
 * Lets the engine write into a writable data provider: the sink starts a write of the whole
 * content, passes the bytes on, and finishes the provider's write.
 */
public final class DataProviderSink {
    @NonNull private final WritableDataProvider provider;

    public DataProviderSink(@NonNull WritableDataProvider provider) {
        this.provider = provider;
    }

    /** A sink that replaces the provider's content (the one option there is). */
    @NonNull
    public NativeDataSink createDataSink(@NonNull NativeDataSinkOption option) {
        // startWrite is called as soon as the sink is made, and its result decides whether any
        // write goes through.
        return new Sink(provider, provider.startWrite());
    }

    static final class Sink extends NativeDataSink {
        @NonNull private final WritableDataProvider provider;
        private final boolean started;
        /** Whether the provider took the whole write. */
        boolean finished;

        Sink(@NonNull WritableDataProvider provider, boolean started) {
            this.provider = provider;
            this.started = started;
        }

        @Override
        public boolean writeData(@NonNull byte[] data) {
            // If startWrite failed, every write is refused without reaching the provider.
            return started && provider.write(data);
        }

        @Override
        public boolean finish() {
            // Stays false when the write never started, so the shim does not count the content as
            // replaced.
            finished = started && provider.finishWrite();
            return finished;
        }
    }
}
