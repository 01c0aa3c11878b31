/*
 * Turns one global search hit, given as a JSON object, into a flat set of string fields. Each
 * field is copied only when its key is present, so any key the response leaves out stays null on
 * the object. No field is required, and the constructor does no checks across fields.
 */
package com.telsania.aic.android.models;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchDocument
{
    public String appplication_space;
    public String catalog_id;
    public String catalog_title;
    public String catalog_category;
    public String franchise;
    public String language_code;
    public String page_id;
    public String page_title;
    public String page_number;
    public String translations;
    public String entry_material_number;
    public String entry_description;
    public String title;
    public String type;

    /**
     * A key that is present but whose value getString can't read as a string throws JSONException,
     * and the whole document fails to build. Keys are matched exactly as spelled, so the first
     * field's key needs the same three p's as the field name.
     */
    public GlobalSearchDocument(JSONObject json)
            throws JSONException
    {
        if (json.has("appplication_space")) appplication_space = json.getString("appplication_space");
        if (json.has("catalog_id")) catalog_id = json.getString("catalog_id");
        if (json.has("catalog_title")) catalog_title = json.getString("catalog_title");
        if (json.has("catalog_category")) catalog_category = json.getString("catalog_category");
        if (json.has("franchise")) franchise = json.getString("franchise");
        if (json.has("language_code")) language_code = json.getString("language_code");
        if (json.has("page_id")) page_id = json.getString("page_id");
        if (json.has("page_title")) page_title = json.getString("page_title");
        if (json.has("page_number")) page_number = json.getString("page_number");
        if (json.has("translations")) translations = json.getString("translations");
        if (json.has("entry_material_number")) entry_material_number = json.getString("entry_material_number");
        if (json.has("entry_description")) entry_description = json.getString("entry_description");
        if (json.has("title")) title = json.getString("title");
        if (json.has("type")) type = json.getString("type");

    }
}
