/*
 * Maps a row of the cart table to a cart item with part number, description, quantity and
 * comments. getId returns the part number, so items are identified by part alone.
 */
package com.telsania.aic.android.models;

import android.database.Cursor;

public class CartItem {

	public String PartNumber;
	public String PartDescription;
	public int Quantity;
	public String CatalogId;
	public String PageId;
	public String Comments;

	public String getId() {
		return PartNumber;
	}

	/**
	 * CatalogId and PageId are not read here and stay null. getColumnIndexOrThrow throws for any
	 * missing column, so the fallbacks to null or 0 are never reached.
	 */
	public static CartItem bindFromCursor(Cursor cursor){
		CartItem item = new CartItem();
        int index;

		index = cursor.getColumnIndexOrThrow(KEY_PartNumber);
		item.PartNumber = index >= 0 ? cursor.getString(index) : null;

		index = cursor.getColumnIndexOrThrow(KEY_PartDescription);
		item.PartDescription = index >= 0 ? cursor.getString(index) : null;

		index = cursor.getColumnIndexOrThrow(KEY_Quantity);
		item.Quantity = index >= 0 ? cursor.getInt(index) : 0;

		index = cursor.getColumnIndexOrThrow(KEY_Comments);
		item.Comments = index >= 0 ? cursor.getString(index) : null;

		return item;
	}
	
	public static final String TABLE_CART = "cart";
	
	public static final String KEY_ID = "_id";
	public static final String KEY_PartNumber = "PartNumber";
	public static final String KEY_Quantity  = "Quantity";
	public static final String KEY_PartDescription = "PartDescription";
	public static final String KEY_Comments = "Comments";
		
	/**
	 * Lists no CatalogId or PageId columns, matching what bindFromCursor reads.
	 */
	public static final String[] projection = { 
			    KEY_ID,
			    KEY_PartNumber,
			    KEY_Quantity,
			    KEY_PartDescription,
			    KEY_Comments
			};
	

}
