/*
 * Holds a parsed body and status code; code is volatile for cross-thread polling.
 */
package com.telsania.aic.android.controllers;

public class ApiResponse<T> {
    public T json;
    public volatile int code;
}
