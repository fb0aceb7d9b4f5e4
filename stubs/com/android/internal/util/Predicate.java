// Stand-in for the hidden platform interface com.android.internal.util.Predicate: Fresco 0.9.0's image
// pipeline links against it, and Android no longer ships it (absent from SDK 35), so Fresco.initialize
// would fail with NoClassDefFoundError without this.
package com.android.internal.util;

/**
 * A test on one value (Fresco's caches use it to pick the entries to remove).
 */
public interface Predicate<T> {
    boolean apply(T t);
}
