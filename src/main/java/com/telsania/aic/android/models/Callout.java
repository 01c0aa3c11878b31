/*
 * Models a rectangular callout on a catalog page that can be built from JSON, passed through a
 * Parcel, or read back from a row of the callouts table. The Parcel constructor and writeToParcel
 * must keep the same field order. The table constants define the schema and projection that
 * bindFromCursor reads against.
 */
package com.telsania.aic.android.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Callout implements Parcelable {

    public int X0;
    public int X1;
    public int Y0;
    public int Y1;
    public String Text;
    public String CalloutId;

    /**
     * Builds a composite key from catalog, page and callout ids. For example, CatalogId "C1",
     * PageId "P2" and CalloutId "7" give "C1-P2-7". A null part appears as the text "null".
     */
    public String getId() {
        return this.CatalogId + "-" + this.PageId + "-" + CalloutId;
    }

    public String CatalogId;
    public String PageId;

    /**
     * Set only by the JSON constructor, to the same value as CalloutId. It is neither parcelled
     * nor read from a cursor, so it stays null on those paths.
     */
    public String ID;

    public Callout() { }

    /**
     * Reads four ints and then four strings, in exactly the order writeToParcel writes them.
     * Changing one side without the other shifts every value.
     */
    public Callout(Parcel in) {
        X0 = in.readInt();
        X1 = in.readInt();
        Y0 = in.readInt();
        Y1 = in.readInt();
        Text = in.readString();
        CalloutId = in.readString();
        CatalogId = in.readString();
        PageId = in.readString();
    }

    public static final Creator<Callout> CREATOR = new Creator<Callout>() {
        @Override public Callout createFromParcel(Parcel source) {
            return new Callout(source);
        }
        @Override public Callout[] newArray(int size) {
            return new Callout[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(X0);
        dest.writeInt(X1);
        dest.writeInt(Y0);
        dest.writeInt(Y1);
        dest.writeString(Text);
        dest.writeString(CalloutId);
        dest.writeString(CatalogId);
        dest.writeString(PageId);
    }

    public Callout(String catalogId, String pageId, JSONObject jsonObject) throws JSONException {
        this.CatalogId = catalogId;
        this.PageId = pageId;
        // "ID" is required, and getString throws JSONException when it is missing. The coordinates
        // instead default to 0 and Text to an empty string.
        this.CalloutId = this.ID = jsonObject.getString("ID");
        this.X0 = jsonObject.has("X0") ? jsonObject.getInt("X0") : 0;
        this.X1 = jsonObject.has("X1") ? jsonObject.getInt("X1") : 0;
        this.Y0 = jsonObject.has("Y0") ? jsonObject.getInt("Y0") : 0;
        this.Y1 = jsonObject.has("Y1") ? jsonObject.getInt("Y1") : 0;
        this.Text = jsonObject.has("Text") ? jsonObject.getString("Text") : "";
    }

    /**
     * Each compound assignment multiplies in float and casts back to int, truncating toward zero.
     * For example, X0 = 15 with ratio 0.5 becomes 7.5 and is stored as 7. Repeated calls compound
     * this loss.
     */
    public void resize(float ratio) {
        this.X0 *= ratio;
        this.X1 *= ratio;
        this.Y0 *= ratio;
        this.Y1 *= ratio;
    }

    /**
     * The cursor must already sit on a row. getColumnIndexOrThrow throws IllegalArgumentException
     * for a missing column, so the index >= 0 fallbacks never take effect. Text comes back null
     * for a SQL NULL, unlike the JSON path's empty string.
     */
    public static Callout bindFromCursor(Cursor cursor) {
        Callout callout = new Callout();
        int index;

        index = cursor.getColumnIndexOrThrow(KEY_CatalogId);
        callout.CatalogId = index >= 0 ? cursor.getString(index) : null;

        index = cursor.getColumnIndexOrThrow(KEY_PageId);
        callout.PageId = index >= 0 ? cursor.getString(index) : null;

        index = cursor.getColumnIndexOrThrow(KEY_CalloutId);
        callout.CalloutId = index >= 0 ? cursor.getString(index) : null;

        index = cursor.getColumnIndexOrThrow(KEY_X0);
        callout.X0 = index >= 0 ? cursor.getInt(index) : 0;

        index = cursor.getColumnIndexOrThrow(KEY_X1);
        callout.X1 = index >= 0 ? cursor.getInt(index) : 0;

        index = cursor.getColumnIndexOrThrow(KEY_Y0);
        callout.Y0 = index >= 0 ? cursor.getInt(index) : 0;

        index = cursor.getColumnIndexOrThrow(KEY_Y1);
        callout.Y1 = index >= 0 ? cursor.getInt(index) : 0;

        index = cursor.getColumnIndexOrThrow(KEY_Text);
        callout.Text = index >= 0 ? cursor.getString(index) : null;

        return callout;
    }

    public static final String TABLE_CALLOUTS = "callouts";
    public static final String KEY_ID = "_id";
    public static final String KEY_CatalogId = "CatalogId";
    public static final String KEY_PageId = "PageId";
    public static final String KEY_CalloutId = "CalloutId";
    public static final String KEY_X0 = "X0";
    public static final String KEY_X1 = "X1";
    public static final String KEY_Y0 = "Y0";
    public static final String KEY_Y1 = "Y1";
    public static final String KEY_Text = "Text";
    /**
     * Includes KEY_ID, which bindFromCursor does not read back.
     */
    public static final String[] projection = {KEY_ID, KEY_CatalogId, KEY_PageId, KEY_CalloutId, KEY_X0, KEY_X1, KEY_Y0, KEY_Y1, KEY_Text};

    /**
     * _id is a TEXT primary key, so each insert must supply a unique value for it. The coordinates
     * are stored as INT.
     */
    public static final String createTable =
            "CREATE TABLE " +
            TABLE_CALLOUTS + "(" +
            KEY_ID + " TEXT PRIMARY KEY," +
            KEY_CatalogId + " TEXT," +
            KEY_PageId + " TEXT," +
            KEY_CalloutId + " TEXT," +
            KEY_X0 + " INT," +
            KEY_X1 + " INT," +
            KEY_Y0 + " INT," +
            KEY_Y1 + " INT," +
            KEY_Text + " TEXT " +
            ")";
}
