/*
 * Generic callback receiving one result value; the controllers here pass null on failure.
 */
package com.telsania.aic.android.data;

public interface Result<T> {
    public void onResult(T t);
}
