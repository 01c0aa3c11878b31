/*
 * Represents one parts-list entry on a catalog page. It can be built from JSON or read from a row
 * of the entries table, and is keyed by a composite of catalog, page and entry ids. Comment values
 * from the JSON Fields array are merged into Comment. Link is stored as JSON text in the PageLink
 * column and parsed back with Gson. Neither construction path fills Fields, Filters or the
 * PageLink field.
 */
package com.telsania.aic.android.models;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entry {

    public String CatalogId;
    public String PageId;
    public String EntryId;
    public int Sequence;
    public int Level;
    public String Position;
    public Link Link;
    public String MaterialNumber;
    public String Description;
    public String Quantity;
    public String UOM;
    public String Comment;
    public String PageLink;
	public String TechSpec;
    /**
     * Both lists start empty. No construction path here adds items to them.
     */
    public List<Field> Fields = new ArrayList<Field>();
    public List<Filter> Filters = new ArrayList<Filter>();

    /**
     * Set only by the JSON constructor, equal to EntryId. It stays null when the entry is read
     * from a cursor.
     */
    public String ID;

    public Entry(){
    }

    public Entry(String catalogId, String pageId, JSONObject jsonObject) throws JSONException {
        this.CatalogId = catalogId;
        this.PageId = pageId;
        // "ID" is required and getString throws JSONException when it is absent. Every other key
        // below is optional.
        this.EntryId = this.ID = jsonObject.getString("ID");

        if (jsonObject.has("Sequence"))
            this.Sequence = jsonObject.getInt("Sequence");

        if (jsonObject.has("Level"))
            this.Level = jsonObject.getInt("Level");

        if (jsonObject.has("Position"))
            this.Position = jsonObject.getString("Position");

        if (jsonObject.has("MaterialNumber"))
            this.MaterialNumber = jsonObject.getString("MaterialNumber");

        if (jsonObject.has("Description"))
            this.Description = jsonObject.getString("Description");

        if (jsonObject.has("Quantity"))
            this.Quantity = jsonObject.getString("Quantity");

        if (jsonObject.has("UOM")) 
            this.UOM = jsonObject.getString("UOM");
        
        if (jsonObject.has("Comment"))	
            this.Comment = jsonObject.getString("Comment");

        if (jsonObject.has("TechSpec"))
            this.TechSpec = jsonObject.getString("TechSpec");

        if (jsonObject.has("Link"))
            this.Link = new Link(jsonObject.getJSONObject("Link"));

        // Only elements whose Name is "Comments" are used, and each non-empty Value is appended to
        // Comment with a single space. For example, Comment "Use seal" plus a value "Torque 5 Nm"
        // gives "Use seal Torque 5 Nm". Every element needs a Name, and a Comments element needs a
        // Value, or getString throws.
        if (jsonObject.has("Fields")) {

            JSONArray arrFields = jsonObject.getJSONArray("Fields");
            for (int i = 0; i < arrFields.length(); i++) {
                JSONObject jsonField = arrFields.getJSONObject(i);
                // compareTo returning 0 means an exact, case-sensitive match.
                if (jsonField.getString("Name").compareTo("Comments") == 0 ){
                	if (jsonField.getString("Value").length() > 0){
                        if (this.Comment != null) 
            	           this.Comment = this.Comment + " " + jsonField.getString("Value");
            	        else 
                           this.Comment = jsonField.getString("Value");
                		}
                }
            }
        }
    }

    /**
     * Gives the same catalog-page-id shape as Callout. For example, "C1", "P2" and "E5" give
     * "C1-P2-E5".
     */
    public String getId() {
        return this.CatalogId + "-" + this.PageId + "-" + EntryId;
    }

    /**
     * getColumnIndex returns -1 for an absent column, so missing columns leave null or 0 rather
     * than throwing. The cursor must be positioned on a row.
     */
    public static Entry bindFromCursor(Cursor cursor) {
        Entry entry = new Entry();
        int index;

        index = cursor.getColumnIndex(KEY_CatalogId);
        entry.CatalogId = index >= 0 ? cursor.getString(index) : null;

        index = cursor.getColumnIndex(KEY_PageId);
        entry.PageId = index >= 0 ? cursor.getString(index) : null;

        index = cursor.getColumnIndex(KEY_EntryId);
        entry.EntryId = index >= 0 ? cursor.getString(index) : null;

        index = cursor.getColumnIndex(KEY_Sequence);
        entry.Sequence = index >= 0 ? cursor.getInt(index) : 0;

        index = cursor.getColumnIndex(KEY_Level);
        entry.Level = index >= 0 ? cursor.getInt(index) : 0;

        index = cursor.getColumnIndex(KEY_Position);
        entry.Position = index >= 0 ? cursor.getString(index) : null;

        index = cursor.getColumnIndex(KEY_MaterialNumber);
        entry.MaterialNumber = index >= 0 ? cursor.getString(index) : null;

        index = cursor.getColumnIndex(KEY_Description);
        entry.Description = index >= 0 ? cursor.getString(index) : null;

        index = cursor.getColumnIndex(KEY_Quantity);
        entry.Quantity = index >= 0 ? cursor.getString(index) : null;

        index = cursor.getColumnIndex(KEY_UOM);
        entry.UOM = index >= 0 ? cursor.getString(index) : null;

        index = cursor.getColumnIndex(KEY_Comment);
        entry.Comment = index >= 0 ? cursor.getString(index) : null;
        
        // The PageLink column holds the Link serialized as JSON, which Gson maps back by field
        // name. A SQL NULL makes Gson return null, so Link stays null.
        index = cursor.getColumnIndex(KEY_PageLink);
        if (index >= 0) {
        	Gson gson = new Gson();
        	entry.Link = gson.fromJson(cursor.getString(index), Link.class);
        }
        index = cursor.getColumnIndex(KEY_TechSpec);
        entry.TechSpec = index >= 0 ? cursor.getString(index) : null;
        
        return entry;
    }

    public static final String TABLE_ENTRIES = "entries";
    public static final String KEY_ID = "_id";
    public static final String KEY_CatalogId = "CatalogId";
    public static final String KEY_PageId = "PageId";
    public static final String KEY_EntryId = "EntryId";
    public static final String KEY_Sequence = "Sequence";
    public static final String KEY_Level = "Level";
    public static final String KEY_Position = "Position";
    public static final String KEY_MaterialNumber = "MaterialNumber";
    public static final String KEY_Description = "Description";
    public static final String KEY_Quantity = "Quantity";
    public static final String KEY_UOM = "UOM";
    public static final String KEY_Comment = "Comment";
    /**
     * This column stores the serialized Link object, not the PageLink string field.
     */
    public static final String KEY_PageLink = "PageLink";
    public static final String KEY_TechSpec = "TechSpec";
    
    public static final String[] projection = {KEY_ID, KEY_CatalogId, KEY_PageId, KEY_EntryId, KEY_Sequence, KEY_Level, KEY_Position, KEY_MaterialNumber, KEY_Description, KEY_Quantity, KEY_UOM, KEY_Comment, KEY_PageLink, KEY_TechSpec};

    /**
     * _id is a TEXT primary key, so inserts must supply a unique value. Quantity is stored as
     * TEXT, matching its String field.
     */
    public static final String createTable =
            "CREATE TABLE " +
            TABLE_ENTRIES + "(" +
            KEY_ID + " TEXT PRIMARY KEY," +
            KEY_CatalogId + " TEXT," +
            KEY_PageId + " TEXT," +
            KEY_EntryId + " TEXT," +
            KEY_Sequence + " INT," +
            KEY_Level + " INT," +
            KEY_Position + " TEXT," +
            KEY_MaterialNumber + " TEXT," +
            KEY_Description + " TEXT," +
            KEY_Quantity + " TEXT," +
            KEY_UOM + " TEXT," +
            KEY_Comment + " TEXT," +
            KEY_PageLink +" TEXT," +
            KEY_TechSpec + " TEXT " +
            ")";
}
