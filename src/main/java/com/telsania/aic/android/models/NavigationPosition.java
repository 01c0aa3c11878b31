/*
 * Holds a position to navigate to, as catalog, page, entry and material number strings. Each one
 * is read from JSON only when its key is present and is otherwise null.
 */
package com.telsania.aic.android.models;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationPosition {
    public String CatalogId;
    public String PageId;
    public String EntryId;
    public String MaterialNumber;

    public NavigationPosition(JSONObject json)
            throws JSONException {

        if (json.has("CatalogId")) CatalogId = json.getString("CatalogId");
        if (json.has("PageId")) PageId = json.getString("PageId");
        if (json.has("EntryId")) EntryId = json.getString("EntryId");
        if (json.has("MaterialNumber")) MaterialNumber = json.getString("MaterialNumber");

    }

    /**
     * Leaves every field null.
     */
    public NavigationPosition() {
    }
}
