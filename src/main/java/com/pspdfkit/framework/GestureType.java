/*
 * Names the four gesture kinds that GestureDispatcher2 keys its maps by.
 */
package com.pspdfkit.framework;

public enum GestureType {
    Tap,
    DoubleTap,
    LongPress,
    Scroll
}
