/*
 * Response type whose Result field carries an ApplicationSettings object.
 */
package com.telsania.aic.android.responsemodels;

import com.telsania.aic.android.models.ApplicationSettings;

public class ApplicationSettingsResponse extends ResponseSimpleObject<ApplicationSettings> {
}
