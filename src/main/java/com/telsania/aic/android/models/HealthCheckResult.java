/*
 * Holds a health check result; unset Boolean flags stay null.
 */
package com.telsania.aic.android.models;

public class HealthCheckResult {
    public Boolean CanConnectMongo;
    public Boolean CanConnectS3;
    public String DatabaseName;
}
