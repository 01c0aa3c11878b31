/*
 * Describes one catalog in the index and can be built from an org.json object, from a streaming
 * JsonReader, or from a row of the catalogs table. Both JSON paths read the same nine string keys,
 * leave Model as an empty list, and leave Version, Date and FranchiseGrouper unset. The cursor
 * path reads a different subset, including Date and FranchiseGrouper. The STATUS_ codes and
 * KEY_STATUS column sit alongside, but no field here holds a status.
 */
package com.telsania.aic.android.models;

import android.database.Cursor;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogIndex {

    public String LanguageCode;
    public String OriginalLanguageCode;
    public String CatalogId;
    public String Title;
	public String Series;
	public String Franchise;
    public String DocumentType;
    public String Category;
    public String OriginalCategory;
    public List<String> Model;
    public PublicationVersion Version;
    public String Date;

    /**
     * Filled only from the fgroup column by bindFromCursor, and 0 otherwise.
     */
    public int FranchiseGrouper;

    /**
     * The codes are not consecutive (-1, 0, 2, 3, 10, 11, 20). Compare against these constants
     * rather than assuming a contiguous range.
     */
    public static final int STATUS_ALL = -1;
    public static final int STATUS_INDEX = 0;
    public static final int STATUS_DOWNLOADING_DATA = 2;
    public static final int STATUS_DOWNLOADING_ILLUSTRATIONS = 3;
    public static final int STATUS_DOWNLOADED = 10;
    public static final int STATUS_DOWNLOADED_MISSING_IMGS = 11;
    public static final int STATUS_FRANCHISE = 20;

    public CatalogIndex(){
        Model = new ArrayList<String>();
    }

    /**
     * Copies each key only when present; absent keys stay null. Model is always a fresh empty
     * list, since model data is not read from JSON here.
     */
    public CatalogIndex(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("CatalogId"))
            this.CatalogId = jsonObject.getString("CatalogId");

        if (jsonObject.has("LanguageCode"))
            this.LanguageCode = jsonObject.getString("LanguageCode");

        if (jsonObject.has("OriginalLanguageCode"))
            this.OriginalLanguageCode = jsonObject.getString("OriginalLanguageCode");

        if (jsonObject.has("Title"))
            this.Title = jsonObject.getString("Title");

		if (jsonObject.has("Series"))
			this.Series = jsonObject.getString("Series");

		if (jsonObject.has("Franchise"))
			this.Franchise = jsonObject.getString("Franchise");

        if (jsonObject.has("DocumentType"))
            this.DocumentType = jsonObject.getString("DocumentType");

        if (jsonObject.has("Category"))
            this.Category = jsonObject.getString("Category");

        if (jsonObject.has("OriginalCategory"))
            this.OriginalCategory = jsonObject.getString("OriginalCategory");

        Model = new ArrayList<String>();
    }

    /**
     * Consumes exactly one JSON object, so the reader must be positioned at its opening brace.
     * Unknown names are passed to skipValue, which skips nested objects or arrays whole and keeps
     * the stream in step. A JSON null for a known key makes nextString throw.
     */
    public CatalogIndex(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()){
            String name = reader.nextName();
            if (name.equals("CatalogId"))
                this.CatalogId = reader.nextString();
            else if (name.equals("LanguageCode"))
                this.LanguageCode = reader.nextString();
            else if (name.equals("OriginalLanguageCode"))
                this.OriginalLanguageCode = reader.nextString();
            else if (name.equals("Title"))
                this.Title = reader.nextString();
			else if (name.equals("Series"))
				this.Series = reader.nextString();
			else if (name.equals("Franchise"))
				this.Franchise = reader.nextString();
            else if (name.equals("DocumentType"))
                this.DocumentType = reader.nextString();
            else if (name.equals("Category"))
                this.Category = reader.nextString();
            else if (name.equals("OriginalCategory"))
                this.OriginalCategory = reader.nextString();
            else
                reader.skipValue();
        }
        // Consumes the closing brace, leaving the reader just past this object so a caller can
        // read the next array element.
        reader.endObject();
        Model = new ArrayList<String>();
    }

    /**
     * Uses getColumnIndex, which returns -1 for an absent column, so missing columns yield null or
     * 0 instead of an exception. A null or zero-column cursor returns an object with only an empty
     * Model. The cursor must be positioned on a row.
     */
    public static CatalogIndex bindFromCursor(Cursor cursor){
        CatalogIndex catalog = new CatalogIndex();
        int index;

        if (cursor != null && cursor.getColumnCount() > 0) {

            index = cursor.getColumnIndex(KEY_CATALOG_ID);
            catalog.CatalogId = index >= 0 ? cursor.getString(index) : null;

            index = cursor.getColumnIndex(KEY_TITLE);
            catalog.Title = index >= 0 ? cursor.getString(index) : null;

            index = cursor.getColumnIndex(KEY_CATEGORY);
            catalog.Category = index >= 0 ? cursor.getString(index) : null;

            index = cursor.getColumnIndex(KEY_LANGCODE);
            catalog.LanguageCode = index >= 0 ? cursor.getString(index) : null;

            index = cursor.getColumnIndex(KEY_FRANCHISE);
            catalog.Franchise = index >= 0 ? cursor.getString(index) : null;

            index = cursor.getColumnIndex(KEY_DATE);
            catalog.Date = index >= 0 ? cursor.getString(index) : null;

            index = cursor.getColumnIndex(KEY_FRANCHISE_GROUPER);
            catalog.FranchiseGrouper = index >= 0 ? cursor.getInt(index) : 0;
        }

        return catalog;
    }

    public static final String TABLE_CATALOGS = "catalogs";
    /**
     * The catalog id is stored in the "_id" column.
     */
    public static final String KEY_CATALOG_ID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_LANGCODE = "langcode";
    public static final String KEY_FRANCHISE = "franchise";
    public static final String KEY_STATUS = "status";
    public static final String KEY_DATE = "date";
    public static final String KEY_FRANCHISE_GROUPER = "fgroup";

    /**
     * Includes KEY_STATUS, which bindFromCursor does not map to any field.
     */
    public static final String[] projection = {KEY_CATALOG_ID, KEY_TITLE, KEY_CATEGORY, KEY_LANGCODE, KEY_FRANCHISE, KEY_STATUS, KEY_FRANCHISE_GROUPER, KEY_DATE};
}
