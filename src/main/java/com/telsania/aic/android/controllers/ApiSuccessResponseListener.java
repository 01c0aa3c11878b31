/*
 * Callback contract receiving a successfully produced value of type T.
 */
package com.telsania.aic.android.controllers;

public interface ApiSuccessResponseListener<T> {
    void onSuccessResponse(T obj);
}
