/*
 * Holds a single shared wait-duration constant, set to 2000.
 */
package com.telsania.aic.android.controllers;

public class IPCConfig {
    /**
     * Duration of wait
     **/
    public static final int SPLASH_DISPLAY_LENGTH = 2000;

}
