/*
 * Holds a full catalog with all its pages. It can be filled by Jackson through the no-argument
 * constructor or by hand from an org.json object. ignoreUnknown lets Jackson skip JSON keys that
 * have no matching field. The JSON constructor passes its own ID to every Page it creates.
 */
package com.telsania.aic.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CompleteCatalog {

    public String ID;
    public String Title;
    public String ProductSeries;
    public String Franchise;
    public String LanguageCode;
    public String DocumentType;
    public String Category;
    public PublicationVersion Version;
    public List<Page> Pages;
	
	public CompleteCatalog(){
    }

    /**
     * Version is never set on this path and stays null. Pages is always non-null, even when the
     * key is absent.
     */
    public CompleteCatalog(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("ID"))
            this.ID = jsonObject.getString("ID");

        if (jsonObject.has("LanguageCode"))
            this.LanguageCode = jsonObject.getString("LanguageCode");

        if (jsonObject.has("Title"))
            this.Title = jsonObject.getString("Title");

        if (jsonObject.has("ProductSeries"))
            this.ProductSeries = jsonObject.getString("ProductSeries");

        if (jsonObject.has("Franchise"))
            this.Franchise = jsonObject.getString("Franchise");

        if (jsonObject.has("DocumentType"))
            this.DocumentType = jsonObject.getString("DocumentType");

        if (jsonObject.has("Category"))
            this.Category = jsonObject.getString("Category");

        // ID is read before the pages because each Page receives this.ID. An absent "ID" hands
        // null to every page.
        this.Pages = new ArrayList<Page>();

        if (jsonObject.has("Pages")) {
            JSONArray arrPages = jsonObject.getJSONArray("Pages");
            for (int i = 0; i < arrPages.length(); i++){
                Page page = new Page(this.ID, arrPages.getJSONObject(i));
                this.Pages.add(page);
            }
        }
    }
}
