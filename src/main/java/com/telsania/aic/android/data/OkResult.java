/*
 * Callback that reports only whether a request succeeded, as true or false.
 */
package com.telsania.aic.android.data;

public interface OkResult {
    public void onResult(boolean success);
}
