/*
 * Holds repository settings; int fields default to 0 and AllowOfflineAccess may be null.
 */
package com.telsania.aic.android.models;

public class RepositorySettings {
    public String NotificationsEmail;
    public int DownloadLimitPerWeek;
    public int DataExpirationDays;
    public Boolean AllowOfflineAccess;
    public int ReloginDays;
    public int DaysToInactive;
    public int DaysToDisable;
    public String LocalizedPartNumberFieldName;
    public String LocalizedPartNumberFieldName2;
    public int MaxUsersPerDealer;
}
