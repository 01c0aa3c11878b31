/*
 * Pairs an InputStreamReader with an integer code, both public fields set by the constructor.
 */
package com.telsania.aic.android.controllers;

import java.io.InputStreamReader;

public class ResponseWrapper {
    public InputStreamReader reader;
    public int code;

    public ResponseWrapper(InputStreamReader reader, int code) {
        this.reader = reader;
        this.code = code;
    }
}
