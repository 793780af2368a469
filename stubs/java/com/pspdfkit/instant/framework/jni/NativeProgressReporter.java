package com.pspdfkit.instant.framework.jni;

/**
 * Stand-in type for the Instant sync engine's ProgressReporter (native code and a sync server, neither
 * of which can be had here). NativeServerDocument only passes it on; no member of it is called.
 */
public abstract class NativeProgressReporter {
}
