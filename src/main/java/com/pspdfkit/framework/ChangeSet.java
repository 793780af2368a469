package com.pspdfkit.framework;

import java.util.LinkedHashSet;

/**
 * The keys that changed, in the order they first changed.
 */
public final class ChangeSet<E> extends LinkedHashSet<E> {
}
