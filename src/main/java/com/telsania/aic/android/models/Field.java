/*
 * Name and value pair built directly or from JSON. In the JSON form each key is optional and
 * leaves its field null when absent.
 */
package com.telsania.aic.android.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Field {

    public String Name;
    public String Value;

    public Field() { }

    public Field(String name, String value) {
        this.Name = name;
        this.Value = value;
    }

    public Field(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("Name"))
            this.Name = jsonObject.getString("Name");

        if (jsonObject.has("Value"))
            this.Value = jsonObject.getString("Value");
    }
}
