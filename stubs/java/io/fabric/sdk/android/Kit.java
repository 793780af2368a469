package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit type (Fabric, a crash-report service, can't be had here).
 */
public abstract class Kit {
}
