/*
 * Builds a link from JSON: an optional Uri string and an optional AbsolutePosition parsed as a
 * NavigationPosition. Missing keys leave the fields null.
 */
package com.telsania.aic.android.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Link {
    public String Uri;
    public NavigationPosition AbsolutePosition;


    public Link(JSONObject json) throws JSONException {

        if (json.has("Uri")) Uri = json.getString("Uri");
        if (json.has("AbsolutePosition"))
            AbsolutePosition = new NavigationPosition(json.getJSONObject("AbsolutePosition"));

    }

    public Link() {
    }
}
