/*
 * Parses an application-settings JSON object into public fields, copying each key only when it is
 * present. Absent keys leave the Java defaults in place: false for booleans and null for strings
 * and lists. The two string lists are built element by element from JSON arrays.
 */
package com.telsania.aic.android.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationSettings {

    public boolean AllowOfflineAccess;
    public String NotificationsEmail;
    public String ConsoleUrl;
    public String LocalizedPartNumberFieldName;
    public String LocalizedPartNumberFieldName2;
    public boolean PartsInformationServiceEnabled;
    public List<String> Brands;
    public List<String> PartsInformationServiceFields;

    /**
     * Every key is optional, so callers must null-check the strings and both lists. A value of the
     * wrong type makes the org.json getter throw JSONException, which aborts construction.
     */
    public ApplicationSettings(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("NotificationsEmail"))
            this.NotificationsEmail = jsonObject.getString("NotificationsEmail");

        if (jsonObject.has("AllowOfflineAccess"))
            this.AllowOfflineAccess = jsonObject.getBoolean("AllowOfflineAccess");

        if (jsonObject.has("ConsoleUrl"))
            this.ConsoleUrl = jsonObject.getString("ConsoleUrl");

        if (jsonObject.has("LocalizedPartNumberFieldName"))
            this.LocalizedPartNumberFieldName = jsonObject.getString("LocalizedPartNumberFieldName");

        if (jsonObject.has("LocalizedPartNumberFieldName2"))
            this.LocalizedPartNumberFieldName2 = jsonObject.getString("LocalizedPartNumberFieldName2");

        if (jsonObject.has("PartsInformationServiceEnabled"))
            this.PartsInformationServiceEnabled = jsonObject.getBoolean("PartsInformationServiceEnabled");

        // The list is created only when the key exists. An empty JSON array gives an empty list,
        // while an absent key leaves Brands null. The same holds for PartsInformationServiceFields
        // below.
        if (jsonObject.has("Brands")){
            this.Brands = new ArrayList<String>();
            JSONArray array = jsonObject.getJSONArray("Brands");
            for (int i=0; i<array.length(); i++)
                this.Brands.add(array.getString(i));
        }

        if (jsonObject.has("PartsInformationServiceFields")){
            this.PartsInformationServiceFields = new ArrayList<String>();
            JSONArray array = jsonObject.getJSONArray("PartsInformationServiceFields");
            for (int i=0; i<array.length(); i++)
                this.PartsInformationServiceFields.add(array.getString(i));
        }
    }

}
