/*
 * A single-method callback that delivers one result of type T.
 */
package com.torrelin.baselib.listener;

public interface SimpleResultListener<T> {
    void onResult(T t);
}
