/*
 * Two acceptance checks: one on an ecpm value, one on a whole item.
 */
package com.zenrovik.ads.loader;

public interface Filter<T> {
    boolean accept(double ecpm);

    boolean accept(T item);
}
