/*
 * Callback contract for a failed request's error text or its cancellation.
 */
package com.telsania.aic.android.controllers;

public interface ApiErrorResponseListener {
    void onErrorResponse(String error);

    void onCancelled();
}
