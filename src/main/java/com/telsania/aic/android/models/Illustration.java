/*
 * Describes one illustration and carries it between three forms: a server JSON object, a row of
 * the local illustrations SQLite table, and an Android Parcel. The table name, column keys, CREATE
 * TABLE statement and projection are kept side by side so that the schema and the reads can be
 * changed together. Each form has its own way in (a constructor or bindFromCursor), and
 * writeToParcel is the one way out to a Parcel.
 */
package com.telsania.aic.android.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Illustration metadata
 */
public class Illustration implements Parcelable {
    public static final String TABLE_ILLUSTRATIONS = "illustrations";
    public static final String KEY_ID = "_id";
    public static final String KEY_Filename = "Filename";
    public static final String KEY_MD5 = "MD5";
    public static final String KEY_Width = "Width";
    public static final String KEY_Height = "Height";
    /**
     * The primary key column is named _id and holds the ID field, so a lookup by illustration ID
     * is a lookup on the primary key.
     */
    public static final String createTable =
            "CREATE TABLE " + TABLE_ILLUSTRATIONS +
                    "(_id TEXT PRIMARY KEY," +
                    "Filename TEXT," +
                    "MD5 TEXT," +
                    "Width INT," +
                    "Height INT)";
    /**
     * Lists every column that bindFromCursor reads, so a cursor queried with this projection
     * satisfies getColumnIndexOrThrow for each one.
     */
    public static final String[] projection = new String[]{
            KEY_ID, KEY_Filename, KEY_MD5, KEY_Width, KEY_Height
    };
    /**
     * Illustration ID
     */
    public String ID;
    /**
     * Original illustration filename
     */
    public String Filename;
    /**
     * MD5 of file
     */
    public String MD5;
    /**
     * Illustration width
     */
    public int Width;
    /**
     * Illustration height
     */
    public int Height;


    public Illustration() {
    }

    /**
     * ID is required and a missing key throws JSONException. The other keys are optional: a
     * missing Filename or MD5 stays null, and a missing Width or Height stays 0.
     */
    public Illustration(JSONObject illustration) throws JSONException {
        ID = illustration.getString("ID");
        if (illustration.has("Filename")) Filename = illustration.getString("Filename");
        if (illustration.has("MD5")) MD5 = illustration.getString("MD5");
        if (illustration.has("Width")) Width = illustration.getInt("Width");
        if (illustration.has("Height")) Height = illustration.getInt("Height");
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (three strings, then two ints);
     * changing one order without the other mixes up the values.
     */
    public Illustration(Parcel in) {
        ID = in.readString();
        Filename = in.readString();
        MD5 = in.readString();
        Width = in.readInt();
        Height = in.readInt();
    }

    public static final Creator<Illustration> CREATOR = new Creator<Illustration>() {
        @Override
        public Illustration createFromParcel(Parcel in) {
            return new Illustration(in);
        }

        @Override
        public Illustration[] newArray(int size) {
            return new Illustration[size];
        }
    };

    /**
     * Reads only the cursor's current row and doesn't move the cursor. A column left out of the
     * query throws IllegalArgumentException from getColumnIndexOrThrow.
     */
    public static Illustration bindFromCursor(Cursor cursor) {
        Illustration illustration = new Illustration();
        int idx;
        idx = cursor.getColumnIndexOrThrow(KEY_ID);
        illustration.ID = idx >= 0 ? cursor.getString(idx) : null;
        idx = cursor.getColumnIndexOrThrow(KEY_Filename);
        illustration.Filename = idx >= 0 ? cursor.getString(idx) : null;
        idx = cursor.getColumnIndexOrThrow(KEY_MD5);
        illustration.MD5 = idx >= 0 ? cursor.getString(idx) : null;
        idx = cursor.getColumnIndexOrThrow(KEY_Width);
        illustration.Width = idx >= 0 ? cursor.getInt(idx) : 0;
        idx = cursor.getColumnIndexOrThrow(KEY_Height);
        illustration.Height = idx >= 0 ? cursor.getInt(idx) : 0;
        return illustration;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The write order is a contract with the Parcel constructor: ID, Filename, MD5, Width, Height.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(Filename);
        dest.writeString(MD5);
        dest.writeInt(Width);
        dest.writeInt(Height);
    }
}
