package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native engine's data sink options: a sink that replaces the whole content.
 */
public enum NativeDataSinkOption {
    DATA_SINK_OPTION_NEW_FILE
}
