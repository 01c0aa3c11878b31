/*
 * Pairs a value of type T with an integer status code.
 */
package com.telsania.aic.android.controllers;

public class ApiObjectResponse<T> {
    public T object;
    public int code;
}
