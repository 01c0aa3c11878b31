/*
 * Binds cart rows from a database cursor into list items: it inflates listitem_cart for each new
 * row and copies the PartNumber, PartDescription, Quantity and Comments columns into the row's
 * four labels. CartListFragment supplies the cursor and swaps in a new one when the cart reloads.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telsania.aic.android.R;
import com.telsania.aic.android.data.SessionManager;

public class CartItemAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;
    SessionManager session;

    public CartItemAdapter(Context context, Cursor c, SessionManager session) {
        // The false flag turns off automatic requery; the list refreshes only when a caller swaps
        // in a new cursor with changeCursor.
        super(context, c, false);
        mLayoutInflater = LayoutInflater.from(context);
        this.session = session;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.listitem_cart, parent, false);
    }

    /**
     * The cursor must contain all four named columns, because getColumnIndexOrThrow throws
     * IllegalArgumentException otherwise. Quantity is read as a string, so it is shown as stored.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String partNumber = cursor.getString(cursor.getColumnIndexOrThrow("PartNumber"));
        String partDescription = cursor.getString(cursor.getColumnIndexOrThrow("PartDescription"));
        String qty = cursor.getString(cursor.getColumnIndexOrThrow("Quantity"));
        String comments = cursor.getString(cursor.getColumnIndexOrThrow("Comments"));

        TextView partNumberLabel = (TextView) view.findViewById(R.id.listitem_cart_lbl_partnumber);
        TextView qtyLabel = (TextView) view.findViewById(R.id.listitem_cart_lbl_qty);
        TextView partDescriptionLabel = (TextView) view.findViewById(R.id.listitem_cart_lbl_partdescription);
        TextView commentsLabel = (TextView) view.findViewById(R.id.listitem_cart_lbl_comments);

        // Populate the data into the template view using the data object
        partNumberLabel.setText(partNumber);
        partDescriptionLabel.setText(partDescription);
        qtyLabel.setText(qty);
        commentsLabel.setText(comments);
    }
}
