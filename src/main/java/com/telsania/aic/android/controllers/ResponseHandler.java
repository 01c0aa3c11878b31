/*
 * Receives an ApiResponse; APIController calls it on its worker thread.
 */
package com.telsania.aic.android.controllers;

public interface ResponseHandler {
    void handleResponse(ApiResponse response);
}
